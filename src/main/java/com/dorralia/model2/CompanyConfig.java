/*
 * Immutable per-company settings keyed by companyID, with open and forceOnly readable through
 * getters; every value is fixed by the constructor.
 */
package com.dorralia.model2;

public class CompanyConfig {
	private String companyID;
	private boolean open;
	private boolean forceOnly;
	private boolean bizOnly;

	public CompanyConfig(String companyID, boolean open, boolean forceOnly, boolean bizOnly) {
		this.companyID = companyID;
		this.open = open;
		this.forceOnly = forceOnly;
		this.bizOnly = bizOnly;
	}

	public String getCompanyID() {
		return companyID;
	}

	public boolean isForceOnly() {
		return forceOnly;
	}

	public boolean isOpen() {
		return open;
	}
}
