/*
 * Receives the outgoing-call broadcast, decides whether to intercept the call, and if it does,
 * cancels the original dial and opens AdditionActivity with the number. Static fields carry state
 * from one broadcast to the next: prevCallNumber with prevExpirationDate let one matching call
 * through before they expire, and tryStartInterceptActivity gates interception. A call passes
 * untouched if it comes from the Google Voice gateway or if it starts with the
 * R.string.feedbackCleanPhone value. It also passes if it already starts with an access number, if
 * it has fewer than 8 characters after "+" is removed, or if ContactUtils says not to intercept.
 * Devices whose locale is Mexico use the Mexico versions of these checks.
 */
package com.selnonia.totalwireless.ild.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.selnonia.totalwireless.ild.R;
import com.selnonia.totalwireless.ild.dialer.constants.CarrierConstants;
import com.selnonia.totalwireless.ild.dialer.utils.ContactUtils;

import java.util.Iterator;

public class NuleefIntentReceiver extends BroadcastReceiver {

	static final String LOG_TAG = NuleefIntentReceiver.class.getName();
	public static Time prevExpirationDate;
	public static String prevCallNumber;
	/**
	 * Static, so it keeps the previous call's number between broadcasts until a new one is
	 * grabbed.
	 */
	public static String outgoingNumber = "";
    public static boolean tryStartInterceptActivity = true;
	
	CarrierConstants constants;
	static Context staticContext;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
        staticContext = context;
        constants = CarrierConstants.get(staticContext);
        
		// Walks every extra; only EXTRA_PHONE_NUMBER is kept, and all keys and values are logged.
		Iterator<String> it = intent.getExtras().keySet().iterator();

		Log.e(LOG_TAG, "***********************************************************");
		while (it.hasNext()) {
			String key = it.next();
			//Obtaining outgoing number
			if (key != null && key.equals(Intent.EXTRA_PHONE_NUMBER))
			{
				outgoingNumber = intent.getStringExtra(key);
                Log.i(NuleefIntentReceiver.class.getName(), "Grabbed outgoingNumber = " + outgoingNumber);
			}
			Log.e(LOG_TAG, "[Extras] " + key + " => " + intent.getExtras().get(key));
		}

        // An expired record is cleared, so only a record that has not expired can let a call
        // through.
        if (prevExpirationDate != null) {
            Time now = new Time();
            now.setToNow();

            if (prevExpirationDate.before(now)) {
                prevExpirationDate = null;
                prevCallNumber = null;
            }
        }

        // A repeat of the same number inside the window uses up the record and lets the call
        // through uninterrupted, once.
        if (outgoingNumber != null &&
            prevCallNumber != null &&
            prevExpirationDate != null &&
            outgoingNumber.equals(prevCallNumber)) {
            prevExpirationDate = null;
            prevCallNumber = null;
            tryStartInterceptActivity = true;

            return;
        }

		/****************************************************
		 * Determine if outgoing call was initiated from
		 * Google voice. If so, we don't want to intercept
		 * this call with our own!  We'll bail...
		 ***************************************************/
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The gateway package extra names the app that placed the call; a match with the
			// Google Voice constant leaves the call alone.
			String provider = extras.getString(CarrierConstants.GATEWAY_PROVIDER_PKG);
			Log.e(LOG_TAG, "Received call with GATEWAY_PROVIDER_PKG="+provider);
			if ( (provider != null) && (provider.equals(CarrierConstants.GATEWAY_PROVIDER_GVOICE)) ) {
				Log.e(LOG_TAG, "Received call from Google Voice -- do NOT intercept...");
                tryStartInterceptActivity = true;
                return;
			}
		}

        try {
            // An empty number is read again straight from the extra, and the result may be null.
            if ((null != outgoingNumber) && (0 == outgoingNumber.length())) {
                Log.w(NuleefIntentReceiver.class.getName(), "Hmm...outgoingNumber not null, but zero length...we should have grabbed it...grab again...");
                outgoingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            }
            if (null != outgoingNumber) {
                Log.i(NuleefIntentReceiver.class.getName(), "OutgoingNumber = " + outgoingNumber);
            }

            // Counts characters after removing "+": "+4412345" leaves 7 and is too short, while
            // "+44123456" leaves 8 and qualifies.
            boolean longEnough = 8 <= outgoingNumber.replace("+", "").length();

            final String feedbackCleanPhone = staticContext.getResources().getString(R.string.feedbackCleanPhone);
            if( outgoingNumber.startsWith(feedbackCleanPhone)) {
                return;
            }

            // The ISO3 country of the device locale is compared, ignoring case, with
            // R.string.mexico_country_code to choose which set of checks applies.
            String country = staticContext.getResources().getConfiguration().locale.getISO3Country();
            boolean isMX = country.equalsIgnoreCase(staticContext.getResources().getString(R.string.mexico_country_code));

            if (!isMX
                && tryStartInterceptActivity
                && !constants.startsWithAccessNumber(outgoingNumber)
                && ContactUtils.interceptOrNot(outgoingNumber, constants)
                && longEnough
                )
            {
                startActivity(context);
            }
            else if (isMX
                && tryStartInterceptActivity
                && !constants.startsWithMexicoAccessNumber(outgoingNumber)
                && ContactUtils.interceptOrNotMX(outgoingNumber, constants)
                && longEnough
            )
            {
                startActivity(context);
            }
            else {
                tryStartInterceptActivity = true;
            }

        }
        catch (Throwable t) {
            Log.e(getClass().getName(), "onReceive: ERROR: " + t.getMessage(), t);
        }
	}


    private void startActivity(Context context) {
		staticContext = context;
        Log.i(NuleefIntentReceiver.class.getName(), "Start Activity +");
        // For the ordered outgoing-call broadcast, null result data cancels the original call, and
        // aborting stops lower-priority receivers, so only the rerouted call is placed.
        setResultData(null);
        abortBroadcast();
        
        // Hands the number to the activity through its static field before starting it.
        AdditionActivity.outgoingNumber = outgoingNumber;
        Intent i = new Intent(staticContext, AdditionActivity.class);
        // NEW_TASK is required to start an activity from a receiver's context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        staticContext.startActivity(i);
		AdditionActivity.showUI = true;
    }
}
