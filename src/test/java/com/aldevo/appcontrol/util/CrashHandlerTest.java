/*
 * Checks that CrashHandler, which the app installs as the default uncaught-exception handler at
 * start, logs a crash and then hands the throwable on. The log entry must name the thread, give
 * the message and include a stack frame from this test class. The throwable must reach the handler
 * that was the default when init ran.
 */
package com.aldevo.appcontrol.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		// the app installed it at start
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		// This recorder becomes the default before init, so init takes it as the handler to hand
		// on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.set(e);
			}
		});
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		// a second init keeps the handler it hands on to
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		final IllegalStateException crash = new IllegalStateException("engine on fire");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				throw crash;
			}
		}, "crasher");
		thread.start();
		// join waits until the thread has died, which happens only after the uncaught handler has
		// run, so the checks below see its effects.
		thread.join();

		assertSame(crash, handedOn.get());
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// "CrashHandlerTest" can appear only through the stack trace, since the exception was
			// created in this class.
			logged |= item.msg.contains("crasher") && item.msg.contains("engine on fire")
					&& item.msg.contains("CrashHandlerTest");
		}
		assertTrue(logged);
	}
}
