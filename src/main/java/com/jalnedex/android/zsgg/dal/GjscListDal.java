/*
 * Favourite-route requests to check, add, page through and delete, all sent with the caller's
 * callback. Checking and adding use route_id and userId; deleting needs only the collection id of
 * a listed favourite.
 */
package com.jalnedex.android.zsgg.dal;

import android.content.Context;

import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 线路收藏
 */
public class GjscListDal extends BaseDal {
	public GjscListDal(Context context) {
		super(context);
	}

	/** 应答 success 为 "false" 表示已收藏 */
	public void doisSc(String userId, String routeId, AjaxCallBack<?> callBack) {
		send("isFavourite", callBack, "userId", userId, "route_id", routeId);
	}

	/**
	 * Here routeId comes before userId, the reverse of doisSc.
	 */
	public void doQueryInsert(String routeId, String userId, AjaxCallBack<?> callBack) {
		send("addFavourite", callBack, "route_id", routeId, "userId", userId);
	}

	/** 第 page 页（从 0 起，每页 10 条） */
	public void doQuery(String userId, String page, AjaxCallBack<?> callBack) {
		send("favourites", callBack, "userId", userId, "page", page);
	}

	public void doDeleteSc(String collectionId, AjaxCallBack<?> callBack) {
		send("deleteFavourite", callBack, "collection_id", collectionId);
	}
}
