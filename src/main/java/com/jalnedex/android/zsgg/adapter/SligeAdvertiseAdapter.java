/*
 * SimpleAdapter whose binder shows images from an in-memory cache keyed by the URL text, starting
 * one background download the first time a URL is bound. When a download decodes, the bitmap is
 * cached on the main thread and the adapter notified, so bound views rebind and show it.
 * setViewBinder() must be called to turn this on.
 */
package com.jalnedex.android.zsgg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.jalnedex.android.widget.ViewFlow;
import com.jalnedex.nox.android.http.http.FinalHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页广告栏适配器：图片地址在后台下载后显示
 */
public class SligeAdvertiseAdapter extends SimpleAdapter {
	/**
	 * A null value marks a URL whose download is pending or failed; containsKey then prevents a
	 * second download of it.
	 */
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public SligeAdvertiseAdapter(Context context, int resource, String[] from, int[] to,
			List<? extends Map<String, ?>> data, ViewFlow viewFlow) {
		super(context, data, resource, from, to);
	}

	public void setViewBinder() {
		setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// Returning true for every view means SimpleAdapter does no default binding; empty
				// text is never loaded.
				if (images.get(text) != null) {
					((ImageView) view).setImageBitmap(images.get(text));
				} else if (!text.equals("") && !images.containsKey(text)) {
					load(text);
				}
				return true;
			}
		});
	}

	private void load(final String url) {
		images.put(url, null);
		// FinalHttp.running counts in-flight downloads; it is decremented on the main thread
		// whether decoding succeeded or not.
		FinalHttp.running.incrementAndGet();
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] bytes = FinalHttp.readAll(FinalHttp.open(url, null).getInputStream());
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				main.post(new Runnable() {
					public void run() {
						FinalHttp.running.decrementAndGet();
						if (loaded != null) {
							// Map writes and notifyDataSetChanged run on the main looper; after a
							// failure the null entry stays, so that URL is not requested again.
							images.put(url, loaded);
							notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}
}
