/*
 * Shows the phone's contacts in a list activity. The activity runs a managed query over the
 * contacts in visible groups, sorted by display name, and gives the cursor to a
 * SimpleCursorAdapter. Its getView override inflates its own row layout and writes the name into
 * it. Each row responds to a tap with the same short toast.
 */
package com.calrevan.contactmanager;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevan.R;

public class ContactListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is filled once, on creation; onResume does not query again.
		populateContactList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void populateContactList() {
		Cursor contacts = getContacts();		
		// The getView override below fills each row itself and does not use this column-to-view
		// mapping.
		String[] fields= { ContactsContract.Data.DISPLAY_NAME };
		    
		
		SimpleCursorAdapter adapter =
			  new SimpleCursorAdapter(this, R.layout.contact_entry, contacts,
			    fields, new int[] {R.id.contactEntryText}) {

			@Override
			public View getView(int pos, View inView, ViewGroup parent) {
				View v = inView;
				if (v == null) {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(R.layout.stringlistitem, null);

				}
				// A new listener is created for every row it binds, and every row shows the same
				// toast whatever contact it holds.
				View.OnClickListener contactClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						Toast.makeText(ContactListActivity.this, "Calrevan", Toast.LENGTH_SHORT).show();
					}
				};

				TextView textView = (TextView) v.findViewById(R.id.textViewContent);
				// getItem moves the cursor to pos and returns it; index 1 is DISPLAY_NAME only
				// because getContacts puts _ID first and DISPLAY_NAME second, so reordering that
				// projection changes what is shown.
				String contactName = ((Cursor) super.getItem(pos)).getString(1);
				textView.setText(contactName);
				v.setOnClickListener(contactClickListener);
				return v;
			}
		};
		
		setListAdapter(adapter);
	}

	private Cursor getContacts() {
		// Run query
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		// _ID is included because cursor adapters need an _id column, even though only the name is
		// displayed.
		String[] projection = new String[] { 
				ContactsContract.Contacts._ID,
		    ContactsContract.Contacts.DISPLAY_NAME };
		    
		// Keeps only rows whose IN_VISIBLE_GROUP equals '1', with the value written into the
		// clause instead of passed as an argument.
		String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1'";
		
		// Null because the selection has no placeholders.
		String[] selectionArgs = null;
		// LOCALIZED collation sorts names by the device locale's rules, in ascending order.
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + 
				" COLLATE LOCALIZED ASC";

		// managedQuery hands the cursor's lifecycle to the activity.
		return managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}
}
