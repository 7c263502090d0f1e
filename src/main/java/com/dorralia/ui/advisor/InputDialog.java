/*
 * Builds a dialog with no window title and an input field, plus an optional title and up to two
 * buttons. Callers chain Builder setters, then call create(), which inflates the layout, applies
 * the stored settings and wires the button listeners. The typed text is read through
 * Builder.getMessage(), which depends on create() having run first, because create() sets the
 * input field that it reads.
 */
package com.dorralia.ui.advisor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralia.R;

/**
 * 封装的Dialog，方便调用，可自定义Dialog内容。
 */
public class InputDialog extends Dialog {

	public InputDialog(Context context) {
		super(context);
	}

	public InputDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only stores settings; nothing reaches a view until create(), so setters called after
	 * create() do not change a dialog already built.
	 */
	public static class Builder {
		private Context context;
		private String hint;
		private String title;
		private String positiveText;
		private String negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private CharSequence message;
		/**
		 * Placed into the content container by create(), but only when message is null.
		 */
		private View contentView;
		/**
		 * Assigned in create() to the inflated input field; null before that, and replaced on each
		 * later create().
		 */
		private EditText messageEdit;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 创建Dialog
		 */
		public InputDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 加载模板
			final InputDialog dialog = new InputDialog(context);
			// Has to come before setContentView, because Android rejects window feature requests
			// made after content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = inflater.inflate(R.layout.custom_input_dialog, null);
			dialog.setContentView(layout);
			TextView titleView = (TextView) layout
					.findViewById(R.id.inputdialog_title);

			// A null or empty title hides the title view entirely rather than leaving a blank row.
			if (title == null || title.isEmpty())
				titleView.setVisibility(View.GONE);
			else {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}

			messageEdit = (EditText) layout
					.findViewById(R.id.inputdialog_message);
			messageEdit.setHint(hint);

			View btnSplitter = layout
					.findViewById(R.id.inputdialog_btn_splitter);
			// 设置确定按钮
			Button btn1 = (Button) layout
					.findViewById(R.id.inputdialog_positive_btn);
			// A null positive label hides both this button and the splitter between the buttons; a
			// label with a null listener shows a button with no click handler set here.
			if (positiveText != null) {
				btn1.setText(positiveText);
				if (positiveListener != null) {
					// The listener gets this dialog and BUTTON_POSITIVE; nothing here dismisses
					// the dialog, so the listener must dismiss it if it should close.
					btn1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
				btn1.setVisibility(View.VISIBLE);
			} else {
				btn1.setVisibility(View.GONE);
				btnSplitter.setVisibility(View.GONE);
			}

			// 设置取消按钮
			Button btn2 = (Button) layout
					.findViewById(R.id.inputdialog_negative_btn);
			// Same rule as the positive button: hiding either button also hides the splitter.
			if (negativeText != null) {
				btn2.setText(negativeText);
				if (negativeListener != null) {
					btn2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
				btn2.setVisibility(View.VISIBLE);
			} else {
				btn2.setVisibility(View.GONE);
				btnSplitter.setVisibility(View.GONE);
			}
			// 设置内容区
			if (message != null) {
				((TextView) (layout.findViewById(R.id.mydialog_message)))
						.setText(message);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.inputdialog_content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.inputdialog_content))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// When both message and contentView are set, message wins; with contentView alone, the
			// container's existing children are removed before it is added at wrap_content size.
			return dialog;
		}

		/**
		 * Returns the text currently in the input field; before create() has run, messageEdit is
		 * null and this throws NullPointerException.
		 */
		public String getMessage() {
			return messageEdit.getText().toString();
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * The resource is looked up at call time through the builder's context.
		 */
		public Builder setHint(int resid) {
			this.hint = (String) context.getText(resid);
			return this;
		}

		public Builder setHint(String hint) {
			this.hint = hint;
			return this;
		}

		/**
		 * Label and listener are stored together, so a later call replaces both.
		 */
		public Builder setNegativeButton(int resid, OnClickListener listener) {
			this.negativeText = (String) context.getText(resid);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeText,
				OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(int resid, OnClickListener listener) {
			this.positiveText = (String) context.getText(resid);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveText,
				OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setTitle(int resId) {
			this.title = (String) context.getText(resId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
	}
}
