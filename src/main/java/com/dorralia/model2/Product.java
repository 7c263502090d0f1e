/*
 * Describes one product listing with text fields and a purchase flag. Unlike most models here, it
 * is not Serializable.
 */
package com.dorralia.model2;

public class Product {
	private String id = "";
	private String company = "";
	private String name = "";
	private String desc = "";
	private String logoUrl = "";
	private boolean canBuy = false;
	private String url = "";
	private String tag = "";

	public Product(String id, String company, String name, String desc,
				   String logoUrl, int canBuy, String url, String tag) {
		this.id = id;
		this.company = company;
		this.name = name;
		this.desc = desc;
		this.logoUrl = logoUrl;
		// Only the integer 1 counts as purchasable, so 0, 2 or any other value gives false.
		this.canBuy = canBuy == 1;
		this.url = url;
		this.tag = tag;
	}

	public String getCompany() {
		return company;
	}

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	// relative paths are resolved against the site root
	public String getUrl() {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "https://www.app-portal.example" + url;
		}
		return url;
	}

	public boolean isCanBuy() {
		return canBuy;
	}

}
