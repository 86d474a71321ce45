/*
 * Drives a car remote-control screen that sends command bytes over Bluetooth LE through the shared
 * BleHelper and reflects the replies with sounds, a flashing light image and status icons.
 * Pressing a button looks up a command byte with PhoneUtil.getCmd and starts sending it. Releasing
 * the button queues stopSendTask so that each send lasts at least
 * Constant.MIN_DURATION_OF_SEND_CMD. Replies arrive on an IBaseCallback, are moved to the UI
 * thread and are dispatched by CallbackType. The BLE listener and the broadcast receiver are
 * registered in onResume and released in onPause. The handler, mediaPlayer, cacheSound and the
 * engine countdown in time are shared by all of these paths.
 */
package com.aldevo.appcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevo.appcontrol.bluetooth.BleHelper;
import com.aldevo.appcontrol.bluetooth.CONNECTION_STATE;
import com.aldevo.appcontrol.bluetooth.CallbackData;
import com.aldevo.appcontrol.bluetooth.CallbackType;
import com.aldevo.appcontrol.bluetooth.DataPacket;
import com.aldevo.appcontrol.bluetooth.IBaseCallback;
import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.appcontrol.util.Constant;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.appcontrol.util.VibrateHelper;
import com.aldevo.caralarm1.R;

import java.util.ArrayList;

public class ControlActivity
	extends Activity
{
	private static final String TAG = ControlActivity.class.getSimpleName();
	/**
	 * Starting value in seconds for the engine countdown; updateTimeTask ticks once per second, so
	 * 600 runs for about ten minutes.
	 */
	private static final int runTime = 600;
	private ImageView ivSignal;
	private ImageView ivBtState;
	private ImageView ivLight;
	private ImageView ivLock;
	private ImageView ivUnlock;
	private ImageView ivJingYin;
	private ImageView ivFindCar;
	private ImageView ivEngine;
	private TextView tvTitle;
	private TextView tvCarNum;
	private BleHelper bleHelper;
	/**
	 * Set true by a successful TYPE_ENGINE_STATUS reply and cleared by stopEngine; a successful
	 * unlock checks it to end a running countdown.
	 */
	private boolean isEngineStart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_control);
		// A single player is reused by every playSound call and is released in onDestroy.
		mediaPlayer = new MediaPlayer();
		bleHelper = BleHelper.getInstance(ControlActivity.this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvCarNum = (TextView) findViewById(R.id.tv_carnum);
		ivSignal = (ImageView) findViewById(R.id.iv_signal);
		ivLight = (ImageView) findViewById(R.id.iv_car_light);
		ivBtState = (ImageView) findViewById(R.id.iv_bt);
		ivLock = (ImageView) findViewById(R.id.iv_lock);
		ivUnlock = (ImageView) findViewById(R.id.iv_unlock);
		ivJingYin = (ImageView) findViewById(R.id.iv_jingyin);
		ivFindCar = (ImageView) findViewById(R.id.iv_find_car);
		ivEngine = (ImageView) findViewById(R.id.iv_engine);
		// Each of the five buttons gets three listeners: touch drives the BLE send, and long click
		// plays extra sounds.
		ivLock.setOnClickListener(onClickListener);
		ivUnlock.setOnClickListener(onClickListener);
		ivJingYin.setOnClickListener(onClickListener);
		ivFindCar.setOnClickListener(onClickListener);
		ivEngine.setOnClickListener(onClickListener);
		ivLock.setOnTouchListener(touchListener);
		ivUnlock.setOnTouchListener(touchListener);
		ivJingYin.setOnTouchListener(touchListener);
		ivFindCar.setOnTouchListener(touchListener);
		ivEngine.setOnTouchListener(touchListener);
		ivLock.setOnLongClickListener(longClickListener);
		ivUnlock.setOnLongClickListener(longClickListener);
		ivJingYin.setOnLongClickListener(longClickListener);
		ivFindCar.setOnLongClickListener(longClickListener);
		ivEngine.setOnLongClickListener(longClickListener);
		String log =
				TAG + " onCreate brand:" + Build.BRAND + ",model:" +
						Build.MODEL + ",sdkLevel:" + Build.VERSION.SDK_INT +
						",release:" + Build.VERSION.RELEASE + ",appVerCode:" +
						PhoneUtil.getAppVersionCode(this) + ",appVerName:" +
						PhoneUtil.getAppVersionName(this) + ",width:" +
						ActivityUtil.getScreenWidth(this) + ",height:" +
						ActivityUtil.getScreenHeight(this) + ",density:" +
						this.getResources().getDisplayMetrics().density + ",dpi:" +
						this.getResources().getDisplayMetrics().densityDpi;
		LogUtil.log(log);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// When Bluetooth is off, the icon shows it as off and the system enable prompt opens; its
		// result is handled in onActivityResult.
		if(!bleHelper.isBluetoothOpen())
		{
			initBtState(false);
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, BleHelper.REQCODE_OPEN_BT);
		}
		else
		{
			initBtState(true);
		}
		// Paired with unRegistListener in onPause, so replies reach this screen only while it is
		// in the foreground.
		boolean res = bleHelper.registListener(callback);
		LogUtil.log(TAG + " onResume regist ble listener:" + res + ",cb:" + callback);
		String appName = PhoneUtil.getAppName();
		tvTitle.setText(appName);
		initCarNum();
		// Registered on every resume and unregistered in onPause. The two custom actions switch
		// the signal icon between full and empty.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("action_start_send");
		filter.addAction("action_stop_send");
		registerReceiver(receiver, filter);
	}
	
	private void initCarNum()
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing or empty saved number falls back to the default car_num string.
		String carNum = sharedPreferences.getString("car_num", "");
		if(!TextUtils.isEmpty(carNum))
		{
			tvCarNum.setText(carNum);
		}
		else
		{
			tvCarNum.setText(R.string.car_num);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes when the enable prompt did not return RESULT_OK. The exception is
		// RESULT_CANCELED when PhoneUtil.isSamsungNote3() is true, which keeps the screen open. On
		// any other device, a cancel finishes.
		if(requestCode == BleHelper.REQCODE_OPEN_BT && (!PhoneUtil.isSamsungNote3() || resultCode != Activity.RESULT_CANCELED) && resultCode != Activity.RESULT_OK)
		{
			finish();
		}
	}
	
	private void initLockStatus(boolean lock)
	{
	}
	
	private void startAnim()
	{
	}
	
	/**
	 * Shows the light, hides it after 200 ms, then after another 200 ms repeats with count-1 until
	 * it reaches 0. For count 2 the light is shown from 0 to 200 ms and again from 400 to 600 ms.
	 * The recursion continues only while the activity is alive.
	 */
	private void splashLight(final int count)
	{
		ivLight.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(ActivityUtil.isActivityAlive(ControlActivity.this))
				{
					ivLight.setVisibility(View.GONE);
					final int c = count - 1;
					if(c > 0)
					{
						handler.postDelayed(new Runnable()
						{
							public void run()
							{
								splashLight(c);
							}
						}, 200L);
					}
				}
			}
		}, 200L);
	}
	
	private void initBtState(boolean open)
	{
		if(open)
		{
			ivBtState.setImageResource(R.drawable.ble_on_car8);
		}
		else
		{
			ivBtState.setImageResource(R.drawable.ble_off_car8);
		}
	}
	
	private void stopEngine()
	{
		// Clearing the flag and removing updateTimeTask halts the countdown wherever it stands.
		isEngineStart = false;
		hideEngineStatus();
		handler.removeCallbacks(updateTimeTask);
	}
	
	private void initSignalView(int iconRes)
	{
		LogUtil.log(TAG + " initSignalView------iconRes:" + iconRes);
		ivSignal.setImageResource(iconRes);
	}
	
	private void hideEngineStatus()
	{
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
			{
				// A missing extra yields 0, which matches neither case, so nothing changes.
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch(blueState)
				{
					case BluetoothAdapter.STATE_OFF:
						initBtState(false);
						LogUtil.log(TAG + " onReceive bluetooth off-------------");
						break;
					case BluetoothAdapter.STATE_ON:
						initBtState(true);
						LogUtil.log(TAG + " onReceive bluetooth on---------------");
						break;
					default:
						break;
				}
			}
			else if("action_start_send".equals(action))
			{
				initSignalView(R.drawable.icon_net_signal_5);
			}
			else if("action_stop_send".equals(action))
			{
				initSignalView(R.drawable.icon_net_signal_0);
			}
		}
	};
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Must mirror onResume; skipping unregisterReceiver here would make the next onResume
		// register the same receiver again.
		boolean res = bleHelper.unRegistListener(callback);
		unregisterReceiver(receiver);
		LogUtil.log(TAG + " onPause-----------unregist ble listener:" + res + ",cb:" + callback);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pending runnables are removed before the player is released and nulled, so a delayed
		// playWeiXiangSoundTask cannot reach it afterwards.
		handler.removeCallbacks(updateTimeTask);
		handler.removeCallbacks(playWeiXiangSoundTask);
		mediaPlayer.release();
		mediaPlayer = null;
		LogUtil.log(TAG + " onDestroy-----------");
	}
	
	private IBaseCallback callback = new IBaseCallback()
	{
		@Override
		public void onDataCallback(final CallbackData cd)
		{
			// Replies may come from a non-UI thread, so the work is posted to the UI thread and
			// only while the activity is alive.
			if(ActivityUtil.isActivityAlive(ControlActivity.this))
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Replies with status 3 are dropped before any type is handled.
						if(cd.getStatus() == 3)
						{
							return;
						}
						LogUtil.log(TAG + " callback type:" + cd.getType() + ",fromShake:" +
								bleHelper.isFromShake() + ",cb:" + callback);
						if(cd.getType() == CallbackType.TYPE_LOCK)
						{
							if(cd.isSuccess())
							{
								// The lock sound is skipped when bleHelper reports isFromShake.
								if(!bleHelper.isFromShake())
								{
									playSound(R.raw.bi_lock, 1, 1);
								}
								initLockStatus(true);
							}
							else if(cd.getStatus() == 2)
							{
							}
							else if(cd.getStatus() == 3)
							{
								
							}
							else if(cd.getStatus() == 4)
							{
								
							}
							else
							{
								
							}
						}
						else if(cd.getType() == CallbackType.TYPE_UNLOCK)
						{
							if(cd.isSuccess())
							{
								if(!bleHelper.isFromShake())
								{
									playSound(R.raw.bibi_unlock, 1, 1);
								}
								hideEngineStatus();
								initLockStatus(false);
								// A successful unlock also ends a running engine countdown.
								if(isEngineStart)
								{
									stopEngine();
								}
							}
						}
						else if(cd.getType() == CallbackType.TYPE_OPEN_TAILBOX)
						{
							if(cd.isSuccess())
							{
								playSound(R.raw.trunk, 1, 1);
								hideEngineStatus();
								initLockStatus(false);
							}
						}
						else if(cd.getType() == CallbackType.TYPE_FIND_CAR)
						{
							hideEngineStatus();
						}
						else if(cd.getType() == CallbackType.TYPE_START)
						{
							if(cd.isSuccess())
							{
								initLockStatus(true);
								startAnim();
								playSound(R.raw.start, 1, 1);
							}
						}
						else if(cd.getType() == CallbackType.TYPE_STOP)
						{
							stopEngine();
						}
						else if(cd.getType() == CallbackType.TYPE_ENGINE_STATUS)
						{
							if(cd.isSuccess())
							{
								// A successful status restarts the countdown from runTime.
								// Removing any pending tick first keeps a single chain of
								// updateTimeTask running.
								isEngineStart = true;
								time = runTime;
								handler.removeCallbacks(updateTimeTask);
								handler.post(updateTimeTask);
							}
							else
							{
								stopEngine();
							}
						}
						else if(cd.getType() == CallbackType.TYPE_WARNNING)
						{
							// The result is unboxed as a Byte warning code. Whatever the code, the
							// alarm horn then plays up to 10 passes; the shock dialog's OK button
							// can stop it early.
							final byte status = (Byte) cd.getResult();
							if(status == DataPacket.WarnningType.SHOCK)
							{
								new AlertDialog.Builder(ControlActivity.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.warnning)
										.setMessage(R.string.shock).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												stopPlaySound();
											}
										}).create().show();
							}
							else if(status == DataPacket.WarnningType.DOOR_OPEN)
							{
								
							}
							else if(status == DataPacket.WarnningType.TRUNK_OPEN)
							{
								
							}
							else if(status == DataPacket.WarnningType.ENGINE)
							{
								startAnim();
							}
							playSound(R.raw.alarmhorn, 1, 10);
						}
					}
				});
			}
		}
		
		@Override
		public void onBleStateChanged(CONNECTION_STATE state)
		{
			LogUtil.log(TAG + " onBleStateChanged state:" + state + ",isActive:" +
					ActivityUtil.isActivityAlive(ControlActivity.this));
			if(ActivityUtil.isActivityAlive(ControlActivity.this))
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
					}
				});
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};
	
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// Vibrates on every long click. Returning true consumes the long click.
			VibrateHelper.vSimple(v.getContext());
			if(v == ivLock)
			{
			}
			else if(v == ivUnlock)
			{
				playSound(R.raw.trunk, 1, 1);
			}
			else if(v == ivJingYin)
			{
			}
			else if(v == ivFindCar)
			{
				playSound(R.raw.bi_lock, 1, 1);
			}
			else if(v == ivEngine)
			{
				playSound(R.raw.start, 1, 1);
			}
			return true;
		}
	};
	
	/**
	 * Shared by all five buttons; it is set on ACTION_DOWN and read on ACTION_UP or ACTION_CANCEL.
	 */
	private long startTouchTime = 0L;
	
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent)
		{
			// On press, each button sends its own command byte with startSend(cmd, true) and
			// flashes the light.
			switch(motionEvent.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					startTouchTime = System.currentTimeMillis();
					if(v == ivLock)
					{
						byte cmd = PhoneUtil.getCmd("lock_code");
						bleHelper.startSend(cmd, true);
						playSound(R.raw.bi_lock, 1, 1);
						splashLight(1);
					}
					else if(v == ivUnlock)
					{
						byte cmd = PhoneUtil.getCmd("unlock_code");
						bleHelper.startSend(cmd, true);
						playSound(R.raw.bibi_unlock, 1, 1);
						splashLight(2);
						// The unlock button re-arms a 2500 ms delayed trunk sound. Releasing the
						// unlock button before then cancels it.
						handler.removeCallbacks(playWeiXiangSoundTask);
						handler.postDelayed(playWeiXiangSoundTask, 2500);
					}
					else if(v == ivJingYin)
					{
						byte cmd = PhoneUtil.getCmd("tailbox_code");
						bleHelper.startSend(cmd, true);
						splashLight(1);
					}
					else if(v == ivFindCar)
					{
						byte cmd = PhoneUtil.getCmd("find_car_code");
						bleHelper.startSend(cmd, true);
						splashLight(1);
					}
					else if(v == ivEngine)
					{
						byte cmd = PhoneUtil.getCmd("mute_code");
						bleHelper.startSend(cmd, true);
						splashLight(1);
					}
				}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					LogUtil.log(TAG + " onTouch up------");
					if(v == ivUnlock)
					{
						handler.removeCallbacks(playWeiXiangSoundTask);
					}
					// Holds the send open for the minimum duration. With a minimum M and a 200 ms
					// press, stopSend runs M−200 ms after release; a press longer than M stops it
					// immediately.
					long delay = 0;
					long touchTime = System.currentTimeMillis() - startTouchTime;
					if(touchTime < Constant.MIN_DURATION_OF_SEND_CMD)
					{
						delay = Constant.MIN_DURATION_OF_SEND_CMD - touchTime;
					}
					handler.postDelayed(stopSendTask, delay);
				}
					break;
			}
			// Returning false lets the click and long-click listeners still receive the gesture.
			return false;
		}
	};
	
	/**
	 * Created during construction on the UI thread, it serves only as a timer queue for the
	 * runnables below.
	 */
	private final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};
	
	private Runnable stopSendTask = new Runnable()
	{
		public void run()
		{
			bleHelper.stopSend();
		}
	};
	
	private Runnable playWeiXiangSoundTask = new Runnable()
	{
		public void run()
		{
			playSound(R.raw.trunk, 1, 1);
		}
	};
	
	private int time = runTime;
	
	/**
	 * Splits seconds into minutes and seconds, zero-padded; for example, 125 gives "02:05".
	 */
	private String formatTime(int sec)
	{
		int min = sec / 60;
		int i = sec % 60;
		return String.format("%1$02d:%2$02d", min, i);
	}
	
	private Runnable updateTimeTask = new Runnable()
	{
		public void run()
		{
			// Shows the current value and then decrements it. Starting from 600, it displays 600
			// down to 1, and the following run finds 0 and calls stopEngine.
			if(time > 0)
			{
				updateTime(time);
				time--;
				handler.postDelayed(this, 1000);
			}
			else
			{
				stopEngine();
			}
		}
	};
	
	private void updateTime(int sec)
	{
	}
	
	private MediaPlayer mediaPlayer;
	/**
	 * Holds the resource id of the sound in its current repeat sequence. It is cleared when the
	 * sequence ends or when stopPlaySound stops the player.
	 */
	private ArrayList<Integer> cacheSound = new ArrayList<Integer>();
	
	/**
	 * count is the 1-based pass number. A first pass of a sound not already held stops the current
	 * sound and records the id. A later pass plays only if the id is still recorded, so clearing
	 * cacheSound cancels pending repeats. For example, alarmhorn with (1, 10) plays passes 1 to
	 * 10, and after the tenth, tmpCount 11 exceeds 10 and the list is cleared.
	 */
	private void playSound(final int resId, final int count, final int repeatCount)
	{
		try
		{
			if(count == 1 && !cacheSound.contains(resId))
			{
				stopPlaySound();
				cacheSound.add(resId);
			}
			else if(count > 1 && !cacheSound.contains(resId))
			{
				return;
			}
			LogUtil.log(TAG + " playSound resId:" + resId + ",count:" + count + ",repeat:" + repeatCount);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + resId));
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					if(cacheSound.contains(resId))
					{
						int tmpCount = count + 1;
						if(tmpCount <= repeatCount)
						{
							playSound(resId, tmpCount, repeatCount);
						}
						else
						{
							cacheSound.clear();
						}
					}
				}
			});
			// Prepares synchronously, so start can follow at once. Any failure here or above is
			// caught, logged, and that pass is skipped.
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogUtil.log(TAG + " playSound err-------------:" + e.getMessage());
		}
	}
	
	private void stopPlaySound()
	{
		LogUtil.log(TAG + " stopPlaySound-------------");
		// Stops and clears only while the player is playing; otherwise cacheSound is left as it
		// is.
		if(mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
			cacheSound.clear();
		}
	}
}
