/*
 * Tests the About and Contacts tabs and the turn to landscape on the tabs made at sign-up.
 * Contacts are written straight into the phone's contacts provider through the ContentResolver.
 * The Contacts tab is driven by answering the ACTION_PICK it starts with a contact Uri. A contact
 * with the app's marker opens in ContactActivity, and any other contact goes to the system editor.
 * Turning to landscape starts LandscapeCodeActivity, and turning back finishes only that screen.
 */
package com.calrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calrevan.about.LoginActivity;
import com.calrevan.authentication.Authenticator;
import com.calrevan.contacts.ContactActivity;
import com.calrevan.mycode.LandscapeCodeActivity;
import com.calrevan.stubs.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The About tab, the Contacts tab and turning the tabs. */
public class TabsTest extends AppRun {

	@Test
	public void aboutShowsNameAndVersionAndOpensItsLinks() {
		Activity about = tab(signUp("ida@mail.example"), "About");
		// The header joins the app name and its version.
		assertEquals("CalreVan 1.0", text(about, R.id.textView1));
		// Each pair is a button and the string resource of the address it must open.
		int[][] links = { { R.id.about_btn, R.string.url_about }, { R.id.term_of_use_btn, R.string.url_terms_of_use },
				{ R.id.privacy_btn, R.string.url_privacy_policy } };
		for (int[] link : links) {
			click(about, link[0]);
			Intent browser = Host.nextStarted();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(string(link[1]), browser.getDataString());
		}
	}

	@Test
	public void signOutForgetsTheAccountAndReturnsToLogin() {
		MainActivity tabs = signUp("jon@mail.example");
		click(tab(tabs, "About"), R.id.buttonSignOut);
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(tabs.isFinishing());
		assertFalse(Authenticator.getInstance().isLogged());
		assertTrue(restart() instanceof LoginActivity);
	}

	@Test
	public void contactsTabListsThePhoneContactsByName() {
		MainActivity tabs = signUp("kim@mail.example");
		addPhoneContact("Zoe", "Young");
		addPhoneContact("Abe", "Moss");
		tabs.getTabHost().setCurrentTab(1);
		// The Contacts tab is a ListActivity, so its adapter holds one row per phone contact.
		ListAdapter list = ((ListActivity) tab(tabs, "Contacts")).getListAdapter();
		assertEquals(2, list.getCount());
		// Rows come sorted by name, so Abe Moss is first though he was added second.
		assertEquals("Abe Moss", nameAt(tabs, list, 0));
		assertEquals("Zoe Young", nameAt(tabs, list, 1));
	}

	@Test
	public void pickingAContactSavedByTheAppOpensItWhereverItsMarkerNoteStands() {
		MainActivity tabs = signUp("lea@mail.example");
		// The base class's three-argument helper also stores the app's marker with the token
		// tok42.
		long saved = addPhoneContact("Max", "Saved", "tok42");
		// a note added after the marker must not hide it
		insertData(saved, Note.CONTENT_ITEM_TYPE, "met at the fair");
		tabs.getTabHost().setCurrentTab(1);
		pick(tabs, saved);
		Intent opened = Host.nextStarted();
		assertEquals(ContactActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("tok42", opened.getStringExtra("token"));
		// The contact opens by its phone Uri and token.
		assertEquals(contactUri(saved).toString(), opened.getStringExtra("contactUri"));
	}

	@Test
	public void pickingAnyOtherContactOpensTheEditorThenThePickerAgain() {
		MainActivity tabs = signUp("mia@mail.example");
		long other = addPhoneContact("Ned", "Plain");
		// A plain note with no marker must not make the contact count as one saved by the app.
		insertData(other, Note.CONTENT_ITEM_TYPE, "just a note");
		tabs.getTabHost().setCurrentTab(1);
		pick(tabs, other);
		Intent editor = Host.nextStarted();
		assertEquals(Intent.ACTION_EDIT, editor.getAction());
		assertEquals(contactUri(other), editor.getData());
		// Cancelling the editor brings the picker back.
		shadowOf((Activity) tabs).receiveResult(editor, Activity.RESULT_CANCELED, null);
		assertEquals(Intent.ACTION_PICK, Host.nextStarted().getAction());
	}

	@Test
	public void turningTheTabsOpensTheLargeCodeAndTurningBackClosesIt() {
		MainActivity tabs = signUp("ned@mail.example");
		Host.rotate(tabs, true);
		Intent large = Host.nextStarted();
		assertEquals(LandscapeCodeActivity.class.getName(), large.getComponent().getClassName());
		Activity code = Host.open(large);
		// Turning back to portrait finishes the large code and leaves the tabs running.
		Host.rotate(code, false);
		assertTrue(code.isFinishing());
		assertFalse(tabs.isFinishing());
	}

	/** The contact picker: takes the pick request the tabs started and answers with the contact. */
	private static void pick(MainActivity tabs, long contactId) {
		// Takes the ACTION_PICK the tab started and answers it with the contact's Uri. Host.idle
		// then lets the tab handle the result before the test reads the next intent.
		Intent request = Host.nextStarted();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf((Activity) tabs).receiveResult(request, Activity.RESULT_OK, new Intent().setData(contactUri(contactId)));
		Host.idle();
	}

	private static Uri contactUri(long contactId) {
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	}

	private static String nameAt(MainActivity tabs, ListAdapter list, int position) {
		// Builds the row view for the position and reads its content text as the list would show
		// it.
		return ((TextView) list.getView(position, null, null).findViewById(R.id.textViewContent)).getText().toString();
	}

	/** A contact the user made in the phone's own address book. */
	private static long addPhoneContact(String first, String last) {
		// An empty raw contact is inserted only to get an id, and the name row is then attached to
		// it.
		Uri raw = RuntimeEnvironment.getApplication().getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues());
		long id = ContentUris.parseId(raw);
		ContentValues name = new ContentValues();
		name.put(Data.RAW_CONTACT_ID, id);
		name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		name.put(StructuredName.GIVEN_NAME, first);
		name.put(StructuredName.FAMILY_NAME, last);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, name);
		// The raw contact id is returned, and the tests put it in the contact Uri.
		return id;
	}

	private static void insertData(long rawContactId, String mimetype, String data1) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimetype);
		// For the Note type, DATA1 holds the note text.
		values.put(Data.DATA1, data1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
	}
}
