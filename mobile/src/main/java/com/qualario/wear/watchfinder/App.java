/*
 * Runs at application start: it applies one debug flag to the log, toast and in-app purchase
 * helpers, then passes the active network info to Connectivity.setOnline. On Android,
 * getActiveNetworkInfo returns null when no network is active, and that null is passed on as it
 * is.
 */
package com.qualario.wear.watchfinder;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualario.wear.watchfinder.manager.InAppManager;
import com.syrifen.lib.message.ToastLib;
import com.syrifen.lib.net.Connectivity;
import com.syrifen.lib.util.LogLib;

public class App extends Application {

	public static boolean isRegisterAlarm = false;
	
	private static boolean DEBUG = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		LogLib.setDebug(DEBUG);
		ToastLib.setDebug(DEBUG);
		InAppManager.get().setDebug(DEBUG);
		
		ConnectivityManager conn = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		Connectivity.setOnline(info);
	}
	
}
