/*
 * Describes one service entry with a title, detail, icon data and a type string. An expand flag
 * starts false and is the only value that can change after construction.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class ServiceItem implements Serializable {
	private static final long serialVersionUID = 8176308107329693284L;

	private String serviceType;
	private String iconData;
	private String title;
	private String detail;
	private boolean expand = false;

	/**
	 * The type string is the last parameter and lands in serviceType, so parameter order differs
	 * from field order.
	 */
	public ServiceItem(String title, String detail, String iconData, String typeStr) {
		this.title = title;
		this.detail = detail;
		this.iconData = iconData;
		this.serviceType = typeStr;
	}

	public String getDetail() {
		return detail;
	}

	public String getIconData() {
		return iconData;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getTitle() {
		return title;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

}
