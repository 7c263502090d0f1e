/*
 * Holds one priced line: name, price and tax price as strings, plus an accompanying JSON string.
 * Name and price can be changed later, but tax price and the JSON string cannot.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class PriceItem implements Serializable {
	private static final long serialVersionUID = 1274134995341443659L;

	private String jsonStr;
	private String name;
	private String price;
	private String taxPrice;

	/**
	 * Parameter order differs from field order, and jsonStr comes last.
	 */
	public PriceItem(String name, String price, String taxPrice, String jsonStr) {
		this.name = name;
		this.price = price;
		this.taxPrice = taxPrice;
		this.jsonStr = jsonStr;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getTaxPrice() {
		return taxPrice;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
