/*
 * Shows the user's cached QR code image in landscape and refreshes it from the profile's QR code
 * URL. onCreate decodes the stored file into the image view and records whether the file was
 * missing. Each onResume asks the Authenticator to refresh the profile; when the profile changed
 * or the file was missing, an AsyncTask downloads the image into private storage and its
 * onPostExecute reloads the view from that file. Failures travel through the generalError field,
 * which the background step writes and the UI-thread step reads, and open error dialogs through
 * showDialog and onCreateDialog. Turning the device to portrait finishes the activity.
 */
package com.calrevan.mycode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.calrevan.R;
import com.calrevan.asyncwsapi.WSApiError;
import com.calrevan.authentication.Authenticator;
import com.calrevan.config.Config;
import com.calrevan.model.Profile;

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
 * Landscape counterpart of the code screen, with the same caching and download steps but no email
 * or profile buttons.
 */
public class LandscapeCodeActivity extends Activity {
    ImageView imageViewMyCode;
    /**
     * Shared singleton; the profile refreshed here is read again on the download thread through
     * getProfile.
     */
    Authenticator authenticator = Authenticator.getInstance();
    /**
     * Holds the dialog last built by onCreateDialog, which onPostExecute dismisses after a reload.
     */
    Dialog dialog = null;
    private final static int PROGRESS_PROFILE_UPDATE_DIALOG = 0;
    private final static int ALERT_DIALOG_API_ERROR = 1;
    private final static int ALERT_DIALOG_GENERAL_ERROR = 2;
    /**
     * Written on the background thread by doInBackground and read on the UI thread by
     * onPostExecute; AsyncTask runs the second only after the first returns, so no extra locking
     * is used.
     */
    private Exception generalError;
    /**
     * Set by onCreate when no cached code exists, which forces a download on the next refresh even
     * if the profile is unchanged.
     */
    boolean qrFileNotFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_mycode_view);
        imageViewMyCode = (ImageView) super.findViewById(R.id.imageMyCode);
        FileInputStream myCodeFileInput = null;
        try {
            // openFileInput throws FileNotFoundException when nothing has been cached yet, for
            // example on first launch; only that exception sets the flag. If the file exists but
            // cannot be decoded, decodeStream returns null, the view gets no bitmap and the flag
            // stays false.
            myCodeFileInput = this.openFileInput(Config.MY_CODE_FILE_NAME);
            imageViewMyCode.setImageBitmap(BitmapFactory.decodeStream(myCodeFileInput));
            qrFileNotFound = false;
        } catch (FileNotFoundException e) {
            qrFileNotFound = true;
        } finally {
            // The stream is null when opening failed, so there is nothing to close.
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
        // Refreshing on every resume re-checks the profile each time the user returns to this
        // screen.
        updateProfile();

    }

    private void updateProfile() {
        generalError = null;
        authenticator.refreshProfile(new Authenticator.ProfileListener() {
            public void onProfileUpdated(boolean profileModified) {
                // Example: profile unchanged and file present gives false, so nothing is
                // downloaded; a missing file found by onCreate gives true even when the profile is
                // unchanged.
                if (profileModified || qrFileNotFound) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPostExecute(Void result) {
                            // This runs on the UI thread after doInBackground, so generalError
                            // holds whatever the download stored during this refresh, since
                            // updateProfile clears it first.
                            if (generalError == null) {
                                FileInputStream myCodeFileInput = null;
                                try {
                                    // Reopens the file that doInBackground has just written; this
                                    // point is reached only when the download raised no exception.
                                    myCodeFileInput = LandscapeCodeActivity.this.openFileInput(Config.MY_CODE_FILE_NAME);
                                    imageViewMyCode.setImageBitmap(BitmapFactory.decodeStream(myCodeFileInput));
                                } catch (Exception e) {
                                    generalError = e;
                                    showDialog(ALERT_DIALOG_GENERAL_ERROR);
                                } finally {
                                    if (myCodeFileInput != null) {
                                        try {
                                            myCodeFileInput.close();
                                        } catch (Exception e) {
                                            // Do nothing, this is ok
                                        }
                                    }
                                    // Runs whether or not the reload succeeded, closing whatever
                                    // dialog onCreateDialog last stored.
                                    if (dialog != null) {
                                        dialog.dismiss();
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
                                // The Config timeouts bound both connecting and each read, so a
                                // stalled server ends in an exception that lands in generalError.
                                HttpConnectionParams.setConnectionTimeout(httpParameters, Config.CONNECTION_TIMEOUT);
                                HttpConnectionParams.setSoTimeout(httpParameters, Config.SOCKET_TIMEOUT);
                                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                                HttpUriRequest httpUriRequest = new HttpGet(profile.getQrcode());
                                HttpResponse response = httpClient.execute(httpUriRequest);
                                // An error status leaves the cached code file as it was.
                                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                    throw new IOException(response.getStatusLine().toString());
                                }
                                InputStream inputStream = response.getEntity().getContent();

                                // Opening the output file truncates the cached code image before
                                // any bytes arrive; a transfer that fails partway deletes the
                                // partial file, so the next onCreate downloads it again.
                                myCodeFile = LandscapeCodeActivity.this.openFileOutput(Config.MY_CODE_FILE_NAME, MODE_PRIVATE);
                                byte[] buffer = new byte[Config.BUFFER_SIZE];

                                // read returns -1 only at end of stream. Example: a 10,000-byte
                                // image with a 4,096-byte buffer takes three reads that carry
                                // data, then a fourth that ends the loop.
                                int bytesRead = inputStream.read(buffer);
                                while (bytesRead > -1) {
                                    myCodeFile.write(buffer, 0, bytesRead);
                                    bytesRead = inputStream.read(buffer);
                                }

                            } catch (Exception e) {
                                // myCodeFile is still null if the failure came before
                                // openFileOutput, for example a timeout inside execute, so the
                                // previous cached image survives.
                                generalError = e;
                                if (myCodeFile != null) {
                                    LandscapeCodeActivity.this.deleteFile(Config.MY_CODE_FILE_NAME);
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
                }
            }

            // The refresh itself failed: the exception is kept and the API error dialog shown, and
            // no download starts.
            public void onProfileException(Exception exception) {
                generalError = exception;
                showDialog(ALERT_DIALOG_API_ERROR);
            }

            // A web service error opens the dialog but leaves generalError untouched.
            public void onProfileApiError(WSApiError wsApiError) {
                showDialog(ALERT_DIALOG_API_ERROR);
            }
        });
    }

    /**
     * showDialog calls this the first time each id is shown, and Activity reuses the returned
     * dialog for that id afterwards. Storing it in the field lets onPostExecute dismiss it later.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case PROGRESS_PROFILE_UPDATE_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Indeterminate");
                progressDialog.setMessage(getResources().getString(R.string.wait_while_updating_profile));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                dialog = progressDialog;
            case ALERT_DIALOG_API_ERROR:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.error_msg_update_profile)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // setCancelable(false) ignores the back key, so this button is how the
                            // user closes the alert.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = alertDialog.create();
            case ALERT_DIALOG_GENERAL_ERROR:
                alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(R.string.error_msg_update_profile)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                dialog = alertDialog.create();
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to portrait ends this view; other configuration changes just pass to the
        // superclass.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }
}
