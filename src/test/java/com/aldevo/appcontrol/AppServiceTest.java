/*
 * Robolectric tests of AppService's timing: shakes are judged against the chosen level, each send
 * stays on air for 100 ms, the auto code repeats every interval, and a user command restarts that
 * interval. Sends are observed through the broadcast seen when a send starts, with time advanced
 * through idle.
 */
package com.aldevo.appcontrol;

import static com.aldevo.appcontrol.TestSupport.idle;
import static com.aldevo.appcontrol.TestSupport.lastFrame;
import static com.aldevo.appcontrol.TestSupport.onAir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.aldevo.appcontrol.bluetooth.BleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
	private Application app;
	private SharedPreferences prefs;
	private BluetoothAdapter adapter;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/** The command byte of every send that went on air, in order. */
	private final List<Byte> sent = new ArrayList<Byte>();

	@Before
	public void setUp() {
		// BleHelper is a singleton, so it is reset before each test to keep one test's advertiser
		// out of the next.
		TestSupport.resetBleHelper();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Without a registered accelerometer, getDefaultSensor would find nothing for the service
		// to listen to.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Byte 13 of the advertised frame is the command, as ControlActivityTest also
				// checks.
				sent.add(lastFrame()[13]);
			}
		}, new IntentFilter("action_start_send"));
	}

	private void shake(float x, float y, float z) {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
		// Runs what is due now, so the send and its broadcast are seen before the assertions.
		idle(0);
	}

	@Test
	public void shakeAboveTheLevelSendsTheShakeCodeFor100Ms() {
		prefs.edit().putBoolean("shake_lock", true).commit();
		Robolectric.buildService(AppService.class).create();
		// Magnitude 9.8, a phone at rest, is under every level.
		shake(0f, 9.8f, 0f);
		assertTrue(sent.isEmpty());

		// sqrt(144 + 96.04 + 64) is about 17.4, above the default level.
		shake(12f, 9.8f, 8f);
		assertEquals(1, sent.size());
		assertEquals((byte) 0x80, (byte) sent.get(0));
		assertTrue(onAir());
		// Unlike a press in ControlActivity, a shake starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		// readings during the send are ignored
		shake(12f, 9.8f, 8f);
		assertEquals(1, sent.size());
		idle(100);
		assertFalse(onAir());
		shake(12f, 9.8f, 8f);
		assertEquals(2, sent.size());
	}

	@Test
	public void shakeLevelAndSwitchDecideWhatCounts() {
		ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
		// Shake lock is off by default, so the same strong shake sends nothing.
		shake(12f, 9.8f, 8f);
		assertTrue(sent.isEmpty());

		// Level index 2 is the 21 threshold; the code string is parsed to the byte 0x33.
		prefs.edit().putInt("shake_level_index", 2).putString("shake_code", "0x33").commit();
		service.withIntent(new Intent(app, AppService.class).setAction("action_shake_lock").putExtra("shake_lock", true))
				.startCommand(0, 1);
		shake(12f, 9.8f, 8f);
		// 17.4 is not above 21.
		assertTrue(sent.isEmpty());
		// sqrt(256 + 96.04 + 144) is about 22.3, above 21.
		shake(16f, 9.8f, 12f);
		assertEquals(1, sent.size());
		assertEquals((byte) 0x33, (byte) sent.get(0));
		idle(100);

		service.withIntent(new Intent(app, AppService.class).setAction("action_shake_lock").putExtra("shake_lock", false))
				.startCommand(0, 2);
		assertFalse(shadowOf(sensorManager).hasListener(service.get()));
	}

	@Test
	public void autoUnlockSendsTheAutoCodeEveryInterval() {
		prefs.edit().putBoolean("auto_unlock", true).putInt("send_cmd_interval", 3).commit();
		Robolectric.buildService(AppService.class).create();
		// With a 3 s interval the first auto send falls at exactly 3000 ms.
		idle(2999);
		assertTrue(sent.isEmpty());
		idle(1);
		assertEquals(1, sent.size());
		assertEquals((byte) 0x40, (byte) sent.get(0));
		idle(100);
		assertFalse(onAir());
		// 3000 + 100 + 2900 = 6000 ms, the second tick.
		idle(2900);
		assertEquals(2, sent.size());
	}

	@Test
	public void userCommandPushesTheNextAutoSendAWholeIntervalOn() {
		prefs.edit().putBoolean("auto_unlock", true).putInt("send_cmd_interval", 3).commit();
		ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
		idle(2000);
		// At 2000 ms the user command restarts the 3 s wait, so the next send falls at 5000 ms,
		// not 3000.
		service.withIntent(new Intent(app, AppService.class).setAction("opt_from_user")).startCommand(0, 1);
		idle(2999);
		assertTrue(sent.isEmpty());
		idle(1);
		assertEquals(1, sent.size());
	}

	@Test
	public void autoUnlockOffSendsNothing() {
		// auto_unlock defaults to false; the timer still ticks but sends nothing.
		prefs.edit().putInt("send_cmd_interval", 3).commit();
		Robolectric.buildService(AppService.class).create();
		idle(10000);
		assertTrue(sent.isEmpty());
	}

	@Test
	public void startWithBluetoothOnReadiesTheAdvertiserAgain() {
		ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
		BleHelper bleHelper = BleHelper.getInstance(app);
		// Releasing the advertiser with Bluetooth off means the next start cannot ready it again,
		// so the direct send goes nowhere.
		bleHelper.release();
		shadowOf(adapter).setEnabled(false);
		service.startCommand(0, 1);
		bleHelper.startSend((byte) 0x80, false);
		idle(0);
		assertTrue(sent.isEmpty());

		shadowOf(adapter).setEnabled(true);
		// With Bluetooth on, a start with no action still readies the advertiser.
		service.startCommand(0, 2);
		bleHelper.startSend((byte) 0x80, false);
		idle(0);
		assertEquals(1, sent.size());
	}

	@Test
	public void destroyStopsSendingAndReleasesTheAdvertiser() {
		prefs.edit().putBoolean("shake_lock", true).putBoolean("auto_unlock", true).commit();
		ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
		shake(12f, 9.8f, 8f);
		assertTrue(onAir());
		service.destroy();
		assertFalse(onAir());
		assertNull(ReflectionHelpers.getField(BleHelper.getInstance(null), "myAdvertiser"));
		assertFalse(shadowOf(sensorManager).hasListener(service.get()));
		// Destroy cleared the timers: in 10 s only the shake's send was ever made.
		idle(10000);
		assertEquals(1, sent.size());
	}
}
