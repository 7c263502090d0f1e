/*
 * Immutable content for one share action: title, target url, description and image url, all
 * strings fixed by the constructor and read through getters.
 */
package com.dorralia.model2;

public class ShareInfo {
	private String title;
	private String url;
	private String desc;
	private String imgUrl;

	public ShareInfo(String title, String url, String desc, String imgUrl) {
		this.title = title;
		this.url = url;
		this.desc = desc;
		this.imgUrl = imgUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
