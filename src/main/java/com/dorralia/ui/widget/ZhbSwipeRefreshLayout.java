package com.dorralia.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局
 */
public class ZhbSwipeRefreshLayout extends SwipeRefreshLayout {

	/**
	 * A SwipeRefreshLayout with no extra behaviour; this constructor lets it be inflated from a
	 * layout.
	 */
	public ZhbSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
