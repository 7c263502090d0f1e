package com.dorralia.ui.widget;

import android.content.Context;

/**
 * 带图标的弹出菜单条目
 */
public class PopupAction extends ActionItem {

	public PopupAction(Context context, int titleId, int iconId) {
		super(context, titleId);
		this.icon = iconId;
	}
}
