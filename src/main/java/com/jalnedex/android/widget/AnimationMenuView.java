/*
 * Wires a bottom button group: the show/hide button switches the wrapper between VISIBLE and GONE,
 * and each action button sends its own view id as an empty message to the handler, so the
 * message's what equals the clicked button's id.
 */
package com.jalnedex.android.widget;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.jalnedex.android.zsgg.R;

/**
 * 界面底部的组合按钮：点击中间按钮展开/收起，点击按钮把它的 id 发给 handler
 */
public class AnimationMenuView {
	private final View wrapper;

	public AnimationMenuView(Activity activity, final Handler handler) {
		wrapper = activity.findViewById(R.id.composer_buttons_wrapper);
		View.OnClickListener send = new View.OnClickListener() {
			public void onClick(View v) {
				handler.sendEmptyMessage(v.getId());
			}
		};
		// Any of these three buttons missing from the layout is skipped, while the show/hide
		// button below must exist.
		for (int id : new int[] { R.id.composer_button_people, R.id.composer_button_zc, R.id.composer_button_sleep }) {
			View button = activity.findViewById(id);
			if (button != null) {
				button.setOnClickListener(send);
			}
		}
		activity.findViewById(R.id.composer_buttons_show_hide_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleComposerButtons();
			}
		});
	}

	public void toggleComposerButtons() {
		wrapper.setVisibility(wrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
