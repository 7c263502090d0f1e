package com.dorralia.ui.widget;

import android.content.Context;

/**
 * 弹出菜单的一个条目
 */
public class ActionItem {

	private CharSequence title;
	protected int icon;

	public ActionItem(Context context, int titleId) {
		this(context, context.getText(titleId));
	}

	public ActionItem(Context context, CharSequence title) {
		this.title = title;
	}

	public CharSequence getTitle() {
		return title;
	}
}
