package com.dorralia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 下拉列表弹出框：每个条目一行，点击后关闭并回调条目及其位置（按添加顺序）
 */
public class ListPopup extends PopupWindow {

	public interface OnItemClickListener {
		void onItemClick(ActionItem item, int position);
	}

	protected LinearLayout layout;
	private OnItemClickListener listener;

	public ListPopup(Context context, int width, int height) {
		super(new LinearLayout(context), width, height, true);
		layout = (LinearLayout) getContentView();
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public void addAction(final ActionItem item) {
		final int position = layout.getChildCount();
		TextView row = new TextView(layout.getContext());
		row.setText(item.getTitle());
		row.setTextColor(Color.DKGRAY);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
		row.setPadding(30, 24, 30, 24);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null)
					listener.onItemClick(item, position);
			}
		});
		layout.addView(row);
	}

	public void setItemOnClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}
}
