/*
 * Builds the main screen from two tabs in a TabHost, each hosting a whole activity:
 * ControlActivity under the controller tab and SettingActivity under the setting tab.
 */
package com.aldevo.appcontrol;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.aldevo.caralarm1.R;

/**
 * Main screen: the controller and setting tabs.
 */
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// The tag strings are what lookups by tag match, as LaunchTest does.
		tabHost.addTab(tabHost.newTabSpec("controller").setIndicator(getString(R.string.controller))
				.setContent(new Intent(this, ControlActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("setting").setIndicator(getString(R.string.setting))
				.setContent(new Intent(this, SettingActivity.class)));
	}
}
