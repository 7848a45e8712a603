/*
 * Edits the signed-in user's profile in a form and sends it to the server. onCreate fills the form
 * from Authenticator's profile, or from an empty one, and a picked photo is encoded into that
 * profile. Saving validates the form, copies every field into the profile, then creates or updates
 * it depending on whether Authenticator already has a valid profile. On success the result is
 * stored back in Authenticator and the screen closes. The profile and progressDialog fields are
 * shared between the form handlers and the request callbacks.
 */
package com.calrevan.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.calrevan.R;
import com.calrevan.asyncwsapi.WSApiProfileCreateRequest;
import com.calrevan.asyncwsapi.WSApiProfileUpdateRequest;
import com.calrevan.authentication.Authenticator;
import com.calrevan.config.Config;
import com.calrevan.model.Profile;
import com.calrevan.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Edits the user's profile: the first save creates it on the server, later saves update it
 */
public class ProfileActivity extends Activity {

	/**
	 * Request code that ties the image picker's answer to onActivityResult.
	 */
	private static final int PICK_PHOTO = 1;

	private Authenticator authenticator = Authenticator.getInstance();
	private Profile profile;
	private Spinner spinnerChatService;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_myprofile);

		// Without a profile in Authenticator, the form starts from an empty Profile.
		profile = authenticator.getProfile() != null ? authenticator.getProfile() : new Profile();
		spinnerChatService = (Spinner) findViewById(R.id.spinnerChatService);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Config.chatServices);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerChatService.setAdapter(adapter);
		// indexOf gives -1 when the stored chat type is null or not in the list. Math.max then
		// picks the first entry, so -1 becomes 0.
		int chatService = Arrays.asList(Config.chatServices).indexOf(profile.getImType());
		spinnerChatService.setSelection(Math.max(chatService, 0));

		setText(R.id.editTextFirstName, profile.getFirstname());
		setText(R.id.editTextLastName, profile.getLastname());
		setText(R.id.editTextJobTitle, profile.getJobTitle());
		setText(R.id.editTextCompany, profile.getCompany());
		setText(R.id.editTextWorkEmail, profile.getWorkEmail());
		setText(R.id.editTextPersonalEmail, profile.getPersonalEmail());
		setText(R.id.editTextWorkPhone, profile.getWorkPhone());
		setText(R.id.editTextMobilePhone, profile.getMobilePhone());
		setText(R.id.editTextHomePhone, profile.getHomePhone());
		setText(R.id.editTextFax, profile.getFax());
		setText(R.id.editTextAddress, profile.getAddress());
		setText(R.id.editTextCity, profile.getCity());
		setText(R.id.editTextState, profile.getState());
		setText(R.id.editTextZip, profile.getZip());
		setText(R.id.editTextChatId, profile.getImHandle());
		setText(R.id.editTextFacebook, profile.getFacebookId());
		setText(R.id.editTextTwitter, profile.getTwitterId());
		setText(R.id.editTextLinkedIn, profile.getLinkedinId());
		setText(R.id.editTextUrl, profile.getUrl());

		findViewById(R.id.imageButtonProfilePhoto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		findViewById(R.id.buttonUpdateProfile).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveProfile();
			}
		});
	}

	/**
	 * Shows the picked image and keeps it in the profile, to be sent with the next save
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, a different request code or a result without a URI does nothing.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[Config.BUFFER_SIZE];
				// Reads the whole image into memory in Config.BUFFER_SIZE chunks until read
				// returns -1.
				for (int r = in.read(buffer); r > -1; r = in.read(buffer)) {
					bytes.write(buffer, 0, r);
				}
				in.close();
				byte[] photo = bytes.toByteArray();
				((ImageButton) findViewById(R.id.imageButtonProfilePhoto)).setImageBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
				String contentType = getContentResolver().getType(uri);
				// Encoded on one line, without breaks, and kept in the profile until the next save
				// sends it. A missing content type is sent as image/jpeg.
				profile.setPhotoBase64(Base64.encodeToString(photo, false));
				profile.setPhotoContentType(contentType != null ? contentType : "image/jpeg");
			} catch (Exception e) {
				// A read failure leaves the profile's photo fields unchanged, since they are set
				// only after the whole image has been read.
				showError(R.string.error_msg_file_explorer);
			}
		}
	}

	private void saveProfile() {
		// Checks run in order (first name, last name, work email, personal email) and stop at the
		// first failure, so the profile's fields change only when all of them pass.
		if (text(R.id.editTextFirstName).length() == 0) {
			showValidation(R.id.editTextFirstName, R.string.validation_firstname_blank);
			return;
		}
		if (text(R.id.editTextLastName).length() == 0) {
			showValidation(R.id.editTextLastName, R.string.validation_lastname_blank);
			return;
		}
		for (int emailId : new int[] { R.id.editTextWorkEmail, R.id.editTextPersonalEmail }) {
			String email = text(emailId);
			// Emails are optional: an empty field passes, and a non-empty one must match the
			// pattern.
			if (email.length() > 0 && !Config.EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
				showValidation(emailId, R.string.validation_email_format);
				return;
			}
		}
		profile.setFirstname(text(R.id.editTextFirstName));
		profile.setLastname(text(R.id.editTextLastName));
		profile.setJobTitle(text(R.id.editTextJobTitle));
		profile.setCompany(text(R.id.editTextCompany));
		profile.setWorkEmail(text(R.id.editTextWorkEmail));
		profile.setPersonalEmail(text(R.id.editTextPersonalEmail));
		profile.setWorkPhone(text(R.id.editTextWorkPhone));
		profile.setMobilePhone(text(R.id.editTextMobilePhone));
		profile.setHomePhone(text(R.id.editTextHomePhone));
		profile.setFax(text(R.id.editTextFax));
		profile.setAddress(text(R.id.editTextAddress));
		profile.setCity(text(R.id.editTextCity));
		profile.setState(text(R.id.editTextState));
		profile.setZip(text(R.id.editTextZip));
		// The chat type is the spinner's shown item, so a profile that had none is saved with the
		// first entry.
		profile.setImType((String) spinnerChatService.getSelectedItem());
		profile.setImHandle(text(R.id.editTextChatId));
		profile.setFacebookId(text(R.id.editTextFacebook));
		profile.setTwitterId(text(R.id.editTextTwitter));
		profile.setLinkedinId(text(R.id.editTextLinkedIn));
		profile.setUrl(text(R.id.editTextUrl));

		// No valid profile yet means create; otherwise the existing profile is updated.
		if (!authenticator.hasValidProfile()) {
			showProgress(R.string.profile_create, R.string.wait_while_creating_profile);
			new WSApiProfileCreateRequest(profile) {
				@Override
				protected void onPostExecute(Profile result) {
					// Dismissed first so that the dialog is gone whichever way the request ends.
					progressDialog.dismiss();
					if (result != null) {
						// The profile returned by the server, not the local one, is stored in
						// Authenticator.
						saved(result);
					} else {
						showError(R.string.error_msg_create_profile);
					}
				}
			}.execute();
		} else {
			showProgress(R.string.profile_update, R.string.wait_while_updating_profile);
			new WSApiProfileUpdateRequest(profile) {
				@Override
				protected void onPostExecute(Void result) {
					progressDialog.dismiss();
					// The update gives no result, so success means neither a service error nor an
					// exception. The local profile is then stored as saved.
					if (!hasWsApiError() && getException() == null) {
						saved(ProfileActivity.this.profile);
					} else {
						showError(R.string.error_msg_update_profile);
					}
				}
			}.execute();
		}
	}

	private void saved(Profile savedProfile) {
		authenticator.setProfile(savedProfile);
		Toast.makeText(this, R.string.profile_updated_successfully, Toast.LENGTH_SHORT).show();
		// Closes only after a successful save; on an error the form stays open for another try.
		finish();
	}

	private void showProgress(int titleId, int messageId) {
		// Kept in the field so that the request callback can dismiss it; true makes the progress
		// indeterminate.
		progressDialog = ProgressDialog.show(this, getString(titleId), getString(messageId), true);
	}

	private String text(int viewId) {
		// Trimmed, so a field of only spaces counts as empty for the required names.
		return ((EditText) findViewById(viewId)).getText().toString().trim();
	}

	private void setText(int viewId, String text) {
		((EditText) findViewById(viewId)).setText(text);
	}

	private void showValidation(int viewId, int messageId) {
		EditText field = (EditText) findViewById(viewId);
		field.setError(getString(messageId));
		field.requestFocus();
	}

	private void showError(int messageId) {
		new AlertDialog.Builder(this).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
