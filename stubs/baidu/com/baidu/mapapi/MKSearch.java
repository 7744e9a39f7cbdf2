package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/* Stand-in for the maps SDK's search service (a remote service that cannot be had here): answers
 * from buslines.json beside this file (each city's bus lines with their stops and coordinates),
 * through the listener on the main thread; error 100 when nothing matches. */
public class MKSearch {
	public static final int NOT_FOUND = 100;
	private static final int BUS_LINE = 2;
	private MKSearchListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	private static JSONArray lines(String city) {
		try {
			InputStream in = MKSearch.class.getResourceAsStream("buslines.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray lines = new JSONObject(out.toString("UTF-8")).optJSONArray(city);
			return lines == null ? new JSONArray() : lines;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static GeoPoint point(JSONArray stop) {
		return new GeoPoint(stop.optInt(1), stop.optInt(2));
	}

	/** 名称含 key 的公交线路 */
	public int poiSearchInCity(String city, String key) {
		// This stub returns only bus lines whose name contains the key, each with ePoiType 2.
		// Baidu's real city POI search also returns places of other kinds.
		final MKPoiResult result = new MKPoiResult();
		JSONArray lines = lines(city);
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.optJSONObject(i);
			if (line.optString("name").contains(key)) {
				MKPoiInfo poi = new MKPoiInfo();
				poi.ePoiType = BUS_LINE;
				poi.uid = line.optString("uid");
				poi.name = line.optString("name");
				poi.pt = point(line.optJSONArray("stops").optJSONArray(0));
				result.pois.add(poi);
			}
		}
		main.post(new Runnable() {
			public void run() {
				boolean found = result.getCurrentNumPois() > 0;
				listener.onGetPoiResult(found ? result : null, 0, found ? 0 : NOT_FOUND);
			}
		});
		return 0;
	}

	public int busLineSearch(String city, String uid) {
		final MKBusLineResult result = new MKBusLineResult();
		JSONArray lines = lines(city);
		for (int i = 0; i < lines.length(); i++) {
			if (lines.optJSONObject(i).optString("uid").equals(uid)) {
				JSONArray stops = lines.optJSONObject(i).optJSONArray("stops");
				for (int k = 0; k < stops.length(); k++) {
					result.route.points.add(point(stops.optJSONArray(k)));
				}
			}
		}
		main.post(new Runnable() {
			public void run() {
				boolean found = !result.route.points.isEmpty();
				listener.onGetBusDetailResult(found ? result : null, found ? 0 : NOT_FOUND);
			}
		});
		return 0;
	}

	/** 一条线路先后经过起点和终点时，给出这一段作为方案 */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		// This stub builds each plan from one line that passes both stops, with no transfers or
		// walking, while Baidu's real transit search plans routes that change buses.
		final MKTransitRouteResult result = new MKTransitRouteResult();
		JSONArray lines = lines(city);
		for (int i = 0; i < lines.length(); i++) {
			JSONArray stops = lines.optJSONObject(i).optJSONArray("stops");
			int from = -1, to = -1;
			for (int k = 0; k < stops.length(); k++) {
				String name = stops.optJSONArray(k).optString(0);
				from = name.equals(start.name) ? k : from;
				to = name.equals(end.name) ? k : to;
			}
			if (from >= 0 && to >= 0 && from != to) {
				MKTransitRoutePlan plan = new MKTransitRoutePlan();
				plan.line = lines.optJSONObject(i).optString("name");
				for (int k = from; k != to + Integer.signum(to - from); k += Integer.signum(to - from)) {
					plan.route.points.add(point(stops.optJSONArray(k)));
				}
				result.plans.add(plan);
				start.pt = plan.route.getStart();
				end.pt = plan.route.getEnd();
			}
		}
		result.start = start;
		result.end = end;
		main.post(new Runnable() {
			public void run() {
				boolean found = result.getNumPlan() > 0;
				listener.onGetTransitRouteResult(found ? result : null, found ? 0 : NOT_FOUND);
			}
		});
		return 0;
	}
}
