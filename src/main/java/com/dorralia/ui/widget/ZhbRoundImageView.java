/*
 * A RoundRectImageView whose inherited radius field starts at Float.MAX_VALUE instead of its own
 * default.
 */
package com.dorralia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片
 */
public class ZhbRoundImageView extends RoundRectImageView {

	public ZhbRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = Float.MAX_VALUE;
	}
}
