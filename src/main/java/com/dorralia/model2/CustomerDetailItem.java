/*
 * Immutable row of a customer detail: title, description and price, with the price kept as display
 * text rather than a number.
 */
package com.dorralia.model2;

public class CustomerDetailItem {
	private String title;
	private String des;
	private String price;

	public CustomerDetailItem(String title, String des, String price) {
		this.title = title;
		this.des = des;
		this.price = price;
	}

	public String getDes() {
		return des;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}
}
