/*
 * Immutable summary of a user's referrals: name, earned amount and its display text, a QR code
 * string and the count of people recommended. Only recommendNum is numeric; the amount stays a
 * string as received.
 */
package com.dorralia.model2;

public class RecommendInfo {
	private String name;
	private String gainAmount;
	private String gainStr;
	private String qrcode;
	private int recommendNum;

	public RecommendInfo(String name, String gainAmount, String gainStr, String qrcode, int recommendNum) {
		this.name = name;
		this.gainAmount = gainAmount;
		this.gainStr = gainStr;
		this.qrcode = qrcode;
		this.recommendNum = recommendNum;
	}

	public String getGainAmount() {
		return gainAmount;
	}

	public String getGainStr() {
		return gainStr;
	}

	public String getName() {
		return name;
	}

	public String getQrcode() {
		return qrcode;
	}

	public int getRecommendNum() {
		return recommendNum;
	}
}
