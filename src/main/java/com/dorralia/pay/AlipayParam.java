/*
 * Immutable value object whose strings go unchanged into the order string, so any formatting must
 * already be done by whoever builds it.
 */
package com.dorralia.pay;

/**
 * Order fields the server hands out for one Alipay payment; PayInfoBuilder turns them into the
 * order string that PayTask.pay takes.
 */
public class AlipayParam {
	private String orderId;
	private String notifyUrl;
	private String subject;
	private String body;
	/**
	 * Kept as text and passed as total_fee as is, for example "0.01".
	 */
	private String price;

	public AlipayParam(String orderId, String notifyUrl, String subject, String body, String price) {
		this.orderId = orderId;
		this.notifyUrl = notifyUrl;
		this.subject = subject;
		this.body = body;
		this.price = price;
	}

	public String getBody() {
		return body;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPrice() {
		return price;
	}

	public String getSubject() {
		return subject;
	}
}
