/*
 * Holds one discover entry's title, icon, link and inside title, all fixed at construction.
 */
package com.dorralia.model2;

public class DiscoverItem {
	private String title;
	private String icon;
	private String link;
	private String insideTitle;

	public DiscoverItem(String title, String icon, String link, String insideTitle) {
		this.title = title;
		this.icon = icon;
		this.link = link;
		this.insideTitle = insideTitle;
	}
}
