package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the maps SDK's map (a renderer, not rebuilt): a plain view that keeps its overlays,
 * a controller (zoom, centre) and a projection, draws the overlays on a plain background and
 * places child views at map points. */
public class MapView extends FrameLayout {
	int zoom = 12;
	GeoPoint center = new GeoPoint(0, 0);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void displayZoomControls(boolean show) {
	}

	public void setDoubleClickZooming(boolean zooming) {
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
				Point p = projection.toPixels(((LayoutParams) child.getLayoutParams()).point, null);
				int x = p.x - child.getMeasuredWidth() / 2;
				int y = p.y - child.getMeasuredHeight();
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
				if (overlay instanceof ItemizedOverlay ? ((ItemizedOverlay<?>) overlay).tap((int) event.getX(), (int) event.getY(), this)
						: overlay.onTap(projection.fromPixels((int) event.getX(), (int) event.getY()), this)) {
					break;
				}
			}
		}
		return true;
	}

	/* Places a child view with its bottom centre at a map point. */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}
}
