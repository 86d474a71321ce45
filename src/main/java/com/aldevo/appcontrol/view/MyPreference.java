package com.aldevo.appcontrol.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.aldevo.appcontrol.util.ActivityUtil;

/**
 * Preference whose row can carry a touch listener and a title colour, both put on the row each
 * time it is bound.
 */
public class MyPreference extends Preference {
	private View.OnTouchListener touchListener;
	/**
	 * An Integer, so null means the title keeps its theme colour.
	 */
	private Integer titleColor;

	public MyPreference(Context context) {
		super(context);
	}

	public MyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
		// Makes the list bind the row again, so the change shows at once.
		notifyChanged();
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Rows are recycled, so both are set on every bind; a null listener clears one left by an
		// earlier row.
		view.setOnTouchListener(touchListener);
		View tvTitle = view.findViewById(ActivityUtil.getSystemId("title"));
		// Nothing is coloured when the row has no Android title view or it is not a TextView.
		if (titleColor != null && tvTitle instanceof TextView) {
			((TextView) tvTitle).setTextColor(titleColor);
		}
	}
}
