/*
 * Serializable message or notice entry with title, content, time, link and image URLs, a
 * MessageType, and pinned and read flags. Everything except the read flag is fixed at
 * construction.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class Message2 implements Serializable{

	private static final long serialVersionUID = 5016142865209858579L;
	private String id;
	private String title;
	private String content;
	private String time;
	private String url;
	private String imgUrl;
	/**
	 * read always starts false, because the constructor takes no read argument; it changes only
	 * through setRead.
	 */
	private boolean read = false;
	private boolean top = false;
	private MessageType messageType;

	public Message2(String id, String title, String content, String time, String url, String imgUrl,
			int top, MessageType messageType) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.time = time;
		this.url = url;
		this.imgUrl = imgUrl;
		// top is true only for the code 1.
		this.top = top == 1;
		this.messageType = messageType;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public MessageType getMessageType() {
		return messageType;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
	
	public boolean isRead() {
		return read;
	}
	
	public boolean isTop() {
		return top;
	}
	
	public void setRead(boolean read) {
		this.read = read;
	}
}
