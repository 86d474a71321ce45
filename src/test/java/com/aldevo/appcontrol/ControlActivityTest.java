/*
 * Robolectric tests of ControlActivity with an AppService readying the shared advertiser: a press
 * puts a 16-byte frame on air carrying fixed bytes, the phone identity and the button's code,
 * plays the button's clip and starts the service with opt_from_user. They also cover the signal
 * and Bluetooth icons, titles from settings, long presses and the alarm dialog raised through
 * BleHelper's data callback. Clips are registered with ShadowMediaPlayer, and the player, icons
 * and dialog are read back through shadows.
 */
package com.aldevo.appcontrol;

import static com.aldevo.appcontrol.TestSupport.idle;
import static com.aldevo.appcontrol.TestSupport.lastFrame;
import static com.aldevo.appcontrol.TestSupport.onAir;
import static com.aldevo.appcontrol.TestSupport.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.bluetooth.CallbackData;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.caralarm1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
	/**
	 * Every raw clip a test may play; each needs registered media info or the shadow player cannot
	 * load it.
	 */
	private static final int[] CLIPS = { R.raw.bi_lock, R.raw.bibi_unlock, R.raw.trunk, R.raw.start, R.raw.alarmhorn };
	private Application app;
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		TestSupport.resetBleHelper();
		app = RuntimeEnvironment.getApplication();
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		for (int clip : CLIPS) {
			// A 3000 ms duration and no preparation delay per clip.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clipUri(clip)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		}
	}

	private Uri clipUri(int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + app.getPackageName() + "/" + resId);
	}

	private ControlActivity openWithService() {
		// The service must exist first: its onCreate readies the advertiser that presses send
		// through.
		Robolectric.buildService(AppService.class).create();
		return Robolectric.buildActivity(ControlActivity.class).setup().get();
	}

	private ShadowBluetoothLeAdvertiser advertiser() {
		return shadowOf(adapter.getBluetoothLeAdvertiser());
	}

	private static int icon(Activity activity, int viewId) {
		return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	private static ShadowMediaPlayer player(ControlActivity activity) {
		// The activity keeps its player in a private field, read here by reflection.
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer"));
	}

	private void assertPlaying(ControlActivity activity, int clip) {
		assertEquals(DataSource.toDataSource(app, clipUri(clip)), player(activity).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player(activity).getState());
	}

	@Test
	public void holdingLockAdvertisesLockCodeUntilRelease() {
		ControlActivity activity = openWithService();
		View lock = activity.findViewById(R.id.iv_lock);
		// Press time, the base for the 30 ms and 100 ms marks below.
		long down = SystemClock.uptimeMillis();
		touch(lock, MotionEvent.ACTION_DOWN);

		assertEquals(1, advertiser().getAdvertisementRequestCount());
		byte[] frame = lastFrame();
		// Expected layout: bytes 3 to 7 fixed, 8 to 12 the phone identity, 13 the command.
		assertEquals(16, frame.length);
		assertArrayEquals(new byte[] { (byte) 0xc0, (byte) 0xc1, (byte) 0xc2, (byte) 0xc3, (byte) 0xc4 }, Arrays.copyOfRange(frame, 3, 8));
		assertArrayEquals(PhoneUtil.getPhoneIdentity(), Arrays.copyOfRange(frame, 8, 13));
		assertEquals((byte) 0x80, frame[13]);
		assertEquals(R.drawable.icon_net_signal_5, icon(activity, R.id.iv_signal));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_car_light).getVisibility());
		assertPlaying(activity, R.raw.bi_lock);
		// The service start restarts AppService's auto-unlock wait.
		Intent fromUser = shadowOf(app).getNextStartedService();
		assertEquals("opt_from_user", fromUser.getAction());

		// released after 30 ms: it keeps sending until 100 ms have passed
		idle(down + 30 - SystemClock.uptimeMillis());
		touch(lock, MotionEvent.ACTION_UP);
		// At 99 ms the send is still on air and the signal icon still full.
		idle(down + 99 - SystemClock.uptimeMillis());
		assertTrue(onAir());
		assertEquals(R.drawable.icon_net_signal_5, icon(activity, R.id.iv_signal));
		idle(1);
		assertFalse(onAir());
		// At 100 ms the send ends and the icon drops to empty.
		assertEquals(R.drawable.icon_net_signal_0, icon(activity, R.id.iv_signal));
	}

	@Test
	public void savedCodeAndIdentityAreWhatGoesOut() {
		// Stored hex strings are parsed into bytes: 0x11 as the code, and the five comma-separated
		// values as bytes 8 to 12.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lock_code", "0x11")
				.putString("phone_identity", "0x01,0x02,0x03,0x04,0x05").commit();
		ControlActivity activity = openWithService();
		touch(activity.findViewById(R.id.iv_lock), MotionEvent.ACTION_DOWN);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 0x11 }, Arrays.copyOfRange(lastFrame(), 8, 14));
	}

	@Test
	public void unlockSendsItsCodeAndPlaysTrunkSoundOnlyWhenHeld() {
		ControlActivity activity = openWithService();
		View unlock = activity.findViewById(R.id.iv_unlock);
		touch(unlock, MotionEvent.ACTION_DOWN);
		assertEquals((byte) 0x40, lastFrame()[13]);
		assertPlaying(activity, R.raw.bibi_unlock);
		// A 300 ms press leaves only the unlock clip loaded.
		idle(300);
		touch(unlock, MotionEvent.ACTION_UP);
		idle(2500);
		assertEquals(DataSource.toDataSource(app, clipUri(R.raw.bibi_unlock)), player(activity).getDataSource());

		// Held for 2500 ms, the unlock press switches to the trunk clip.
		touch(unlock, MotionEvent.ACTION_DOWN);
		idle(2500);
		assertPlaying(activity, R.raw.trunk);
	}

	@Test
	public void pressSendsNothingBeforeTheServiceReadiesTheAdvertiser() {
		ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
		touch(activity.findViewById(R.id.iv_lock), MotionEvent.ACTION_DOWN);
		// No advertiser has been readied, so no request reaches the adapter and the signal icon
		// stays empty.
		assertEquals(0, advertiser().getAdvertisementRequestCount());
		assertEquals(R.drawable.icon_net_signal_0, icon(activity, R.id.iv_signal));
	}

	@Test
	public void longPressVibratesAndPlaysItsSound() {
		ControlActivity activity = openWithService();
		View engine = activity.findViewById(R.id.iv_engine);
		// Held for 1000 ms, the engine button vibrates for 100 ms and plays its start clip.
		touch(engine, MotionEvent.ACTION_DOWN);
		idle(1000);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		assertPlaying(activity, R.raw.start);
	}

	@Test
	public void titleAndCarNumberFollowSettings() {
		ControlActivity activity = openWithService();
		// With no settings saved, the title and car number fall back to string resources.
		assertEquals(app.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(app.getString(R.string.car_num), ((TextView) activity.findViewById(R.id.tv_carnum)).getText().toString());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("brand_logo", "Car-One")
				.putString("car_num", "AB123").commit();
		// A fresh activity built after the settings are saved shows the saved brand and car number
		// after a pause and resume.
		ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
		controller.pause().resume();
		assertEquals("Car-One", ((TextView) controller.get().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("AB123", ((TextView) controller.get().findViewById(R.id.tv_carnum)).getText().toString());
	}

	@Test
	public void bluetoothIconFollowsTheAdapterAndOffAsksToTurnItOn() {
		shadowOf(adapter).setEnabled(false);
		ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
		// With the adapter off the off icon shows and the activity asks to enable Bluetooth with
		// request code 256.
		assertEquals(R.drawable.ble_off_car8, icon(activity, R.id.iv_bt));
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(256, request.requestCode);

		// The state-change broadcast alone switches the icon on.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle(0);
		assertEquals(R.drawable.ble_on_car8, icon(activity, R.id.iv_bt));

		// Refusing to turn Bluetooth on closes the screen.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shockAlarmShowsTheDialogAndSoundsTheHorn() {
		ControlActivity activity = openWithService();
		BleHelper bleHelper = BleHelper.getInstance(app);
		CallbackData other = new CallbackData();
		other.setType(1009);
		other.setResult((byte) -28);
		// Fed straight into BleHelper's private data callback; type 1009 with result -28 sounds
		// the horn but shows no dialog.
		ReflectionHelpers.callInstanceMethod(bleHelper, "dataCallback", ClassParameter.from(CallbackData.class, other));
		idle(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertPlaying(activity, R.raw.alarmhorn);

		CallbackData shock = new CallbackData();
		shock.setType(1009);
		shock.setResult((byte) -29);
		// The same type with -29 also shows the shock dialog.
		ReflectionHelpers.callInstanceMethod(bleHelper, "dataCallback", ClassParameter.from(CallbackData.class, shock));
		idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.shock), shadowOf(dialog).getMessage().toString());
		assertPlaying(activity, R.raw.alarmhorn);

		// Its positive button stops the horn.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(ShadowMediaPlayer.State.STOPPED, player(activity).getState());
	}
}
