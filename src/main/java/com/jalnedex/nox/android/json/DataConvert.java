package com.jalnedex.nox.android.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 应答转换为 Map / List
 */
public class DataConvert {

	/** 转换结果：toString() 为 JSON 文本，便于再次解析 */
	public static class JsonMap<V> extends LinkedHashMap<String, V> {
		public JsonMap() {
		}

		public JsonMap(Map<String, ? extends V> map) {
			super(map);
		}

		@Override
		public String toString() {
			return new JSONObject(this).toString();
		}
	}

	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return new JSONObject();
		} catch (NullPointerException e) {
			return new JSONObject();
		}
	}

	/** 顶层字段，值均为字符串 */
	public static Map<String, String> toMap(String json) {
		return strings(parse(json));
	}

	public static Map<String, Object> toObjectMap(String json) {
		return new JsonMap<Object>(toMap(json));
	}

	/** key 处的对象，没有时为 null */
	public static Map<String, String> toConvertStringMap(String json, String key) {
		JSONObject o = parse(json).optJSONObject(key);
		return o == null ? null : strings(o);
	}

	/**
	 * key 处的数组，每项附带顶层的 success/msg；数组缺失或为空时返回一项顶层字段
	 */
	public static List<Map<String, Object>> toConvertObjectList(String json, String key) {
		JSONObject root = parse(json);
		Map<String, String> top = strings(root);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONArray array = root.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JsonMap<Object> item = new JsonMap<Object>();
			JSONObject o = array.optJSONObject(i);
			for (Iterator<String> it = o == null ? new JSONObject().keys() : o.keys(); it.hasNext();) {
				String k = it.next();
				Object v = o.opt(k);
				item.put(k, v instanceof JSONObject || v instanceof JSONArray ? v : String.valueOf(v));
			}
			for (String k : new String[] { "success", "msg" }) {
				if (!item.containsKey(k) && top.containsKey(k)) {
					item.put(k, top.get(k));
				}
			}
			list.add(item);
		}
		if (list.isEmpty()) {
			list.add(new JsonMap<Object>(top));
		}
		return list;
	}

	private static Map<String, String> strings(JSONObject o) {
		Map<String, String> map = new JsonMap<String>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, String.valueOf(o.opt(k)));
		}
		return map;
	}
}
