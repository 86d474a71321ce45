/*
 * LinearLayout that logs trackball dispatch, touch interception and touch handling through
 * LogUtil, each with its action and the superclass result. Each override returns the superclass
 * result unchanged, so layout and event routing behave as in LinearLayout. addOnTouchListener
 * installs a wrapper that forwards touch events to a caller's listener and always reports them as
 * consumed.
 */
package com.aldevo.appcontrol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.aldevo.appcontrol.util.LogUtil;

public class MyLinearLayout extends LinearLayout {
	private static final String TAG = MyLinearLayout.class.getSimpleName();
	/**
	 * Holds the listener most recently passed to addOnTouchListener.
	 */
	private OnTouchListener touchListener;
	public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinearLayout(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see android.view.View#dispatchTrackballEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		boolean res = super.dispatchTrackballEvent(ev);
		LogUtil.log(TAG+" dispatchTrackballEvent res:"+res+",action:"+ev.getAction());
		return res;
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean res = super.onInterceptTouchEvent(ev);
		LogUtil.log(TAG+" onInterceptTouchEvent res:"+res+",action:"+ev.getAction());
		return res;
	}

	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res = super.onTouchEvent(ev);
		LogUtil.log(TAG+" onTouchEvent res:"+res+",action:"+ev.getAction());
		return res;
	}
	
	/**
	 * Calling setOnTouchListener replaces any listener set earlier on this view. The wrapper
	 * forwards to the listener captured by this call and ignores that listener's return value.
	 */
	public void addOnTouchListener(final OnTouchListener touchListener){
		this.touchListener = touchListener;
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(touchListener != null){
					touchListener.onTouch(v, event);
				}
				// Returning true consumes every touch event, so this view's onTouchEvent is
				// skipped for events that reach the listener while the view is enabled. It also
				// consumes ACTION_DOWN when the given listener is null, so later events of that
				// gesture keep arriving here.
				return true;
			}
		});
		LogUtil.log(TAG+" addOnTouchListener touchListener:"+touchListener);
	}

}
