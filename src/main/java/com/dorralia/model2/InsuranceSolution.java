/*
 * Value object for one quote's chosen covers. It has fifteen int fields, set once through a single
 * positional constructor and read back through getters, with no setters and no range checks.
 */
package com.dorralia.model2;

import java.io.Serializable;

/**
 * The covers chosen for one quote. 0 means not chosen; third, driver, passenger and scratch hold
 * the amount in yuan, glass is 1 or 2 for its level, the rest are 0 or 1.
 */
public class InsuranceSolution implements Serializable {

	/**
	 * Fixed serial version id; adding, removing or retyping fields changes the serialized form, so
	 * instances stored or passed earlier may no longer read.
	 */
	private static final long serialVersionUID = 1L;
	private int car;
	private int third;
	private int driver;
	private int passenger;
	private int steal;
	private int glass;
	private int water;
	private int scratch;
	private int fire;
	private int specifyFactory;
	private int sdewCar;
	private int sdewThird;
	private int sdewDriver;
	private int sdewPassenger;
	private int sdewSteal;

	/**
	 * The arguments are positional and all int, so the compiler cannot catch swapped ones. For
	 * example, (1, 500000, 0, 0, 1, 2, ...) means car cover chosen, third party at 500000 yuan, no
	 * driver or passenger cover, steal chosen and glass at level 2.
	 */
	public InsuranceSolution(int car, int third, int driver, int passenger, int steal, int glass, int water, int scratch, int fire, int specifyFactory, int sdewCar, int sdewThird, int sdewDriver, int sdewPassenger, int sdewSteal) {
		this.car = car;
		this.third = third;
		this.driver = driver;
		this.passenger = passenger;
		this.steal = steal;
		this.glass = glass;
		this.water = water;
		this.scratch = scratch;
		this.fire = fire;
		this.specifyFactory = specifyFactory;
		this.sdewCar = sdewCar;
		this.sdewThird = sdewThird;
		this.sdewDriver = sdewDriver;
		this.sdewPassenger = sdewPassenger;
		this.sdewSteal = sdewSteal;
	}

	public int getCar() {
		return car;
	}

	public int getDriver() {
		return driver;
	}

	public int getFire() {
		return fire;
	}

	public int getGlass() {
		return glass;
	}

	public int getPassenger() {
		return passenger;
	}

	public int getScratch() {
		return scratch;
	}

	public int getSdewCar() {
		return sdewCar;
	}

	public int getSdewDriver() {
		return sdewDriver;
	}

	public int getSdewPassenger() {
		return sdewPassenger;
	}

	public int getSdewSteal() {
		return sdewSteal;
	}

	public int getSdewThird() {
		return sdewThird;
	}

	public int getSpecifyFactory() {
		return specifyFactory;
	}

	public int getSteal() {
		return steal;
	}

	public int getThird() {
		return third;
	}

	public int getWater() {
		return water;
	}
}
