/*
 * Shows one custom toast at a time at the bottom of the screen, with animations played on its text
 * view. One instance is shared app-wide and holds the background set through
 * setDefaultBackgroundResource, which every later show uses.
 */
package com.dorralia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 屏幕底部的提示条，带进入和退出动画
 */
public class ToastWidget {

	/**
	 * Built from the application context on the first getInstance call, so the shared instance
	 * never holds an activity.
	 */
	private static ToastWidget instance;
	private Context context;
	/**
	 * Stays 0 until setDefaultBackgroundResource is called, and Android treats resource 0 as no
	 * background.
	 */
	private int backgroundResource;
	private Toast toast;

	private ToastWidget(Context context) {
		this.context = context;
	}

	public static ToastWidget getInstance(Context context) {
		if (instance == null)
			instance = new ToastWidget(context.getApplicationContext());
		return instance;
	}

	public void setDefaultBackgroundResource(int resId) {
		backgroundResource = resId;
	}

	/**
	 * 显示 duration 毫秒，结束前播放退出动画；新的提示替换正在显示的
	 */
	public void show(String text, long duration, Animation in, final Animation out) {
		// Cancelling the previous toast first makes a new message replace the old one instead of
		// queueing behind it.
		if (toast != null)
			toast.cancel();
		final TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(30, 24, 30, 24);
		view.setBackgroundResource(backgroundResource);
		toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
		// Toast has only two lengths: 3000 ms maps to LENGTH_LONG, while 2000 or less maps to
		// LENGTH_SHORT.
		toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		view.startAnimation(in);
		// The exit animation is timed so that it ends at duration: with duration 3000 and an out
		// animation of 500 ms it starts at 2500 ms, and it starts at once if out is longer than
		// duration.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.startAnimation(out);
			}
		}, Math.max(0, duration - out.getDuration()));
	}
}
