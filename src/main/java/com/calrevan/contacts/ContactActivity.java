/*
 * Shows one contact in one of two modes, chosen by whether the intent carries a "profile" extra. A
 * profile from the server is turned into a contact that can be saved to the phone and added to the
 * user's server contacts. Otherwise the contact saved under the "token" extra is loaded and can be
 * refreshed from the server or deleted. The contact field is shared by every handler and is
 * replaced when an update succeeds, after which showContact redraws the form from it.
 */
package com.calrevan.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevan.R;
import com.calrevan.asyncwsapi.WSApiContactCreateRequest;
import com.calrevan.asyncwsapi.WSApiProfileListRequest;
import com.calrevan.config.Config;
import com.calrevan.model.Profile;

import java.io.File;
import java.util.List;

/**
 * Shows a contact: a profile found on the server (extra "profile"), which can be saved in the
 * phone, or a contact saved by the app (extras "contactUri" and "token"), which can be updated
 * from the server or deleted.
 */
public class ContactActivity extends Activity {

	private Contact contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		// Must come before any ContactManager lookup or save below.
		ContactManager.init(getContentResolver());

		Profile profile = (Profile) getIntent().getSerializableExtra("profile");
		boolean fromProfile = profile != null;
		if (fromProfile) {
			contact = toContact(profile);
			// The photo is read from a fixed file name in the download directory, not from the
			// profile, and is shown only when that file exists.
			File photo = new File(Config.DOWNLOAD_DIR, Config.CONTACT_IMAGE + Config.DEFAULT_IMAGE_EXT);
			if (photo.exists()) {
				((ImageView) findViewById(R.id.imageButtonProfilePhoto)).setImageBitmap(BitmapFactory.decodeFile(photo.getPath()));
			}
		} else {
			contact = ContactManager.getContact(getIntent().getStringExtra("token"));
			// With no saved contact for the token, an empty contact carrying just the token still
			// lets Update fetch the profile.
			if (contact == null) {
				contact = new Contact();
				contact.userId = getIntent().getStringExtra("token");
			}
		}
		// Save only appears for a server profile; Update and Delete only appear for a saved
		// contact.
		findViewById(R.id.buttonSaveContact).setVisibility(fromProfile ? View.VISIBLE : View.GONE);
		findViewById(R.id.buttonUpdateContact).setVisibility(fromProfile ? View.GONE : View.VISIBLE);
		findViewById(R.id.buttonDeleteContact).setVisibility(fromProfile ? View.GONE : View.VISIBLE);

		findViewById(R.id.buttonSaveContact).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveContact(v);
			}
		});
		findViewById(R.id.buttonUpdateContact).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateContact();
			}
		});
		findViewById(R.id.buttonDeleteContact).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactManager.removeContact(contact);
				finish();
			}
		});
		findViewById(R.id.imageViewGotoFacebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the Facebook id is trimmed before the URL is built. The button is visible
				// only for a non-blank id, as set in showLink.
				openUrl(Profile.buildFacebookUrl(contact.facebookUser.trim()));
			}
		});
		findViewById(R.id.imageViewGotoTwitter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openUrl(Profile.buildTwitterUrl(contact.twitterUser));
			}
		});
		findViewById(R.id.imageViewGotoLinkedin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openUrl(Profile.buildLinkedinUrl(contact.linkedInUser));
			}
		});
		showContact();
	}

	/**
	 * Saves the profile in the phone, rewriting the contact saved with its token if there is one,
	 * then adds it to the user's contacts on the server.
	 */
	private void saveContact(final View saveButton) {
		ContactManager.saveContact(contact);
		// Disabled right after the phone save so that a second tap cannot send another server
		// request; it is not enabled again here.
		saveButton.setEnabled(false);
		new WSApiContactCreateRequest(contact.userId) {
			@Override
			protected void onPostExecute(com.calrevan.model.Contact result) {
				if (result != null) {
					// The phone contact is already saved at this point, so an error here concerns
					// only the server copy.
					Toast.makeText(ContactActivity.this, R.string.save_contact, Toast.LENGTH_SHORT).show();
				} else {
					showError(R.string.error_msg_contact_create);
				}
			}
		}.execute();
	}

	/**
	 * Looks the profile up on the server by the contact's token and rewrites the saved contact.
	 */
	private void updateContact() {
		new WSApiProfileListRequest(new String[] { contact.userId }) {
			@Override
			protected void onPostExecute(List<Profile> result) {
				// Exactly one profile must come back for the single token. None or several keep
				// the current contact and show an error.
				if (result != null && result.size() == 1) {
					// The contact is rebuilt from the profile rather than merged, then saved over
					// the phone copy and redrawn.
					contact = toContact(result.get(0));
					ContactManager.saveContact(contact);
					showContact();
				} else {
					showError(R.string.error_msg_update_contact);
				}
			}
		}.execute();
	}

	/**
	 * Fills the form from the contact field; the chat service and photo URL are not shown.
	 */
	private void showContact() {
		setText(R.id.editTextFirstName, contact.firstName);
		setText(R.id.editTextLastName, contact.lastName);
		setText(R.id.editTextJobTitle, contact.jobTitle);
		setText(R.id.editTextCompany, contact.company);
		setText(R.id.editTextWorkEmail, contact.workEmail);
		setText(R.id.editTextPersonalEmail, contact.personalEmail);
		setText(R.id.editTextWorkPhone, contact.workPhone);
		setText(R.id.editTextMobilePhone, contact.mobilePhone);
		setText(R.id.editTextHomePhone, contact.homePhone);
		setText(R.id.editTextFax, contact.fax);
		setText(R.id.editTextAddress, contact.address);
		setText(R.id.editTextCity, contact.city);
		setText(R.id.editTextState, contact.state);
		setText(R.id.editTextZip, contact.zipCode);
		setText(R.id.editTextChatId, contact.chatID);
		setText(R.id.editTextUrl, contact.url);
		showLink(R.id.imageViewGotoFacebook, contact.facebookUser);
		showLink(R.id.imageViewGotoTwitter, contact.twitterUser);
		showLink(R.id.imageViewGotoLinkedin, contact.linkedInUser);
	}

	private void setText(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}

	private void showLink(int viewId, String id) {
		// Hides the button for null or blank ids; for example, "  " trims to length 0 and hides
		// it.
		findViewById(viewId).setVisibility(id != null && id.trim().length() > 0 ? View.VISIBLE : View.GONE);
	}

	private void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private void showError(int messageId) {
		new AlertDialog.Builder(this).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	private static Contact toContact(Profile profile) {
		Contact contact = new Contact();
		// The profile's token becomes userId, the key used to find the saved contact again and to
		// request the profile on update.
		contact.userId = profile.getToken();
		contact.firstName = profile.getFirstname();
		contact.lastName = profile.getLastname();
		contact.jobTitle = profile.getJobTitle();
		contact.company = profile.getCompany();
		contact.urlPhoto = profile.getPhotoUrl();
		contact.mobilePhone = profile.getMobilePhone();
		contact.homePhone = profile.getHomePhone();
		contact.workPhone = profile.getWorkPhone();
		contact.fax = profile.getFax();
		contact.personalEmail = profile.getPersonalEmail();
		contact.workEmail = profile.getWorkEmail();
		contact.address = profile.getAddress();
		contact.city = profile.getCity();
		contact.state = profile.getState();
		contact.zipCode = profile.getZip();
		contact.chatService = profile.getImType();
		contact.chatID = profile.getImHandle();
		contact.url = profile.getUrl();
		contact.facebookUser = profile.getFacebookId();
		contact.twitterUser = profile.getTwitterId();
		contact.linkedInUser = profile.getLinkedinId();
		return contact;
	}
}
