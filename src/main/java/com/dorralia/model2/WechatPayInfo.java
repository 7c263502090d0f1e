/*
 * Holds the fields of one WeChat Pay app request as received, each kept as a string and exposed
 * only by getters, so nothing changes them after construction.
 */
package com.dorralia.model2;

public class WechatPayInfo {
	private String appId;
	private String timestamp;
	private String nonceStr;
	private String packageValue;
	private String partnerId;
	private String prepayId;
	/**
	 * The sign is made over the other values, so it matches only while they stay exactly as
	 * received.
	 */
	private String sign;

	public WechatPayInfo(String appId, String timestamp, String nonceStr, String packageValue, String partnerId, String prepayId, String sign) {
		this.appId = appId;
		this.timestamp = timestamp;
		this.nonceStr = nonceStr;
		this.packageValue = packageValue;
		this.partnerId = partnerId;
		this.prepayId = prepayId;
		this.sign = sign;
	}

	public String getAppId() {
		return appId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getPackageValue() {
		return packageValue;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getSign() {
		return sign;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
