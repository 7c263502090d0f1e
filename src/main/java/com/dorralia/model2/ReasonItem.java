/*
 * Pairs a reason id with its text and an expand flag that starts true.
 */
package com.dorralia.model2;

public class ReasonItem {
	private String id;

	private String reason;
	/**
	 * This flag is the only value that changes after construction.
	 */
	private boolean expand = true;

	public ReasonItem(String id, String reason) {
		this.id = id;
		this.reason = reason;

	}

	public String getId() {
		return id;
	}

	public String getReason() {
		return reason;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

}
