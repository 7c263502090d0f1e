package com.dorralia.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框：标题、内容和确定/取消按钮
 */
public class CustomDialog extends AlertDialog {

	protected CustomDialog(Context context) {
		super(context);
	}

	public static class AlertDialogBuilder {
		private AlertDialog2 dialog;

		public AlertDialogBuilder(Context context) {
			dialog = new AlertDialog2(context);
		}

		public void setTitle(CharSequence title) {
			dialog.setTitle(title);
		}

		public void setMessage(CharSequence message) {
			dialog.setMessage(message);
		}

		public void setMessage(int messageId) {
			dialog.setMessage(dialog.getContext().getText(messageId));
		}

		public void setPositiveButton(int textId, OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
		}

		public void setNegativeButton(int textId, OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
		}

		public AlertDialog2 create() {
			return dialog;
		}
	}

	public static class Builder extends AlertDialogBuilder {
		public Builder(Context context) {
			super(context);
		}
	}
}
