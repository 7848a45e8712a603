/*
 * The app's start command here (see README): starts the stand-ins, launches SplashActivity under
 * Robolectric, its host here, and prints the screen that opens after the splash.
 */
package com.calrevan.stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		WebServiceStub webService = Host.startServices();
		try {
			Activity screen = Host.start();
			System.out.println("\n=== Screen after the splash ===\n" + Host.screen(screen));
		} finally {
			Host.stopServices(webService);
		}
	}
}
