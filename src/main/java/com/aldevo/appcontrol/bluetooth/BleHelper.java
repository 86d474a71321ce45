/*
 * Singleton that sends car commands by BLE advertising and reports results to registered
 * IBaseCallback listeners. Callers get it with getInstance and call initBleAdvertise to obtain the
 * advertiser and its settings. startSend then packs a command byte into manufacturer data and
 * advertises it until stopSend or release. controlCar checks that Bluetooth is on, reports failure
 * through dataCallback, and records whether a lock or unlock came from a shake. disconnect resets
 * the lock status and the shake and auto-open flags.
 */
package com.aldevo.appcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.example.nirjon.bledemo4_advertising.util.BLEUtil;
import com.aldevo.appcontrol.AppService;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;
import com.aldevo.appcontrol.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class BleHelper {

    private static final String TAG = BleHelper.class.getSimpleName();

    /**
     * Zero-length array used only as a monitor; getInstance locks it for lazy creation and
     * controlCar locks it while updating the shake flag.
     */
    private static final byte[] mLock = new byte[0];

    private static BleHelper instance;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private SharedPreferences mSetting;


    public static final int REQCODE_OPEN_BT = 0x100;
    private AdvertiseCallback myAdvertiseCallback;
    private boolean advertising;//表明当前状态是可广播(true)还是停止广播(false)
    private BluetoothLeAdvertiser myAdvertiser;
    private AdvertiseSettings myAdvertiseSettings;
    private AdvertiseData myAdvertiseData;
    private boolean fromUser;


    private BleHelper(Context context) {
        myAdvertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                LogUtil.log(TAG + " Advertise start succeeds: "+settingsInEffect.toString());

            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                LogUtil.log(TAG + " Advertise start failed: "+errorCode);

            }
        };

        // The singleton keeps this context for its whole life, so the first context passed to
        // getInstance is the one used for broadcasts, services and preferences.
        mContext = context;
        mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mSetting = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Starts as UNKNOWN; within this class only disconnect assigns it, and it resets it to
     * UNKNOWN.
     */
    private byte lockStatus = DataPacket.LockStatus.UNKNOWN;


    /**
     * 获取锁状态
     */
    public byte getLockStatus() {
        return lockStatus;
    }


    private ArrayList<IBaseCallback> mListeners = new ArrayList<>();


    /**
     * Adds the callback unless an equal one is already registered and returns false for a
     * duplicate, so each listener is notified once per dataCallback.
     */
    public boolean registListener(IBaseCallback callback) {
        return  mListeners.contains(callback) ? false : mListeners.add(callback);
    }


    public boolean unRegistListener(IBaseCallback callback) {
        return mListeners.remove(callback);
    }


    //初始化广播发射器
    public void initBleAdvertise(){
        LogUtil.log(TAG+" initBleAdvertise myAdvertiser:"+myAdvertiser);
        // Setup runs only while myAdvertiser is null, so repeat calls do nothing until release
        // clears it; getBluetoothLeAdvertiser can return null when Bluetooth is off, and then
        // startSend returns early.
        if (myAdvertiser == null) {
            myAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            // A timeout of 0 means advertising has no time limit, so it runs until stopSend or
            // release stops it.
            myAdvertiseSettings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)//高功耗
                    .setConnectable(true)
                    .setTimeout(0)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)//高强度
                    .build();
        }
    }

    /**
     * 开始广播
     *
     * @param command  命令类型  自定义
     * @param fromUser true:用户(app界面)点击触发 false:其他程序或应用内部触发(如语音、摇一摇)
     */
    public void startSend(byte command, boolean fromUser) {
        LogUtil.log(TAG + " startSend---------cmd:" + command + ",fromUser:" + fromUser + ",myAdvertiser:" + myAdvertiser + ",myAdvertiseSettings:" + myAdvertiseSettings);
        // initBleAdvertise must run first; without an advertiser and settings this returns without
        // advertising or broadcasting.
        if (myAdvertiser == null || myAdvertiseSettings == null)
            return;
        advertising = true;
        this.fromUser = fromUser;
        String MAC = "c0 c1 c2 c3 c4";
        // With the spaces removed the string has 10 characters, so destMac gets 5 bytes, each
        // converted from one two-character pair by StringUtil.str2Byte.
        MAC = MAC.replace(" ", "").toLowerCase();
        byte[] destMac = new byte[MAC.length() / 2];
        for (int j = 0; j < destMac.length; j++) {
            destMac[j] = StringUtil.str2Byte(MAC.substring(j * 2, (j + 1) * 2));
        }

        byte[] temp = PhoneUtil.getPhoneIdentity();
        // myInfo is 6 bytes: the phone identity is copied in from index 0 and the command goes in
        // index 5.
        byte[] myInfo = new byte[6];
        System.arraycopy(temp, 0, myInfo, 0, temp.length);
        myInfo[myInfo.length - 1] = command;
        // Sized for get_rf_payload's output: 5 address bytes plus 6 info bytes plus 5 more, 16
        // bytes in all.
        byte[] dest = new byte[destMac.length + myInfo.length + 5];
        BLEUtil.get_rf_payload(destMac, destMac.length, myInfo, myInfo.length, dest);
        LogUtil.log(TAG+" startSend cmd:"+command+",data:"+ Arrays.toString(dest));
        AdvertiseData.Builder dbuilder = new AdvertiseData.Builder();
        dbuilder.addManufacturerData(0xfff0, dest);
        myAdvertiseData = dbuilder.build();
        // The result arrives later in myAdvertiseCallback, which only logs it; advertising is
        // already true, so stopSend will still call stopAdvertising after a failed start.
        myAdvertiser.startAdvertising(myAdvertiseSettings, myAdvertiseData, myAdvertiseCallback);

        //广播开始的透传
        Intent intent = new Intent("action_start_send");
        mContext.sendBroadcast(intent);

        // User-triggered sends also start AppService with action opt_from_user.
        if (fromUser) {
            intent = new Intent(mContext, AppService.class);
            intent.setAction("opt_from_user");
            mContext.startService(intent);
        }
    }

    /**
     * 停止广播
     */
    public void stopSend() {
        // The advertising flag makes repeat calls do nothing, so stopAdvertising and the
        // action_stop_send broadcast happen once per startSend.
        if (advertising && myAdvertiser != null) {
            advertising = false;
            myAdvertiser.stopAdvertising(myAdvertiseCallback);

            Intent intent = new Intent("action_stop_send");
            mContext.sendBroadcast(intent);
        }
    }


    /**
     * 统一回调接口
     */
    protected synchronized void dataCallback(CallbackData data) {
        LogUtil.log(TAG + " dataCallback:" + data);
        if (mListeners.size() <= 0)
            return;
        // Runs synchronized on this instance; null entries are removed during iteration instead of
        // being called.
        Iterator<IBaseCallback> iter = mListeners.iterator();
        while (iter.hasNext()) {
            IBaseCallback callback = iter.next();
            if (callback == null) {
                iter.remove();
                continue;
            }
            callback.onDataCallback(data);
        }
    }

    /**
     * Double-checked lazy creation under mLock; the context argument only matters on the first
     * call.
     */
    public static BleHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new BleHelper(context);
                }
            }
        }
        return instance;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean isBluetoothOpen() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public boolean isSupportBle() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    /**
     * 断开连接
     *
     * @param needCallback   是否需要回调
     * @param needReconnect  是否需要重连|true:需要重连 false:不需要重连
     */
    public synchronized void disconnect(boolean needCallback, boolean needReconnect) {
        // The two preference flags and both parameters only feed the log line; the method's effect
        // is to reset lock status, the shake flag and auto-open validity.
        boolean autoLock = mSetting.getBoolean("auto_unlock", false);
        boolean shakeLock = mSetting.getBoolean("shake_lock", false);
        String log = TAG + " disconnect needCallback:" + needCallback + ",needReconnect:" + needReconnect + ",autoLock:" + autoLock + ",shakeLock:" + shakeLock+",mBluetoothAdapter:"+(mBluetoothAdapter == null);
        LogUtil.log(log);
        //重置
        lockStatus = DataPacket.LockStatus.UNKNOWN;
        setFromShake(false);
        setAutoOpenLockValid(true);
    }


    /**
     * Stops advertising, then drops the advertiser, so initBleAdvertise must run again before the
     * next startSend.
     */
    public void release(){
        LogUtil.log(TAG + " release------------");
        stopSend();
        myAdvertiser = null;
    }

    private boolean isFromShake;

    /**
     * 控车标记 如果为true说明此时的摇一摇操作有用的
     */
    public void setFromShake(boolean is) {
        isFromShake = is;
    }

    public boolean isFromShake() {
        return isFromShake;
    }

    private boolean autoOpenLockValid = true;

    /**
     * 当正常应用场景无效的情况下标记为false，若此时设备断开连接，须标记 setAutoOpenLockValid(true);
     */
    public void setAutoOpenLockValid(boolean is) {
        autoOpenLockValid = is;
    }

    public boolean isAutoOpenLockValid() {
        return autoOpenLockValid;
    }


    /**
     * 车辆控制 APP 端
     *
     * @param type DataPacket.Command.XXXX
     */
    public void controlCar(byte type) {
        controlCar(type, false);
    }

    /**
     * 车辆控制 APP 端
     *
     * @param type      DataPacket.Command.XXXX
     * @param isFromShake 是否是通过摇一摇控制 true 为是，false 不是
     */
    public void controlCar(byte type, boolean isFromShake) {
        // getControlMethod yields 0 for bytes outside DataPacket.Command; for example,
        // Command.UNLOCK maps to TYPE_UNLOCK (1004).
        int method = CallbackType.getControlMethod(type);
        // With Bluetooth off, listeners receive a failure CallbackData and the shake flag is left
        // as it was.
        if (!checkBluetoothState(method))
            return;
        synchronized (mLock) {
            LogUtil.log(TAG + " controlCar command:" + type + ",isFromShake:" + isFromShake);
            //摇一摇控车单独处理
            if (method == CallbackType.TYPE_LOCK || method == CallbackType.TYPE_UNLOCK) {
                // Only lock and unlock keep the caller's shake flag: controlCar(Command.UNLOCK,
                // true) sets it to true, while FIND_CAR always clears it.
                setFromShake(isFromShake);
            }else{
                setFromShake(false);
            }

        }
    }

    private boolean checkBluetoothState(int method) {
        return checkBluetoothOpen(method);
    }


    private boolean checkBluetoothOpen(int method) {
        if (isBluetoothOpen())
            return true;
        // Reports the failure with the control type from getControlMethod and status 4, then
        // returns false so controlCar stops.
        CallbackData data = new CallbackData();
        data.setType(method);
        data.setStatus(4);
        dataCallback(data);
        return false;
    }
}
