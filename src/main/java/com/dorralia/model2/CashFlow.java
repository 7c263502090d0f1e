/*
 * Holds one money movement: an amount, text type, status, time and description, plus an on-way
 * flag; only the description can change after construction.
 */
package com.dorralia.model2;

public class CashFlow{

	private double amount;
	private String type;
	private String status;
	private String time;
	private boolean onWay;
	private String desc;

	public CashFlow(double amount, String type, String status, String time, int onWay, String desc) {
		this.amount = amount;
		this.type = type;
		this.status = status;
		this.time = time;
		// The flag becomes true only for exactly 1, so 0, 2 or -1 all give false.
		this.onWay = onWay == 1;
		this.desc = desc;
	}

	public double getAmount() {
		return amount;
	}

	public String getDesc() {
		return desc;
	}

	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public boolean isOnWay() {
		return onWay;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
