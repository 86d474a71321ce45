/*
 * Static vibration helpers that fetch the Vibrator service on each call and keep the latest one in
 * a static field so stop() can cancel it. stop() does nothing until a vibrate method has run.
 */
package com.aldevo.appcontrol.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {

	private static final int VIBRATE_DURATION = 100;
	private static Vibrator vibrator;

	public static void vSimple(Context context) {
		vSimple(context, VIBRATE_DURATION);
	}
	
	public static void vSimple(Context context, int millisecond) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(millisecond);
	}
	
	public static void vComplicated(Context context, long[] pattern, int repeate) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates wait and vibrate times in milliseconds, starting with a wait;
		// repeat is the index to loop from, and -1 plays it once.
		vibrator.vibrate(pattern, repeate);
	}
	
	public static void stop(){
		if(vibrator != null){
			vibrator.cancel();
		}
	}
}
