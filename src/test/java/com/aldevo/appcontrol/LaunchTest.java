/*
 * Robolectric tests of the launch path: the launcher intent must name SplashActivity, which shows
 * a splash image, starts AppService when Bluetooth is on and opens MainActivity two seconds later.
 * With Bluetooth off it asks to enable it first, and when AppService is already running it skips
 * straight to MainActivity. MainActivity's two tabs are checked on their own.
 */
package com.aldevo.appcontrol;

import static com.aldevo.appcontrol.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;

import com.aldevo.caralarm1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * Starts the app from its launcher activity, as the phone does.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.resetBleHelper();
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityController<SplashActivity> launch() {
		// Resolved from the package's launcher entry, so the test also fails if the manifest names
		// another activity.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
	}

	@Test
	public void bluetoothOnStartsServiceAndOpensMainAfterTwoSeconds() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SplashActivity splash = launch().get();
		ShadowActivity shadow = shadowOf(splash);
		// The splash content view is a single image.
		ImageView splashView = (ImageView) shadow.getContentView();
		assertEquals(R.drawable.splash, shadowOf(splashView.getDrawable()).getCreatedFromResId());
		// The service is started at once, before the main screen opens.
		assertEquals(new ComponentName(app, AppService.class), shadowOf(app).getNextStartedService().getComponent());

		// Main opens at 2000 ms, not at 1900.
		idle(1900);
		assertNull(shadow.getNextStartedActivity());
		idle(100);
		Intent main = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Splash finishes itself as it opens main.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenHoldsControllerAndSettingTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabHost = main.getTabHost();
		// Tabs are found by the tags MainActivity gives them, and each hosts its activity through
		// an intent.
		TabHost.TabSpec controller = shadowOf(tabHost).getSpecByTag("controller");
		TabHost.TabSpec setting = shadowOf(tabHost).getSpecByTag("setting");
		assertEquals(app.getString(R.string.controller), shadowOf(controller).getIndicatorLabel());
		assertEquals(ControlActivity.class.getName(), shadowOf(controller).getContentAsIntent().getComponent().getClassName());
		assertEquals(app.getString(R.string.setting), shadowOf(setting).getIndicatorLabel());
		assertEquals(SettingActivity.class.getName(), shadowOf(setting).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void bluetoothOffAsksToTurnItOnAndRefusalCloses() {
		// The adapter is not enabled here, so the splash asks for Bluetooth with request code 256
		// and starts no service yet.
		SplashActivity splash = launch().get();
		ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(256, request.requestCode);
		assertNull(shadowOf(app).getNextStartedService());

		// Refusal closes the splash.
		shadowOf(splash).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void bluetoothTurnedOnGoesOnAsAStart() {
		SplashActivity splash = launch().get();
		ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
		// Consent goes on as a normal start: the splash stays, starts the service and opens main
		// after 2000 ms.
		shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertFalse(splash.isFinishing());
		assertEquals(new ComponentName(app, AppService.class), shadowOf(app).getNextStartedService().getComponent());
		idle(2000);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void runningServiceOpensMainAtOnce() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Makes AppService look already running by listing it in the shadow activity manager's
		// running services.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, AppService.class);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(info));

		SplashActivity splash = launch().get();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// A running service is not started again.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
