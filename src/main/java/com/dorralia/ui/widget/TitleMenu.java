/*
 * A popup list that adds nothing to ListPopup; its constructor only forwards the context and the
 * width and height.
 */
package com.dorralia.ui.widget;

import android.content.Context;

/**
 * 下拉选择弹出框，同 ListPopup
 */
public class TitleMenu extends ListPopup {

	public TitleMenu(Context context, int width, int height) {
		super(context, width, height);
	}
}
