/*
 * Runtime field annotation giving the view id to bind and, optionally, names of handler methods
 * for click, item click and item long click, each defaulting to empty.
 */
package com.jalnedex.nox.android.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定控件: BaseActivity.setContentView 按 id 找到控件并把 click/itemClick/itemLongClick 指向同名方法
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SetView {
	int id();

	String click() default "";

	String itemClick() default "";

	String itemLongClick() default "";
}
