/*
 * A click listener that forwards a tap to onViewClick only when ClickUtil does not report it as
 * too soon after the last one.
 */
package com.dorralia.ui.widget;

import android.view.View;

import com.dorralia.util.ClickUtil;

/**
 * 防止快速重复点击的点击监听
 */
public abstract class ViewClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// ClickUtil keeps a single timer for the whole app, so a quick tap on any other view also
		// swallows this one.
		if (!ClickUtil.isFastDoubleClick())
			onViewClick(v);
	}

	public abstract void onViewClick(View v);
}
