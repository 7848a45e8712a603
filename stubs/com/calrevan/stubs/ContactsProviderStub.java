/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
 * does not have: raw contacts and their data rows kept in SQLite, with one contact per raw contact
 * whose display name comes from its structured name; with no hidden groups, every contact is visible.
 */
package com.calrevan.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;

public class ContactsProviderStub extends ContentProvider {
	public static final String AUTHORITY = "com.android.contacts";

	private static final int RAW_CONTACTS = 1, RAW_CONTACT = 2, DATA = 3, CONTACTS = 4, CONTACT = 5;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URIS.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		URIS.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT);
		URIS.addURI(AUTHORITY, "data", DATA);
		URIS.addURI(AUTHORITY, "contacts", CONTACTS);
		URIS.addURI(AUTHORITY, "contacts/#", CONTACT);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL");
		for (int i = 1; i <= 15; i++) {
			data.append(", data").append(i).append(" TEXT");
		}
		db.execSQL(data.append(")").toString());
		// Every contact here is exactly one raw contact, in_visible_group is always 1, and
		// display_name comes only from a structured name row; the real provider joins raw contacts
		// into contacts and can take a name from other rows, such as a nickname, email or phone.
		db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, IFNULL((SELECT IFNULL(n.data1, TRIM(IFNULL(n.data2, '') || ' ' || IFNULL(n.data3, '')))"
				+ " FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = 'vnd.android.cursor.item/name' LIMIT 1), '') AS display_name,"
				+ " CAST(1 AS INTEGER) AS in_visible_group FROM raw_contacts r");
		db.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name AS display_name"
				+ " FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		String table = match == DATA ? "data_view" : match == CONTACTS || match == CONTACT ? "contacts" : "raw_contacts";
		if (match == RAW_CONTACT || match == CONTACT) {
			selection = withId(selection);
			selectionArgs = withId(selectionArgs, uri);
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		if (match != RAW_CONTACTS && match != DATA) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		return ContentUris.withAppendedId(uri, db.insertOrThrow(match == DATA ? "data" : "raw_contacts", "account_type", values));
	}

	/** Deleting a raw contact deletes its data rows too. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		if (match == RAW_CONTACT) {
			selection = withId(selection);
			selectionArgs = withId(selectionArgs, uri);
		}
		if (match == DATA) {
			return db.delete("data", "_id IN (SELECT _id FROM data_view" + where(selection) + ")", selectionArgs);
		}
		if (match != RAW_CONTACTS && match != RAW_CONTACT) {
			throw new IllegalArgumentException("Cannot delete " + uri);
		}
		db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + where(selection) + ")", selectionArgs);
		// Rows are removed at once here; for callers that are not sync adapters, the real provider
		// only marks a raw contact deleted.
		return db.delete("raw_contacts", selection, selectionArgs);
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always throws here, unlike the real provider, which updates rows.
		throw new UnsupportedOperationException("The app does not update contacts in place");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static int match(Uri uri) {
		int match = URIS.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return match;
	}

	private static String where(String selection) {
		return selection == null || selection.isEmpty() ? "" : " WHERE " + selection;
	}

	private static String withId(String selection) {
		return selection == null || selection.isEmpty() ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	private static String[] withId(String[] selectionArgs, Uri uri) {
		String[] args = selectionArgs == null ? new String[0] : selectionArgs;
		args = Arrays.copyOf(args, args.length + 1);
		args[args.length - 1] = String.valueOf(ContentUris.parseId(uri));
		return args;
	}
}
