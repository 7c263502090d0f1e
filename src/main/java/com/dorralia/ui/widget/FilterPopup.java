package com.dorralia.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * 成员筛选弹出框：「只看未认证」选项和确定按钮
 */
public class FilterPopup extends ListPopup {

	public interface OnButtonClickListener {
		void onClick();
	}

	private CheckBox notAuthBox;
	private Button button;

	public FilterPopup(Context context, int width, int height) {
		super(context, width, height);
		notAuthBox = new CheckBox(context);
		notAuthBox.setText("只看未认证");
		layout.addView(notAuthBox);
		button = new Button(context);
		button.setText("确定");
		layout.addView(button);
	}

	public void setButtonOnClickListener(final OnButtonClickListener listener) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}

	public boolean isNotAuth() {
		return notAuthBox.isChecked();
	}
}
