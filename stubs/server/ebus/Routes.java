/*
 * Stand-in for the bus-information server (see BusServer): routes, stations, live buses,
 * predictions and transfers, computed from data.json's routes and vehicles.
 */
package ebus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Routes {
	private final JSONObject data;

	private Routes(JSONObject data) {
		this.data = data;
	}

	static JSONObject answer(BusServer server, String action, Map<String, String> p) throws JSONException {
		return new Routes(server.data).answer(action, p);
	}

	private JSONArray routes() throws JSONException {
		return data.getJSONArray("routes");
	}

	private JSONObject route(String id, String name) throws JSONException {
		for (int i = 0; i < routes().length(); i++) {
			JSONObject r = routes().getJSONObject(i);
			if (id != null && !id.equals("") ? r.getString("id").equals(id) : r.getString("name").equals(name)) {
				return r;
			}
		}
		return null;
	}

	private static JSONArray stations(JSONObject dir) throws JSONException {
		return dir.getJSONArray("stations");
	}

	/** Each route direction as {route, dir, direction}. */
	private List<Object[]> directions() throws JSONException {
		List<Object[]> list = new ArrayList<>();
		for (int i = 0; i < routes().length(); i++) {
			JSONObject r = routes().getJSONObject(i);
			for (String d : new String[] { "1", "2" }) {
				if (r.getJSONObject("directions").has(d)) {
					list.add(new Object[] { r, r.getJSONObject("directions").getJSONObject(d), d });
				}
			}
		}
		return list;
	}

	private static int indexOf(JSONArray stations, String name) throws JSONException {
		for (int i = 0; i < stations.length(); i++) {
			if (stations.getString(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The vehicles of a route direction. */
	private List<JSONObject> vehicles(String routeId, String direction) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray all = data.getJSONArray("vehicles");
		for (int i = 0; i < all.length(); i++) {
			JSONObject v = all.getJSONObject(i);
			if (v.getString("route").equals(routeId) && v.getString("direction").equals(direction)) {
				list.add(v);
			}
		}
		return list;
	}

	/** The nearest vehicle coming to stop (1-based): before it, or heading to it; null when none. */
	private JSONObject nearest(String routeId, String direction, int stop) throws JSONException {
		JSONObject best = null;
		for (JSONObject v : vehicles(routeId, direction)) {
			int at = v.getInt("stop");
			if ((at < stop || at == stop && !v.getBoolean("arrived")) && (best == null || at > best.getInt("stop"))) {
				best = v;
			}
		}
		return best;
	}

	private static int seconds(JSONObject vehicle, int stop) throws JSONException {
		return (stop - vehicle.getInt("stop")) * BusServer.SECONDS_PER_STOP
				+ (vehicle.getBoolean("arrived") ? 0 : BusServer.SECONDS_PER_STOP / 2);
	}

	/** The stop (1-based) a vehicle last reached: its stop once arrived there, else the one before; the origin before it gets there. */
	private static int reached(JSONObject vehicle) throws JSONException {
		return Math.max(1, vehicle.getInt("stop") - (vehicle.getBoolean("arrived") ? 0 : 1));
	}

	private static String originTerminus(JSONObject dir) throws JSONException {
		return dir.getString("origin") + "→" + dir.getString("terminus");
	}

	private JSONObject answer(String action, Map<String, String> p) throws JSONException {
		switch (action) {
		case "routeNames": {
			JSONArray names = new JSONArray();
			for (int i = 0; i < routes().length(); i++) {
				names.put(new JSONObject().put("ROUTE_NAME", routes().getJSONObject(i).getString("name"))
						.put("ROUTE_ID", routes().getJSONObject(i).getString("id")));
			}
			return BusServer.reply(true, "").put("routeNameList", names);
		}
		case "routeCheck":
			return route(p.get("route_id"), p.get("route_name")) == null ? BusServer.reply(false, "没有找到该线路！") : BusServer.reply(true, "");
		case "routeInfo": {
			JSONObject r = route(p.get("route_id"), p.get("route_name"));
			JSONArray list = new JSONArray();
			for (Object[] d : directions()) {
				if (d[0] == r) {
					JSONObject dir = (JSONObject) d[1];
					list.put(new JSONObject().put("route_id", r.getString("id")).put("direction", d[2])
							.put("origin_terminus", originTerminus(dir)).put("first_winter", dir.getString("firstWinter"))
							.put("last_winter", dir.getString("lastWinter")));
				}
			}
			return BusServer.reply(list.length() > 0, list.length() > 0 ? "" : "没有找到该线路！").put("routes", list);
		}
		case "route": {
			JSONObject r = route(p.get("route_id"), null);
			if (r == null || !r.getJSONObject("directions").has(p.get("direction"))) {
				return BusServer.reply(false, "没有找到该线路！");
			}
			JSONObject dir = r.getJSONObject("directions").getJSONObject(p.get("direction"));
			JSONArray stationList = new JSONArray();
			JSONArray routeSearch = new JSONArray();
			for (int i = 0; i < stations(dir).length(); i++) {
				stationList.put(new JSONObject().put("station_name", stations(dir).getString(i)));
				routeSearch.put(new JSONObject().put("STATION_NAME", stations(dir).getString(i)).put("ROUTE_ID", r.getString("id"))
						.put("ROUTE_NAME", r.getString("name")).put("ORIGIN_NAME", dir.getString("origin"))
						.put("TERMINUS_NAME", dir.getString("terminus")).put("FIRST_SUMMER", dir.getString("firstSummer"))
						.put("LAST_SUMMER", dir.getString("lastSummer")).put("FIRST_WINTER", dir.getString("firstWinter"))
						.put("LAST_WINTER", dir.getString("lastWinter")).put("INTERVAL", r.getString("interval")));
			}
			JSONObject header = new JSONObject().put("route_id", r.getString("id")).put("route_name", r.getString("name"))
					.put("origin_name", dir.getString("origin")).put("terminus_name", dir.getString("terminus"))
					.put("first", dir.getString("firstWinter")).put("last", dir.getString("lastWinter"))
					.put("systime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return BusServer.reply(true, "").put("route", header).put("stationList", stationList).put("routeSearch", routeSearch);
		}
		case "gps":
			return gps(p.get("route_id"), p.get("direction"));
		case "prediction": {
			int stop = Integer.parseInt(p.get("station")) + 1;
			JSONObject v = stop < 1 ? null : nearest(p.get("route_id"), p.get("direction"), stop);
			if (v == null) {
				return BusServer.reply(true, "暂无车辆到站信息").put("time", "0");
			}
			return BusServer.reply(true, "").put("time", String.valueOf(seconds(v, stop))).put("arrivesite", String.valueOf(reached(v)))
					.put("arrivetime", v.getString("time"));
		}
		case "stationNames": {
			JSONArray list = new JSONArray();
			for (String name : stationNames()) {
				list.put(new JSONObject().put("STATION_NAME", name));
			}
			return BusServer.reply(true, "").put("stationNameList", list);
		}
		case "stationSearch": {
			JSONArray list = new JSONArray();
			for (String name : stationNames()) {
				if (name.contains(p.get("name"))) {
					list.put(new JSONObject().put("STATION_NAME", name));
				}
			}
			return BusServer.reply(list.length() > 0, list.length() > 0 ? "" : "没有找到相关站点！").put("stationSearch", list);
		}
		case "stationRoutes":
			return stationRoutes(p.get("name"));
		case "transfer":
			return Transfers.answer(this, p.get("origin"), p.get("destination"));
		default:
			return News.answer(data, action, p);
		}
	}

	Set<String> stationNames() throws JSONException {
		Set<String> names = new LinkedHashSet<>();
		for (Object[] d : directions()) {
			JSONArray s = stations((JSONObject) d[1]);
			for (int i = 0; i < s.length(); i++) {
				names.add(s.getString(i));
			}
		}
		return names;
	}

	/** GPS per stop, aggregated from the vehicles, and the stops' latest arrival times. */
	private JSONObject gps(String routeId, String direction) throws JSONException {
		JSONArray gps = new JSONArray();
		JSONArray arrive = new JSONArray();
		List<JSONObject> vehicles = vehicles(routeId, direction);
		for (int stop = 1; stop <= 200; stop++) {
			for (boolean arrived : new boolean[] { false, true }) {
				int num = 0;
				JSONObject first = null;
				for (JSONObject v : vehicles) {
					if (v.getInt("stop") == stop && v.getBoolean("arrived") == arrived) {
						num++;
						first = first == null ? v : first;
					}
				}
				if (first != null) {
					gps.put(new JSONObject().put("siteid", String.valueOf(stop)).put("runmark", arrived ? "1" : "0")
							.put("num", String.valueOf(num)).put("speed", first.getString("speed"))
							.put("status", first.getString("status")).put("desc", num + (arrived ? "辆到达" : "辆开往")));
					if (arrived) {
						arrive.put(new JSONObject().put("siteid", String.valueOf(stop)).put("locatetime", first.getString("time")));
					}
				}
			}
		}
		return BusServer.reply(true, "").put("gps", gps).put("arrive", arrive);
	}

	private JSONObject stationRoutes(String name) throws JSONException {
		JSONArray list = new JSONArray();
		for (Object[] d : directions()) {
			JSONObject r = (JSONObject) d[0];
			JSONObject dir = (JSONObject) d[1];
			int index = indexOf(stations(dir), name);
			if (index < 0) {
				continue;
			}
			JSONObject row = new JSONObject().put("route_name", r.getString("name")).put("route_id", r.getString("id"))
					.put("direction", d[2]).put("origin_terminus", originTerminus(dir));
			JSONObject v = nearest(r.getString("id"), (String) d[2], index + 1);
			row.put("ispredicted", v == null ? "0" : "1");
			if (v != null) {
				row.put("lastarrivetime", v.getString("time"))
						.put("lastarrivestation", stations(dir).getString(reached(v) - 1))
						.put("predicttime", new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds(v, index + 1) * 1000L)));
			}
			list.put(row);
		}
		return BusServer.reply(list.length() > 0, list.length() > 0 ? "" : "对不起,无符合要求数据！").put("routes", list);
	}

	/** Route directions as [route, dir] pairs, for Transfers. */
	List<Object[]> lines() throws JSONException {
		return directions();
	}
}
