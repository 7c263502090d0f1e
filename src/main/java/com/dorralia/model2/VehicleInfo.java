/*
 * Serializable vehicle record holding plate, frame and engine numbers, model, owner, several
 * dates, location, an ID card number, and transfer and match flags. One constructor sets only id,
 * plate and frame number, and the other sets nothing, so every remaining field is filled through
 * setters. Dates and times are kept as plain strings and never parsed.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class VehicleInfo implements Serializable{

	private static final long serialVersionUID = 5527844618427112629L;
	/**
	 * Every String field starts empty and both flags start false, so getters return null only if a
	 * setter or constructor was given null.
	 */
	private String id = "";
	private String ownerName = "";
	private String carNum = "";
	private String frameNum = "";
	private String engineNumber = "";
	private String model = "";
	private String registerDate = "";
	private String lastQueryTime = "";
	private boolean transfered = false;
	private String startDate = "";
	private String forceStartDate = "";
	private String transferDate = "";
	private String province = "";
	private String city = "";
	private String idCardNumber = "";
	private boolean matched = false;
	
	public VehicleInfo(){
		
	}
	
	/**
	 * Fields not passed here keep their empty-string or false defaults.
	 */
	public VehicleInfo(String id, String carNum, String frameNum){
		this.id = id;
		this.carNum = carNum;
		this.frameNum = frameNum;
	}
	
	public String getCarNum() {
		return carNum;
	}

	public String getCity() {
		return city;
	}

	public String getEngineNumber() {
		return engineNumber;
	}

	public String getForceStartDate() {
		return forceStartDate;
	}

	public String getFrameNum() {
		return frameNum;
	}

	public String getID() {
		return id;
	}

	public String getIdCardNumber() {
		return idCardNumber;
	}

	public String getLastQueryTime() {
		return lastQueryTime;
	}

	public String getModel() {
		return model;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getProvince() {
		return province;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getTransferDate() {
		return transferDate;
	}

	public boolean isMatched() {
		return matched;
	}

	public boolean isTransfered() {
		return transfered;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}

	public void setForceStartDate(String forceStartDate) {
		this.forceStartDate = forceStartDate;
	}

	public void setFrameNum(String frameNum) {
		this.frameNum = frameNum;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}
	
	public void setLastQueryTime(String lastQueryTime) {
		this.lastQueryTime = lastQueryTime;
	}
	
	/**
	 * Takes an integer code; only 1 gives true, so 0, 2 or -1 all leave the flag false.
	 */
	public void setMatched(int matched) {
		this.matched = matched == 1;
	}
	
	public void setModel(String model) {
		this.model = model;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	
	public void setProvince(String province) {
		this.province = province;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	public void setTransferDate(String transferDate) {
		this.transferDate = transferDate;
	}
	
	/**
	 * Same rule as setMatched: only the code 1 marks the vehicle as transferred.
	 */
	public void setTransfered(int transfered) {
		this.transfered = transfered == 1;
	}
}
