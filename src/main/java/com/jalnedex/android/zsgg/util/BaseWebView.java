/*
 * Base activity that shows either a remote page or a local HTML string in the layout's webview. A
 * subclass sets its content view and then calls initUrlPage, or calls setContent and then
 * initUrlPage with a null url. flag decides what the back key does: while the web view has
 * history, true closes the activity and false steps back one page.
 */
package com.jalnedex.android.zsgg.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.nox.android.ui.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class BaseWebView extends BaseActivity {
	protected WebView webView;
	protected boolean flag = false;//判断是否在webview中返回上一个页面
	String content = "";
	protected String url;
	protected LinearLayout publicloading;
	protected ProgressDialog progressDialog = null;
	/**
	 * Counts progress callbacks while a URL page loads.
	 */
	private int timeout = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void showProg() {
		publicloading.setVisibility(View.VISIBLE);
	}

	/**
	 * The content view must already be set, since both views are looked up by id.
	 */
	protected void doInitView() {
		publicloading = (LinearLayout) findViewById(R.id.publicloading);
		webView = (WebView) findViewById(R.id.webview);
		// 不使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 是否显示缩放按钮，默认false
		webView.getSettings().setBuiltInZoomControls(true);
		// 设置是否支持缩放
		webView.getSettings().setSupportZoom(true);
		// 缩放功能
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		webView.getSettings().setJavaScriptEnabled(true);
		if (url != null) {
			showProg();
			webView.loadUrl(getUrl());
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					if (publicloading.getVisibility() == View.GONE) {
						showProg();
					}
					// Activity progress runs from 0 to 10000, so a web progress of 45 becomes
					// 4500.
					BaseWebView.this.setProgress(newProgress * 100);
					if (newProgress == 100) {
						BaseWebView.this.setTitle(R.string.app_name);
						publicloading.setVisibility(View.GONE);
					}
					timeout++;
				}

			});
			webView.setWebViewClient(new WebViewClient(){
				
                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                        // After a load error, the back key closes the activity instead of
                        // returning to the previous page.
                        flag= true;
                    }
                                    
                });
		} else {
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			// % is escaped before # so that the %23 produced on the next line is not turned into
			// %2523.
			content = content.replaceAll("%", "%25");
			content = content.replaceAll("#", "%23");
			webView.loadData(content.replace("<br><br><br><br><br><br><br>", ""), "text/html", "UTF-8");
			// Local content always sets flag, overriding the value passed to initUrlPage.
			flag = true;
		}
	}

	/** 载入网页 url；flag 为 true 时返回键直接关闭界面 */
	public void initUrlPage(String url, boolean flag) {
		// Both fields are set before doInitView, which reads url to choose between the remote and
		// local branches.
		this.url = url;
		this.flag = flag;
		doInitView();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the web view has no history, the key falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (flag) {
				finish();
			} else {
				webView.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
