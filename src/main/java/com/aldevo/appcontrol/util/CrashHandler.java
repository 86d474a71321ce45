package com.aldevo.appcontrol.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs every uncaught exception with its stack trace, then hands it to the handler that was
 * installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = CrashHandler.class.getSimpleName();
	/**
	 * Created eagerly; every caller shares this one instance.
	 */
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Installs this handler in front of the current default one; the context is the application's.
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own predecessor.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		// The trace is collected into a string so it reaches the log as a single line.
		ex.printStackTrace(new PrintWriter(writer));
		LogUtil.log(TAG + " uncaughtException thread:" + thread.getName() + "," + writer);
		// Handing on keeps the platform's own crash behaviour; with no earlier handler, only the
		// log line happens.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
