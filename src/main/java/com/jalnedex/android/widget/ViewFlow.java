/*
 * Shows one adapter item at a time: on every data change all item views are rebuilt as children
 * and each one except the selected is set GONE. A fling moves the selection one step, wrapping at
 * both ends, and every selection change invalidates the linked indicator so its dots follow.
 */
package com.jalnedex.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 横向翻页的广告栏：一次显示适配器的一项，左右滑动翻页，指示器跟随
 */
public class ViewFlow extends FrameLayout {
	private Adapter adapter;
	private CircleFlowIndicator indicator;
	private int current = 0;
	private final GestureDetector gestures;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViews();
			for (int i = 0; i < adapter.getCount(); i++) {
				addView(adapter.getView(i, null, ViewFlow.this));
			}
			// Keeps the old position when still valid, else clamps: current 3 with 2 items gives
			// 1, and an empty adapter gives 0.
			setSelection(Math.min(current, Math.max(0, adapter.getCount() - 1)));
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector see the rest of the gesture;
				// without it onFling never fires.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int count = getChildCount();
				if (count > 0) {
					// A leftward fling (negative x velocity) advances; adding count-1 instead of
					// subtracting 1 keeps the result non-negative, e.g. 4 items, current 0,
					// rightward fling gives (0+3)%4 = 3.
					setSelection((current + (vx < 0 ? 1 : count - 1)) % count);
				}
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		// The observer otherwise fires only on later changes, so children are built here once
		// right away.
		observer.onChanged();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		// The back-link lets the indicator read the item count and selected position.
		indicator.setViewFlow(this);
	}

	public int getSelectedItemPosition() {
		return current;
	}

	public void setSelection(int position) {
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
		}
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setSelection(current);
	}
}
