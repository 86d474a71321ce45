/*
 * Robolectric tests that drive SettingActivity through its preference list and check what each
 * entry stores, shows or sends. click locates the preference's row by adapter position and clicks
 * it. enter types into the newest AlertDialog and presses OK. The checks read the default
 * SharedPreferences, the latest toast, the started-service queue and, through TestSupport, the
 * last advertised frame and BleHelper's advertising flag. userSends drains that service queue as
 * it counts, so each call sees only the starts since the previous drain.
 */
package com.aldevo.appcontrol;

import static com.aldevo.appcontrol.TestSupport.idle;
import static com.aldevo.appcontrol.TestSupport.lastFrame;
import static com.aldevo.appcontrol.TestSupport.onAir;
import static com.aldevo.appcontrol.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.caralarm1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// BleHelper is static and outlives a test, so it is cleared before any activity or service
		// is built here; otherwise advertising state from an earlier test would carry over.
		TestSupport.resetBleHelper();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The shadow adapter is switched on so the app finds Bluetooth enabled when it advertises.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** Taps the entry's row in the settings list. */
	private static void click(SettingActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		Preference pref = activity.findPreference(key);
		// Adapter items are the Preference objects themselves, so a reference comparison gives the
		// row index. idle(0) then runs work the click posted, such as showing a dialog. A key with
		// no row fails the test.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle(0);
				return;
			}
		}
		fail("no row for " + key);
	}

	private static View row(SettingActivity activity, String key) {
		// Builds the preference's view directly, with no view to recycle, so touch tests dispatch
		// events to this view rather than to a row inside the list.
		return activity.findPreference(key).getView(null, activity.getListView());
	}

	/**
	 * Searches depth first and returns the first EditText found, or null; enter would then throw
	 * NullPointerException on a dialog that has none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types the text into the latest dialog and taps OK; returns the dialog. */
	private static AlertDialog enter(String text) {
		// Works on whichever dialog opened last, so it must follow the click that opened it. A
		// rejected value leaves that dialog showing and still latest, which lets a test call enter
		// again on it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		editText(dialog.getWindow().getDecorView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		return dialog;
	}

	private int userSends() {
		int count = 0;
		Intent intent;
		// Each call removes the intent it returns, so the loop empties the queue, and starts with
		// other actions are dropped uncounted.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if ("opt_from_user".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	private SettingActivity open() {
		// setup() carries the activity through create, start and resume, so the preference list is
		// built and shown.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void carNumberSavesUpperCaseAndShowsOnTheControlScreen() {
		SettingActivity activity = open();
		click(activity, "car_num");
		// An empty value is refused with tips_code_empty filled with the car_num label, and the
		// dialog stays open.
		AlertDialog dialog = enter("");
		assertEquals(app.getString(R.string.tips_code_empty, app.getString(R.string.car_num)), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// "ab123" is stored as "AB123", and a ControlActivity built afterwards reads that stored
		// value.
		enter("ab123");
		assertFalse(dialog.isShowing());
		assertEquals("AB123", prefs.getString("car_num", null));
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
		assertEquals("AB123", ((TextView) control.findViewById(R.id.tv_carnum)).getText().toString());
	}

	@Test
	public void brandNameTakesOnlyLettersAndDash() {
		SettingActivity activity = open();
		click(activity, "brand_logo");
		// "car1" holds a digit, so it is refused and nothing is stored; "Car-One" has only letters
		// and a dash and becomes the app name.
		AlertDialog dialog = enter("car1");
		assertEquals(app.getString(R.string.brand_logo_err), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(prefs.getString("brand_logo", null));

		enter("Car-One");
		assertFalse(dialog.isShowing());
		assertEquals("Car-One", PhoneUtil.getAppName());
	}

	@Test
	public void phoneIdentitySaves() {
		SettingActivity activity = open();
		click(activity, "phone_identity");
		enter("0x01,0x02,0x03,0x04,0x05");
		assertEquals("0x01,0x02,0x03,0x04,0x05", prefs.getString("phone_identity", null));
	}

	@Test
	public void holdingStudyCodeSendsItUntilRelease() {
		Robolectric.buildService(AppService.class).create();
		SettingActivity activity = open();
		View study = row(activity, "study_code");
		// Before any touch, the study row's title is drawn red.
		assertEquals(Color.RED, ((TextView) study.findViewById(android.R.id.title)).getCurrentTextColor());
		touch(study, MotionEvent.ACTION_DOWN);
		// Pressing starts advertising at once, with 0x17 at index 13 of the frame, and starts one
		// opt_from_user service.
		assertEquals((byte) 0x17, lastFrame()[13]);
		assertEquals(1, userSends());
		assertTrue(onAir());

		// Releasing the row and letting 100 ms pass ends the advertisement.
		touch(study, MotionEvent.ACTION_UP);
		idle(100);
		assertFalse(onAir());
	}

	@Test
	public void versionSummaryShowsVersionAndReleaseLabel() {
		SettingActivity activity = open();
		// The summary is the version name "1.0", a space, and the release label.
		assertEquals("1.0 " + app.getString(R.string.app_ver_release), activity.findPreference("app_ver").getSummary().toString());
	}

	@Test
	public void fourTapsOnVersionOpenTheCodeEntriesBehindThePassword() {
		Robolectric.buildService(AppService.class).create();
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity activity = controller.get();
		// three taps, then a pause of 3 s: the count starts over
		for (int i = 0; i < 3; i++) {
			click(activity, "app_ver");
		}
		// The 3 s pause resets the count, so the tap below is the first of a new run and opens no
		// dialog.
		idle(3000);
		click(activity, "app_ver");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// These three taps and the one above make four in a row, which opens the password dialog.
		for (int i = 0; i < 3; i++) {
			click(activity, "app_ver");
		}
		// A wrong password is refused with tips_pwd_err, the dialog stays, and the code entries
		// stay hidden.
		AlertDialog dialog = enter("123456");
		assertEquals(app.getString(R.string.tips_pwd_err), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertNull(activity.findPreference("lock_code"));

		// "112233" closes the dialog and adds all eight code entries checked below.
		enter("112233");
		assertFalse(dialog.isShowing());
		for (String key : new String[] { "lock_code", "unlock_code", "mute_code", "find_car_code", "tailbox_code", "freq_code",
				"auto_code", "shake_code" }) {
			assertNotNull(key, activity.findPreference(key));
		}

		click(activity, "lock_code");
		// The new lock code 0x11 then goes out as the command byte when the control screen's lock
		// button is pressed.
		enter("0x11");
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
		touch(control.findViewById(R.id.iv_lock), MotionEvent.ACTION_DOWN);
		assertEquals((byte) 0x11, lastFrame()[13]);
		touch(control.findViewById(R.id.iv_lock), MotionEvent.ACTION_UP);
		// Letting 100 ms pass after the release ends that advertisement before the frequency part
		// starts.
		idle(100);

		// frequency: three quick taps send it, the fourth opens its dialog
		View freq = row(activity, "freq_code");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Drains older starts so the count below covers only these taps.
		userSends();
		// Each tap is followed by 200 ms of idling. The three taps give three sends and leave the
		// latest dialog unchanged.
		for (int i = 0; i < 3; i++) {
			touch(freq, MotionEvent.ACTION_DOWN);
			touch(freq, MotionEvent.ACTION_UP);
			idle(200);
		}
		assertEquals(3, userSends());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// Unlike the three above, this tap is not followed by idling. It sends nothing and opens a
		// dialog titled with hint_code_ and the freq_code label.
		touch(freq, MotionEvent.ACTION_DOWN);
		touch(freq, MotionEvent.ACTION_UP);
		assertEquals(0, userSends());
		AlertDialog freqDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, freqDialog);
		assertEquals(app.getString(R.string.hint_code_, app.getString(R.string.freq_code)), shadowOf(freqDialog).getTitle().toString());

		// Pausing removes the code entries again, so a later visit needs the password once more.
		controller.pause();
		assertNull(activity.findPreference("lock_code"));
		assertNull(activity.findPreference("freq_code"));
	}

	@Test
	public void leavingBeforeThePasswordIsEnteredKeepsItsDialog() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity activity = controller.get();
		for (int i = 0; i < 4; i++) {
			click(activity, "app_ver");
		}
		// The password dialog opened by the four taps outlives pause and resume, and entering the
		// password afterwards still reveals the code entries.
		controller.pause().resume();
		AlertDialog dialog = enter("112233");
		assertFalse(dialog.isShowing());
		assertNotNull(activity.findPreference("lock_code"));
	}

	@Test
	public void autoUnlockAsksTheIntervalAndTurnsShakeLockOff() {
		// commit() writes synchronously, so the activity created next sees shake lock on.
		prefs.edit().putBoolean("shake_lock", true).commit();
		SettingActivity activity = open();
		click(activity, "auto_unlock");
		// An empty interval is refused with send_cmd_interval_err and the dialog stays.
		AlertDialog dialog = enter("");
		assertEquals(app.getString(R.string.send_cmd_interval_err), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// "5" is stored as an int. Auto unlock also clears the shake lock checkbox and starts the
		// service with action_shake_lock and false.
		enter("5");
		assertFalse(dialog.isShowing());
		assertEquals(5, prefs.getInt("send_cmd_interval", 0));
		assertFalse(((CheckBoxPreference) activity.findPreference("shake_lock")).isChecked());
		// Only the next queued start is read; the assertions expect it to be the shake lock
		// notice.
		Intent told = shadowOf(app).getNextStartedService();
		assertEquals("action_shake_lock", told.getAction());
		assertFalse(told.getBooleanExtra("shake_lock", true));
	}

	@Test
	public void shakeLockAsksTheLevelAndTellsTheService() {
		SettingActivity activity = open();
		// Clicking shake lock opens the level dialog but starts no service until a level is
		// chosen.
		click(activity, "shake_lock");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.title_shake_dialog), shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(app).getNextStartedService());
		// Choosing list item 2 stores index 2 and starts AppService with action_shake_lock and
		// shake_lock true.
		dialog.getListView().performItemClick(null, 2, 0);
		idle(0);
		assertEquals(2, prefs.getInt("shake_level_index", 0));
		Intent told = shadowOf(app).getNextStartedService();
		assertEquals(AppService.class.getName(), told.getComponent().getClassName());
		assertEquals("action_shake_lock", told.getAction());
		assertTrue(told.getBooleanExtra("shake_lock", false));
	}
}
