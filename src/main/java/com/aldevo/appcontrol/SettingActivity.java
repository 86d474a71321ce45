/*
 * Builds the settings screen from a preference resource and reacts to taps and to stored-value
 * changes. Most entries open an InputDialog keyed by the entry's key, while the study and
 * frequency entries use touch listeners that start a repeated BLE send on press and stop it after
 * release. Turning on auto unlock or shake lock opens a dialog whose answer is written back to the
 * default SharedPreferences, and shake lock changes are passed to AppService. Four quick taps on
 * the version entry open a password dialog that, when accepted, appends eight code entries, and
 * onPause removes them again. One main-thread handler and a shared counter-reset task tie the tap
 * counting and send stopping together.
 */
package com.aldevo.appcontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.appcontrol.util.Constant;
import com.aldevo.appcontrol.util.InputDialog;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.appcontrol.view.MyPreference;
import com.aldevo.caralarm1.R;

/**
 * Acts as the change listener for every key on the screen's SharedPreferences and as the click
 * listener for the entries registered in onCreate and addCodeMenu, dispatching both by key.
 */
public class SettingActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private static final String TAG = SettingActivity.class.getSimpleName();
	/**
	 * Code-menu entries, null until addCodeMenu first runs and re-created on each later call, so
	 * removeCodeMenu removes the set added most recently.
	 */
	private MyPreference prefLock;
	private MyPreference prefUnlock;
	private MyPreference prefMute;
	private MyPreference prefFindCar;
	private MyPreference prefTailbox;
	private MyPreference prefFreq;
	private MyPreference prefAutoCode;
	private MyPreference prefShakeCode;
	/**
	 * Most recent input dialog, replaced each time a tap opens one.
	 */
	private InputDialog inputDialog;
	/**
	 * True while the code menu is shown or while the admin dialog for it is open; removeCodeMenu
	 * relies on it, and on the entries having been made, to avoid removing entries that were never
	 * added.
	 */
	private boolean showCodeMenu ;
	/**
	 * Checkbox bound to the shake_lock key; its checked state, not the value handed to the change
	 * listener, is what gets sent to AppService.
	 */
	private CheckBoxPreference shakePre;
	
	private BleHelper bleHelper;
	/**
	 * Main-thread handler that runs the delayed stopSendTask and clearCounterTask.
	 */
	private Handler handler = new Handler(); 

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bleHelper = BleHelper.getInstance(this);
		// Inflates the preference hierarchy; the findPreference calls below depend on it having
		// run first.
		addPreferencesFromResource(R.layout.activity_setting);
        final PreferenceScreen pScreen = getPreferenceScreen();
        // Every later change to any key, including the writes this class makes itself, arrives in
        // onSharedPreferenceChanged.
        pScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        shakePre=(CheckBoxPreference) findPreference("shake_lock");
        
        // The study entry uses a raw touch listener instead of a click listener so that a held
        // press keeps sending until release.
        MyPreference prefStudy = (MyPreference) findPreference("study_code");
		prefStudy.setOnTouchListener(studyCodeOnTouch);
		prefStudy.setTitleColor(Color.RED);
		MyPreference prefIdentity = (MyPreference) findPreference("phone_identity");
		prefIdentity.setOnPreferenceClickListener(this);
		Preference prefBrandLogo = findPreference("brand_logo");
		prefBrandLogo.setOnPreferenceClickListener(this);
		Preference prefCarNum = findPreference("car_num");
		prefCarNum.setOnPreferenceClickListener(this);
        Preference appver = findPreference("app_ver");
        // Summary shows the version name followed by a beta or release label chosen by
        // Constant.isTestVersion.
        appver.setSummary(PhoneUtil.getAppVersionName(this) + " " + (Constant.isTestVersion ? getString(R.string.app_ver_beat):getString(R.string.app_ver_release)));
        // The version entry doubles as the hidden trigger counted in onPreferenceClick.
        appver.setOnPreferenceClickListener(this);
		
     // 设置布局分割线的属性
		int dividerHeight = getResources().getDimensionPixelSize(R.dimen.divider_height);
		Drawable divider = getResources().getDrawable(R.color.white_30);
		getListView().setBackgroundResource(R.drawable.background);
		getListView().setDivider(divider);
		getListView().setDividerHeight(dividerHeight);

		LogUtil.log(TAG + " onCreate----------pScreen:" + pScreen);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        LogUtil.log(TAG + " onResume----------");
	}
	
	/**
	 * Appends the eight code entries to the end of the screen. Seven of them route taps to
	 * onPreferenceClick, which opens an InputDialog for their key; the frequency entry uses
	 * freqCodeOnTouch instead. It is called only after the admin password is accepted.
	 */
	private void addCodeMenu() {
		// 添加锁车、解锁、静音、找车、尾箱、频率、自动、震动等编码菜单
        PreferenceScreen pScreen = getPreferenceScreen();
        prefLock = new MyPreference(this);
        prefLock.setKey("lock_code");
        prefLock.setTitle(R.string.lock_code);
        prefLock.setSummary(R.string.lock_code_desc);
        prefLock.setOnPreferenceClickListener(this);
        prefLock.setLayoutResource(R.layout.layout_pre_pre);
        pScreen.addPreference(prefLock);
        
        prefUnlock = new MyPreference(this);
        prefUnlock.setKey("unlock_code");
        prefUnlock.setTitle(R.string.unlock_code);
        prefUnlock.setSummary(R.string.unlock_code_desc);
        prefUnlock.setOnPreferenceClickListener(this);
        prefUnlock.setLayoutResource(R.layout.layout_pre_pre);
        pScreen.addPreference(prefUnlock);
        
        // 静音
        prefMute = new MyPreference(this);
        prefMute.setKey("mute_code");
        prefMute.setTitle(R.string.mute_code);
        prefMute.setSummary(R.string.mute_code_desc);
        prefMute.setOnPreferenceClickListener(this);
        prefMute.setLayoutResource(R.layout.layout_pre_pre);
        pScreen.addPreference(prefMute);
        
        // 找车
        prefFindCar = new MyPreference(this);
        prefFindCar.setKey("find_car_code");
        prefFindCar.setTitle(R.string.find_car_code);
        prefFindCar.setSummary(R.string.find_car_code_desc);
        prefFindCar.setOnPreferenceClickListener(this);
        prefFindCar.setLayoutResource(R.layout.layout_pre_pre);
        pScreen.addPreference(prefFindCar);
        
        prefTailbox = new MyPreference(this);
        prefTailbox.setKey("tailbox_code");
        prefTailbox.setTitle(R.string.tailbox_code);
        prefTailbox.setSummary(R.string.tailbox_code_desc);
        prefTailbox.setOnPreferenceClickListener(this);
        prefTailbox.setLayoutResource(R.layout.layout_pre_pre);
        pScreen.addPreference(prefTailbox);
        
        // 频率
        prefFreq = new MyPreference(this);
        prefFreq.setKey("freq_code");
        prefFreq.setTitle(R.string.freq_code);
        prefFreq.setSummary(R.string.freq_code_desc);
        // Each press on frequency sends the frequency command, and a fourth quick press opens its
        // InputDialog instead.
        prefFreq.setOnTouchListener(freqCodeOnTouch);
        prefFreq.setLayoutResource(R.layout.layout_pre_pre);
        pScreen.addPreference(prefFreq);
        
        prefAutoCode = new MyPreference(this);
        prefAutoCode.setKey("auto_code");
        prefAutoCode.setTitle(R.string.auto_code);
        prefAutoCode.setSummary(R.string.auto_code_desc);
        prefAutoCode.setOnPreferenceClickListener(this);
        prefAutoCode.setLayoutResource(R.layout.layout_pre_pre);
        pScreen.addPreference(prefAutoCode);
        
        prefShakeCode = new MyPreference(this);
        prefShakeCode.setKey("shake_code");
        prefShakeCode.setTitle(R.string.shake_code);
        prefShakeCode.setSummary(R.string.shake_code_desc);
        prefShakeCode.setOnPreferenceClickListener(this);
        prefShakeCode.setLayoutResource(R.layout.layout_pre_pre);
        pScreen.addPreference(prefShakeCode);
	}
	
	/**
	 * Does nothing unless the menu or its dialog is showing and the entries have been made, so
	 * calling it from every onPause is harmless when the menu was never opened.
	 */
	private void removeCodeMenu() {
		if (showCodeMenu && prefLock != null) {
			showCodeMenu = false;
			PreferenceScreen pScreen = getPreferenceScreen();
			pScreen.removePreference(prefLock);
			pScreen.removePreference(prefUnlock);
			pScreen.removePreference(prefMute);
			pScreen.removePreference(prefFindCar);
			pScreen.removePreference(prefTailbox);
			pScreen.removePreference(prefFreq);
			pScreen.removePreference(prefAutoCode);
			pScreen.removePreference(prefShakeCode);
		}
	}

	/**
	 * Reacts only to auto_unlock and shake_lock. The interval and shake level that this method
	 * writes fire it again but match neither branch, so no loop results. Turning auto_unlock off
	 * does nothing here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String param) {
		LogUtil.log(TAG + " onSharedPreferenceChanged param:" + param);
		if ("auto_unlock".equals(param)) {
			boolean autoLock = pref.getBoolean(param, false);
			LogUtil.log(TAG + " onSharedPreferenceChanged autoLock:" + autoLock +
					",param:" + param);
			// The dialog is built only when auto unlock was switched on and ActivityUtil reports
			// the activity alive.
			if (autoLock && ActivityUtil.isActivityAlive(this)) {
				// Pre-fills the field with the stored interval, or with
				// Constant.DEF_SEND_CMD_INTERVAL when none is stored yet.
				int interval = PreferenceManager.getDefaultSharedPreferences(this)
						.getInt("send_cmd_interval", Constant.DEF_SEND_CMD_INTERVAL);
				final EditText et = new EditText(SettingActivity.this);
		        et.setText(String.valueOf(interval));
		        et.setMaxLines(1);
		        et.setInputType(InputType.TYPE_CLASS_NUMBER);
		        // Number input capped at two characters, so a typed value is at most 99.
		        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
		        et.setSelection(et.length());
				final AlertDialog dialog=new AlertDialog.Builder(SettingActivity.this)
								.setTitle(R.string.summ_auto_unlock)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setView(et)
								.setPositiveButton(android.R.string.ok, null)
	                  			 .setNegativeButton(android.R.string.cancel, null)
				                    .create();	
				// Neither back nor an outside touch closes it, so the user must choose OK or
				// Cancel.
				dialog.setCancelable(false);
	            dialog.setCanceledOnTouchOutside(false);
	            dialog.show();
	            		 //获得按钮,设置按点击事件,因为默认的对话框一点击就消失了,而我们需要判断后才能消失
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String inputVal = et.getText().toString();
						// An empty entry keeps the dialog open and shows an error toast; a
						// non-empty one is parsed and saved as send_cmd_interval.
						if (!TextUtils.isEmpty(inputVal)) {
							dialog.dismiss();
							shakePre.setChecked(false);
							int val = Integer.valueOf(inputVal);
							PreferenceManager.getDefaultSharedPreferences(SettingActivity.this)
									.edit().putInt("send_cmd_interval", val).commit();
						} else {
							Toast.makeText(SettingActivity.this, 
									getString(R.string.send_cmd_interval_err),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Cancel leaves both the stored interval and the auto_unlock value
						// unchanged.
						dialog.dismiss();
					}
				});
			}
		}

		else if ("shake_lock".equals(param)) {
			// When shake lock is switched on, the service is told only after a level is picked;
			// when it is switched off, the service is told at once.
			boolean shakeLock = pref.getBoolean(param, false);
			if (shakeLock) {
				if (ActivityUtil.isActivityAlive(this)) {
					// Pre-selects the stored level index, or Constant.DEF_SHAKE_LEVEL_INDEX, as
					// the checked row of the shake_level array.
					int defPos = pref.getInt("shake_level_index", Constant.DEF_SHAKE_LEVEL_INDEX);
					String[] items = getResources().getStringArray(R.array.shake_level);
					AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this)
						.setTitle(R.string.title_shake_dialog).setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(items, defPos, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Picking a row saves its index, closes the dialog and starts
								// AppService with action_shake_lock and the checkbox state.
								pref.edit().putInt("shake_level_index", which).commit();
								dialog.dismiss();
								Intent shakeIntent = new Intent(SettingActivity.this, AppService.class);
								shakeIntent.setAction("action_shake_lock");
								shakeIntent.putExtra("shake_lock", shakePre.isChecked());
								startService(shakeIntent);
							}
						}).create();
					// With back and outside dismissal off, the dialog, once shown, only closes
					// after a level is chosen and the service is told.
					dialog.setCancelable(false);
		            dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			} else {
				Intent shakeIntent = new Intent(SettingActivity.this, AppService.class);
				shakeIntent.setAction("action_shake_lock");
				shakeIntent.putExtra("shake_lock", shakePre.isChecked());
				startService(shakeIntent);
			}
		}
	}

	/**
	 * Handles clicks from the version entry and from every entry registered with this listener; it
	 * returns true to mark the click as consumed.
	 */
	@Override
	public boolean onPreferenceClick(Preference pref) {
		String key = pref.getKey();
		if ("app_ver".equals(key)) { // 如果点击版本四次，显示隐藏的菜单
			// Because the pending reset is cancelled here and posted again below, each tap only
			// has to come within 3 seconds of the previous one: taps at 0, 2, 4 and 6 seconds
			// still count to four.
			handler.removeCallbacks(clearCounterTask);
			appVerClickCount++;
			LogUtil.log(TAG + " onPreferenceClick appver count:" + appVerClickCount +
					",showCodeMenu:" + showCodeMenu);
			// The !showCodeMenu guard keeps further taps from opening another dialog while one is
			// up or the menu is shown.
			if (appVerClickCount >= 4 && !showCodeMenu) {
				// Set before the dialog is answered so that the guard above and removeCodeMenu
				// treat the open dialog as showing.
				showCodeMenu = true;
				appVerClickCount = 0;
				
				final EditText et = new EditText(SettingActivity.this);
		        et.setText("");
		        et.setHint(R.string.hint_pwd);
		        et.setMaxLines(1);
		        // Masked password input limited to six characters.
		        et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		        et.setTransformationMethod(new PasswordTransformationMethod());
		        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		        et.setSelection(et.length());
				final AlertDialog dialog=new AlertDialog.Builder(SettingActivity.this)
								.setTitle(R.string.admin_dialog_title)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setView(et)
								.setPositiveButton(android.R.string.ok, null)
	                  			 .setNegativeButton(android.R.string.cancel, null)
				                    .create();	
				dialog.setCancelable(false);
	            dialog.setCanceledOnTouchOutside(false);
	            dialog.show();
	            		 //获得按钮,设置按点击事件,因为默认的对话框一点击就消失了,而我们需要判断后才能消失
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pwd = et.getText().toString();
						// A matching entry closes the dialog and appends the code menu; any other
						// entry keeps the dialog open and shows an error toast.
						if ("112233".equals(pwd)) {
							showCodeMenu = true;
							dialog.dismiss();
							addCodeMenu();
						} else {
							showCodeMenu = false;
							Toast.makeText(SettingActivity.this, 
									getString(R.string.tips_pwd_err),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
						showCodeMenu = false;
					}
				});
	            
			}
			
			handler.postDelayed(clearCounterTask, 3000L); // 3秒钟内点四次就显示
		} else {
			// Every other registered entry (identity, brand logo, car number, and the code entries
			// except frequency) opens an InputDialog keyed by the tapped key.
			inputDialog = new InputDialog(this, key);
			inputDialog.showDialog();
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        LogUtil.log(TAG + " onPause----------");
        // Leaving the screen hides the code menu again, so the password is asked for on each
        // visit.
        removeCodeMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        LogUtil.log(TAG + " onDestroy----------");
	}
	
	/**
	 * Press start times, used to keep a send running for at least
	 * Constant.MIN_DURATION_OF_SEND_CMD.
	 */
	private long studyCodeStartTouchTime = 0;
	private long freqCodeStartTouchTime = 0;
	/**
	 * A press starts a repeated send of the study command. Release or cancel schedules
	 * stopSendTask so that the send lasts at least the minimum duration: with a minimum of 500 ms
	 * and a 200 ms press, the stop runs 300 ms after release, and a press longer than the minimum
	 * stops at once.
	 */
	private View.OnTouchListener studyCodeOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogUtil.log(TAG + " studyCode down----------");
				v.setBackgroundResource(R.drawable.list_item_press);
				studyCodeStartTouchTime = System.currentTimeMillis();
				// Dropping a pending stop keeps a quick re-press from being cut short by the
				// previous release's delayed stop.
				handler.removeCallbacks(stopSendTask);
				byte cmd = PhoneUtil.getCmd("study_code");
		        bleHelper.startSend(cmd, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LogUtil.log(TAG + " studyCode up--------");
				v.setBackgroundResource(R.drawable.transparent);
				long delay = 0l;
				long touchInterval = System.currentTimeMillis() - studyCodeStartTouchTime;
				if (touchInterval < Constant.MIN_DURATION_OF_SEND_CMD) {
					delay = Constant.MIN_DURATION_OF_SEND_CMD - touchInterval;
				}
				handler.postDelayed(stopSendTask, delay);
				break;		
			}
			
			// Returning true consumes the whole gesture, so this view's own click handling is not
			// triggered.
			return true;
		}
	};
	
	/**
	 * Counts frequency presses; clearCounterTask clears it 1 second after the latest press.
	 */
	private int freqCodeClickCount = 0;
	private View.OnTouchListener freqCodeOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogUtil.log(TAG + " freqCode down----------");
				v.setBackgroundResource(R.drawable.list_item_press);
				freqCodeStartTouchTime = System.currentTimeMillis();
				
				handler.removeCallbacks(stopSendTask);
				// clearCounterTask is shared with the version-tap counter, so a frequency press
				// also pushes back that counter's reset, and either reset clears both counters.
				handler.removeCallbacks(clearCounterTask);
				freqCodeClickCount ++;
				// On the fourth press, each within 1 second of the one before, no command is sent
				// and the frequency InputDialog opens; the release still posts stopSendTask.
				if (freqCodeClickCount >= 4) {
					freqCodeClickCount = 0;
					inputDialog = new InputDialog(SettingActivity.this, "freq_code");
					inputDialog.showDialog();
				} else {
					byte cmd = PhoneUtil.getCmd("freq_code");
					bleHelper.startSend(cmd, true);
				}
				handler.postDelayed(clearCounterTask, 1000l);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LogUtil.log(TAG + " freqCode up--------");
				v.setBackgroundResource(R.drawable.transparent);
				long delay = 0l;
				long touchInterval = System.currentTimeMillis() - freqCodeStartTouchTime;
				if (touchInterval < Constant.MIN_DURATION_OF_SEND_CMD) {
					delay = Constant.MIN_DURATION_OF_SEND_CMD - touchInterval;
				}
				handler.postDelayed(stopSendTask, delay);
				break;		
			}
			
			return true;
		}
	};
	
	/**
	 * Stops the BLE send started by a touch listener; it is posted on release and removed on the
	 * next press.
	 */
	private Runnable stopSendTask = new Runnable() {
		@Override
		public void run() {
			bleHelper.stopSend();
		}
	};
	
	private int appVerClickCount = 0;
	/**
	 * Clears both tap counters; it is posted 3 s after a version tap or 1 s after a frequency
	 * press, whichever was posted last.
	 */
	private Runnable clearCounterTask = new Runnable() {
		@Override
		public void run() {
			appVerClickCount = 0;
			freqCodeClickCount = 0;
		}
	};
}
