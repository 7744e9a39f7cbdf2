/*
 * Shows one news item's web page, loaded from the "url" extra, and keeps a count button in sync
 * with the server. Both server calls use the news id stored under "news_id" in the "news"
 * preferences, which NewsActivity writes before opening this screen. On open, loadData(true) puts
 * the server's reply count on the button, or hides the button if the server does not report
 * success. Pressing the button raises the shown number by one, disables the button and sends an
 * agree request whose message is shown as a toast.
 */
package com.jalnedex.android.zsgg.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.android.zsgg.dal.NewsDal;
import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.json.DataConvert;
import com.jalnedex.android.zsgg.util.BaseWebView;

import java.util.Map;

/**
 * 交通信息详细页面
 * 
 * 
 */
public class InforDetailsActivity extends BaseWebView{

	@SetView(id = R.id.title)
	TextView title;

	@SetView(id = R.id.webview)
	WebView webView;

	@SetView(click = "onViewClick", id = R.id.backBtn)
	Button backBtn;

	@SetView(click = "onViewClick", id = R.id.commentsBtn)
	Button clickBtn;

	NewsDal dal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		title.setText("公交新闻明细");
		url = getIntent().getStringExtra("url");
		dal = new NewsDal(this);
		loadData(true);
		initUrlPage(url, false);
	}

	@Override
	public void onViewClick(View v) {
		super.onViewClick(v);
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.commentsBtn:
			// The button text must already be an integer, normally the reply count set by the
			// first loadData, or parseInt throws. For example, "12" becomes "13".
			int numbers = Integer.parseInt(clickBtn.getText().toString());
			numbers++;
			clickBtn.setText(numbers + "");
			// Disabling the button allows one agree per open of the screen.
			clickBtn.setEnabled(false);
			loadData(false);
			break;

		default:
			break;
		}
	}

	/**
	 * fag picks the mode: true queries the count when the screen opens, false sends an agree after
	 * a button press.
	 */
	private void loadData(final boolean fag) {
		AjaxCallBack<String> back = new AjaxCallBack<String>(this, false) {
			public void onStart() {
				super.onStart();
			}

			public void onSuccess(String t) {
				super.onSuccess(t);
				Map<String, String> map = DataConvert.toMap(t);
				// Only the exact string "true" in the "success" field counts as success.
				if (map.get("success").equals("true")) {
					if (fag) {
						clickBtn.setText(map.get("reply"));
					}
					else{
						showToast(map.get("msg"),false);
					}
				} else {
					if (fag) {
						clickBtn.setVisibility(View.GONE);
					}
				}
			}

			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
			}
		};

		if (fag) {
			dal.doClickQuery(getNewsId(), back);
		} else {
			dal.doAgreeNews(getNewsId(), back);
		}
	}

	private String getNewsId() {
		// Returns "" when no id has been stored.
		return this.getSharedPreferences("news", Context.MODE_PRIVATE).getString(
				"news_id", "");
	}

}
