/*
 * Listener that CallerIDTelephonyListener registers to follow the call state of the rerouted call.
 * When the call goes off hook, it shows an image toast and starts a thread that waits until an
 * idle or ringing event sets stopThread. That thread then stops listening, opens FeedbackStart if
 * the feedbackEveryTime preference is on, and stops the service through
 * AdditionActivity.stopMyService. stopThread is volatile because the callbacks write it while the
 * waiting thread polls it.
 */
package com.selnonia.totalwireless.ild.dialer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnonia.totalwireless.ild.R;
import com.selnonia.totalwireless.ild.feedback.FeedbackStart;

public class OldCallerIDPhoneStateListener extends PhoneStateListener{
	private Toast toast;
	private volatile boolean stopThread;
	private boolean changeThread;
	private int sleepTime = 200;
	/**
	 * Set by the waiting thread once the call ends; after that every event returns early.
	 */
	private boolean stopListen;

	public OldCallerIDPhoneStateListener() {
		super();
		Log.d("listener", "created");
		stopListen = false;
	}

	private void fireLongToast() {
		Log.d("listener", "firelongtoast");
		// Reset here, so an idle event that arrived before this off-hook doesn't end the new wait
		// at once.
		stopThread = false;
		changeThread = false;
		AdditionActivity.showUI = false;
		// Waits until the call ends, then optionally opens feedback and stops the listener service
		Runnable showIt = new Runnable() {
			public void run() {
				try 
				{ 
					// Polls every 100 ms; the thread keeps running until an idle or ringing event
					// arrives.
					while (!stopThread)
					{
						Thread.sleep(100);
					}
					stopListen = true;
				} 
				catch (Exception e) {
					Log.e("TOAST", e.getMessage());
				}
				stopThread = true;
				// The preference key is the R.string.feedbackEveryTime value, with false as the
				// default.
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(CallerIDTelephonyListener.service.getApplicationContext());
				String feedbackEveryTime = CallerIDTelephonyListener.service.getApplicationContext().getResources().getString(R.string.feedbackEveryTime);
				boolean getFeedback = preference.getBoolean(feedbackEveryTime, false);
				if (getFeedback && CallerIDTelephonyListener.service != null)
				{
					Intent feedbackIntent = new Intent(CallerIDTelephonyListener.service, FeedbackStart.class);
					feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					CallerIDTelephonyListener.service.startActivity(feedbackIntent);
				}
				// Stopping the service runs its onDestroy, which unregisters this listener.
				AdditionActivity.stopMyService();
				Log.d("TOAST", "exited long toast thread");
			}
		};
		
		Thread t = new Thread(null, showIt, "TOAST fireLongToast thread");
		t.start();
	}

	public void onCallStateChanged(int state, String incomingNumber) {
		Log.d("listener", "onCallStateChanged " + state + " " + incomingNumber);
		Log.d("listener", "" + stopListen);
		if(stopListen){Log.d("listener", "stopListen "); return;}
		
		switch(state) {
		case TelephonyManager.CALL_STATE_IDLE:
			Log.d("DEBUG", "******************************************CALL_STATE_IDLE");
			// Ends the wait in the thread started by fireLongToast; ringing below does the same.
			stopThread = true;
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			Log.d("DEBUG", "******************************************CALL_STATE_RINGING");
			stopThread = true;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Log.d("DEBUG", "******************************************CALL_STATE_OFFHOOK");
			maketoast("Calling: " + AdditionActivity.outgoingNumber);
			try {
				fireLongToast();
			}
			catch (NullPointerException npe) {
				Log.e(OldCallerIDPhoneStateListener.class.getName(), 
						  "Caught NPE on maketoast! Contest passed => c=" +
						  CallerIDTelephonyListener.service.getApplicationContext(), npe);
			}
			break;
		default:
			Log.d("listener", "def ");
		}
		Log.d("listener", "end");
	}

	private void maketoast(String str) {
		if (CallerIDTelephonyListener.service != null) {
			ImageView img = new ImageView(CallerIDTelephonyListener.service.getApplicationContext());
			// Shows R.drawable.features_logo; the text passed in is not displayed.
			img.setImageResource(R.drawable.features_logo);
			img.setAdjustViewBounds(true);	// maintain image aspect ratio
			toast = new Toast(CallerIDTelephonyListener.service.getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.setDuration(Toast.LENGTH_SHORT);
		    toast.setView(img);
		    toast.show();
		}
	}
}
