/*
 * Carries one price quote result: a time, a count, the lowest price and a list of InsuranceQuote
 * entries, all fixed at construction.
 */
package com.dorralia.model2;

import java.util.ArrayList;

public class PriceInfo {
	private String time;
	private int forceOnly;  //是否只给出交强险报价
	private int number;
	private double minPrice;
	/**
	 * The constructor replaces this empty list with its argument, so getPriceList returns null if
	 * null was passed.
	 */
	private ArrayList<InsuranceQuote> priceList = new ArrayList<>();
	
	public PriceInfo(String time, int number, double minPrice, ArrayList<InsuranceQuote> priceList, int forceOnly){
		this.time = time;
		this.number = number;
		this.minPrice = minPrice;
		this.priceList = priceList;
		this.forceOnly = forceOnly;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public int getNumber() {
		return number;
	}

	public ArrayList<InsuranceQuote> getPriceList() {
		return priceList;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Only the code 1 counts as true.
	 */
	public boolean isForceOnly() {
		return (forceOnly == 1);
	}
}
