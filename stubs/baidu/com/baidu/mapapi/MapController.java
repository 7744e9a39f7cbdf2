package com.baidu.mapapi;

/* Stand-in for the maps SDK: moves and zooms its MapView. */
public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setZoom(int zoom) {
		map.zoom = zoom;
		map.invalidate();
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
