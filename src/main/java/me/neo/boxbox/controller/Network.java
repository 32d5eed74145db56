/*
 * Reports whether the device has a network connection, as seen by ConnectivityManager.
 */
package me.neo.boxbox.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as offline.
		return netInfo != null && netInfo.isConnected();
	}
}
