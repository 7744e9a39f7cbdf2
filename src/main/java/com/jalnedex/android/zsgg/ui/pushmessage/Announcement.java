/*
 * Lists records fetched from the server. onCreate sets the layout and title, then loadingData
 * sends the request through the overridable request method. The callback clears the list and shows
 * a loading footer on start, adds each record or shows a toast on success, and removes the footer
 * on success and failure alike. Subclasses reuse the screen by changing the protected fields in
 * their constructor.
 */
package com.jalnedex.android.zsgg.ui.pushmessage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.NewsDal;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.util.List;
import java.util.Map;

/**
 * 通知公告
 */
public class Announcement extends BaseActivity {

	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;

	@SetView(id = R.id.title)
	TextView title;

	@SetView(id = R.id.listview)
	YListView listview;

	/** 界面、列表项、标题与应答中记录所在的键；子类在构造时改为自己的 */
	protected int layout = R.layout.announcement;
	protected int itemLayout = R.layout.announcement_item;
	protected String name = "通知公告";
	protected String key = "notices";
	/** 没有记录时的提示；为 null 时显示服务器的 msg */
	protected String none = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout fields are read here, so subclasses must set them before onCreate; title is
		// used only after setContentView, where SetView fields are bound.
		setContentView(layout);
		title.setText(name);
		loadingData();
	}

	/** 发送查询记录的请求 */
	protected void request(AjaxCallBack<Object> back) {
		new NewsDal(this).doQueryNotice(back);
	}

	private void loadingData() {
		AjaxCallBack<Object> back = new AjaxCallBack<Object>(this, false) {
			public void onStart() {
				super.onStart();
				listview.clearData();
				listview.addFooterView(commonUtil.addFootBar(R.layout.publicloadingprogress));
				listview.setDataSource(itemLayout, new String[] { "TITLE", "CONTENT", "CREATE_TIME" },
						new int[] { R.id.title, R.id.content, R.id.time });
			}

			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<Map<String, Object>> list = DataConvert.toConvertObjectList((String) t, key);
				// The first entry's success decides for the whole reply; on "false"
				// PjtsListActivity shows its fixed none text, while this class, with none null,
				// shows the server's msg.
				if (list.get(0).get("success").equals("true")) {
					for (Map<String, Object> m : list) {
						listview.addItem(m);
					}
				} else {
					showToast(none != null ? none : list.get(0).get("msg").toString(), false);
				}
				listview.removeFooterView(commonUtil.loadingLayout);
				// Only the success path refreshes the list; the footer is removed on both paths.
				listview.notifyDataSetChanged();
			}

			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				showToast("无法连接到远程服务器,请检查网络！", false);
				listview.removeFooterView(commonUtil.loadingLayout);
			}
		};
		request(back);
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		default:
			break;
		}
	}
}
