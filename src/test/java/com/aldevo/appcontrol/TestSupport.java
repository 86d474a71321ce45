package com.aldevo.appcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldevo.appcontrol.bluetooth.BleHelper;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * What the tests share: the test clock, touches and the advertiser's state.
 */
public class TestSupport {

	/** BleHelper is a process-wide singleton: each test starts with a new one. */
	public static void resetBleHelper() {
		// With the static field nulled, the next getInstance builds a fresh helper.
		ReflectionHelpers.setStaticField(BleHelper.class, "instance", null);
	}

	public static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs what falls due; 0 runs only what
		// is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at (0,0); idle(0) then runs what the touch
		// posted.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
		idle(0);
	}

	/** True while BleHelper has an advertisement on air. */
	public static boolean onAir() {
		return ReflectionHelpers.getField(BleHelper.getInstance(null), "advertising");
	}

	/** The BLEUtil frame last advertised: preamble, c0..c4 address, identity and command, CRC. */
	public static byte[] lastFrame() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData()
				.getManufacturerSpecificData().get(0xfff0);
	}
}
