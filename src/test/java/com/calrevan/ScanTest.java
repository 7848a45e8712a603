/*
 * Checks what follows a scan, from the Scan tab and from the Scan screen's button. The base
 * class's scan feeds a decoded text into the current screen, or null for a cancel. The test then
 * follows the next started intent or the dialog shown. A token stored on a phone contact opens
 * that contact, a token the service knows downloads the profile and its photo, and anything else
 * ends in a message. otherProfile creates other accounts' profiles on the service beforehand, with
 * PHOTO as the photo or with none.
 */
package com.calrevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.widget.ImageView;

import com.calrevan.config.Config;
import com.calrevan.contacts.ContactActivity;
import com.calrevan.model.Profile;
import com.calrevan.stubs.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Scanning on the Scan tab and with the Scan screen's button. */
public class ScanTest extends AppRun {
	/**
	 * Bytes sent as a profile photo; the tests only check that they come back unchanged.
	 */
	private static final byte[] PHOTO = "photo bytes of the profile".getBytes();

	@Test
	public void scanOfASavedContactsCodeOpensItFromThePhone() {
		MainActivity tabs = signUp("ana@mail.example");
		long saved = addPhoneContact("Bob", "Kept", "tokkept");
		tabs.getTabHost().setCurrentTab(0);
		// The text ends in -tokkept, the token stored on the phone contact, so the contact opens
		// from the phone.
		scan(tabs, "http://127.0.0.1/code-tokkept");
		Intent opened = Host.nextStarted();
		assertEquals(ContactActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("tokkept", opened.getStringExtra("token"));
		assertEquals(Contacts.CONTENT_URI + "/" + saved, opened.getStringExtra("contactUri"));
	}

	@Test
	public void scanOfAServerProfilesCodeSavesItsPhotoAndOpensIt() throws Exception {
		Profile other = otherProfile("cal@mail.example", "Cal", "", PHOTO);
		MainActivity tabs = signUp("dee@mail.example");
		tabs.getTabHost().setCurrentTab(0);
		scan(tabs, webService.codeText(other.getToken()));
		Intent opened = Host.nextStarted();
		assertEquals(ContactActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Cal", ((Profile) opened.getSerializableExtra("profile")).getFirstname());
		// The downloaded photo is saved as contactImage.png in the download directory.
		assertArrayEquals(PHOTO, Files.readAllBytes(new File(Config.DOWNLOAD_DIR, "contactImage.png").toPath()));
	}

	@Test
	public void scanOfAnUnknownTokenOrPlainTextShowsTheMessageAndOkOpensIt() {
		MainActivity tabs = signUp("eli@mail.example");
		// One text ends in a token the service doesn't know and the other has no token; both fall
		// back to showing the text.
		for (String text : new String[] { "http://example.org/page-unknowntoken", "http://example.org/page" }) {
			tabs.getTabHost().setCurrentTab(0);
			scan(tabs, text);
			assertEquals("Message decoded: " + text, dialogMessage());
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Intent browser = Host.nextStarted();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(text, browser.getDataString());
			// Answering the message also moves the tabs to About.
			assertEquals("About", tabs.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void serverUnreachableShowsTheErrorAndRetryWorksOnceItIsBack() throws Exception {
		Profile other = otherProfile("fin@mail.example", "Fin", "", null);
		MainActivity tabs = signUp("gil@mail.example");
		// With the service down the profile can't be fetched and the retrieve error shows; OK
		// retries once the service is back.
		webService.stop();
		tabs.getTabHost().setCurrentTab(0);
		scan(tabs, webService.codeText(other.getToken()));
		assertEquals(string(R.string.error_msg_scan_retrieve_profile), dialogMessage());
		webService.start();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent opened = Host.nextStarted();
		assertEquals("Fin", ((Profile) opened.getSerializableExtra("profile")).getFirstname());
	}

	@Test
	public void aProfileWithoutPhotoShowsTheDefaultPictureNotTheLastOnesPhoto() throws Exception {
		Profile withPhoto = otherProfile("kit@mail.example", "Kit", "", PHOTO);
		Profile without = otherProfile("lia@mail.example", "Lia", "", null);
		MainActivity tabs = signUp("meg@mail.example");
		// The profile with a photo is opened first, so a leftover photo would show on the second
		// screen.
		assertNotEquals(R.drawable.user_photo, pictureId(scanOpen(tabs, withPhoto)));
		assertEquals(R.drawable.user_photo, pictureId(scanOpen(tabs, without)));
	}

	@Test
	public void scanScreenButtonOpensTheContactOfAKnownTokenWithItsPhotoOnANewPhone() throws Exception {
		Profile other = otherProfile("hal@mail.example", "Hal", "", PHOTO);
		Activity scanScreen = tab(signUp("ivy@mail.example"), "Scan");
		File photo = new File(Config.DOWNLOAD_DIR, "contactImage.png");
		// Removing the photo and the download directory runs the scan as on a phone that never
		// downloaded one, so the directory must be made again.
		photo.delete();
		Config.DOWNLOAD_DIR.delete();
		click(scanScreen, R.id.buttonScan);
		scan(scanScreen, webService.codeText(other.getToken()));
		Intent opened = Host.nextStarted();
		assertEquals(ContactActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(other.getToken(), ((Profile) opened.getSerializableExtra("profile")).getToken());
		assertArrayEquals(PHOTO, Files.readAllBytes(photo.toPath()));
		assertNotEquals(R.drawable.user_photo, pictureId(Host.open(opened)));
	}

	@Test
	public void scanScreenShowsItsErrorForAnUnknownTokenOrACancel() {
		Activity scanScreen = tab(signUp("jay@mail.example"), "Scan");
		// A null text is a cancelled scan, and it shows the same retrieve error as the unknown
		// token.
		for (String text : new String[] { "http://example.org/code-unknowntoken", null }) {
			click(scanScreen, R.id.buttonScan);
			scan(scanScreen, text);
			assertEquals(string(R.string.error_msg_retrieve_profile), dialogMessage());
			ShadowDialog.getLatestDialog().dismiss();
			// Resetting clears the dialog record, so the next pass reads its own dialog.
			ShadowDialog.reset();
		}
		assertFalse(scanScreen.isFinishing());
	}

	/** The resource the contact screen's picture came from; another value for a downloaded photo. */
	private static int pictureId(Activity contact) {
		return shadowOf(((ImageView) contact.findViewById(R.id.imageButtonProfilePhoto)).getDrawable()).getCreatedFromResId();
	}
}
