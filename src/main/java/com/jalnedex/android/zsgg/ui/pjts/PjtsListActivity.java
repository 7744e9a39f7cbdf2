/*
 * Reuses Announcement's list screen: the constructor swaps in its own layouts, title, reply key
 * and fixed empty-result message, and request fetches the logged-in user's complaint records
 * through GjrecoredDal.
 */
package com.jalnedex.android.zsgg.ui.pjts;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.GjrecoredDal;
import com.jalnedex.android.zsgg.ui.pushmessage.Announcement;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.http.http.AjaxCallBack;

/**
 * 投诉评价：当前用户的投诉与评价记录，最新的在前（列表界面同通知公告）
 */
public class PjtsListActivity extends Announcement {

	public PjtsListActivity() {
		layout = R.layout.pjtslist_activity;
		itemLayout = R.layout.pjtslist_activity_item;
		name = "投诉评价";
		key = "records";
		none = "对不起,无符合要求数据！";
	}

	@Override
	protected void request(AjaxCallBack<Object> back) {
		new GjrecoredDal(this).getPjts(new UserSession(this).getUser().getUserId(), back);
	}
}
