/*
 * Serializable, read-only record of a member's name, mobile and time, plus two flags decoded from
 * integer codes.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class MemberInfo implements Serializable{

	private static final long serialVersionUID = 8036053992706960083L;
	private String name;
	private String mobile;
	private String time;
	private boolean ordered;
	private boolean joinTeam;

	public MemberInfo(String name, String mobile, String time, int ordered, int joinTeam) {
		this.name = name;
		this.mobile = mobile;
		this.time = time;
		// ordered is true for any positive count, such as 1 or 3, while joinTeam is true only for
		// exactly 1.
		this.ordered = ordered > 0;
		this.joinTeam = joinTeam == 1;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public boolean isJoinTeam() {
		return joinTeam;
	}

	public boolean isOrdered() {
		return ordered;
	}
}
