/*
 * Shows a splash layout for about three seconds, then opens the main screen if the user is logged
 * in or the login screen otherwise, and closes itself. The target is chosen before the timer
 * thread starts, and the thread only reads it.
 */
package com.calrevan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.calrevan.about.LoginActivity;
import com.calrevan.authentication.Authenticator;
import com.calrevan.util.Storage;

public class SplashActivity extends Activity {

	private static final int SPLASH_PRESICION = 100; // 100msec
	private static final int SPLASH_TIME = 3000; // 3sec
	private static final String TAG = SplashActivity.class.getName();
	public static String appVersion = "unknown";

	private Class nextActivity = null;
	

	private volatile boolean finishSplash = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		// Reset each time so a failed lookup leaves "unknown", not an earlier value.
		appVersion = "unknown";
		try {
			appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}

		Thread welcomeThread = new Thread() {
			int wait = 0;

			@Override
			public void run() {
				try {
					super.run();
					// finishSplash is already true, so this waits until wait reaches 3000: thirty
					// 100 ms sleeps.
					while (wait < SPLASH_TIME || !finishSplash) {
						sleep(SPLASH_PRESICION);
						wait += SPLASH_PRESICION;
					}
				} catch (Exception e) {
					Log.e(TAG, "Exc=" + e);
					
				} finally {
					// In finally, so the next screen opens even if sleep is interrupted.
					startActivity(new Intent(SplashActivity.this, nextActivity));
					finish();
				}
			}
		};
		
		//Initialize storage application var(would be needed in startActivity task)
		Storage.getInstance().init(getPreferences(MODE_PRIVATE));
		
		
		boolean isLogged = Authenticator.getInstance().isLogged();		
		if (isLogged){
			nextActivity = MainActivity.class;
		}else{
			nextActivity = LoginActivity.class;
		}
		
		welcomeThread.start();
		// Volatile because the timer thread reads it.
		finishSplash = true;
		
	}
}
