/*
 * Base for the request classes: each subclass method names a server action, and this class builds
 * the URL as Constants.SERVER + "android/" + action and turns alternating key/value arguments into
 * form parameters. send passes them to FinalHttp.request with the caller's callback; sendSync
 * blocks on the current thread and parses the reply.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.android.zsgg.util.Constants;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.http.http.FinalHttp;
import com.jalnedex.nox.android.json.DataConvert;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 向公交信息服务器 (Constants.SERVER + "android/" + 动作) 发送表单请求
 */
public class BaseDal {
	protected Context context;

	public BaseDal(Context context) {
		this.context = context;
	}

	private static Map<String, String> params(String... keyValues) {
		// LinkedHashMap keeps argument order: ("userId","7","page","0") gives {userId=7, page=0};
		// an odd count throws ArrayIndexOutOfBoundsException on the last key.
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	protected void send(String action, AjaxCallBack<?> callBack, String... keyValues) {
		FinalHttp.request(Constants.SERVER + "android/" + action, params(keyValues), callBack);
	}

	/** 在当前线程请求；无法连接时返回 null，应答原文放在 "json" */
	protected Map<String, String> sendSync(String action, String... keyValues) {
		try {
			String json = FinalHttp.requestSync(Constants.SERVER + "android/" + action, params(keyValues));
			Map<String, String> map = DataConvert.toMap(json);
			// A reply field named "json" would be replaced by the raw text; only IOException turns
			// into the null result.
			map.put("json", json);
			return map;
		} catch (IOException e) {
			return null;
		}
	}
}
