package com.dorralia.ui.widget;

import android.content.Context;

/**
 * 同 CustomDialog 的提示对话框
 */
public class AlertDialog2 extends CustomDialog {

	public AlertDialog2(Context context) {
		super(context);
	}

	public static class AlertDialogBuilder extends CustomDialog.AlertDialogBuilder {
		public AlertDialogBuilder(Context context) {
			super(context);
		}
	}
}
