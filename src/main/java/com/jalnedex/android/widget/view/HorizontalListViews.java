/*
 * Lays out adapter item views in one left-to-right row. Whenever the adapter reports a change,
 * every item view is rebuilt with a click listener that goes through AdapterView's item-click
 * dispatch, then each child is measured at its natural size and placed beside the previous one.
 * Selection is not supported: getSelectedView returns null and setSelection does nothing.
 */
package com.jalnedex.android.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的各项从左到右排成一行，点击一项通知 OnItemClickListener
 */
public class HorizontalListViews extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				final int position = i;
				final View item = adapter.getView(i, null, HorizontalListViews.this);
				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The position is captured per item, while the id is read from the adapter
						// at click time.
						performItemClick(item, position, adapter.getItemId(position));
					}
				});
				ViewGroup.LayoutParams params = item.getLayoutParams();
				// Falls back to wrap-content params when the item has none; passing true skips a
				// layout request per child, replaced by the single requestLayout after the loop.
				addViewInLayout(item, -1, params != null ? params
						: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
			}
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	/** 项在适配器通知数据变化时生成 */
	public void setAdapter(ListAdapter adapter) {
		// Detaching from the previous adapter stops its changes from rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Unspecified specs let each child take its natural size whatever this view's limits
			// are.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// resolveSize fits the summed width and tallest height to the parent's spec: three 50-wide
		// children in an AT_MOST 120 spec give a width of 120.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// All children are top-aligned at y 0 and packed edge to edge: widths 50 and 60 give
			// spans 0–50 and 50–110.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
