/*
 * Background service that registers an OldCallerIDPhoneStateListener for call state events while
 * it runs and unregisters it on destroy. It publishes itself in the static service field so the
 * listeners can reach a context, and isrunning records whether it is listening.
 */
package com.selnonia.totalwireless.ild.dialer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallerIDTelephonyListener extends Service {
	
	private TelephonyManager tm;
	private OldCallerIDPhoneStateListener oldPhoneListener;
	public static boolean isrunning;
	/**
	 * Cleared in onDestroy, after the listener has been unregistered.
	 */
	public static CallerIDTelephonyListener service;    
    
	public void onCreate() {
		super.onCreate();
		startservice();
		service = this;
	}
	
    @Override
    public void onDestroy() {
    	stopservice();
    	service = null;
    }

	/**
	 * The service is started, not bound; returning null refuses any binding.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}	
	
	private void startservice() {
		isrunning = true;
		startOldService();
	}
	
	
	private void startOldService() {
		Log.d("listener", "start old server start");
		 oldPhoneListener = new OldCallerIDPhoneStateListener();
		tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_CALL_STATE delivers onCallStateChanged events; stopservice unregisters the same
		// listener instance with LISTEN_NONE.
		tm.listen(oldPhoneListener , PhoneStateListener.LISTEN_CALL_STATE);
		
		Log.d("listener", "start old server");
	}
	
	private void stopservice() {
		tm.listen(oldPhoneListener , PhoneStateListener.LISTEN_NONE);
		isrunning = false;
	}
}
