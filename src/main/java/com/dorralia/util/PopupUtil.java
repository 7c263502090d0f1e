/*
 * Builds PopupWindows that wrap a text view and drop down under an anchor view.
 */
package com.dorralia.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorralia.R;

/**
 * Small tip popups shown next to the view that asked for them.
 */
public class PopupUtil {

	/**
	 * Shows how team notices are sent, below the anchor; a tap outside closes it.
	 */
	public static PopupWindow showNoticeTipPopWindow(Activity activity, View anchor, PopupWindow.OnDismissListener listener) {
		// Shows the notice tip text from resources in white on a dark gray popup. The popup is
		// returned so the caller can dismiss it, and the listener is called however it closes.
		TextView tipView = new TextView(activity);
		tipView.setText(R.string.notice_tip_content);
		tipView.setTextColor(Color.WHITE);
		int padding = DensityUtil.dip2px(activity, 10);
		tipView.setPadding(padding, padding, padding, padding);
		// focusable true lets the popup take touches and the back key, so pressing back closes it.
		PopupWindow popup = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches can dismiss the window.
		popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(listener);
		// Shown just below the anchor, aligned with its left edge.
		popup.showAsDropDown(anchor);
		return popup;
	}
}
