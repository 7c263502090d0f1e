package com.dorralia.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorralia.R;
import com.dorralia.chat.NoticeChangeListener;
import com.dorralia.ui.LoginActivity;
import com.dorralia.ui.NoticeCenterActivity;
import com.dorralia.util.LoginManager;

/**
 * 首页的消息图标：有未读时显示未读图标；点击打开消息中心，未登录时先登录再打开
 */
public class MainNoticeIcon extends ImageView implements NoticeChangeListener {

	public MainNoticeIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.notice_center_icon_read);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), NoticeCenterActivity.class);
				if (!LoginManager.getInstance().isLogin()) {
					intent.setClass(getContext(), LoginActivity.class);
					intent.putExtra("EXTRA_KEY_LOGIN_SUCCESS_JUMP_PAGE", "NoticeCenterActivity");
				}
				getContext().startActivity(intent);
			}
		});
	}

	@Override
	public void onNoticeChange(boolean hasNotice) {
		setImageResource(hasNotice ? R.drawable.notice_center_icon_unread : R.drawable.notice_center_icon_read);
	}
}
