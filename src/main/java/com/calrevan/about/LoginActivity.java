/*
 * Signs a user in or creates an account, then starts the tabs screen and closes itself. Both paths
 * trim the form fields, check them in a fixed order and check the network before they start a
 * server request. The request's callback opens the tabs on success or shows an alert. Sign in
 * hands the typed credentials to Authenticator before the request and logs out again when the
 * server answers null.
 */
package com.calrevan.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calrevan.MainActivity;
import com.calrevan.NetChecker;
import com.calrevan.R;
import com.calrevan.asyncwsapi.WSApiUserCreateRequest;
import com.calrevan.asyncwsapi.WSApiUserInfoRequest;
import com.calrevan.authentication.Authenticator;
import com.calrevan.config.Config;
import com.calrevan.model.User;

/**
 * Sign in with an existing account, or create a new one, then open the tabs
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);

		findViewById(R.id.Login_Button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.CreateAccount_Button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps in the create-account layout, which has its own button with the same id.
				// The lookup must follow setContentView so that the new layout's button gets
				// createAccount instead of the old one.
				setContentView(R.layout.create_account);
				findViewById(R.id.CreateAccount_Button).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						createAccount();
					}
				});
			}
		});
	}

	private void login() {
		String email = text(R.id.Login_Name);
		String password = text(R.id.Login_Password);
		// Short-circuits: the network is checked, and its message shown, only when both fields
		// pass.
		if (!isValid(R.id.Login_Name, email, R.id.Login_Password, password) || !isOnline()) {
			return;
		}
		User user = new User();
		user.setName(email);
		user.setPassword(password);
		Authenticator.getInstance().login(user);
		// the credentials are checked on the server with the user data request
		new WSApiUserInfoRequest() {
			@Override
			protected void onPostExecute(String userData) {
				if (userData != null) {
					openTabs();
				} else {
					// Undoes the login call above when the server gives no user data.
					Authenticator.getInstance().logout();
					showError(getString(R.string.error_msg_login));
				}
			}
		}.execute();
	}

	private void createAccount() {
		String email = text(R.id.CreateAccount_Name);
		String password = text(R.id.CreateAccount_Password);
		if (!isValid(R.id.CreateAccount_Name, email, R.id.CreateAccount_Password, password)) {
			return;
		}
		// Checked after isValid, so an empty or malformed email is reported before a mismatch.
		// Both sides are trimmed, so "abc " matches "abc".
		if (!password.equals(text(R.id.CreateAccount_RePassword))) {
			showValidation(R.id.CreateAccount_RePassword, R.string.validation_password_mismatch);
			return;
		}
		if (!isOnline()) {
			return;
		}
		new WSApiUserCreateRequest(email, password) {
			@Override
			protected void onPostExecute(User user) {
				// Success needs both a created user and Authenticator accepting it. Otherwise the
				// alert adds the service's error on a new line when there is one.
				if (user != null && Authenticator.getInstance().login(user)) {
					openTabs();
				} else {
					showError(getString(R.string.error_msg_user_create)
							+ (hasWsApiError() ? "\n" + getWsApiError().toString() : ""));
				}
			}
		}.execute();
	}

	/**
	 * Tells on screen the first problem of the email and password, if any
	 */
	private boolean isValid(int emailId, String email, int passwordId, String password) {
		// Reports only the first failing check: with an empty email and an empty password, only
		// the email field gets an error.
		if (email.length() == 0) {
			showValidation(emailId, R.string.validation_email_empty);
		} else if (!Config.EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
			showValidation(emailId, R.string.validation_email_format);
		} else if (password.length() == 0) {
			showValidation(passwordId, R.string.validation_password_empty);
		} else {
			return true;
		}
		return false;
	}

	private boolean isOnline() {
		boolean online = NetChecker.isOnline(this);
		if (!online) {
			NetChecker.showMessageNotInternetConnection(this);
		}
		return online;
	}

	private String text(int viewId) {
		// Trimmed, so a password of only spaces becomes empty and fails isValid.
		return ((EditText) findViewById(viewId)).getText().toString().trim();
	}

	private void showValidation(int viewId, int messageId) {
		EditText field = (EditText) findViewById(viewId);
		field.setError(getString(messageId));
		field.requestFocus();
	}

	private void showError(String message) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	private void openTabs() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing keeps Back from returning to this screen.
		finish();
	}
}
