/*
 * Stores Contact objects in the Android contacts provider as raw contacts with no account, and
 * reads them back. Each saved contact gets a Note row holding NOTE_PREFIX followed by its userId.
 * findRawContactId matches that note exactly, and lookup, update and delete all start from it.
 * init must run first with a ContentResolver, because every method uses the static resolver.
 * Writes are built as lists of ContentProviderOperation and applied as one batch, and failures are
 * only logged.
 */
package com.calrevan.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * Keeps the contacts saved by the application in the phone's address book. Each one is marked by
 * a note that ends with the token of its profile (Contact.userId).
 */
abstract public class ContactManager {
	private static final String TAG = ContactManager.class.getName();
	/**
	 * Stored verbatim in each note and matched exactly, so changing this text makes contacts saved
	 * earlier unfindable.
	 */
	private static final String NOTE_PREFIX = "CALREVAN CONTACT - DO NOT CHANGE OR DELETE THIS NOTE - TOKEN ";

	/**
	 * Null until init is called; any method called before that fails with a NullPointerException.
	 */
	private static ContentResolver contentResolver = null;

	public static void init(ContentResolver resolver) {
		contentResolver = resolver;
	}

	public static void addContact(Contact contact) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 inserts the raw contact with a null account type and name; the data rows
		// added next refer back to its result by that index.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		// -1 makes newData take the raw contact id from operation 0's result instead of a known
		// id.
		addData(ops, -1, contact);
		applyBatch(ops);
	}
	
	public static void removeContact(Contact contact) {
		// When no note matches, the method returns -1 and nothing is deleted.
		long rawContactId = findRawContactId(contact.userId);
		if (rawContactId >= 0) {
			contentResolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + " = ?",
					new String[] { String.valueOf(rawContactId) });
		}
	}
	
	/**
	 * Rewrites the data of the saved contact with the same token, which keeps its id.
	 */
	public static void saveContact(Contact contact) {
		// With no matching note, the contact is inserted as new.
		long rawContactId = findRawContactId(contact.userId);
		if (rawContactId < 0) {
			addContact(contact);
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Deletes every data row of the raw contact, including the marker note; addData then adds
		// them all back, and the delete comes first in the list so it runs before the inserts.
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + " = ?", new String[] { String.valueOf(rawContactId) }).build());
		addData(ops, rawContactId, contact);
		applyBatch(ops);
	}
	
	/**
	 * @return the saved contact whose note holds this token, or null if there is none
	 */
	static public Contact getContact(String userId) {
		// Loads every data row of the matched raw contact and copies each value into a field
		// chosen by the row's MIME type.
		long rawContactId = findRawContactId(userId);
		if (rawContactId < 0) {
			return null;
		}
		Contact contact = new Contact();
		contact.userId = userId;
		Cursor cursor = contentResolver.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + " = ?",
				new String[] { String.valueOf(rawContactId) }, null);
		while (cursor.moveToNext()) {
			String mimetype = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
			String data1 = cursor.getString(cursor.getColumnIndex(Data.DATA1));
			// DATA2 holds the type for phone and email rows; it is read for other MIME types too
			// but unused there.
			int type = cursor.getInt(cursor.getColumnIndex(Data.DATA2));
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				contact.firstName = cursor.getString(cursor.getColumnIndex(StructuredName.GIVEN_NAME));
				contact.lastName = cursor.getString(cursor.getColumnIndex(StructuredName.FAMILY_NAME));
			} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
				contact.company = data1;
				contact.jobTitle = cursor.getString(cursor.getColumnIndex(Organization.TITLE));
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				// Phone types other than these four are skipped; if two rows share a type, the one
				// read last wins.
				if (type == Phone.TYPE_MOBILE) contact.mobilePhone = data1;
				else if (type == Phone.TYPE_HOME) contact.homePhone = data1;
				else if (type == Phone.TYPE_WORK) contact.workPhone = data1;
				else if (type == Phone.TYPE_FAX_WORK) contact.fax = data1;
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
				// Any email type except work, such as the TYPE_HOME that addData writes, fills
				// personalEmail.
				if (type == Email.TYPE_WORK) contact.workEmail = data1;
				else contact.personalEmail = data1;
			} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
				contact.address = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
				contact.city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
				contact.state = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
				contact.zipCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
			} else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
				contact.url = data1;
			} else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
				contact.chatID = data1;
				// The service name is read from CUSTOM_PROTOCOL because addData always stores IM
				// rows with PROTOCOL_CUSTOM.
				contact.chatService = cursor.getString(cursor.getColumnIndex(Im.CUSTOM_PROTOCOL));
			}
		}
		cursor.close();
		return contact;
	}

	/**
	 * @return the raw contact id of the contact whose note holds this token, or -1
	 */
	private static long findRawContactId(String userId) {
		long rawContactId = -1;
		// Finds the note row equal to NOTE_PREFIX + userId; for example, userId "42" matches a
		// note ending in "TOKEN 42". A null userId is concatenated as the text "null".
		Cursor cursor = contentResolver.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID },
				Data.MIMETYPE + " = ? AND " + Note.NOTE + " = ?",
				new String[] { Note.CONTENT_ITEM_TYPE, NOTE_PREFIX + userId }, null);
		// Only the first matching row is used; with no match the result stays -1.
		if (cursor.moveToFirst()) {
			rawContactId = cursor.getLong(0);
		}
		cursor.close();
		return rawContactId;
	}

	/**
	 * Adds the insert of each data row of the contact: to the raw contact with that id, or to the
	 * one inserted by the first operation when the id is negative.
	 */
	private static void addData(ArrayList<ContentProviderOperation> ops, long rawContactId, Contact contact) {
		// Name and organization rows are always added, even when their fields are empty;
		// DISPLAY_NAME comes from join, so firstName "A" with lastName null gives "A".
		ops.add(newData(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, join(contact.firstName, contact.lastName))
				.withValue(StructuredName.GIVEN_NAME, contact.firstName)
				.withValue(StructuredName.FAMILY_NAME, contact.lastName).build());
		ops.add(newData(rawContactId, Organization.CONTENT_ITEM_TYPE)
				.withValue(Organization.COMPANY, contact.company)
				.withValue(Organization.TITLE, contact.jobTitle)
				.withValue(Organization.TYPE, Organization.TYPE_WORK).build());
		// addTyped skips null or blank values, so only filled phones, emails and the URL get rows.
		addTyped(ops, rawContactId, Phone.CONTENT_ITEM_TYPE, contact.mobilePhone, Phone.TYPE_MOBILE);
		addTyped(ops, rawContactId, Phone.CONTENT_ITEM_TYPE, contact.homePhone, Phone.TYPE_HOME);
		addTyped(ops, rawContactId, Phone.CONTENT_ITEM_TYPE, contact.workPhone, Phone.TYPE_WORK);
		addTyped(ops, rawContactId, Phone.CONTENT_ITEM_TYPE, contact.fax, Phone.TYPE_FAX_WORK);
		addTyped(ops, rawContactId, Email.CONTENT_ITEM_TYPE, contact.personalEmail, Email.TYPE_HOME);
		addTyped(ops, rawContactId, Email.CONTENT_ITEM_TYPE, contact.workEmail, Email.TYPE_WORK);
		// One work postal row is added when at least one of the four address parts is non-blank;
		// blank parts are still written into it.
		if (!isEmpty(contact.address) || !isEmpty(contact.city) || !isEmpty(contact.state) || !isEmpty(contact.zipCode)) {
			ops.add(newData(rawContactId, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.STREET, contact.address)
					.withValue(StructuredPostal.CITY, contact.city)
					.withValue(StructuredPostal.REGION, contact.state)
					.withValue(StructuredPostal.POSTCODE, contact.zipCode)
					.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK).build());
		}
		addTyped(ops, rawContactId, Website.CONTENT_ITEM_TYPE, contact.url, Website.TYPE_WORK);
		// The IM row depends only on chatID; chatService is stored as the custom protocol label
		// even when it is null.
		if (!isEmpty(contact.chatID)) {
			ops.add(newData(rawContactId, Im.CONTENT_ITEM_TYPE)
					.withValue(Im.DATA, contact.chatID)
					.withValue(Im.PROTOCOL, Im.PROTOCOL_CUSTOM)
					.withValue(Im.CUSTOM_PROTOCOL, contact.chatService).build());
		}
		// The marker note is always the last insert, which keeps the contact findable by
		// findRawContactId after an add or a save.
		ops.add(newData(rawContactId, Note.CONTENT_ITEM_TYPE)
				.withValue(Note.NOTE, NOTE_PREFIX + contact.userId).build());
	}

	/**
	 * Writes the value to DATA1 and the type constant to DATA2, the generic columns that phone,
	 * email and website rows use for value and type.
	 */
	private static void addTyped(ArrayList<ContentProviderOperation> ops, long rawContactId, String mimetype, String value, int type) {
		if (!isEmpty(value)) {
			ops.add(newData(rawContactId, mimetype).withValue(Data.DATA1, value).withValue(Data.DATA2, type).build());
		}
	}

	private static ContentProviderOperation.Builder newData(long rawContactId, String mimetype) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		// A negative id makes the row take its RAW_CONTACT_ID from the result of operation 0; this
		// relies on operation 0 being the raw contact insert from addContact.
		if (rawContactId < 0) {
			builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		} else {
			builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
		}
		return builder.withValue(Data.MIMETYPE, mimetype);
	}

	private static void applyBatch(ArrayList<ContentProviderOperation> ops) {
		// Exceptions from the batch are caught and logged, so callers get no signal that the write
		// failed.
		try {
			contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e(TAG, "Exc=" + e);
		}
	}

	private static boolean isEmpty(String value) {
		// Text made only of whitespace also counts as empty.
		return value == null || value.trim().length() == 0;
	}

	private static String join(String first, String last) {
		// Null parts become empty and the result is trimmed, so null with "B" gives "B" and two
		// nulls give "".
		return ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
	}
}
