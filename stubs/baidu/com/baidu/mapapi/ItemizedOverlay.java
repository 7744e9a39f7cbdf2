package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the maps SDK: markers drawn with one drawable; a tap on a marker calls onTap(index),
 * elsewhere onTap(point, map). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	public static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int i) {
		return items.get(i);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	public Item getFocus() {
		return focus;
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** 点击位置 (x, y) 落在某个标记上时调用 onTap(index)，否则 onTap(point, map) */
	boolean tap(int x, int y, MapView map) {
		for (int i = 0; i < items.size(); i++) {
			Point p = map.getProjection().toPixels(items.get(i).getPoint(), null);
			if (marker.getBounds().contains(x - p.x, y - p.y)) {
				return onTap(i);
			}
		}
		return onTap(map.getProjection().fromPixels(x, y), map);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
