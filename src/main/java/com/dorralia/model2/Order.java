/*
 * Holds one order. The constructor sets id, money, time, content and the image URL list, while
 * order number, customer name and mobile, status, status description, type and the expired flag
 * are filled later by setters. Until those setters run, the matching getters return null, or false
 * for getExpired. money is kept as a String rather than as a number.
 */
package com.dorralia.model2;

import java.util.List;

public class Order{

	private String orderNumber;
	private String orderStatusDes;
	private String customerName;
	private String customerMobile;
	private OrderStatus orderStatus;
	private String orderType;
	private boolean expired;
	private String id;
	private String money;
	private String time;
	private String content;
	private List<String> imgUrlList;
	
	public Order(String id, String money, 
			String time, String content, List<String> imgUrlList){
		this.id = id;
		this.money = money;
		this.time = time;
		this.content = content;
		this.imgUrlList = imgUrlList;
	}

	public String getContent() {
		return content;
	}

	public String getCustomerMobile() {
		return customerMobile;
	}

	public String getCustomerName() {
		return customerName;
	}

	public boolean getExpired() {
		return expired;
	}

	public String getID() {
		return id;
	}

	public List<String> getImgUrlList() {
		return imgUrlList;
	}

	public String getMoney() {
		return money;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public String getOrderStatusDes() {
		return orderStatusDes;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getTime() {
		return time;
	}

	public void setCustomerMobile(String customerMobile) {
		this.customerMobile = customerMobile;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	/**
	 * Converts the integer code through OrderStatus.fromValue, so whatever that method returns for
	 * a given code is stored; getOrderStatus returns null until this has been called.
	 */
	public void setOrderStatus(int orderStatus) {
		this.orderStatus = OrderStatus.fromValue(orderStatus);
	}

	public void setOrderStatusDes(String orderStatusDes) {
		this.orderStatusDes = orderStatusDes;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
