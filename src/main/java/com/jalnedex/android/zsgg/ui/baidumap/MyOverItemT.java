/*
 * Draws a set of GeoPoints as markers on a Baidu MapView, each with a red text title, and handles
 * taps by moving the popup shared by BaiduMapActivity. The items live in mGeoList, which backs
 * both size and createItem. draw stores the map's projection, which onTap(int) later uses to turn
 * the tapped point into screen pixels.
 */
package com.jalnedex.android.zsgg.ui.baidumap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.jalnedex.android.zsgg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义覆盖图层，重新功能方法。添加自己的点击泡泡和图标显示
 * 
 */
public class MyOverItemT extends ItemizedOverlay<OverlayItem> {
	private Drawable marker;
	private BaiduMapActivity ma;
	Projection projection;
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	public List<GeoPoint>  gpl = new ArrayList<GeoPoint>();
	public MyOverItemT(Drawable arg0) {
		super(arg0);
	}

	/**
	 * 在ItemizedOverlay类中没有办法设置marker的显示位置，只能将marker的中心或者底部作为参考点
	 * 
	 * @param marker
	 *            图标
	 * @param context
	 *            上下文对象
	 * @param gplist
	 *            点坐标的链表
	 */
	public MyOverItemT(Drawable marker, BaiduMapActivity context, List<GeoPoint> gplist) {
		super(boundCenterBottom(marker));
		// 以底部中心为参考点
		this.marker = marker;
		this.ma = context;
		// Each point becomes an item titled "gp" plus its index, so the first point is labelled
		// "gp0"; populate runs after the list is filled because it reads size and createItem.
		for (int i = 0; i < gplist.size(); i++) {
			GeoPoint gp = gplist.get(i);
			OverlayItem ot = new OverlayItem(gp, "gp" + i, "gpoint" + i);
			mGeoList.add(ot);
		}
		populate();
	}

	/**
	 * 在此方法中绘制各标注点的标题
	 */
	@Override
	public void draw(Canvas canvas,MapView mapView, boolean shadow) {
		// 绘制所有的overlay
		projection = mapView.getProjection();
		
		// Titles are drawn before super.draw, so the marker icons paint over the text; each title
		// starts 30 pixels left of its point, at the point's y.
		for (int index = size() - 1; index >= 0; index--) { // 遍历mGeoList
			OverlayItem overLayItem = getItem(index);
			String title = overLayItem.getTitle();
			// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			Paint paintText = new Paint();
			paintText.setColor(Color.RED);
			paintText.setTextSize(15);

			canvas.drawText(title, point.x - 30, point.y, paintText); // 绘制文本
		}
		super.draw(canvas, mapView, shadow);
		// 调整一个drawable边界，使得（0，0）是这个drawable底部最后一行中心的一个像素
		boundCenterBottom(marker);
	}

	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) {
		// 隐藏泡泡
		BaiduMapActivity.mPopView.setVisibility(View.GONE);
		return true;
	}

	@Override
	protected boolean onTap(int i) {
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		// Relies on the projection set by an earlier draw call; the popup is anchored by its
		// bottom center to the item's point, and its button shows that point's screen x
		// coordinate.
		Point pn = projection.toPixels(pt, null);
		// 设置泡泡所在的位置
		ma.mMapView.updateViewLayout(BaiduMapActivity.mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
				MapView.LayoutParams.BOTTOM_CENTER));
		// 显示泡泡
		BaiduMapActivity.mPopView.setVisibility(View.VISIBLE);
		Button button =(Button) BaiduMapActivity.mPopView.findViewById(R.id.overlay_pop);
		button.setText(String.valueOf(pn.x));
		return true;
	}

	@Override
	protected OverlayItem createItem(int arg0) {
		return mGeoList.get(arg0);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}
}
