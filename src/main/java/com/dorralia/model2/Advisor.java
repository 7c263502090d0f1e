/*
 * Serializable value object for an advisor profile: id, introduction, skills, a list of URL
 * strings and an authorization status. Only the status can change after construction, through
 * setAuthStatus.
 */
package com.dorralia.model2;

import java.io.Serializable;
import java.util.List;

public class Advisor implements Serializable{

	private static final long serialVersionUID = -2196936434343911627L;
	private String advisorId;
	private AuthStatus authStatus;
	private String introduction;
	private String skills;
	private List<String> urlList;
	
	public Advisor(String advisorId, int authStatus,
			String introduction, String skills, List<String> urlList){
		this.advisorId = advisorId;
		this.introduction = introduction;
		this.skills = skills;
		this.urlList = urlList;
		// Maps the integer code to the enum: 0 gives UNAUTH, 1 CHECKING, 2 FAILED and 3 PASSED,
		// and any other value, such as -1 or 4, also falls back to UNAUTH. Because FAILED comes
		// after PASSED in the enum's declaration, these codes are not the enum ordinals.
		switch (authStatus) {
			case 0:
				this.authStatus = AuthStatus.UNAUTH;
				break;
			case 1:
				this.authStatus = AuthStatus.CHECKING;
				break;
			case 2:
				this.authStatus = AuthStatus.FAILED;
				break;
			case 3:
				this.authStatus = AuthStatus.PASSED;
				break;
			default:
				this.authStatus = AuthStatus.UNAUTH;
				break;
		}
	}

	public String getAdvisorId() {
		return advisorId;
	}

	public AuthStatus getAuthStatus() {
		return authStatus;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getSkills() {
		return skills;
	}

	public List<String> getUrlList() {
		return urlList;
	}

	public void setAuthStatus(AuthStatus authStatus) {
		this.authStatus = authStatus;
	}
}
