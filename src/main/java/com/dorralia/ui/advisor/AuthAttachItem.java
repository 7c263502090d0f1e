/*
 * Inflates an attachment row layout into this RelativeLayout and keeps three strings (a file path,
 * a qiniuKey and a uri) that callers set and read back; no code in the view itself reads them.
 */
package com.dorralia.ui.advisor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.dorralia.R;

public class AuthAttachItem extends RelativeLayout {
	private String filePath;
	private String qiniuKey;
	private String uri;

	public AuthAttachItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.advisor_auth_attach_item, this);

	}

	public String getFilePath() {
		return filePath;
	}

	public String getQiniuKey() {
		return qiniuKey;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Lowercase "p" in the name differs from getFilePath, but both use the same filePath field.
	 */
	public void setFilepath(String filepath) {
		this.filePath = filepath;
	}

	public void setQiniuKey(String qiniukey) {
		this.qiniuKey = qiniukey;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
