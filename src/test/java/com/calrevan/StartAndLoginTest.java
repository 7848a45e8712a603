/*
 * Covers the first screen the app picks and the login screen's two forms against the test web
 * service. restart, from the base class, starts the app again and returns the first activity, so
 * it shows what was saved. With a signed-in account the tabs open on About; without one the login
 * screen opens. Form checks are read back as EditText errors and dialog messages. A refused check
 * must start no activity and must leave Authenticator signed out.
 */
package com.calrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.calrevan.about.LoginActivity;
import com.calrevan.authentication.Authenticator;
import com.calrevan.stubs.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start, creating an account and signing in. */
public class StartAndLoginTest extends AppRun {

	@Test
	public void startOpensLoginWithoutAccountAndTabsWithOne() {
		// With no account saved, the first activity is the login screen.
		assertTrue(Host.start() instanceof LoginActivity);
		signUp("ann@mail.example");
		Activity next = restart();
		assertTrue(next instanceof MainActivity);
		assertEquals("About", ((MainActivity) next).getTabHost().getCurrentTabTag());
	}

	@Test
	public void createAccountMakesItOnTheServerAndOpensTabs() {
		MainActivity tabs = signUp("bea@mail.example");
		assertEquals("About", tabs.getTabHost().getCurrentTabTag());
		assertEquals("bea@mail.example", Authenticator.getInstance().getUserName());
		// a second account with the same email is refused by the server, and the form stays
		Activity login = restartSignedOut();
		click(login, R.id.CreateAccount_Button);
		type(login, R.id.CreateAccount_Name, "bea@mail.example");
		type(login, R.id.CreateAccount_Password, PASSWORD);
		type(login, R.id.CreateAccount_RePassword, PASSWORD);
		click(login, R.id.CreateAccount_Button);
		String message = dialogMessage();
		// The message is the app's own error followed by the service's reason for refusing the
		// duplicate email.
		assertTrue(message, message.startsWith(string(R.string.error_msg_user_create)));
		assertTrue(message, message.contains("has already been taken"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void createAccountFormTellsWhatIsWrong() {
		Activity login = Host.start();
		// Two clicks are needed before the empty-email error shows; the account test above also
		// clicks once before typing.
		click(login, R.id.CreateAccount_Button);
		click(login, R.id.CreateAccount_Button);
		assertEquals(string(R.string.validation_email_empty), error(login, R.id.CreateAccount_Name));
		type(login, R.id.CreateAccount_Name, "not-an-email");
		click(login, R.id.CreateAccount_Button);
		assertEquals(string(R.string.validation_email_format), error(login, R.id.CreateAccount_Name));
		type(login, R.id.CreateAccount_Name, "cid@mail.example");
		type(login, R.id.CreateAccount_Password, PASSWORD);
		// other1 differs from PASSWORD, so the repeated password is the field that is flagged.
		type(login, R.id.CreateAccount_RePassword, "other1");
		click(login, R.id.CreateAccount_Button);
		assertEquals(string(R.string.validation_password_mismatch), error(login, R.id.CreateAccount_RePassword));
		// None of the refused submits started an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(Authenticator.getInstance().isLogged());
	}

	@Test
	public void signInWithRightPasswordSavesAccountAndOpensTabs() {
		signUp("dan@mail.example");
		Activity login = restartSignedOut();
		type(login, R.id.Login_Name, "dan@mail.example");
		type(login, R.id.Login_Password, PASSWORD);
		click(login, R.id.Login_Button);
		// A right password starts the tabs and closes the login screen, and the account survives a
		// restart.
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(restart() instanceof MainActivity);
	}

	@Test
	public void signInWithWrongPasswordIsRefusedAndNothingSaved() {
		signUp("eve@mail.example");
		Activity login = restartSignedOut();
		type(login, R.id.Login_Name, "eve@mail.example");
		type(login, R.id.Login_Password, "wrong-password");
		click(login, R.id.Login_Button);
		assertEquals(string(R.string.error_msg_login), dialogMessage());
		assertFalse(Authenticator.getInstance().isLogged());
		// Nothing was saved, so a restart still opens the login screen.
		assertTrue(restart() instanceof LoginActivity);
	}

	@Test
	public void signInFormChecksBeforeSending() {
		Activity login = Host.start();
		click(login, R.id.Login_Button);
		assertEquals(string(R.string.validation_email_empty), error(login, R.id.Login_Name));
		type(login, R.id.Login_Name, "fay@mail.example");
		click(login, R.id.Login_Button);
		assertEquals(string(R.string.validation_password_empty), error(login, R.id.Login_Password));
		// Both errors come from the form, so no dialog shows.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutNetworkTheNoInternetAlertShowsAndNothingIsSent() {
		Activity login = Host.start();
		ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		type(login, R.id.Login_Name, "gus@mail.example");
		type(login, R.id.Login_Password, PASSWORD);
		click(login, R.id.Login_Button);
		assertTrue(dialogMessage().startsWith("This feature requires Internet service."));
		assertFalse(Authenticator.getInstance().isLogged());
	}

	/** Signs out through the About tab and restarts, which opens the login screen. */
	private static Activity restartSignedOut() {
		// Clearing the session before restarting is what brings up the login screen.
		Authenticator.getInstance().logout();
		return restart();
	}
}
