/*
 * Holds one applicant's name, province, city, ID number, photo file name and remark, plus an
 * AuthStatus. Only the remark and status change after construction. The status starts null and is
 * set only through one of the two setStatus overloads.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class Applicant implements Serializable {
	private static final long serialVersionUID = 517155552796793015L;

	private String name;

	private String remark;
	private String province;
	private String city;
	private String idNumber;
	private String photoName;

	private AuthStatus status;

	public Applicant(String name, String province, String city,
			String idNumber, String photoName, String remark) {
		this.name = name;
		this.province = province;
		this.city = city;
		this.idNumber = idNumber;
		this.photoName = photoName;
		this.remark = remark;
	}

	public String getCity() {
		return city;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getName() {
		return name;
	}

	public String getPhotoName() {
		return photoName;
	}

	public String getProvince() {
		return province;
	}

	public String getRemark() {
		return remark;
	}

	public AuthStatus getStatus() {
		return status;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Maps codes 1 to 4 onto UNAUTH, CHECKING, PASSED and FAILED in that order. Any other code
	 * leaves the current status untouched, so a 0 right after construction keeps it null.
	 */
	public void setStatus(int statusCode) {
		switch (statusCode) {
		case 1:
			this.status = AuthStatus.UNAUTH;
			break;
		case 2:
			this.status = AuthStatus.CHECKING;
			break;
		case 3:
			this.status = AuthStatus.PASSED;
			break;
		case 4:
			this.status = AuthStatus.FAILED;
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the status directly without the numeric mapping, and stores null as given.
	 */
	public void setStatus(AuthStatus status) {
		this.status = status;
	}

}
