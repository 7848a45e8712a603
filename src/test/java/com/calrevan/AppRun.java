package com.calrevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.TextView;

import com.calrevan.asyncwsapi.WSApiProfileCreateRequest;
import com.calrevan.asyncwsapi.WSApiRequest;
import com.calrevan.asyncwsapi.WSApiUserCreateRequest;
import com.calrevan.authentication.Authenticator;
import com.calrevan.contacts.Contact;
import com.calrevan.contacts.ContactManager;
import com.calrevan.model.Profile;
import com.calrevan.model.User;
import com.calrevan.stubs.Host;
import com.calrevan.stubs.WebServiceStub;
import com.calrevan.util.Storage;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app from its start with the stand-ins, as a user would, for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected static final String PASSWORD = "secret1";
	protected WebServiceStub webService;

	@Before
	public void startServices() throws Exception {
		forgetProcess();
		webService = Host.startServices();
	}

	@After
	public void stopServices() {
		Host.stopServices(webService);
	}

	/** What a new process starts with: no singletons left from an earlier run. */
	protected static void forgetProcess() {
		ReflectionHelpers.setStaticField(Authenticator.class, "instance", null);
		ReflectionHelpers.setStaticField(Storage.class, "instance", null);
	}

	/** Restarts the app from SplashActivity, as after closing it. */
	protected static Activity restart() {
		forgetProcess();
		return Host.start();
	}

	/** From the app's start, creates an account on the login screen and returns the tabs. */
	protected static MainActivity signUp(String email) {
		return signUp(Host.start(), email);
	}

	/** Creates an account on the login screen and returns the tabs. */
	protected static MainActivity signUp(Activity login, String email) {
		click(login, R.id.CreateAccount_Button);
		type(login, R.id.CreateAccount_Name, email);
		type(login, R.id.CreateAccount_Password, PASSWORD);
		type(login, R.id.CreateAccount_RePassword, PASSWORD);
		click(login, R.id.CreateAccount_Button);
		return (MainActivity) Host.open(Host.nextStarted());
	}

	/** Another user's account and profile on the service, made with the app's request classes. */
	protected static Profile otherProfile(String email, String firstname, String facebookId, byte[] photo) throws Exception {
		signIn(call(new WSApiUserCreateRequest(email, PASSWORD)));
		Profile profile = new Profile();
		profile.setFirstname(firstname);
		profile.setLastname("Other");
		profile.setMobilePhone("555-0101");
		profile.setFacebookId(facebookId);
		if (photo != null) {
			profile.setPhotoBase64(com.calrevan.util.Base64.encodeToString(photo, false));
		}
		profile = call(new WSApiProfileCreateRequest(profile));
		Authenticator.getInstance().logout();
		return profile;
	}

	/** A contact the app saved for a profile, through ContactManager; gives its id. */
	protected static long addPhoneContact(String first, String last, String token) {
		ContactManager.init(RuntimeEnvironment.getApplication().getContentResolver());
		Contact contact = new Contact();
		contact.userId = token;
		contact.firstName = first;
		contact.lastName = last;
		ContactManager.addContact(contact);
		return phoneContactId(token);
	}

	/** The id of the phone contact whose marker note holds the token, or -1. */
	protected static long phoneContactId(String token) {
		try (Cursor cursor = markerNotes(token)) {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		}
	}

	/** How many phone contacts hold the token's marker note. */
	protected static int phoneContacts(String token) {
		try (Cursor cursor = markerNotes(token)) {
			return cursor.getCount();
		}
	}

	private static Cursor markerNotes(String token) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.CONTACT_ID }, Data.MIMETYPE + " = ? AND " + Note.NOTE + " = ?",
				new String[] { Note.CONTENT_ITEM_TYPE, "CALREVAN CONTACT - DO NOT CHANGE OR DELETE THIS NOTE - TOKEN " + token }, null);
	}

	/** Signs the user in for the app's requests, in the settings the app keeps. */
	protected static void signIn(User user) {
		Storage.getInstance().init(RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.class.getName(), 0));
		Authenticator.getInstance().login(user);
	}

	/** Runs one of the app's requests and gives its result. */
	protected static <T> T call(WSApiRequest<T> request) throws Exception {
		return request.execute().get(20, TimeUnit.SECONDS);
	}

	/** Scans the profile's code on the Scan tab and gives the screen the app opens for it. */
	protected static Intent scanIntent(MainActivity tabs, Profile profile) {
		tabs.getTabHost().setCurrentTab(3);
		tabs.getTabHost().setCurrentTab(0);
		scan(tabs, "http://127.0.0.1/code-" + profile.getToken());
		return Host.nextStarted();
	}

	protected static Activity scanOpen(MainActivity tabs, Profile profile) {
		return Host.open(scanIntent(tabs, profile));
	}

	protected static Activity tab(MainActivity tabs, String tag) {
		return tabs.getLocalActivityManager().getActivity(tag);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits for the next dialog the app shows, past any progress dialog, and gives its message. */
	protected static String dialogMessage() {
		Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** The scanner app: takes the scan request the app started and answers it with the text. */
	protected static void scan(Activity asker, String text) {
		Intent request = Host.nextStarted();
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		Intent result = text == null ? null : new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(asker).receiveResult(request, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		Host.idle();
	}
}
