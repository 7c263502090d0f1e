package com.dorralia.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorralia.emoji.EmotionMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示带表情的 HTML 文本：EmotionMap 中有的 [em_N] 显示为表情图片
 */
public class EmotionTextView extends TextView {

	private static final Pattern EMOTION = Pattern.compile("\\[em_\\d+\\]");

	public EmotionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEmotionText(String text) {
		StringBuffer html = new StringBuffer();
		Matcher m = EMOTION.matcher(text);
		while (m.find()) {
			String token = m.group();
			m.appendReplacement(html, EmotionMap.emotionIcons.containsKey(token) ? "<img src=\"" + token + "\"/>" : "\\" + token);
		}
		m.appendTail(html);
		setText(Html.fromHtml(html.toString(), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Integer id = EmotionMap.emotionIcons.get(source);
				if (id == null) {
					return null;
				}
				Drawable d = getResources().getDrawable(id);
				int size = (int) getTextSize();
				d.setBounds(0, 0, size, size);
				return d;
			}
		}, null));
	}
}
