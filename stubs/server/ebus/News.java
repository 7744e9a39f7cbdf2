/*
 * Stand-in for the bus-information server (see BusServer): news, comments, notices, favourites and
 * complaint records, from data.json.
 */
package ebus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class News {
	static final int PAGE = 10;

	/** The items whose key equals value (all when key is null), newest "time" first. */
	private static List<JSONObject> newest(JSONArray array, String key, String value) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			if (key == null || array.getJSONObject(i).optString(key).equals(value)) {
				list.add(array.getJSONObject(i));
			}
		}
		Collections.sort(list, (a, b) -> b.optString("time").compareTo(a.optString("time")));
		return list;
	}

	private static JSONObject row(JSONObject item) throws JSONException {
		return new JSONObject().put("TITLE", item.getString("title")).put("CONTENT", item.getString("content"))
				.put("CREATE_TIME", item.getString("time"));
	}

	/** A reply with the rows at key, success "false" with msg when there are none. */
	private static JSONObject rows(String key, JSONArray rows, String none) throws JSONException {
		return BusServer.reply(rows.length() > 0, rows.length() > 0 ? "" : none).put(key, rows);
	}

	static JSONObject answer(JSONObject data, String action, Map<String, String> p) throws JSONException {
		JSONArray news = data.getJSONArray("news");
		JSONArray favourites = data.getJSONArray("favourites");
		switch (action) {
		case "news": {
			List<JSONObject> all = newest(news, null, null);
			JSONArray page = new JSONArray();
			int first = Integer.parseInt(p.get("page")) * PAGE;
			for (int i = first; i < Math.min(all.size(), first + PAGE); i++) {
				page.put(row(all.get(i)).put("NEWS_ID", all.get(i).getString("id")));
			}
			return rows("listNews", page, "没有更多新闻！");
		}
		case "newsExists":
			return BusServer.find(news, "id", p.get("news_id")) == null ? BusServer.reply(false, "该新闻已被删除！") : BusServer.reply(true, "");
		case "agreeCount": {
			JSONObject item = BusServer.find(news, "id", p.get("news_id"));
			return item == null ? BusServer.reply(false, "该新闻已被删除！") : BusServer.reply(true, "").put("reply", item.getString("agree"));
		}
		case "agree": {
			JSONObject item = BusServer.find(news, "id", p.get("news_id"));
			if (item == null) {
				return BusServer.reply(false, "该新闻已被删除！");
			}
			item.put("agree", String.valueOf(item.getInt("agree") + 1));
			return BusServer.reply(true, "点赞成功！");
		}
		case "comment": {
			if (BusServer.find(news, "id", p.get("news_id")) == null) {
				return BusServer.reply(false, "该新闻已被删除！");
			}
			data.getJSONArray("comments").put(new JSONObject().put("newsId", p.get("news_id")).put("userId", p.get("userId"))
					.put("content", p.get("content")));
			return BusServer.reply(true, "评论成功！");
		}
		case "notices": {
			JSONArray rows = new JSONArray();
			for (JSONObject notice : newest(data.getJSONArray("notices"), null, null)) {
				rows.put(row(notice));
			}
			return rows("notices", rows, "暂无通知公告！");
		}
		case "complaints": {
			JSONArray rows = new JSONArray();
			for (JSONObject record : newest(data.getJSONArray("complaints"), "userId", p.get("userId"))) {
				rows.put(row(record));
			}
			return rows("records", rows, "对不起,无符合要求数据！");
		}
		case "isFavourite":
			return favourite(favourites, p) == null ? BusServer.reply(true, "") : BusServer.reply(false, "已收藏");
		case "addFavourite": {
			if (favourite(favourites, p) != null) {
				return BusServer.reply(false, "该线路已收藏！");
			}
			int id = 1;
			for (int i = 0; i < favourites.length(); i++) {
				id = Math.max(id, favourites.getJSONObject(i).getInt("id") + 1);
			}
			favourites.put(new JSONObject().put("id", String.valueOf(id)).put("userId", p.get("userId")).put("routeId", p.get("route_id")));
			return BusServer.reply(true, "收藏成功！");
		}
		case "favourites": {
			List<JSONObject> mine = newest(favourites, "userId", p.get("userId"));
			JSONArray page = new JSONArray();
			int first = Integer.parseInt(p.get("page")) * PAGE;
			for (int i = first; i < Math.min(mine.size(), first + PAGE); i++) {
				JSONObject route = BusServer.find(data.getJSONArray("routes"), "id", mine.get(i).getString("routeId"));
				JSONObject dir = route.getJSONObject("directions").getJSONObject("1");
				page.put(new JSONObject().put("COLLECTION_ID", mine.get(i).getString("id")).put("ROUTE_ID", route.getString("id"))
						.put("ROUTE_NAME", route.getString("name")).put("ORIGIN_NAME", dir.getString("origin"))
						.put("TERMINUS_NAME", dir.getString("terminus")).put("FIRST_SUMMER", dir.getString("firstSummer"))
						.put("LAST_SUMMER", dir.getString("lastSummer")).put("FIRST_WINTER", dir.getString("firstWinter"))
						.put("LAST_WINTER", dir.getString("lastWinter")));
			}
			return rows("listCollectDetail", page, "对不起,无符合要求数据！");
		}
		case "deleteFavourite": {
			for (int i = 0; i < favourites.length(); i++) {
				if (favourites.getJSONObject(i).getString("id").equals(p.get("collection_id"))) {
					favourites.remove(i);
					return BusServer.reply(true, "删除成功！");
				}
			}
			return BusServer.reply(false, "该收藏已不存在！");
		}
		case "favouriteCount":
			return BusServer.reply(true, "").put("countRoute", String.valueOf(newest(favourites, "userId", p.get("userId")).size()));
		default:
			return BusServer.reply(false, "未知的请求：" + action);
		}
	}

	private static JSONObject favourite(JSONArray favourites, Map<String, String> p) throws JSONException {
		for (int i = 0; i < favourites.length(); i++) {
			JSONObject f = favourites.getJSONObject(i);
			if (f.getString("userId").equals(p.get("userId")) && f.getString("routeId").equals(p.get("route_id"))) {
				return f;
			}
		}
		return null;
	}
}
