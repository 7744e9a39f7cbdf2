package com.jalnedex.android.zsgg.ui.pjts;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.GjrecoredDal;
import com.jalnedex.android.zsgg.util.UserSession;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.nox.android.ui.BaseActivity;
import com.jalnedex.nox.android.view.YListView;

import java.util.List;
import java.util.Map;

/**
 * 投诉评价：当前用户的投诉与评价记录，最新的在前
 */
public class PjtsListActivity extends BaseActivity {

	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;

	@SetView(id = R.id.title)
	TextView title;

	@SetView(id = R.id.listview)
	YListView listview;

	private GjrecoredDal dal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pjtslist_activity);
		title.setText("投诉评价");
		dal = new GjrecoredDal(this);
		loadingData();
	}

	private void loadingData() {
		AjaxCallBack<Object> back = new AjaxCallBack<Object>(this, false) {
			public void onStart() {
				super.onStart();
				listview.clearData();
				listview.addFooterView(commonUtil.addFootBar(R.layout.publicloadingprogress));
				listview.setDataSource(R.layout.pjtslist_activity_item, new String[] { "TITLE", "CONTENT", "CREATE_TIME" },
						new int[] { R.id.title, R.id.content, R.id.time });
			}

			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<Map<String, Object>> list = DataConvert.toConvertObjectList((String) t, "records");
				if (list.get(0).get("success").equals("true")) {
					for (Map<String, Object> m : list) {
						listview.addItem(m);
					}
				} else {
					showToast("对不起,无符合要求数据！", false);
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
		dal.getPjts(new UserSession(this).getUser().getUserId(), back);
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
