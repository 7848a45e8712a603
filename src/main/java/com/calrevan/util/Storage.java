package com.calrevan.util;

import android.content.SharedPreferences;

/**
 * Singleton that keeps the application settings handed over by the start screen
 */
public class Storage {

	private static Storage instance = null;

	private SharedPreferences sharedPreferences = null;

	private Storage() {
	}

	public static synchronized Storage getInstance() {
		if(instance==null)
			instance = new Storage();
		return instance;
	}

	public void init(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
}
