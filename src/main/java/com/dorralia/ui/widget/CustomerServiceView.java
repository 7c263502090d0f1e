package com.dorralia.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorralia.ZHBApplication;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 客服未读消息数：有未读时显示条数，没有时隐藏
 */
public class CustomerServiceView extends TextView {

	public CustomerServiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 查询会话的未读数；公众服务会话 targetId 为空时用应用的客服 id
	 */
	public void setUnreadMessageListener(Context context, Conversation.ConversationType type, String targetId) {
		if (TextUtils.isEmpty(targetId))
			targetId = ((ZHBApplication) context.getApplicationContext()).serviceId;
		setVisibility(GONE);
		RongIMClient.getInstance().getUnreadCount(type, targetId, new RongIMClient.ResultCallback<Integer>() {
			@Override
			public void onSuccess(Integer count) {
				setText(String.valueOf(count));
				setVisibility(count != null && count > 0 ? VISIBLE : GONE);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}
}
