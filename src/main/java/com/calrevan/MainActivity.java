/*
 * Hosts a four-tab screen (scan, contacts, my code, about) and turns a scanned QR code or a picked
 * contact into a contact screen. A scan result whose text ends in a hyphen and a token is first
 * matched against the marker notes of local contacts by QueryContacts. On a match, ContactActivity
 * opens with that contact. Otherwise retrieveProfileFromServer fetches the profile, and
 * downloadPhoto saves its photo before opening ContactActivity with the profile. The tokens array,
 * messageDecoded and progressDialog carry scan state across these asynchronous steps. Most flows
 * end by switching to the About tab so the scanner or picker is not relaunched.
 */
package com.calrevan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.calrevan.about.AboutActivity;
import com.calrevan.asyncwsapi.WSApiProfileListRequest;
import com.calrevan.config.Config;
import com.calrevan.contactmanager.ContactListActivity;
import com.calrevan.contacts.ContactActivity;
import com.calrevan.model.Profile;
import com.calrevan.mycode.LandscapeCodeActivity;
import com.calrevan.mycode.MyCodeActivity;
import com.calrevan.scan.ScanActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainActivity extends TabActivity {
	/**
	 * Walks every contact off the UI thread and reads its note rows for the marker phrases; the
	 * token is the text after the last space of a marker note. It reads tokens[0], so that must be
	 * set before execute. It returns a uri for the first contact whose token matches, or null, and
	 * onPostExecute uses that result to choose between the local and server paths.
	 */
	public class QueryContacts extends AsyncTask<Void, Void, Uri> {
		@Override
		protected Uri doInBackground(Void... params) {
			boolean contactExists = false;
			// Queries all columns of all contacts with no filter, so the cost grows with the size
			// of the address book.
			Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null, null,
					null, null);
			String contactId = null;

			while (cursor.moveToNext()) {
				contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
				String dispNameContacts = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				String dispNameData = cursor.getString(cursor
						.getColumnIndex(Data.DISPLAY_NAME));
				if (dispNameContacts.equals(dispNameData)) {
					Log.d(TAG,"Are Equal, just for testing!");
				}
				String columns[] = { Note.NOTE };
				String where = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE
						+ " = ?";
				String[] params_sql = { contactId, Note.CONTENT_ITEM_TYPE };
				// Only this contact's note rows are read, selected by contact id and note
				// mimetype.
				Cursor noteCur = getContentResolver().query(Data.CONTENT_URI, columns, where, params_sql, null);
				String noteToken = null;
				while (noteCur.moveToNext()) {
					String note = noteCur.getString(0);
					if (note != null && note.contains("CALREVAN CONTACT")
							&& note.contains("DO NOT CHANGE OR DELETE THIS NOTE")
							&& note.contains("TOKEN")) {
						// Contact contains a token so do a trim and a comparison to the
						// token obtained
						noteToken = note.substring(note.lastIndexOf(" ") + 1)
								.trim();
						// Example: the note "... TOKEN abc42" gives "abc42" from lastIndexOf(" ")
						// + 1, which must equal the scanned token exactly.
						if (tokens[0].equals(noteToken)) {
							contactExists = true;
							break;
						}
					}
				}
				noteCur.close();
				// Keep the id of the matching contact
				if (contactExists) {
					break;
				}
			}
			cursor.close();
			Uri contactUri = null;
			if (contactExists) {
				// The id is only parsed when a match was found; a null result signals that the
				// profile must come from the server.
				contactUri = ContentUris.withAppendedId(
						Contacts.CONTENT_URI, Long.parseLong(contactId));
			}
			return contactUri;
		}
		@Override
		protected void onPostExecute(Uri contactUri) {
			// The progress dialog was shown by onActivityResult before execute; the null check
			// covers the case where onCreateDialog never created it.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if (contactUri != null) {
				Intent intent = new Intent(MainActivity.this,
						ContactActivity.class);
				intent.putExtra("contactUri", contactUri.toString());
				intent.putExtra("token", tokens[0]);
				MainActivity.this.startActivity(intent);
			} else {
				// Contact doesn't exist so send request to server
				retrieveProfileFromServer(tokens);
			}
		}
	}
	
	/**
	 * Key under which onPause stores the current tab index.
	 */
	private static final String PREF_STICKY_TAB = "stickyTab";
	/**
	 * Tab tags; the tab listeners compare against these strings to decide what to launch.
	 */
	private static final String TAB_SCAN_NAME = "Scan";
	private static final String TAB_CONTACTS_NAME = "Contacts";
	private static final String TAB_MYCODE_NAME = "MyCode";
	private static final String TAB_ABOUT_NAME = "About";
	/**
	 * These indexes follow the order of the addTabBarItem calls in onCreate and must change with
	 * it.
	 */
	private static final int TAB_SCAN_INDEX = 0;
	private static final int TAB_CONTACTS_INDEX = 1;
	private static final int TAB_MY_CODE_INDEX = 2;
	private static final int TAB_ABOUT_INDEX = 3;
	/**
	 * Request code for the contact edit screen; it lives in a different namespace from the dialog
	 * ids that share its value.
	 */
	private static final int VIEW_CONTACT = 5;

	private static final String TAG = MainActivity.class.getName();
	public TabHost mTabHost;
	public int tabId;
	private Resources mResources;
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_SHOW_DECODED = 1;
	private static final int DIALOG_ERROR_SCANNING = 2;
	private static final int DIALOG_ERROR_WSAPI_PROFILE = 3;
	private static final int DIALOG_PROGRESS_CONTACT = 4;
	private static final int DIALOG_SERVER_ERROR = 5;
	private Intent data;
	/**
	 * Set whenever a scan result arrives and cleared in onRestart, so it affects only one restart.
	 */
	private boolean goingToContacts = false;
	protected static final int PICK_CONTACT = 0;
	/**
	 * Holds a single element, the scanned token, shared by QueryContacts, the server request and
	 * the Retry button.
	 */
	String[] tokens = new String[1];
	/**
	 * Full scanned text; it is shown in dialogs and opened as a uri when it is not a profile.
	 */
	private volatile String messageDecoded = null;
	/**
	 * Kept as a field so the asynchronous callbacks can dismiss the dialog that onCreateDialog
	 * builds.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		mTabHost = getTabHost();
		mResources = getResources();
		// The call order fixes the tab indexes 0 to 3 used by the TAB_*_INDEX constants.
		addTabBarItem(TAB_SCAN_NAME, ScanActivity.class, R.string.scan,
				R.drawable.ic_tab_friends);
		addTabBarItem(TAB_CONTACTS_NAME, ContactListActivity.class,
				R.string.contacts, R.drawable.ic_tab_contacts);
		addTabBarItem(TAB_MYCODE_NAME, MyCodeActivity.class, R.string.mycode,
				R.drawable.ic_tab_mycode);
		addTabBarItem(TAB_ABOUT_NAME, AboutActivity.class, R.string.about,
				R.drawable.ic_tab_about);
		// Selecting Scan launches the barcode scanner and selecting Contacts opens the system
		// contact picker; both answer in onActivityResult. The keyboard is hidden first.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mTabHost.getApplicationWindowToken(), 0);
				if (tabId.equals(TAB_SCAN_NAME)) {
					IntentIntegrator.initiateScan(MainActivity.this);
				} else if (tabId.equals(TAB_CONTACTS_NAME)) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							Contacts.CONTENT_URI);
					startActivityForResult(intent, PICK_CONTACT);
				}
			}
		});

		// Applies the same dispatch as the tab change listener, keyed on the tag of the tab
		// already selected.
		mTabHost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mTabHost.getApplicationWindowToken(), 0);
				String tabId = mTabHost.getCurrentTabTag();
				if (tabId.equals(TAB_SCAN_NAME)) {
					IntentIntegrator.initiateScan(MainActivity.this);
				} else if (tabId.equals(TAB_CONTACTS_NAME)) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							Contacts.CONTENT_URI);
					startActivityForResult(intent, PICK_CONTACT);
				}
			}
		});

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		int stickyTab = settings.getInt(PREF_STICKY_TAB, 0);

		// Starting on About means neither the scanner nor the picker launches at startup, because
		// the listener does nothing for that tag.
		mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// save the tab selected
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// The current tab index is saved on every pause.
		int tab = mTabHost.getCurrentTab();
		editor.putInt(PREF_STICKY_TAB, tab);
		editor.commit();
	}

	/**
	 * Each tab's content is a separate activity started from an intent, and tagName is the tag the
	 * listeners match on.
	 */
	private void addTabBarItem(String tagName, Class<?> itemActClass,
			int itemText, int itemImage) {
		Intent intentAct = new Intent(this, itemActClass);
		TabHost.TabSpec spec = mTabHost.newTabSpec(tagName);
		spec.setIndicator(mResources.getString(itemText),
				mResources.getDrawable(itemImage));
		spec.setContent(intentAct);
		mTabHost.addTab(spec);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotating to landscape opens LandscapeCodeActivity; portrait changes do nothing here.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.startActivity(new Intent(this, LandscapeCodeActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on four request codes: the contact picker, the edit screen, 1111 from the
		// ContactActivity started by downloadPhoto, and the scanner's own request code.
		switch (requestCode) {
		case PICK_CONTACT:
			if (resultCode == RESULT_OK) {
				String note = null;
				String token = null;
				// Only the first row of the picked contact's uri is used.
				Cursor cursor = managedQuery(data.getData(), null, null, null,
						null);
				if (cursor.moveToNext()) {
					String contactId = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					String where = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE
							+ " = ?";
					String[] params = { contactId, Note.CONTENT_ITEM_TYPE };

					ContentResolver cr = getContentResolver();

					Cursor noteCur = cr.query(Data.CONTENT_URI, null, where,
							params, null);
					// The first marker note decides the outcome, wherever it stands among the notes.
					while (noteCur.moveToNext()) {
						note = noteCur.getString(noteCur.getColumnIndex(Note.NOTE));
						if (note != null
								&& note.contains("CALREVAN CONTACT")
								&& note.contains("DO NOT CHANGE OR DELETE THIS NOTE")
								&& note.contains("TOKEN")) {
							// Contact contains a token so keep it
							token = note.substring(note.lastIndexOf(" ") + 1)
									.trim();
							break;
						} else {
							note = null;
						}
					}
					noteCur.close();
				} else {
					note = null;
				}

				// A marker note opens ContactActivity with the picked uri and the extracted token.
				if (note != null) {
					mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
					Intent intent = new Intent(MainActivity.this,
							ContactActivity.class);
					intent.putExtra("contactUri", data.getData().toString());
					intent.putExtra("token", token);
					// Start the activity with the contact
					startActivity(intent);
				} else {
					// if not, open the contact for editing; picking starts again afterwards
					mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
					Intent editIntent = new Intent(Intent.ACTION_EDIT,
							data.getData());
					// The VIEW_CONTACT result, whatever its code, reopens the picker.
					startActivityForResult(editIntent, VIEW_CONTACT);
				}
			} else {
				mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
			}
			break;
		case VIEW_CONTACT:
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					Contacts.CONTENT_URI);
			startActivityForResult(pickIntent, PICK_CONTACT);
			break;
		// Returning from the profile screen started by downloadPhoto goes back to About.
		case 1111:
			mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
			break;
		case IntentIntegrator.REQUEST_CODE:
			// Parsing the code is necessary to determine if the QR code is to retrieve
			// a profile or just to load a URL
			goingToContacts = true;
			// goingToContacts is already set above, even for a cancelled scan.
			if (resultCode == RESULT_OK) {
				IntentResult scanResult = IntentIntegrator.parseActivityResult(
						requestCode, resultCode, data);
				this.messageDecoded = scanResult.getContents();
				// The token is the text after the last hyphen. Example: "abc-xyz-42" gives index 7
				// and tokens[0] "42". A hyphen at position 0, no hyphen, or a blank tail such as
				// "abc-" makes the scan a plain message instead.
				int index = this.messageDecoded.lastIndexOf('-');
				boolean validProfileScanned = false;
				// Check for a valid profile format: the token follows the last hyphen
				if (index > 0) {
					tokens[0] = this.messageDecoded.substring(index + 1);
					if (tokens[0].trim().length() > 0) {
						validProfileScanned = true;
					}
				}
				if (validProfileScanned) {
					try {
						// The dialog is shown before the task starts so that
						// QueryContacts.onPostExecute always has something to dismiss.
						showDialog(DIALOG_PROGRESS_CONTACT);
						MainActivity.QueryContacts queryContact = new QueryContacts();
						// Check if the scanned token is in the Contact's database
						queryContact.execute();
					} catch (Exception e) {
						// If the task cannot be started, the progress dialog is dismissed so the
						// non-cancelable dialog does not stay on screen.
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
					}
				} else {
					// Show the decoded message and offer to open it
					this.showDecodedMessage();
					mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
				}
			} else {
				mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
			}
			break;
		}
	}

	/**
	 * Private helper function to send an asynch request to server to get contact info
	 * @param tokens
	 */
	private void retrieveProfileFromServer(String[] tokens) {
		// Overrides only the completion step. Exactly one profile leads to the photo download. A
		// 404 error treats the scan as an ordinary QR code. Any other outcome shows the server
		// error dialog, whose Retry button calls this method again with the same tokens.
		WSApiProfileListRequest wsApiProfileListRequest = new WSApiProfileListRequest(tokens) {
			@Override
			protected void onPostExecute(List<Profile> result) {
				// If the result is not null then contact retrieved ok
				if (result != null && result.size() == 1) {
					Profile profile = result.get(0);
					// Start transfer of photo
					downloadPhoto(profile);
				} else {
					if (this.wsApiError != null) {
						if (this.wsApiError.getResponseCode() == HttpStatus.SC_NOT_FOUND) {
							// Handle this as a regular QR code
							showDecodedMessage();
							mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
						} else {
							// Server error occurred
							showDialog(DIALOG_SERVER_ERROR);
						}
					} else {
						// No error details available, so report a server error
						showDialog(DIALOG_SERVER_ERROR);
					}
				}
			}
		};
		// Start thread to retrieve information
		wsApiProfileListRequest.execute();
	}

	/**
	 * Fetches the profile photo with a 10 s connect and 20 s read timeout and writes it to
	 * contactImage.png in Config.DOWNLOAD_DIR, replacing the previous file. Errors are logged and
	 * swallowed, so ContactActivity opens with the profile whether or not the photo arrived.
	 */
	private void downloadPhoto(final Profile profile) {
		AsyncTask<Void, Void, Void> photoComplete = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				FileOutputStream out = null;
				InputStream in = null;
				try {
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(
							httpParams, Config.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParams,
							Config.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParams);
					// Deletes the previous photo first, so a failed download leaves none.
					new File(Config.DOWNLOAD_DIR, Config.CONTACT_IMAGE + Config.DEFAULT_IMAGE_EXT).delete();
					HttpUriRequest request = new HttpGet(
							profile.getPhotoUrl());
					HttpResponse response = client.execute(request);
					// An error status saves nothing, so the default picture shows.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException(response.getStatusLine().toString());
					}
					in = response.getEntity().getContent();
					// Creates the download directory if it is missing before the file is opened.
					Config.DOWNLOAD_DIR.mkdirs();
					out = new FileOutputStream(new File(
							Config.DOWNLOAD_DIR, Config.CONTACT_IMAGE + Config.DEFAULT_IMAGE_EXT));
					byte[] buffer = new byte[Config.BUFFER_SIZE];
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					for (int r = in.read(buffer); r > -1; r = in
							.read(buffer)) {
						out.write(buffer, 0, r);
					}
				} catch (Exception e) {
					Log.e(TAG,String.valueOf(e.getMessage()));
				} finally {
					// Each stream is closed in its own try, so a failure closing one still closes
					// the other.
					try {
						if (in != null)
							in.close();
					} catch (Exception e) {
					}
					try {
						if (out != null)
							out.close();
					} catch (Exception e) {
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Intent intent = new Intent(MainActivity.this,
						ContactActivity.class);
				intent.putExtra("profile", profile);
				// Request code 1111 is handled in onActivityResult by returning to About.
				startActivityForResult(intent, 1111);
			}
		};
		photoComplete.execute((Void) null);
	}

	/**
	 * Shows the scanned text with an OK button that switches to About and tries to open the text
	 * as a uri. Any exception, such as no activity handling the uri, is ignored.
	 */
	private void showDecodedMessage() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(
				this.getResources().getString(R.string.msg_decoded)
						+ this.messageDecoded).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						try {
							Uri uri = Uri.parse(messageDecoded);
							// Change to the about tab
							mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
							// Show scanned message in Web browser
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
		alertBuilder.show();
	}

	/**
	 * Android calls this only the first time each id is shown and reuses the dialog afterwards, so
	 * a message built from messageDecoded keeps the text of the first scan that created it.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		// Return a contact selected
		case PICK_CONTACT:
			Uri uri = data.getData();
			Cursor c = managedQuery(uri, null, null, null, null);
			if (c != null) {
				String name = c.getString(c
						.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
				builder.setMessage("Returning contact: " + name)
						.setPositiveButton(android.R.string.ok, null);
			}
			dialog = builder.create();
			break;
		// The not-a-profile dialog embeds messageDecoded once, at creation.
		case DIALOG_SHOW_DECODED:
			String message = "It's not a valid CalreVan profile, message decoded. "
					+ this.messageDecoded;
			builder.setMessage(message).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							dialog.cancel();
							try {
								Uri uri = Uri.parse(messageDecoded);
								mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
								// Show scanned message in Web browser
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
			dialog = builder.create();
			break;
		// Shows the profile retrieval error with the scanned text, and OK tries to open that text
		// like the other decoded-message dialogs.
		case DIALOG_ERROR_WSAPI_PROFILE:
			dialog = null;
			message = this.getResources().getString(
					R.string.error_msg_retrieve_profile)
					+ " Message Decoded: " + this.messageDecoded;
			builder.setMessage(message).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							try {
								Uri uri = Uri.parse(messageDecoded);
								// Change to the about tab
								mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
								// Show scanned message in Web browser
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							} catch (Exception e) {
							}
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_ERROR_SCANNING:
			dialog = null;
			builder.setMessage(R.string.error_msg_could_not_scan)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_PROGRESS_CONTACT:
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.loading);
			progressDialog.setMessage(this.getResources().getString(R.string.wait_while_loading_contact));
			progressDialog
					.setIndeterminate(true);
			// Not cancelable, so the user waits until QueryContacts finishes.
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		// Retry resends the server request with the stored tokens, and Cancel returns to About.
		case DIALOG_SERVER_ERROR:
			builder.setMessage(
					this.getResources().getString(
							R.string.error_msg_scan_retrieve_profile))
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
								}
							})
							.setPositiveButton("Retry",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											retrieveProfileFromServer(tokens);
										}
									});
			dialog = builder.create();
			break;
		// Unknown ids get an empty dialog rather than null.
		default:
			dialog = builder.create();
		}
		return dialog;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Leaves the Scan tab for About on restart unless goingToContacts was set; the flag is
		// then cleared, so it covers one return only.
		if (mTabHost.getCurrentTab() == TAB_SCAN_INDEX && !goingToContacts) {
			mTabHost.setCurrentTab(TAB_ABOUT_INDEX);
		}
		goingToContacts = false;
	}
}
