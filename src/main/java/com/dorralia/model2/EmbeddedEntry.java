/*
 * Immutable entry tying a company id to its bonus detail text and a url, all strings set once by
 * the constructor.
 */
package com.dorralia.model2;

public class EmbeddedEntry {
	private String companyId;
	private String bonusDetail;
	private String url;

	public EmbeddedEntry(String companyId, String bonusDetail, String url) {
		this.companyId = companyId;
		this.bonusDetail = bonusDetail;
		this.url = url;
	}

	public String getBonusDetail() {
		return bonusDetail;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getUrl() {
		return url;
	}
}
