/*
 * Full-screen screen that shows the cached QR code, lets the user email a link to it, and keeps
 * both the code image and a profile photo cached in private storage. onCreate loads the stored
 * code file and flags when it is missing. Each onResume and each email tap refresh the profile
 * through the Authenticator. When the profile changed or the code file was missing, one AsyncTask
 * downloads the code image and reloads the view, while fireProfilePhotoRefresh downloads the photo
 * under an extension taken from the response's Content-Type. The code download and its UI step
 * share the generalError field, and a failed code download shows the general error dialog.
 */
package com.calrevan.mycode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calrevan.R;
import com.calrevan.asyncwsapi.WSApiError;
import com.calrevan.authentication.Authenticator;
import com.calrevan.config.Config;
import com.calrevan.model.Profile;
import com.calrevan.profile.ProfileActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Main code screen; it also links to the profile screen through onClickButtonMyProfile.
 */
public class MyCodeActivity extends Activity {
    ImageView imageViewMyCode;
    Authenticator authenticator = Authenticator.getInstance();
    Dialog dialog = null;
    private final static int PROGRESS_PROFILE_UPDATE_DIALOG = 0;
    private final static int ALERT_DIALOG_API_ERROR = 1;
    private final static int ALERT_DIALOG_GENERAL_ERROR = 2;
    /**
     * Written by the profile callbacks, by doInBackground on the worker thread and by
     * onPostExecute on the UI thread; updateProfile resets it before each refresh.
     */
    private Exception generalError;
    /**
     * True after onCreate finds no cached code, which makes every later refresh download the image
     * even when the profile is unchanged.
     */
    boolean qrFileNotFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android throws if they are
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mycode_view);


        View.OnClickListener onClickListenerEmail = new View.OnClickListener() {
            public void onClick(View view) {
                // The refresh runs alongside the email; the intent below does not wait for its
                // outcome and is built from whatever getProfile returns now.
                updateProfile();
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The text/html type, together with the Spanned from Html.fromHtml, lets mail apps
                // keep the link as formatted text.
                emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Code for " + authenticator.getProfile().getFirstname() + " " + authenticator.getProfile().getLastname());
                // The body's second link points at the profile's QR code URL, labelled with the
                // user's first and last name.
                String body = "<html><p>Sent to you courtesy of <a href=\"http://www.codeshare.example\">www.codeshare.example</a> </p><p><a href=\"" + authenticator.getProfile().getQrcode() + "\">See code for " + authenticator.getProfile().getFirstname() + " " + authenticator.getProfile().getLastname() + "</a></p></html>";
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
                try {
                    // The chooser lets the user pick a sending app; when none can handle the
                    // intent, ActivityNotFoundException is caught and the tap does nothing
                    // visible.
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                }
            }
        };


        ImageButton imageButttonEmail = (ImageButton) this.findViewById(R.id.imageButtonEmail);
        imageButttonEmail.setOnClickListener(onClickListenerEmail);

        imageViewMyCode = (ImageView) super.findViewById(R.id.imageMyCode);
        FileInputStream myCodeFileInput = null;
        try {
            myCodeFileInput = this.openFileInput(Config.MY_CODE_FILE_NAME);
            // As in the landscape screen, only a missing file sets the flag; an undecodable file
            // leaves the view without a bitmap.
            imageViewMyCode.setImageBitmap(BitmapFactory.decodeStream(myCodeFileInput));
            qrFileNotFound = false;
        } catch (FileNotFoundException e) {
            qrFileNotFound = true;
        } finally {
            if (myCodeFileInput != null) {
                try {
                    myCodeFileInput.close();
                } catch (Exception e) {
                    // Do nothing, this is ok
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Running on every resume picks up profile changes made elsewhere, for example on the
        // profile screen.
        updateProfile();
    }

    private void updateProfile() {
        generalError = null;
        authenticator.refreshProfile(new Authenticator.ProfileListener() {
            public void onProfileUpdated(boolean profileModified) {
                // Example: an unchanged profile with the file present skips both the code download
                // and the photo download below.
                if (profileModified || qrFileNotFound) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPostExecute(Void result) {
                            // generalError is cleared when each refresh starts, so only this
                            // refresh's failure suppresses the image reload and shows the error.
                            if (generalError == null) {
                                FileInputStream myCodeFileInput = null;
                                try {
                                    // Reached only when doInBackground stored no error, so the
                                    // file holds a complete download.
                                    myCodeFileInput = MyCodeActivity.this.openFileInput(Config.MY_CODE_FILE_NAME);
                                    imageViewMyCode.setImageBitmap(BitmapFactory.decodeStream(myCodeFileInput));
                                } catch (Exception e) {
                                    // A failure to reopen or decode is kept in generalError; this
                                    // branch shows no dialog.
                                    generalError = e;

                                } finally {
                                    if (myCodeFileInput != null) {
                                        try {
                                            myCodeFileInput.close();
                                        } catch (Exception e) {
                                            // Do nothing, this is ok
                                        }
                                    }
                                }
                            } else {
                                showDialog(ALERT_DIALOG_GENERAL_ERROR);
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            FileOutputStream myCodeFile = null;
                            try {
                                Profile profile = authenticator.getProfile();
                                HttpParams httpParameters = new BasicHttpParams();
                                HttpConnectionParams.setConnectionTimeout(httpParameters, Config.CONNECTION_TIMEOUT);
                                // Connection and read timeouts from Config turn a stalled server
                                // into an exception handled below.
                                HttpConnectionParams.setSoTimeout(httpParameters, Config.SOCKET_TIMEOUT);
                                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                                HttpUriRequest httpUriRequest = new HttpGet(profile.getQrcode());
                                HttpResponse response = httpClient.execute(httpUriRequest);
                                // An error status leaves the cached code file as it was.
                                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                    throw new IOException(response.getStatusLine().toString());
                                }
                                InputStream inputStream = response.getEntity().getContent();

                                // This truncates the cached code file before the download is
                                // copied into it; a failed transfer deletes the partial file, so
                                // the next onCreate finds none and downloads it again.
                                myCodeFile = MyCodeActivity.this.openFileOutput(Config.MY_CODE_FILE_NAME, MODE_PRIVATE);
                                // Example: with a 4,096-byte buffer, a 10,000-byte image is copied
                                // in three writes before read returns -1.
                                byte[] buffer = new byte[Config.BUFFER_SIZE];

                                int bytesRead = inputStream.read(buffer);
                                while (bytesRead > -1) {
                                    myCodeFile.write(buffer, 0, bytesRead);
                                    bytesRead = inputStream.read(buffer);
                                }

                            } catch (Exception e) {
                                // The failure is recorded in the activity field. onPostExecute
                                // then skips the reload and shows the general error dialog.
                                generalError = e;
                                if (myCodeFile != null) {
                                    // Deleting only when the output was opened means failures
                                    // before that point, such as a timeout in execute, keep the
                                    // old cached image.
                                    MyCodeActivity.this.deleteFile(Config.MY_CODE_FILE_NAME);
                                }
                            } finally {
                                if (myCodeFile != null) {
                                    try {
                                        myCodeFile.close();
                                    } catch (Exception e) {
                                        // Do nothing, this is OK
                                    }
                                }
                            }
                            return null;
                        }
                    }.execute((Void[]) null);

                    // Starts a second, independent task, so the photo is refreshed whenever the
                    // code is, whether or not the code download succeeds.
                    fireProfilePhotoRefresh();
                }
            }

            // A failed refresh starts no downloads; the exception is kept but no dialog is shown
            // from here.
            public void onProfileException(Exception exception) {
                generalError = exception;
            }

            // API errors during refresh are ignored on this screen; no dialog and no download.
            public void onProfileApiError(WSApiError wsApiError) {

            }
        });
    }

    /**
     * Tries PROFILE_IMAGE plus each extension in IMG_EXT_ARRAY order; the first file that opens
     * wins and the flag makes later iterations skip. Returns null when no file exists; the caller
     * owns and must close the returned stream.
     */
    private FileInputStream getProfileImage() {
        FileInputStream profileImageFileInput = null;
        boolean foundProfileImage = false;
        for (String extention : Config.IMG_EXT_ARRAY) {
            if (!foundProfileImage) {
                try {
                    profileImageFileInput = this.openFileInput(Config.PROFILE_IMAGE + extention);
                    foundProfileImage = true;
                } catch (FileNotFoundException e) {
                    // Do Nothing
                }
            }
        }
        if (!foundProfileImage) {
            profileImageFileInput = null;
        }
        return profileImageFileInput;
    }


    /**
     * Downloads the profile photo on a worker thread and saves it under PROFILE_IMAGE plus an
     * extension chosen from the Content-Type header.
     */
    private void fireProfilePhotoRefresh() {
        new AsyncTask<Void, Void, Void>() {
            // This field shadows the activity's generalError, so photo failures stay inside this
            // task and never reach the activity's dialogs.
            private Exception generalError = null;

            @Override
            protected void onPostExecute(Void result) {
            }

            @Override
            protected Void doInBackground(Void... params) {
                FileOutputStream profileImageFileOutput = null;
                try {
                    String photoUri = authenticator.getProfile().getPhotoUrl();
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, Config.CONNECTION_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParameters, Config.SOCKET_TIMEOUT);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);

                    HttpUriRequest httpUriRequest = new HttpGet(photoUri);
                    HttpResponse response = httpClient.execute(httpUriRequest);
                    // An error status leaves the saved photo as it was.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new IOException(response.getStatusLine().toString());
                    }
                    InputStream inputStream = response.getEntity().getContent();

                    // Starts from the default extension and is replaced only by a match below.
                    String ext = Config.DEFAULT_IMAGE_EXT;
                    // The extension keeps its .png default when the Content-Type header is missing,
                    // blank or matches no allowed extension.
                    String contentType = response.getFirstHeader("Content-Type") != null ? response.getFirstHeader("Content-Type").getValue() : null;

                    if (contentType != null && contentType.trim().length() > 0) {
                        // Lower-casing makes the match case-insensitive, for example IMAGE/PNG
                        // matches png.
                        contentType = contentType.toLowerCase();
                        boolean found = false;
                        // The found flag makes the first matching entry in array order win. The
                        // match looks at the header's end, so a value with trailing parameters
                        // such as a charset matches nothing and keeps the default.
                        for (String allowedExt : Config.IMG_EXT_ARRAY) {
                            allowedExt = allowedExt.trim().toLowerCase();
                            if (!found) {
                                // substring(1) drops the entry's leading dot. Example: entry .png
                                // gives png, and the header image/png ends with it, so ext becomes
                                // .png.
                                found = contentType.endsWith(allowedExt.substring(1));
                                if (found) {
                                    ext = allowedExt;
                                    if (ext.equals(".jpeg")) {
                                        // Just make sure .jpg is the default for both
                                        ext = ".jpg";
                                    }
                                }
                            }
                        }
                    }

                    // Writing under the chosen extension leaves any photo saved earlier under
                    // another extension in place; getProfileImage then opens whichever comes first
                    // in array order.
                    profileImageFileOutput = MyCodeActivity.this.openFileOutput(Config.PROFILE_IMAGE + ext, MODE_PRIVATE);
                    byte[] buffer = new byte[Config.BUFFER_SIZE];

                    int bytesRead = inputStream.read(buffer);
                    while (bytesRead > -1) {
                        profileImageFileOutput.write(buffer, 0, bytesRead);
                        bytesRead = inputStream.read(buffer);
                    }
                } catch (Exception e) {
                    // The partial file is left as written; the failure is only recorded on this
                    // task's own field.
                    generalError = e;
                } finally {
                    if (profileImageFileOutput != null) {
                        try {
                            profileImageFileOutput.close();
                        } catch (Exception e) {
                            // Do Nothing
                        }
                    }
                }
                return null;
            }
        }.execute((Void[]) null);
    }

    /**
     * Public with a single View parameter, the signature Android needs for a handler named in a
     * layout's onClick attribute; opens ProfileActivity on top of this screen.
     */
    public void onClickButtonMyProfile(View view) {
        Intent intent = new Intent(MyCodeActivity.this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike the landscape screen, each case ends with break, so each id builds only its own
     * dialog, which the Activity then caches for that id.
     */
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case PROGRESS_PROFILE_UPDATE_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(R.string.profile_update);
                progressDialog.setMessage(getResources().getString(R.string.wait_while_updating_profile));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
            case ALERT_DIALOG_API_ERROR:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Without setCancelable(false) the back key can close these alerts, and the empty
                // OK listener relies on AlertDialog dismissing itself after a button press.
                alertDialog.setMessage(R.string.error_msg_update_profile)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog = alertDialog.create();
                break;
            case ALERT_DIALOG_GENERAL_ERROR:
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.error_msg_update_profile)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog = alertDialog.create();
                break;
        }
        return dialog;
    }

}
