/*
 * Host stand-in: plays the Android host's part in a run under Robolectric. It starts the web
 * service and contacts provider stand-ins, launches the app from SplashActivity, opens the
 * screens the app starts, lets the app's background work finish, and prints a screen as text.
 */
package com.calrevan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevan.SplashActivity;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class Host {
	private static final long TIMEOUT_MS = 15000;
	private static ContactsProviderStub contactsProvider;
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new WeakHashMap<>();

	private Host() {
	}

	/** Starts the web service stand-in and registers the contacts provider stand-in. */
	public static WebServiceStub startServices() throws Exception {
		contactsProvider = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsProviderStub.AUTHORITY);
		return WebServiceStub.startFromSettings();
	}

	/** Stops the stand-ins that startServices started. */
	public static void stopServices(WebServiceStub webService) {
		webService.stop();
		contactsProvider.shutdown();
	}

	/** Launches SplashActivity and returns the screen that it opens after the splash. */
	public static Activity start() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return open(nextStarted());
	}

	/** Opens the screen that an intent started by the app names, as the host does. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
			screens.put(screen.get(), screen);
			idle();
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Turns the device: the screen gets the new orientation as its manifest entry asks. */
	public static void rotate(Activity activity, boolean landscape) {
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		screens.get(activity).configurationChange();
		idle();
	}

	/** The user leaves the screen for another app's and comes back to it. */
	public static void leaveAndReturn(Activity activity) {
		screens.get(activity).pause().resume();
		idle();
	}

	/** The next activity the app started, waiting for it as long as the app may take. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs the main thread's queued work, such as the end of a background task. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread and the app's background work run until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The visible views of a screen, one a line: type, id name, and text, hint or error shown. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		print(activity.getWindow().getDecorView(), "  ", out);
		return out.toString();
	}

	private static void print(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : text.getHint() != null ? "(" + text.getHint() + ")" : "";
			line += text.getError() != null ? " error: " + text.getError() : "";
		} else if (view instanceof ImageView) {
			line = ((ImageView) view).getDrawable() != null ? "[image]" : "[no image]";
		}
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			line = view.getResources().getResourceEntryName(view.getId()) + " " + line;
		}
		if (!line.isEmpty()) {
			out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(line.trim()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent, out);
			}
		}
	}
}
