/*
 * Checkbox preference whose title and summary text sizes come from two dimension resources. The
 * sizes are read once in the constructor and applied in onBindView each time a row view is bound.
 */
package com.aldevo.appcontrol.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.aldevo.appcontrol.util.ActivityUtil;
import com.aldevo.caralarm1.R;

public class MyCheckBoxPreference extends CheckBoxPreference {
	private int titleSize;
	private int summarySize;
	public MyCheckBoxPreference(Context context) {
		super(context);
		// getDimensionPixelSize returns whole pixels, so onBindView applies both sizes with
		// COMPLEX_UNIT_PX to avoid scaling them a second time.
		titleSize = context.getResources().getDimensionPixelSize(R.dimen.t1);
		summarySize = context.getResources().getDimensionPixelSize(R.dimen.ts_summary);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// A lookup that finds no view, or a view that is not a TextView, is skipped.
		int titleId = ActivityUtil.getSystemId("title");
		int summaryId = ActivityUtil.getSystemId("summary");
		View tvTitle = view.findViewById(titleId);
		View tvSummary = view.findViewById(summaryId);
		if(tvTitle != null && tvTitle instanceof TextView){
			TextView tv = (TextView)tvTitle;
			if(tv.getId() == titleId){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
				// Padding is cleared only on the title.
				tvTitle.setPadding(0, 0, 0, 0);
			}
		}
		if(tvSummary != null && tvSummary instanceof TextView){
			TextView tv = (TextView)tvSummary;
			if(tv.getId() == summaryId){
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);
			}
		}
	}
}
