package com.selnonia.totalwireless.ild.debug;

import android.content.Context;
import android.util.Log;

public class FileLogger {

	/**
	 * Writes the text to the debug log.
	 * 
	 * @param c
	 * @param tag
	 * @param text
	 */
	public static void appendLog(Context c, String tag, String text) {
		Log.d(tag, text);
	}
}
