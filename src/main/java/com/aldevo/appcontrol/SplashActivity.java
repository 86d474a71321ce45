/*
 * Entry screen that makes sure Bluetooth is on before opening MainActivity. If Bluetooth is off,
 * it asks the system to enable it and continues in onActivityResult. Otherwise it logs device info
 * and either shows the splash layout, starts AppService and opens MainActivity 2 seconds later, or
 * goes straight to MainActivity when AppService is already running.
 */
package com.aldevo.appcontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.caralarm1.R;

/**
 * 启动页
 */
public class SplashActivity extends Activity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final int MSG_GO = 1;
	
	private MediaPlayer mediaPlayer;

	/**
	 * Any message opens MainActivity, and only while ActivityUtil reports this activity alive, so
	 * a message that arrives after the splash is gone does nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (ActivityUtil.isActivityAlive(SplashActivity.this)) {
				go2Main();
			}
		}
	};
	
	/**
	 * finish removes the splash from the back stack, so Back from MainActivity does not return
	 * here.
	 */
	private void go2Main() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BleHelper bleHelper = BleHelper.getInstance(this);
		if (!bleHelper.isBluetoothOpen()) {
			Intent openIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(openIntent, BleHelper.REQCODE_OPEN_BT);
		} else {
			boolean serviceRunning = PhoneUtil.isServiceRunning(this, AppService.class.getName());
			String log = TAG + " serviceRunning:" + serviceRunning +
					",brand:" + android.os.Build.BRAND +
					",model:" + android.os.Build.MODEL + ",sdkLevel:" + android.os.Build.VERSION.SDK_INT +
					",release:" + android.os.Build.VERSION.RELEASE + 
					",appVerCode:" + PhoneUtil.getAppVersionCode(this) + ",appVerName:" + PhoneUtil.getAppVersionName(this);
			LogUtil.log(log);
			if (!serviceRunning) {
				setContentView(R.layout.activity_splash);
				welcome();
			} else {
				go2Main();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the Bluetooth enable request is handled: OK proceeds and cancel finishes, except
		// that a cancel on a Samsung Note3 also proceeds.
		if (requestCode == BleHelper.REQCODE_OPEN_BT) {
			// 三星NOTE3在取消时resultCode=0
			if (PhoneUtil.isSamsungNote3() && resultCode == Activity.RESULT_CANCELED) {
				welcome();
			} else if (resultCode == Activity.RESULT_OK) {
				welcome();
			} else {
				finish();
			}
		}
	}
	
	/**
	 * Starts AppService, then posts MSG_GO so that MainActivity opens 2000 ms later.
	 */
	private void welcome(){
		Intent startIntent = new Intent(this, AppService.class);
		startService(startIntent);
		handler.sendEmptyMessageDelayed(MSG_GO, 2000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
