/*
 * Read-only record of one insured person: id, name, gender, plan number, age and an update time
 * string, all set by the single constructor.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class InsuredPerson implements Serializable {
	private static final long serialVersionUID = -9008015103050551430L;

	private String id = "";

	private String name;
	/**
	 * The constructor always overwrites these defaults, so a null sex argument is stored as null
	 * rather than falling back to MALE.
	 */
	private Gender sex = Gender.MALE;

	private int planNumber = 0;

	private int age = 0;

	private String updateTime = "";

	public InsuredPerson(String id, String name, Gender sex, int planNumber,
						 int age, String updateTime) {
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.planNumber = planNumber;
		this.age = age;
		this.updateTime = updateTime;
	}

	public int getAge() {
		return age;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPlanNumber() {
		return planNumber;
	}

	public Gender getSex() {
		return sex;
	}

	public String getUpateTime() {
		return updateTime;
	}

}
