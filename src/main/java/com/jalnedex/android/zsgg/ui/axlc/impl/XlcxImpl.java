package com.jalnedex.android.zsgg.ui.axlc.impl;

import android.content.Intent;

/**
 * 线路查询接口
 */
public interface XlcxImpl {

	/**
	 * 判断XL名字
	 * @param position 列表位置
	 * @param intent
	 */
	public void isXlName(int position,Intent intent);
}
