/*
 * Serializable record of a contact's id, name, mobile and photo URL, with a selection flag that is
 * its only mutable field.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class Contact implements Serializable{

	private static final long serialVersionUID = 3950986675942038706L;
	private String id;
	private String name;
	private String mobile;
	private String photoUrl;
	/**
	 * New contacts start selected, so a contact is deselected only by calling setSelected(false).
	 */
	private boolean selected = true;
	
	public Contact(String id, String name, String mobile, String photoUrl){
		this.id = id;
		this.name = name;
		this.mobile = mobile;
		this.photoUrl = photoUrl;
	}

	public String getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
