package com.dorralia.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * 工会审核菜单：入队申请和退队申请两项，各带待处理数
 */
public class ProcessMenuPopup extends ListPopup {

	public interface ProcessItemClickListener {
		void onQuitItemClick();
		void onJoinItemClick();
	}

	public ProcessMenuPopup(Context context, int width, int height) {
		super(context, width, height);
	}

	public void setProcessItemOnClickListener(final ProcessItemClickListener listener) {
		setItemOnClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				if (position == 0)
					listener.onJoinItemClick();
				else
					listener.onQuitItemClick();
			}
		});
	}

	public void show(View anchor, int joinCount, int quitCount) {
		Context context = layout.getContext();
		layout.removeAllViews();
		addAction(new ActionItem(context, "入队申请 (" + joinCount + ")"));
		addAction(new ActionItem(context, "退队申请 (" + quitCount + ")"));
		show(anchor);
	}
}
