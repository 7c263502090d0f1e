/*
 * Immutable entry of a points history: the amount, its description, an int type and the time as
 * text, all set by the constructor.
 */
package com.dorralia.model2;

public class PointDetail {
	private int point;
	private String des;
	private int type;
	private String time;

	public PointDetail(int point, String des, int type, String time) {
		this.point = point;
		this.des = des;
		this.type = type;
		this.time = time;
	}

	public String getDes() {
		return des;
	}

	public int getPoint() {
		return point;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}
}
