/*
 * Drives the contact screen as a user would. Another account first creates its profile through the
 * app's requests. Then a new user signs up, scans that profile's code and acts on the screen that
 * opens. Results are checked on the screen, in the phone contacts found by their marker note, and
 * in the server's contact list.
 */
package com.calrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.calrevan.asyncwsapi.WSApiContactListRequest;
import com.calrevan.asyncwsapi.WSApiProfileUpdateRequest;
import com.calrevan.authentication.Authenticator;
import com.calrevan.contacts.ContactManager;
import com.calrevan.model.PaginableModel;
import com.calrevan.model.Profile;
import com.calrevan.model.User;
import com.calrevan.stubs.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The contact screen, from a server profile and from a contact saved in the phone. */
public class ContactScreenTest extends AppRun {

	@Test
	public void savingAProfileMakesAPhoneContactAndAServerContact() throws Exception {
		Profile other = otherProfile("kay@mail.example", "Kay", "", "photo".getBytes());
		MainActivity tabs = signUp("lou@mail.example");
		Activity contact = scanOpen(tabs, other);
		assertEquals("Kay", text(contact, R.id.editTextFirstName));
		assertEquals("555-0101", text(contact, R.id.editTextMobilePhone));
		// A field the profile never set shows as empty text.
		assertEquals("", text(contact, R.id.editTextState));
		assertNotNull(((ImageView) contact.findViewById(R.id.imageButtonProfilePhoto)).getDrawable());
		assertFalse(shown(contact, R.id.buttonDeleteContact));

		click(contact, R.id.buttonSaveContact);
		// The server request runs in the background, so the test waits for the success toast
		// before checking.
		Host.waitUntil(() -> string(R.string.save_contact).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(phoneContactId(other.getToken()) >= 0);
		// Page 1 of the signed-up user's server contacts must hold exactly the scanned profile.
		PaginableModel<com.calrevan.model.Contact> serverContacts = call(new WSApiContactListRequest(1));
		assertEquals(1, serverContacts.getTotalEntries());
		assertEquals(other.getToken(), serverContacts.getItems().get(0).getProfile().getToken());

		// the same code now opens the contact from the phone
		Intent again = scanIntent(tabs, other);
		// Once the contact is saved, the scan hands over the token instead of a profile, which
		// opens the saved-contact mode.
		assertEquals(other.getToken(), again.getStringExtra("token"));
	}

	@Test
	public void aSavedContactIsUpdatedFromTheServerAndDeleted() throws Exception {
		Profile other = otherProfile("max@mail.example", "Max", "", null);
		MainActivity tabs = signUp("ned@mail.example");
		click(scanOpen(tabs, other), R.id.buttonSaveContact);
		// Scanning after the save opens the saved contact, where Save is hidden.
		Activity saved = Host.open(scanIntent(tabs, other));
		assertEquals("Max", text(saved, R.id.editTextFirstName));
		assertFalse(shown(saved, R.id.buttonSaveContact));

		other.setFirstname("Maxim");
		// The owner changes the name on the server, and Update must then pull it into the screen
		// and into the phone contact.
		updateAs("max@mail.example", other);
		click(saved, R.id.buttonUpdateContact);
		Host.waitUntil(() -> text(saved, R.id.editTextFirstName).equals("Maxim"));
		assertEquals("Maxim", ContactManager.getContact(other.getToken()).firstName);

		click(saved, R.id.buttonDeleteContact);
		assertTrue(saved.isFinishing());
		assertEquals(-1, phoneContactId(other.getToken()));
		// After deletion the scan falls back to the server profile, which carries the updated
		// name.
		assertEquals("Maxim", ((Profile) scanIntent(tabs, other).getSerializableExtra("profile")).getFirstname());
	}

	@Test
	public void savingAgainFromTheScanScreenRewritesTheOnePhoneContact() throws Exception {
		Profile other = otherProfile("una@mail.example", "Una", "", null);
		MainActivity tabs = signUp("val@mail.example");
		click(scanOpen(tabs, other), R.id.buttonSaveContact);
		other.setFirstname("Unity");
		updateAs("una@mail.example", other);

		Activity scanScreen = tab(tabs, "Scan");
		click(scanScreen, R.id.buttonScan);
		scan(scanScreen, webService.codeText(other.getToken()));
		// Saving again from the server-profile mode must rewrite the phone contact rather than add
		// a second one.
		click(Host.open(Host.nextStarted()), R.id.buttonSaveContact);
		assertEquals(1, phoneContacts(other.getToken()));
		assertEquals("Unity", ContactManager.getContact(other.getToken()).firstName);
	}

	@Test
	public void socialButtonsShowForTheIdsGivenAndOpenThePage() throws Exception {
		Profile other = otherProfile("ora@mail.example", "Ora", "ora.page", null);
		Activity contact = scanOpen(signUp("pat@mail.example"), other);
		// No Twitter id was given, so its button stays hidden, while the Facebook id opens its
		// page URL.
		assertFalse(shown(contact, R.id.imageViewGotoTwitter));
		click(contact, R.id.imageViewGotoFacebook);
		Intent page = Host.nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.facebook.com/ora.page", page.getDataString());
	}

	/** The profile's owner changes it on the server. */
	private static void updateAs(String email, Profile profile) throws Exception {
		// Keeps the app's signed-in user so that it can be restored after the owner's update.
		User me = Authenticator.getInstance().getUser();
		User owner = new User();
		owner.setName(email);
		owner.setPassword(PASSWORD);
		Authenticator.getInstance().login(owner);
		// The update is sent while the owner is signed in, and the app's user is signed in again
		// right after.
		call(new WSApiProfileUpdateRequest(profile));
		Authenticator.getInstance().login(me);
	}
}
