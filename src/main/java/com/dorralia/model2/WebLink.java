/*
 * Serializable link entry that pairs an image URL with a web view URL and a title, plus login and
 * local flags, image size and sharing text. The constructor decodes loginNeeded and local so that
 * only 1 means true. The id, image dimensions, share flag and share strings are set afterwards
 * through setters.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class WebLink implements Serializable{

	private static final long serialVersionUID = 7075983837749697723L;
	/**
	 * id has no initial value, so getId returns null until setId runs, unlike the string fields
	 * below, which start empty.
	 */
	private String id;
	private String imageUrl = "";
	/**
	 * Width and height stay 0 until their setters are called.
	 */
	private int imgWidth;
	private int imgHeight;
	private String webviewUrl = "";
	private String title = "";
	private boolean loginNeeded = false;
	private boolean local = false;
	private boolean canShare;
	private String shareTitle = "";
	private String shareDesc = "";
	private String shareImgUrl = "";
	
	public WebLink(String imageUrl, String webviewUrl, String title, int loginNeeded, int local){
		this.imageUrl = imageUrl;
		this.webviewUrl = webviewUrl;
		this.title = title;
		this.loginNeeded = loginNeeded == 1;
		this.local = local == 1;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public String getShareDesc() {
		return shareDesc;
	}

	public String getShareImgUrl() {
		return shareImgUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getWebviewUrl() {
		return webviewUrl;
	}

	public boolean isCanShare() {
		return canShare;
	}

	public boolean isLocal() {
		return local;
	}

	public boolean isLoginNeeded() {
		return loginNeeded;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}

	public void setShareDesc(String shareDesc) {
		this.shareDesc = shareDesc;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}
}
