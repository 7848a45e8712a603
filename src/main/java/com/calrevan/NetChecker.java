/*
 * Two static helpers: one asks the system connectivity service whether an active network exists,
 * the other shows a fixed error alert for when it does not. Neither keeps any state.
 */
package com.calrevan;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetChecker 
{
	/**
	 * Returns true as soon as an active network is reported, and false when none is reported or
	 * the connectivity service is unavailable.
	 */
	public static boolean isOnline(Context context) {
	        boolean connectionExists=false;

	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 

	        if (cm == null) { 
	            Log.v("Internet Connection", "cm=null"); 
	        } else {
	            NetworkInfo netinfo = cm.getActiveNetworkInfo();
	            if (netinfo != null) {
	                connectionExists=true;
	            }
	        }

	        return connectionExists;
	    }

	 /**
	  * The context must be able to host a dialog, such as an Activity; the OK button only
	  * dismisses it.
	  */
	 public static void showMessageNotInternetConnection(Context context) {
	        new AlertDialog.Builder(context)
	        .setTitle("Error")
	        .setMessage("This feature requires Internet service. No Internet service is detected. Please try again when service is available.")
	        .setPositiveButton(android.R.string.ok, null)
	        .show(); 
	    }
}
