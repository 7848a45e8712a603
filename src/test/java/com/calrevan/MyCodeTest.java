/*
 * Drives the My code tab end to end against the test web service. Each test signs up through the
 * base class, opens My code, edits the profile in ProfileActivity, then checks both the profile
 * stored on the service and the code image the tab caches in its private files. codeText decodes
 * that cached PNG with ZXing, so the code checks compare decoded text, which ends in a dash and
 * the profile token, rather than pixels. The helpers expect an order: openMyCode waits for the
 * Authenticator refresh, openMyProfile expects the My profile button to have just started
 * ProfileActivity, and save waits for the editor to finish.
 */
package com.calrevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;

import com.calrevan.asyncwsapi.WSApiProfileListRequest;
import com.calrevan.asyncwsapi.WSApiProfileUpdateRequest;
import com.calrevan.authentication.Authenticator;
import com.calrevan.model.Profile;
import com.calrevan.mycode.LandscapeCodeActivity;
import com.calrevan.profile.ProfileActivity;
import com.calrevan.stubs.Host;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The My code tab, the large code and editing the profile. */
public class MyCodeTest extends AppRun {

	@Test
	public void myProfileCreatesTheProfileAndMyCodeThenShowsItsCode() throws Exception {
		MainActivity tabs = signUp("quin@mail.example");
		Activity myCode = openMyCode(tabs);
		// A new account has no profile yet, so My code shows no image until a profile is saved.
		assertNull(((ImageView) myCode.findViewById(R.id.imageMyCode)).getDrawable());

		Activity edit = openMyProfile(myCode);
		type(edit, R.id.editTextFirstName, "Quin");
		type(edit, R.id.editTextLastName, "Ray");
		type(edit, R.id.editTextCompany, "Ray Works");
		save(edit);
		// The signed-in profile's token is what the decoded code must end with below.
		String token = Authenticator.getInstance().getProfile().getToken();
		assertEquals("Ray Works", serverProfile().getCompany());

		// Leaving the tabs and coming back lets My code fetch the code for the saved profile.
		Host.leaveAndReturn(tabs);
		assertTrue(codeText(tabs, myCode).endsWith("-" + token));

		// the mail holds the code's link
		click(myCode, R.id.imageButtonEmail);
		Intent chooser = Host.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail is wrapped in a chooser, and the real send intent is its EXTRA_INTENT. Its text
		// is Spanned, so the links can be read back as URLSpans.
		Spanned body = (Spanned) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT);
		URLSpan[] links = body.getSpans(0, body.length(), URLSpan.class);
		// The last link in the body must be the qrcode address the service stores for the profile.
		assertEquals(serverProfile().getQrcode(), links[links.length - 1].getURL());

		// in landscape the large code shows
		Host.rotate(tabs, true);
		// Rotating the tabs starts the large code screen, which loads its image on its own, so the
		// test waits for the drawable rather than checking it at once.
		Activity large = Host.open(Host.nextStarted());
		assertTrue(large instanceof LandscapeCodeActivity);
		Host.waitUntil(() -> ((ImageView) large.findViewById(R.id.imageMyCode)).getDrawable() != null);
	}

	@Test
	public void laterSavesUpdateTheProfileAndSendThePickedPhoto() throws Exception {
		MainActivity tabs = signUp("ros@mail.example");
		Activity myCode = openMyCode(tabs);
		Activity edit = openMyProfile(myCode);
		type(edit, R.id.editTextFirstName, "Ros");
		type(edit, R.id.editTextLastName, "Say");
		save(edit);

		// Reopening the editor shows the saved last name, so later saves start from the stored
		// profile.
		edit = openMyProfile(myCode);
		assertEquals("Say", text(edit, R.id.editTextLastName));
		type(edit, R.id.editTextLastName, "Sayer");
		byte[] photo = "picked photo".getBytes();
		click(edit, R.id.imageButtonProfilePhoto);
		Intent picker = Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		File picked = File.createTempFile("picked", ".jpg");
		Files.write(picked.toPath(), photo);
		// Answers the image picker as the system would, with a file Uri that points at the written
		// bytes.
		org.robolectric.Shadows.shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		save(edit);
		assertEquals("Sayer", serverProfile().getLastname());

		Host.leaveAndReturn(tabs);
		File profileImage = myCode.getFileStreamPath("profileImage.jpg");
		// Waiting on the length as well as on existence keeps the test from reading a photo file
		// that is still being written.
		Host.waitUntil(profileImage::exists);
		Host.waitUntil(() -> profileImage.length() == photo.length);
		assertArrayEquals(photo, Files.readAllBytes(profileImage.toPath()));
	}

	@Test
	public void profileFormRefusesBlankNamesAndBadEmails() {
		Activity edit = openMyProfile(openMyCode(signUp("sue@mail.example")));
		type(edit, R.id.editTextFirstName, "Sue");
		// Only the first name is filled, so the blank last name is the error that shows.
		click(edit, R.id.buttonUpdateProfile);
		assertEquals(string(R.string.validation_lastname_blank), error(edit, R.id.editTextLastName));
		type(edit, R.id.editTextLastName, "Tam");
		type(edit, R.id.editTextPersonalEmail, "sue-at-home");
		click(edit, R.id.buttonUpdateProfile);
		assertEquals(string(R.string.validation_email_format), error(edit, R.id.editTextPersonalEmail));
		// Invalid input keeps the editor open and shows no dialog.
		assertFalse(edit.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aFailedRefreshDoesNotHideLaterCodes() throws Exception {
		MainActivity tabs = signUp("tom@mail.example");
		// With the service down, the first My code refresh fails; the service is back before the
		// profile is saved.
		webService.stop();
		Activity myCode = openMyCode(tabs);
		webService.start();
		Activity edit = openMyProfile(myCode);
		type(edit, R.id.editTextFirstName, "Tom");
		type(edit, R.id.editTextLastName, "Uhl");
		save(edit);
		Host.leaveAndReturn(tabs);
		// The earlier failure must not stop the later refresh from showing the new code.
		assertTrue(codeText(tabs, myCode).endsWith("-" + Authenticator.getInstance().getProfile().getToken()));
	}

	@Test
	public void afterSignOutANewAccountHasNeitherTheLastProfileNorItsCode() throws Exception {
		MainActivity tabs = signUp("vic@mail.example");
		Activity edit = openMyProfile(openMyCode(tabs));
		type(edit, R.id.editTextFirstName, "Vic");
		type(edit, R.id.editTextLastName, "Wu");
		save(edit);
		Profile vic = Authenticator.getInstance().getProfile();
		Host.leaveAndReturn(tabs);
		// Waits for the first account's code to be cached before signing out, so the checks below
		// show that signing out drops it.
		codeText(tabs, tab(tabs, "MyCode"));
		click(tab(tabs, "About"), R.id.buttonSignOut);

		// Signing out started the login screen, and the second account signs up from it.
		tabs = signUp(Host.open(Host.nextStarted()), "wes@mail.example");
		Activity myCode = openMyCode(tabs);
		assertNull(((ImageView) myCode.findViewById(R.id.imageMyCode)).getDrawable());
		edit = openMyProfile(myCode);
		assertEquals("", text(edit, R.id.editTextFirstName));
		type(edit, R.id.editTextFirstName, "Wes");
		type(edit, R.id.editTextLastName, "Xu");
		save(edit);
		assertEquals("Wes", serverProfile().getFirstname());
		// The first account's profile is still on the service under its own token.
		assertEquals("Vic", call(new WSApiProfileListRequest(new String[] { vic.getToken() })).get(0).getFirstname());

		Host.leaveAndReturn(tabs);
		assertTrue(codeText(tabs, myCode).endsWith("-" + serverProfile().getToken()));
		click(myCode, R.id.imageButtonEmail);
		Intent mail = Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is built from the second account's names, not the first's.
		assertEquals("Code for Wes Xu", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aCodeAnsweredWithAnErrorStatusLeavesTheCachedCodeAsItWas() throws Exception {
		MainActivity tabs = signUp("yan@mail.example");
		Activity myCode = openMyCode(tabs);
		Activity edit = openMyProfile(myCode);
		type(edit, R.id.editTextFirstName, "Yan");
		type(edit, R.id.editTextLastName, "Zed");
		save(edit);
		Host.leaveAndReturn(tabs);
		String token = serverProfile().getToken();
		assertTrue(codeText(tabs, myCode).endsWith("-" + token));

		// the profile changes on the service, whose code address now answers with an error
		ReflectionHelpers.setField(webService, "baseUrl", ReflectionHelpers.getField(webService, "baseUrl") + "/moved");
		call(new WSApiProfileUpdateRequest(serverProfile()));
		Host.leaveAndReturn(tabs);
		// My code records the failed fetch in its generalError field, and the cached file must
		// still decode to the old token.
		Host.waitUntil(() -> ReflectionHelpers.getField(myCode, "generalError") != null);
		assertTrue(codeText(tabs, myCode).endsWith("-" + token));

		// the large code, with no cached code, saves none
		File code = myCode.getFileStreamPath("mycodefile.png");
		// Deleting the cached code leaves the landscape screen nothing to fall back on.
		code.delete();
		Host.rotate(tabs, true);
		Activity large = Host.open(Host.nextStarted());
		Host.waitUntil(() -> ReflectionHelpers.getField(large, "generalError") != null);
		// After its fetch fails, the landscape screen must not create the file.
		assertFalse(code.exists());
	}

	private static Activity openMyCode(MainActivity tabs) {
		// Index 2 is the My code tab; the other tests reach Scan at 0 and Contacts at 1.
		tabs.getTabHost().setCurrentTab(2);
		waitForRefresh();
		return tab(tabs, "MyCode");
	}

	private static Activity openMyProfile(Activity myCode) {
		click(myCode, R.id.buttonMyProfile);
		// The button must start ProfileActivity, and the recorded intent is then opened through
		// Host.
		Intent intent = Host.nextStarted();
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		return Host.open(intent);
	}

	private static void save(Activity edit) {
		click(edit, R.id.buttonUpdateProfile);
		// Waits until the editor finishes, which the tests take as the save being done.
		Host.waitUntil(edit::isFinishing);
	}

	private static void waitForRefresh() {
		// Polls the Authenticator's private executing flag through reflection until its current
		// request is over.
		Host.waitUntil(() -> !(Boolean) ReflectionHelpers.getField(Authenticator.getInstance(), "executing"));
	}

	/** Waits for My code to show its image, and decodes the code file it shows. */
	private static String codeText(MainActivity tabs, Activity myCode) throws Exception {
		// First the refresh and then the shown image are awaited, so the PNG read next is the one
		// My code wrote to its files directory.
		waitForRefresh();
		Host.waitUntil(() -> ((ImageView) myCode.findViewById(R.id.imageMyCode)).getDrawable() != null);
		File code = myCode.getFileStreamPath("mycodefile.png");
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(code))));
		// The file is a generated code with nothing around it; without this hint one code in a few
		// hundred fails to decode.
		return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	private static Profile serverProfile() throws Exception {
		// Listing with no tokens returns the signed-in user's profiles, and the first one is the
		// profile the app edits.
		return call(new WSApiProfileListRequest(null)).get(0);
	}
}
