package com.jalnedex.nox.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalnedex.nox.android.afinal.annotation.view.SetView;
import com.jalnedex.nox.android.util.ActivityStackControl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 界面基类：@SetView 绑定、提示、对话框与界面栈
 */
public class BaseActivity extends Activity {
	protected Context context;
	protected CommonUtil commonUtil;
	protected DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		commonUtil = new CommonUtil(this);
		dialogUtil = new DialogUtil(this);
		ActivityStackControl.add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackControl.remove(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				SetView set = field.getAnnotation(SetView.class);
				if (set != null) {
					bind(field, set);
				}
			}
		}
	}

	private void bind(Field field, SetView set) {
		View view = findViewById(set.id());
		try {
			field.setAccessible(true);
			field.set(this, view);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (!set.click().equals("")) {
			final Method m = method(set.click(), View.class);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					invoke(m, v);
				}
			});
		}
		if (!set.itemClick().equals("")) {
			final Method m = method(set.itemClick(), AdapterView.class, View.class, int.class, long.class);
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					invoke(m, parent, v, position, id);
				}
			});
		}
		if (!set.itemLongClick().equals("")) {
			final Method m = method(set.itemLongClick(), AdapterView.class, View.class, int.class, long.class);
			((AdapterView<?>) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					invoke(m, parent, v, position, id);
					return true;
				}
			});
		}
	}

	private Method method(String name, Class<?>... types) {
		try {
			return getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private void invoke(Method m, Object... args) {
		try {
			m.invoke(this, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void showToast(String msg, boolean longTime) {
		Toast.makeText(this, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public void onViewClick(View v) {
	}

	public void onViewItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	public void onViewItemLongClick(AdapterView<?> parent, View v, int position, long id) {
	}
}
