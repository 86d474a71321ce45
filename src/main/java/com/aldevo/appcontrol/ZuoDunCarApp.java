/*
 * Application class that keeps a static reference to itself, logs device and app-version details
 * when the process starts, and installs CrashHandler with the application context. The other
 * overrides only call super, except onTrimMemory, which also logs the trim level.
 */
package com.aldevo.appcontrol;

import android.app.Application;
import android.content.res.Configuration;

import com.aldevo.appcontrol.util.CrashHandler;
import com.aldevo.appcontrol.util.LogUtil;
import com.aldevo.appcontrol.util.PhoneUtil;

/**
 * 应用类
 */
public class ZuoDunCarApp extends Application {
	private static final String TAG = ZuoDunCarApp.class.getSimpleName();
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static ZuoDunCarApp instance;

	public static ZuoDunCarApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		String pkgName = getPackageName(); // 包名
		String processName = PhoneUtil.getProcessName(this); // 进程名
		boolean serviceRunning = PhoneUtil.isServiceRunning(this, AppService.class.getName());
		String log = TAG + " onCreate serviceRunning:" + serviceRunning +
				",brand:" + android.os.Build.BRAND +
				",model:" + android.os.Build.MODEL + ",sdkLevel:" + android.os.Build.VERSION.SDK_INT +
				",release:" + android.os.Build.VERSION.RELEASE + 
				",appVerCode:" + PhoneUtil.getAppVersionCode(this) + ",appVerName:" + PhoneUtil.getAppVersionName(this);
		LogUtil.log(log);
		
		// 设置全局的错误捕捉处理器
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Installed here so that it is in place before any activity or service of this process
		// starts.
		crashHandler.init(getApplicationContext());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		String log = TAG + " onTrimMemory---------level:" + level;
		LogUtil.log(log);
	}
}
