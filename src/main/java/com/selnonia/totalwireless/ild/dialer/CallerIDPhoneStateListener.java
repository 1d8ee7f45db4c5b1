/*
 * A phone state listener for outgoing calls: when a call goes off hook it shows a centered toast
 * with the launcher icon, then ignores every later event. It gets its context from the static
 * CallerIDTelephonyListener.service, so it relies on that service having been created.
 */
package com.selnonia.totalwireless.ild.dialer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnonia.totalwireless.ild.R;
import com.selnonia.totalwireless.ild.debug.FileLogger;

public class CallerIDPhoneStateListener extends PhoneStateListener {
	private Toast toast;
	/**
	 * Set at the first off-hook event; once it is true every later call state event returns early.
	 */
	private boolean stopListen = false;

	public CallerIDPhoneStateListener() {
		super();
	}

	/**
	 * Resets stopListen and clears AdditionActivity.showUI; it shows nothing itself.
	 */
	private void fireLongToast() {
		stopListen = false;
		AdditionActivity.showUI = false;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		FileLogger.appendLog(CallerIDTelephonyListener.service.getApplicationContext(), 
				CallerIDPhoneStateListener.class.getSimpleName(), 
				"onCallStateChanged");

		// Events with a non-empty number are dropped; only events with a null or empty number
		// reach the state switch.
		if(!(incomingNumber == null || incomingNumber.length() == 0)) {
			return;      // do nothing for incoming call
		}
		if(stopListen) return;
		
		switch(state) {
			//Hang up on call
			case TelephonyManager.CALL_STATE_IDLE:
				FileLogger.appendLog(CallerIDTelephonyListener.service.getApplicationContext(), 
						CallerIDPhoneStateListener.class.getSimpleName(), 
						"onCallStateChanged: TelephonyManager.CALL_STATE_IDLE");
				Log.d("DEBUG", "******************************************CALL_STATE_IDLE");
				break;
			//Phone ringing
			case TelephonyManager.CALL_STATE_RINGING:
				FileLogger.appendLog(CallerIDTelephonyListener.service.getApplicationContext(), 
						CallerIDPhoneStateListener.class.getSimpleName(), 
						"onCallStateChanged: TelephonyManager.CALL_STATE_RINGING");
				Log.d("DEBUG", "******************************************CALL_STATE_RINGING");
				break;
			//Call in progress
			case TelephonyManager.CALL_STATE_OFFHOOK:
				FileLogger.appendLog(CallerIDTelephonyListener.service.getApplicationContext(), 
						CallerIDPhoneStateListener.class.getSimpleName(), 
						"onCallStateChanged: TelephonyManager.CALL_STATE_OFFHOOK");
				Log.d("DEBUG", "******************************************CALL_STATE_OFFHOOK");
				
				// The text is built, but maketoast displays only the image.
				maketoast("Calling: " + AdditionActivity.outgoingNumber);
				try {
					fireLongToast();
				}
				catch (NullPointerException npe) {
					Log.e(CallerIDPhoneStateListener.class.getName(), 
						  "Caught NPE on maketoast! Contest passed => c=" + 
						  CallerIDTelephonyListener.service.getApplicationContext(), npe);
				}
				// Assigned after fireLongToast, which resets the flag to false, so the listener
				// still ends up ignoring events after this first off-hook.
				stopListen = true;
				break;
		}
	}

	private void maketoast(String str) {
		FileLogger.appendLog(CallerIDTelephonyListener.service.getApplicationContext(), 
				CallerIDPhoneStateListener.class.getSimpleName(), "maketoast");
		if(CallerIDTelephonyListener.service != null) {
			FileLogger.appendLog(CallerIDTelephonyListener.service.getApplicationContext(), 
					CallerIDPhoneStateListener.class.getSimpleName(), "maketoast: (CallerIDTelephonyListener.service != null)");

			// code to add view in toast
			ImageView img = new ImageView(CallerIDTelephonyListener.service.getApplicationContext());
			img.setImageResource(R.mipmap.ic_launcher);
			img.setAdjustViewBounds(true);	// maintain image aspect ratio	
			// Uses a custom-view toast that holds only the icon; the str argument is not shown.
			toast = new Toast(CallerIDTelephonyListener.service.getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.setDuration(Toast.LENGTH_SHORT);
		    toast.setView(img);
		    toast.show();
		}
	}
}
