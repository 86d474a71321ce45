package com.aldevo.appcontrol.util;

import android.util.Log;

/**
 * Writes the app's log lines to Android's log under one tag.
 */
public class LogUtil {

	private static final String TAG = "CarAlarm";

	public static void log(String msg) {
		// Info level under the one tag "CarAlarm"; filter logcat by it.
		Log.i(TAG, msg);
	}
}
