/*
 * Holds a contact's name, address and telephone, and reformats the address on every read without
 * changing the stored value.
 */
package com.dorralia.model2;

import com.dorralia.util.DensityUtil;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 6089766641498327778L;
	private String name;
	private String address;
	private String telephone;

	public ContactInfo(String name, String address, String telephone) {
		this.name = name;
		this.address = address;
		this.telephone = telephone;
	}

	/**
	 * The matcher scans the original string, and each match is replaced in the local copy wherever
	 * it occurs, so "中山路12号" becomes "中山路 12号". The spaced text then goes through
	 * DensityUtil.ToDBC before it is returned.
	 */
	public String getAddress() {
		String addressTmp = address;
		// insert a space between a run of Chinese characters and the digits that follow it
		Pattern p = Pattern.compile("([\\u4e00-\\u9fa5]+)(\\d+)");
		Matcher m = p.matcher(addressTmp);
		while (m.find()) {
			addressTmp = addressTmp.replace(m.group(), m.group(1) + " " + m.group(2));
		}

		return DensityUtil.ToDBC(addressTmp);
	}

	public String getName() {
		return name;
	}

	public String getTelephone() {
		return telephone;
	}

}
