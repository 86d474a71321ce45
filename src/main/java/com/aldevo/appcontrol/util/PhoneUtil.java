/*
 * Static helpers that read device facts (brand and model checks, Android ID, line-1 number, app
 * version, running services, own process name), keep a remembered-account list in default shared
 * preferences, and derive a short phone identity as bytes. Accounts live in one string of entries
 * shaped address#password, each ending in '|'. getAccountInfo splits that string, getAddress and
 * getPassword read from the split, and addAccount, delAccount and updateAccount rewrite the whole
 * string and commit it. The identity comes from a stored hex list if present, or else is computed
 * from the hardware serial. Methods without a Context parameter use the application instance.
 */
package com.aldevo.appcontrol.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.aldevo.appcontrol.ZuoDunCarApp;
import com.aldevo.appcontrol.bean.User;
import com.aldevo.caralarm1.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhoneUtil {

	private static final String TAG = PhoneUtil.class.getSimpleName();

	/**
	 * The brand match is a case-insensitive substring test and the model match a case-insensitive
	 * prefix test, so brand "Samsung" with model "sm-n9005" gives true; the next two checks follow
	 * the same pattern.
	 */
	public static boolean isSamsungNote3() {
		return (Build.BRAND.toLowerCase().indexOf("samsung") != -1)
				&& (Build.MODEL.toUpperCase().startsWith("SM-N9"));
	}
	
	public static boolean isGioneeF5() {
		return (Build.BRAND.toLowerCase().indexOf("gionee") != -1)
				&& (Build.MODEL.toUpperCase().startsWith("F5"));
	}
	
	public static boolean isHonorCAM() {
		return (Build.BRAND.toLowerCase().indexOf("honor") != -1)
				&& (Build.MODEL.toUpperCase().startsWith("CAM"));
	}
	
	/**
	 * Returns the ANDROID_ID secure setting, not a telephony IMEI, and logs the value.
	 */
	public static String getPhoneIMEI(Context context) {
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		LogUtil.log("CarAlarm getImei androidId:" + androidId);
		return androidId;
	}
	
	public static String getPhoneNum1(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = tm.getLine1Number();
		return phoneNum;
	}
	
	public static int getAppVersionCode(Context context) {
		// Stays -1 when the package lookup throws, so callers can tell a failed lookup from a real
		// code.
		int verCode = -1;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			verCode = pi.versionCode;
		} catch (Exception e) {
			LogUtil.log(TAG + " getAppVersionCode err:" + e.getMessage());
		}
		return verCode;
	}
	
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			LogUtil.log(TAG + " getAppVersionName err:" + e.getMessage());
		}
		return versionName;
	}
	
	/**
	 * 检测服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		// A null or empty name returns false without querying the system.
		if (TextUtils.isEmpty(serviceName)) {
			return false;
		}
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 services reported are checked, and the match is exact on the fully
		// qualified class name.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(100);
	
		// A null list is treated as empty.
		int size = runningService == null ? 0 : runningService.size();
		for (int i = 0; i < size; i++) {
			if (runningService.get(i).service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取已经记住的账号信息
	 */
	public static String[] getAccountInfo(Context context) {
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String accs = mSetting.getString("", "");
		String[] accounts = null;
		if (!TextUtils.isEmpty(accs)) {
			// '|' is escaped because split takes a regex; trailing empty pieces are dropped, so
			// "a#1|b#2|" yields two entries, and nothing stored yields an empty array.
			accounts = accs.split("\\|");
		} else {
			accounts = new String[0];
		}
		return accounts;
	}
	
	public static String[] getAddress(Context context) {
		String[] accounts = getAccountInfo(context);
		String[] address = null;
		if (accounts.length > 0) {
			address = new String[accounts.length];
			for (int i = 0; i < address.length; i++) {
				// The address is the text before the first '#'; an entry with no '#' yields the
				// whole entry.
				address[i] = accounts[i].split("#")[0];
			}
		} else {
			address = new String[0];
		}
		return address;
	}
	
	public static String getPassword(Context context, String add) {
		String password = "";
		String[] accounts = getAccountInfo(context);
		for (int i = 0; i < accounts.length; i++) {
			if (accounts[i].split("#")[0].equals(add)) {
				// The first entry with a matching address wins; limit -1 keeps an empty password,
				// so "a#" gives "" instead of a missing index. No match returns "".
				password = accounts[i].split("#", -1)[1];
				break;
			}
		}
		return password;
	}
	
	public static void addAccount(Context context, String address, String password) {
		// An address already present makes the call a no-op, so its password is not changed;
		// updateAccount does that.
		String[] accounts = getAddress(context);
		for (String s : accounts) {
			if (s.equals(address)) {
				return;
			}
		}
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String accs = mSetting.getString("", "");
		accs += buildAccount(address, password);
		mSetting.edit().putString("", accs).commit();
	}
	/**
	 * The trailing '|' lets entries be joined by plain concatenation and removed by text
	 * replacement.
	 */
	private static String buildAccount(String address, String password) {
		return address + "#" + password + "|";
	}
	
	public static void delAccount(Context context, String address) {
		String password = getPassword(context, address);
		// Rebuilds the exact stored text from the stored password so the replacement matches the
		// whole entry.
		String acc = buildAccount(address, password);
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String accs = mSetting.getString("", "");
		// A leading '|' gives the first entry a separator too, and matching "|"+entry keeps
		// another address that merely ends the same from being hit: "a#1|b#2|" with b becomes
		// "|a#1|b#2|", then "|a#1|", then "a#1|". An absent address usually matches nothing and
		// leaves the string unchanged.
		accs = ("|" + accs).replace("|" + acc, "|").substring(1);
		mSetting.edit().putString("", accs).commit();
	}

	public static void updateAccount(Context context, String address, String password) {
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String storepassword = PhoneUtil.getPassword(context, address);
		String oldAcc = buildAccount(address, storepassword);
		String newAcc = buildAccount(address, password);
		
		String accs = mSetting.getString("", "");
		// The same leading-'|' match swaps the old entry in place, so order is kept; an address
		// not stored adds nothing.
		accs = ("|" + accs).replace("|" + oldAcc, "|" + newAcc).substring(1);
		mSetting.edit().putString("", accs).commit();
	}
	
	public static void installApk(Activity mContext, File apkFile) {
		// Opens the system package installer on a file URI in a new task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	public static User getUser(Context context) {
		User user = null;
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		String json = mSetting.getString("", "");
		// Nothing stored returns null; otherwise Gson parses the stored JSON into a User, and
		// malformed JSON makes Gson throw.
		if(!TextUtils.isEmpty(json)) {
			user = new Gson().fromJson(json, User.class);
		}
		return user;
	}

	public static String getProcessName(Context context) {
		String processName = null;
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		if (l != null) {
			Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
			while (i.hasNext()) {
				ActivityManager.RunningAppProcessInfo info = i.next();
				// Picks this process's entry by pid; a null list or no named match returns null.
				if (info.pid == android.os.Process.myPid()) {
					if (info.processName != null) {
						processName = info.processName;
						break;
					}
				}
			}
		}
		return processName;
	}

	/**
	 * 获取手机硬件唯一识别码.
	 */
	public static byte[] getIdentifyId() {
		String serial = Build.SERIAL;
		byte[] data = new byte[5];
		byte sum = 0;
		byte star = 1;
		byte fan = 0;
		byte huo = 0;
		byte yihuo = 0;
		// The serial's bytes are folded into five one-byte checks: wrapping sum, running product
		// reduced mod 127, wrapping sum of complements, OR and XOR. For "AB" (65, 66): sum
		// 131→-125, star 65 then 4290%127=99, fan -66-67=-133→123, OR 67, XOR 3. An empty serial
		// gives {0,1,0,0,0}.
		byte[] buf = serial.getBytes();
		for (int i = 0; i < buf.length; i++) {
			sum += buf[i];
			star = (byte) (star * buf[i] % Byte.MAX_VALUE);
			fan += ~buf[i];
			huo |= buf[i];
			yihuo ^= buf[i];
		}
		Log.e("test", "getIdentifyId star:" + star + ",fan:" + fan);
		data[0] = sum;
		data[1] = star;
		data[2] = fan;
		data[3] = huo;
		data[4] = yihuo;
		return data;
	}
	
	public static String getPhoneIdentityStr() {
		Context context = ZuoDunCarApp.getInstance();
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored value wins; otherwise the value is computed on each call and not saved. Serial
		// "AB" gives "0x83,0x63,0x7b,0x43,0x3".
		String phoneIdentity = mSetting.getString("phone_identity", "");
		if(TextUtils.isEmpty(phoneIdentity)) {
			phoneIdentity = StringUtil.formatPhoneIdentity(PhoneUtil.getIdentifyId());
		}
		return phoneIdentity;
	}
	
	public static byte[] getPhoneIdentity() {
		// Full-width commas are normalised so either comma splits the list; each element goes
		// through str2Byte, which throws on non-hex text.
		String[] split = getPhoneIdentityStr().replace("，", ",").split(",");
		byte[] phoneIdentity = new byte[split.length];
		for (int i = 0; i < phoneIdentity.length; i++) {
			phoneIdentity[i] = StringUtil.str2Byte(split[i]);
		}
		return phoneIdentity;
	}
	
	public static byte getCmd(String key) {
		Context context = ZuoDunCarApp.getInstance();
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the stored hex text for the key, else the default from Constant.DEFAULT_CODE, and
		// parses it with str2Byte.
		String data = mSetting.getString(key, Constant.DEFAULT_CODE.get(key));
		byte cmd = StringUtil.str2Byte(data);
		return cmd;
	}
	
	public static String getAppName() {
		Context context = ZuoDunCarApp.getInstance();
		SharedPreferences mSetting = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored "brand_logo" text overrides the app_name string resource.
		String appName = mSetting.getString("brand_logo", context.getString(R.string.app_name));
		return appName;
	}
}
