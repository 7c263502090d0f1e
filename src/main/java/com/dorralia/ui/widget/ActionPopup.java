package com.dorralia.ui.widget;

import android.content.Context;

/**
 * 带图标条目的弹出菜单
 */
public class ActionPopup extends ListPopup {

	public interface ItemOnClickListener {
		void onItemClick(PopupAction item, int index);
	}

	public ActionPopup(Context context, int width, int height) {
		super(context, width, height);
	}

	public void setItemOnClickListener(final ItemOnClickListener listener) {
		setItemOnClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				listener.onItemClick((PopupAction) item, position);
			}
		});
	}
}
