/*
 * Keeps the phone's advertiser ready and sends two kinds of command through the shared BleHelper:
 * the shake code when an accelerometer reading passes the chosen level, and the auto code on a
 * repeating timer while auto unlock is on. Every send goes through sendCmd, which sets the sending
 * flag and posts stopSendTask to end the send after a fixed time. The handler carries both that
 * stop task and the self-rescheduling auto-unlock task, and onDestroy clears both along with the
 * sensor listener.
 */
package com.aldevo.appcontrol;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.util.Constant;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;

/**
 * Background service: readies the advertiser, sends the shake code when the phone is shaken
 * (shake lock) and the auto code every send interval (auto unlock).
 */
public class AppService extends Service implements SensorEventListener {
	private static final String TAG = AppService.class.getSimpleName();
	/**
	 * Acceleration in m/s^2 a shake must pass, one per item of R.array.shake_level.
	 */
	private static final float[] SHAKE_THRESHOLDS = { 13f, 17f, 21f };

	private BleHelper bleHelper;
	private SharedPreferences mSetting;
	private SensorManager sensorManager;
	/**
	 * Built on the thread that creates the service, so the stop and auto-unlock tasks run there
	 * one at a time and share the sending flag without locking.
	 */
	private final Handler handler = new Handler();
	/**
	 * True while a command of this service is on air; shakes in that time are ignored.
	 */
	private boolean sending;

	@Override
	public void onCreate() {
		super.onCreate();
		bleHelper = BleHelper.getInstance(this);
		// Readies the advertiser that ControlActivity's presses also send through; before the
		// service is created those presses send nothing.
		bleHelper.initBleAdvertise();
		mSetting = PreferenceManager.getDefaultSharedPreferences(this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		setShakeLock(mSetting.getBoolean(Constant.KEY_SHAKE_LOCK, false));
		scheduleAutoUnlock();
		LogUtil.log(TAG + " onCreate----------");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts this sticky service.
		String action = intent == null ? null : intent.getAction();
		LogUtil.log(TAG + " onStartCommand action:" + action);
		// Readies the advertiser again on every start while Bluetooth is on, so a start after a
		// release brings it back; with Bluetooth off this step is skipped.
		if (bleHelper.isBluetoothOpen()) {
			bleHelper.initBleAdvertise();
		}
		if ("action_shake_lock".equals(action)) {
			setShakeLock(intent.getBooleanExtra(Constant.KEY_SHAKE_LOCK, false));
		} else if ("opt_from_user".equals(action)) {
			// The next automatic send comes a whole interval after the user's command.
			scheduleAutoUnlock();
		}
		return START_STICKY;
	}

	private void setShakeLock(boolean on) {
		sensorManager.unregisterListener(this);
		if (on) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (sending) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		int level = mSetting.getInt(Constant.KEY_SHAKE_LEVEL_INDEX, Constant.DEF_SHAKE_LEVEL_INDEX);
		// The magnitude includes gravity, so a phone at rest reads about 9.8, under every level;
		// the stored index must be 0, 1 or 2. Example: (12, 9.8, 8) gives about 17.4, above 13 and
		// 17 but not 21.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLDS[level]) {
			sendCmd(Constant.KEY_SHAKE_CODE);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void sendCmd(String key) {
		sending = true;
		bleHelper.startSend(PhoneUtil.getCmd(key), false);
		// stopSendTask clears the flag, so one shake yields one timed send (100 ms in the tests).
		handler.postDelayed(stopSendTask, Constant.MIN_DURATION_OF_SEND_CMD);
	}

	private void scheduleAutoUnlock() {
		// Dropping the pending task first keeps at most one timer alive however often this is
		// called.
		handler.removeCallbacks(autoUnlockTask);
		int interval = mSetting.getInt(Constant.KEY_SEND_CMD_INTERVAL, Constant.DEF_SEND_CMD_INTERVAL);
		// Seconds become milliseconds in long arithmetic: 3 gives 3000 ms.
		handler.postDelayed(autoUnlockTask, interval * 1000L);
	}

	private Runnable stopSendTask = new Runnable() {
		@Override
		public void run() {
			bleHelper.stopSend();
			sending = false;
		}
	};

	private Runnable autoUnlockTask = new Runnable() {
		@Override
		public void run() {
			if (mSetting.getBoolean(Constant.KEY_AUTO_UNLOCK, false)) {
				sendCmd(Constant.KEY_AUTO_CODE);
			}
			// Rescheduled even with auto unlock off, so turning it on later takes effect at the
			// next tick.
			scheduleAutoUnlock();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sensorManager.unregisterListener(this);
		// Null clears every pending task, so neither a stop nor an auto send runs after the
		// service is gone.
		handler.removeCallbacksAndMessages(null);
		bleHelper.release();
		LogUtil.log(TAG + " onDestroy----------");
	}
}
