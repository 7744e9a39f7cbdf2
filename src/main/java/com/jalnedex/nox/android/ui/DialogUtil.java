package com.jalnedex.nox.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnedex.android.zsgg.R;
import com.jalnedex.nox.android.util.ActivityStackControl;

/**
 * 自定义确认框（样式 dialog，布局 confirm_dialog）
 */
public class DialogUtil {
	private final Context context;

	public DialogUtil(Context context) {
		this.context = context;
	}

	/** 确定后把 what 发给 handler */
	public Dialog showConfirmDialog(String title, String msg, final Handler handler, final int what) {
		return show(title, msg, new Runnable() {
			public void run() {
				handler.sendEmptyMessage(what);
			}
		});
	}

	/** 确定后退出程序 */
	public Dialog showQuitDialogFromXML(String title, String msg) {
		return show(title, msg, new Runnable() {
			public void run() {
				ActivityStackControl.finishProgram();
			}
		});
	}

	private Dialog show(String title, String msg, final Runnable onConfirm) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.confirm_dialog);
		((TextView) dialog.findViewById(R.id.pTitle)).setText(title);
		((TextView) dialog.findViewById(R.id.pMsg)).setText(msg);
		((Button) dialog.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				onConfirm.run();
			}
		});
		((Button) dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}
}
