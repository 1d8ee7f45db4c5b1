/*
 * Watches the call log after a call is placed through the access number and rewrites the newest
 * outgoing entry so it shows the number the user dialed. Both onChange overloads lead to
 * changeLastNumber. After one rewrite, the observer unregisters itself and stops the listener
 * service through AdditionActivity.stopMyService.
 */
package com.selnonia.totalwireless.ild.dialer;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;

import com.selnonia.totalwireless.ild.debug.FileLogger;

public class CallLogContentObserver extends ContentObserver {
	
	/**
	 * Application context supplied by AdditionActivity; it is used for the query, the update and
	 * unregistering.
	 */
	private Context context;
	
	public CallLogContentObserver(Handler h, Context c) {
		super(h);
		FileLogger.appendLog(c, CallLogContentObserver.class.getSimpleName(),
				"CallLogContentObserver: context = " + c);
		context = c;
	}

	@SuppressLint("Override")
	@Override
	public void onChange(boolean selfChange, Uri uri) {
		// Changes that this observer reports as its own are skipped.
		if(selfChange) return;
		FileLogger.appendLog(context, CallLogContentObserver.class.getSimpleName(),
				"onChange:(boolean selfChange, Uri uri)");
		changeLastNumber();
	}

	@Override
	public void onChange(boolean selfChange) {
		if(selfChange) return;
		FileLogger.appendLog(context, CallLogContentObserver.class.getSimpleName(),
				"onChange:(boolean selfChange)");
		changeLastNumber();
	}
	
	private void changeLastNumber() {
		FileLogger.appendLog(context, CallLogContentObserver.class.getSimpleName(), 
				"changeLastNumber");
		if(context == null) return;
		FileLogger.appendLog(context, CallLogContentObserver.class.getSimpleName(),
				"changeLastNumber (context != null)");
		String[] strFields = {
				CallLog.Calls.TYPE,
				CallLog.Calls._ID};
		// Sorting by _ID descending puts the most recently added entry first; only its type and id
		// are read.
		Cursor c = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, strFields, 
				null, null, CallLog.Calls._ID + " DESC");
		
		FileLogger.appendLog(context, CallLogContentObserver.class.getSimpleName(),
				"c.getCount() = " + c.getCount());
		
		if (c.getCount() != 0) {
			c.moveToFirst();
	
			String type = c.getString(0);
			String callId = c.getString(1);
	
			FileLogger.appendLog(context, CallLogContentObserver.class.getSimpleName(),
					"type = " + type + ", id = " + callId);
			
			// CallLog type codes: 1 is incoming, 2 is outgoing, 3 is missed. Only an outgoing
			// entry triggers the rewrite; the other types are just logged and the observer stays
			// registered.
			if (type.equals("3")) {
				Log.d(CallLogContentObserver.class.getSimpleName(), "Missed call");
			} 
			else if (type.equals("1")) {
				Log.d(CallLogContentObserver.class.getSimpleName(), "incomming call");
			} 
			else if(type.equals("2")) {
				// Do actual record update!
				ContentValues values = new ContentValues();
				// Replaces the stored number with the normalized number held in AdditionActivity.
				values.put(CallLog.Calls.NUMBER, AdditionActivity.outgoingNumber);

			    // The cached name, label and type were looked up for the access number, so they are
			    // cleared for the call log to look up the dialed number's.
			    values.putNull(CallLog.Calls.CACHED_NAME);
			    values.putNull(CallLog.Calls.CACHED_NUMBER_LABEL);
			    values.putNull(CallLog.Calls.CACHED_NUMBER_TYPE);

			    // Matching on the row id limits the update to that single entry; updated holds the
			    // number of rows changed.
			    int updated = context.getContentResolver().update(
		    		CallLog.Calls.CONTENT_URI, values, "_id=?", new String[]{callId});
			    
				FileLogger.appendLog(context, CallLogContentObserver.class.getSimpleName(), 
						"updated = " + updated);

				// Do cleanup!
				context.getContentResolver().unregisterContentObserver(this);
				AdditionActivity.stopMyService();
			}
		}
		c.close();
	}
}
