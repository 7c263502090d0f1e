package com.dorralia.ui.widget;

import android.content.Context;

/**
 * 只显示标题和内容的对话框，点击外部或返回键关闭
 */
public class MessageDialog extends CustomDialog {

	public MessageDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
		setCanceledOnTouchOutside(true);
	}
}
