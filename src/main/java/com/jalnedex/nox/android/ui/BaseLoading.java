package com.jalnedex.nox.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.nox.android.http.http.AjaxCallBack;
import com.jalnedex.nox.android.http.http.FinalHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 启动页基类：检查服务器版本，有新版本时提示下载安装，否则进入主界面
 */
public class BaseLoading extends BaseActivity {

	protected void initPage(Class<?> mainClass, Class<?> otherClass, final String apkUrl, String versionUrl, boolean flag) {
		final Class<?> next = flag ? otherClass : mainClass;
		FinalHttp.request(versionUrl, null, new AjaxCallBack<String>(this, false) {
			@Override
			public void onSuccess(String version) {
				try {
					int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					if (Integer.parseInt(version.trim()) > current) {
						offerUpdate(next, apkUrl);
						return;
					}
				} catch (NumberFormatException e) {
					// 版本文件无法识别，按检查失败处理
				} catch (PackageManager.NameNotFoundException e) {
					// 同上
				}
				openMain(next);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				openMain(next);
			}
		});
	}

	private void openMain(Class<?> next) {
		startActivity(new Intent(this, next));
		finish();
	}

	private void offerUpdate(final Class<?> next, final String apkUrl) {
		new AlertDialog.Builder(this).setTitle("版本更新").setMessage("发现新版本，是否下载更新？").setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(next, apkUrl);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openMain(next);
					}
				}).show();
	}

	private void download(final Class<?> next, final String apkUrl) {
		View view = getLayoutInflater().inflate(R.layout.down_dialog, null);
		final ProgressBar bar = (ProgressBar) view.findViewById(R.id.update_progress);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("正在下载").setView(view).setCancelable(false).show();
		final Handler main = new Handler(Looper.getMainLooper());
		final File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "update.apk");
		FinalHttp.running.incrementAndGet();
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = FinalHttp.open(apkUrl, null);
					final int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int total = 0;
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						total += n;
						final int progress = length > 0 ? total * 100 / length : 0;
						main.post(new Runnable() {
							public void run() {
								bar.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean done = ok;
				main.post(new Runnable() {
					public void run() {
						FinalHttp.running.decrementAndGet();
						dialog.dismiss();
						if (done) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
							finish();
						} else {
							showToast("下载失败！", false);
							openMain(next);
						}
					}
				});
			}
		}).start();
	}
}
