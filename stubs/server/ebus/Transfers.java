/*
 * Stand-in for the bus-information server (see BusServer): transfer schemes between two stations,
 * direct or with one change, from data.json's routes.
 */
package ebus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Transfers {
	/** Metres between two stops. */
	static final int METRES_PER_STOP = 600;

	static JSONObject answer(Routes routes, String origin, String destination) throws JSONException {
		List<String> from = matches(routes, origin);
		List<String> to = matches(routes, destination);
		if (from.size() > 1) {
			return ambiguous(routes, "origin", from);
		}
		if (to.size() > 1) {
			return ambiguous(routes, "destination", to);
		}
		JSONArray schemes = from.isEmpty() || to.isEmpty() ? new JSONArray() : schemes(routes, from.get(0), to.get(0));
		return new JSONObject().put("success", String.valueOf(schemes.length() > 0)).put("type", "0")
				.put("msg", schemes.length() > 0 ? "" : "没有找到换乘方案！").put("schemes", schemes);
	}

	/** The station of that name, else the stations whose name contains it. */
	private static List<String> matches(Routes routes, String name) throws JSONException {
		List<String> list = new ArrayList<>();
		for (String station : routes.stationNames()) {
			if (station.equals(name)) {
				list.clear();
				list.add(station);
				return list;
			}
			if (station.contains(name)) {
				list.add(station);
			}
		}
		return list;
	}

	private static JSONObject ambiguous(Routes routes, String key, List<String> names) throws JSONException {
		JSONArray candidates = new JSONArray();
		for (String name : names) {
			StringBuilder address = new StringBuilder();
			for (Object[] line : routes.lines()) {
				JSONArray stations = ((JSONObject) line[1]).getJSONArray("stations");
				if (index(stations, name) >= 0 && address.indexOf(((JSONObject) line[0]).getString("name") + "路") < 0) {
					address.append(address.length() == 0 ? "途经" : ",").append(((JSONObject) line[0]).getString("name")).append("路");
				}
			}
			candidates.put(new JSONObject().put("name", name).put("address", address.toString()));
		}
		return new JSONObject().put("success", "true").put("type", "1").put("msg", "").put(key, candidates);
	}

	private static int index(JSONArray stations, String name) throws JSONException {
		for (int i = 0; i < stations.length(); i++) {
			if (stations.getString(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject bus(JSONObject route, String from, String to, int stops) throws JSONException {
		return new JSONObject().put("isVehicle", true).put("stepInstruction",
				"在<b>" + from + "</b>乘坐<b>" + route.getString("name") + "路</b>,经过" + stops + "站,到达<b>" + to + "</b>");
	}

	private static JSONArray schemes(Routes routes, String origin, String destination) throws JSONException {
		JSONArray schemes = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (Object[] a : routes.lines()) {
			JSONArray sa = ((JSONObject) a[1]).getJSONArray("stations");
			int o = index(sa, origin);
			if (o < 0) {
				continue;
			}
			int d = index(sa, destination);
			if (d > o) {
				add(schemes, seen, ((JSONObject) a[0]).getString("name") + "路", d - o,
						bus((JSONObject) a[0], origin, destination, d - o));
				continue;
			}
			for (int x = o + 1; x < sa.length(); x++) {
				String change = sa.getString(x);
				for (Object[] b : routes.lines()) {
					JSONArray sb = ((JSONObject) b[1]).getJSONArray("stations");
					int c = index(sb, change);
					int e = index(sb, destination);
					if (b[0] != a[0] && c >= 0 && e > c) {
						add(schemes, seen, ((JSONObject) a[0]).getString("name") + "路→" + ((JSONObject) b[0]).getString("name") + "路",
								x - o + e - c, bus((JSONObject) a[0], origin, change, x - o), bus((JSONObject) b[0], change, destination, e - c));
					}
				}
			}
		}
		return schemes;
	}

	private static void add(JSONArray schemes, List<String> seen, String route, int stops, JSONObject... buses) throws JSONException {
		if (seen.contains(route)) {
			return;
		}
		seen.add(route);
		JSONArray steps = new JSONArray();
		for (JSONObject bus : buses) {
			steps.put(bus);
		}
		steps.put(new JSONObject().put("isVehicle", false).put("stepInstruction", "步行到达终点"));
		schemes.put(new JSONObject().put("route", route).put("distance", String.valueOf(stops * METRES_PER_STOP))
				.put("duration", String.valueOf(stops * BusServer.SECONDS_PER_STOP)).put("steps", steps));
	}
}
