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

	private NewsDal dal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement);
		title.setText("通知公告");
		dal = new NewsDal(this);
		loadingData();
	}

	private void loadingData() {
		AjaxCallBack<Object> back = new AjaxCallBack<Object>(this, false) {
			public void onStart() {
				super.onStart();
				listview.clearData();
				listview.addFooterView(commonUtil.addFootBar(R.layout.publicloadingprogress));
				listview.setDataSource(R.layout.announcement_item, new String[] { "TITLE", "CONTENT", "CREATE_TIME" },
						new int[] { R.id.title, R.id.content, R.id.time });
			}

			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<Map<String, Object>> list = DataConvert.toConvertObjectList((String) t, "notices");
				if (list.get(0).get("success").equals("true")) {
					for (Map<String, Object> m : list) {
						listview.addItem(m);
					}
				} else {
					showToast(list.get(0).get("msg").toString(), false);
				}
				listview.removeFooterView(commonUtil.loadingLayout);
				listview.notifyDataSetChanged();
			}

			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				showToast("无法连接到远程服务器,请检查网络！", false);
				listview.removeFooterView(commonUtil.loadingLayout);
			}
		};
		dal.doQueryNotice(back);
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
