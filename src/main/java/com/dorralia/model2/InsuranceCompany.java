/*
 * Describes one company by id, display name, icon resource, web address and phone number.
 */
package com.dorralia.model2;

import com.dorralia.ZHBApplication;

import java.io.Serializable;

public class InsuranceCompany implements Serializable {
	private static final long serialVersionUID = -1994993843035488780L;

	private String id = "";
	private String name = "";
	private int iconRes = -1;
	private String url = "";
	private String tel = "";

	/**
	 * Resolves nameId to text through ZHBApplication's resources once, at construction, so the
	 * stored name does not follow later resource changes.
	 */
	public InsuranceCompany(String id, int nameId, int iconId, String url, String tel) {
		this.id = id;
		this.name = ZHBApplication.getInstance().getResources().getString(nameId);
		this.iconRes = iconId;
		this.url = url;
		this.tel = tel;
	}

	/**
	 * Sets only id and name, leaving iconRes at -1 and url and tel empty.
	 */
	public InsuranceCompany(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getUrl() {
		return url;
	}

}
