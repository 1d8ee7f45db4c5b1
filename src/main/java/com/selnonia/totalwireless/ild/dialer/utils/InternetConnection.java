/*
 * Reports whether the device has a connected Wi-Fi or mobile network by scanning each NetworkInfo
 * from ConnectivityManager.getAllNetworkInfo and logging its state.
 */
package com.selnonia.totalwireless.ild.dialer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetConnection {
	
    public static boolean haveNetworkConnection(Context ctx) {
    	boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            // Type names are compared ignoring case; entries of any other type are skipped, so a
            // connection of another type alone yields false.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    haveConnectedWifi = true;
                    Log.d("Connection", "WIFI CONNECTION AVAILABLE");
                } else
                	Log.d("Connection", "WIFI CONNECTION NOT AVAILABLE");
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    haveConnectedMobile = true;
                    Log.d("Connection", "MOBILE INTERNET CONNECTION AVAILABLE");
                } else
                	Log.d("Connection", "MOBILE INTERNET CONNECTION NOT AVAILABLE");
        }
        
        // Either flag is enough; the loop does not stop early, so every entry is still visited and
        // logged.
        return haveConnectedWifi || haveConnectedMobile;
    }
}
