package com.aldevo.appcontrol.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public class ActivityUtil {

	/**
	 * True while the activity can still show windows: neither finishing nor destroyed.
	 */
	public static boolean isActivityAlive(Activity activity) {
		// Activity.isDestroyed exists from API 17 on.
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values: 3 dp at density 1.5 is 4.5,
		// which becomes 5. Negative values truncate toward zero.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Id of Android's own view id/<name>, such as title or summary.
	 */
	public static int getSystemId(String name) {
		// Returns 0 when Android has no id of that name.
		return Resources.getSystem().getIdentifier(name, "id", "android");
	}
}
