/*
 * Draws one dot per item of the linked ViewFlow's adapter, filling the dot at the flow's selected
 * position with the red paint; ViewFlow invalidates this view on every selection change so the
 * dots redraw.
 */
package com.jalnedex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每页一个点，当前页实心红点
 */
public class CircleFlowIndicator extends View {
	private ViewFlow viewFlow;
	private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		inactive.setColor(Color.GRAY);
		active.setColor(Color.RED);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		invalidate();
	}

	/** 点的个数 */
	public int getCount() {
		// Zero with no linked flow or adapter, so onDraw then draws nothing.
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		int count = getCount();
		// Dots sit 3 radii apart and the row is centred; height 20 gives radius 5, and width 100
		// with 3 dots gives centres 35, 50 and 65.
		float left = (getWidth() - count * radius * 3) / 2 + radius * 1.5f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * radius * 3, getHeight() / 2f, radius,
					i == viewFlow.getSelectedItemPosition() ? active : inactive);
		}
	}
}
