/*
 * Builds a fresh PopupWindow from the layout on every call and wires its two items; the caller
 * must show it. The send item dismisses the popup and calls back into the host screen. The contact
 * item checks login, hides redPoint, then opens customer service in one of two ways, depending on
 * whether serviceView is visible.
 */
package com.dorralia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorralia.R;
import com.dorralia.im.chat.CustomerServiceDialog;
import com.dorralia.model2.UserType;
import com.dorralia.ui.widget.CustomerServiceView;

import io.rong.imlib.model.Conversation;

/**
 * The quote detail's "more" menu (the more_popupwindow of PriceListActivity): send this quote, or
 * contact customer service. A user who is not logged in is sent to LoginActivity instead.
 * Contacting clears the caller's unread dot.
 */
public class MoreBtuttonPop {

	public static PopupWindow getPopupWindow(final Activity activity, final UserType user, final ImageView redPoint) {
		View item = LayoutInflater.from(activity).inflate(R.layout.more_popupwindow, null);
		final PopupWindow window = new PopupWindow(item, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new BitmapDrawable()); // dismiss when touch outside
		// Focusable so the popup takes key events and the back key closes it before reaching the
		// activity.
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		// The cast requires the host to be a PriceDetailsActivity; any other activity throws
		// ClassCastException when this item is tapped.
		item.findViewById(R.id.ll_send_price).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				((PriceDetailsActivity) activity).sharePrice();
			}
		});
		final CustomerServiceView serviceView = (CustomerServiceView) item.findViewById(R.id.csv_have_unread);
		// The view's visibility, read in the click below, decides which customer service entry
		// opens.
		serviceView.setUnreadMessageListener(activity, Conversation.ConversationType.APP_PUBLIC_SERVICE, "");
		item.findViewById(R.id.ll_contact_customer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				// Any user type other than USER counts as not logged in here.
				if (user != UserType.USER) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
					return;
				}
				redPoint.setVisibility(View.GONE);
				CustomerServiceDialog customerDialog = new CustomerServiceDialog();
				if (serviceView.getVisibility() == View.VISIBLE) {
					customerDialog.initCustomerData(activity, "8", Conversation.ConversationType.APP_PUBLIC_SERVICE,
							"", activity.getString(R.string.customer), "");
				} else {
					customerDialog.selectType(activity, "8");
				}
			}
		});
		return window;
	}
}
