/*
 * Mutable, serializable bean that holds every value as a string: id, company name, two category
 * names, a sale flag, base, url, update time and order id. The fields are camelCase, but the
 * accessors and toString use snake_case spellings of the same names.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class LifePlan implements Serializable {
	private static final long serialVersionUID = 8071261685817231685L;
	private String id;
	private String companyName;
	private String categoryCnName;
	private String isSale;
	private String base;
	private String url;
	private String updateTime;
	private String orderId;
	private String categoryName;

	/**
	 * Leaves every field null until the setters fill them.
	 */
	public LifePlan() {
	}

	/**
	 * Parameters follow the order id, company_name, catory_cnname, is_sale, base, url,
	 * update_time, order_id, catory_name. catory_cnname fills categoryCnName and catory_name fills
	 * categoryName, so the two category strings are easy to swap by mistake.
	 */
	public LifePlan(String id, String company_name, String catory_cnname,
			String is_sale, String base, String url, String update_time,
			String order_id, String catory_name) {
		this.id = id;
		this.companyName = company_name;
		this.categoryCnName = catory_cnname;
		this.isSale = is_sale;
		this.base = base;
		this.url = url;
		this.updateTime = update_time;
		this.orderId = order_id;
		this.categoryName = catory_name;
	}

	/**
	 * Static accessor for the serialization constant, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getBase() {
		return base;
	}

	public String getCatory_cnname() {
		return categoryCnName;
	}

	public String getCatory_name() {
		return categoryName;
	}

	public String getCompany_name() {
		return companyName;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * isSale is returned as the raw string and is never parsed into a boolean.
	 */
	public String getIs_sale() {
		return isSale;
	}

	public String getOrder_id() {
		return orderId;
	}

	public String getUpdate_time() {
		return updateTime;
	}

	public String getUrl() {
		return this.url;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public void setCatory_cnname(String catory_cnname) {
		this.categoryCnName = catory_cnname;
	}

	public void setCatory_name(String catory_name) {
		this.categoryName = catory_name;
	}

	public void setCompany_name(String company_name) {
		this.companyName = company_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_sale(String is_sale) {
		this.isSale = is_sale;
	}

	public void setOrder_id(String order_id) {
		this.orderId = order_id;
	}

	public void setUpdate_time(String update_time) {
		this.updateTime = update_time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The labels are the snake_case accessor names rather than the field names, and null fields
	 * print as "null".
	 */
	@Override
	public String toString() {
		return ("LifePlan [id=" + this.id + ", company_name="
				+ this.companyName + ", catory_cnname=" + this.categoryCnName
				+ ", is_sale=" + this.isSale + ", base=" + this.base + ", url="
				+ this.url + ", update_time=" + this.updateTime + ", order_id="
				+ this.orderId + ", catory_name=" + this.categoryName + "]");
	}
}
