/*
 * A single static method joins fixed fields and per-order fields into one string of key="value"
 * pairs separated by '&'.
 */
package com.dorralia.pay;

/**
 * Builds the order string of the mobile secure-pay service from the server's order fields.
 */
public class PayInfoBuilder {
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	public static String getPayInfo(AlipayParam param) {
		// For example, orderId "A1" and price "0.01" yield
		// ...&out_trade_no="A1"...&total_fee="0.01"...; each value is inserted between the quotes
		// as is.
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + param.getOrderId() + "\""
				+ "&subject=\"" + param.getSubject() + "\""
				+ "&body=\"" + param.getBody() + "\""
				+ "&total_fee=\"" + param.getPrice() + "\""
				+ "&notify_url=\"" + param.getNotifyUrl() + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}
}
