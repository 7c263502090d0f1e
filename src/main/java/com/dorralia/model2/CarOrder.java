/*
 * Carries one vehicle order: customer and contact details, vehicle identifiers, dates and a day
 * count as preformatted strings, a minimum price, an order id, a company code and a numeric
 * status. Most values come in through the constructor, while the vehicle identifiers, customer
 * name, register date and ID card number can be changed later. A few getters derive display
 * values: the company name is looked up in CompanyRegistry, the price is formatted, and the car
 * number falls back to the model number.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class CarOrder implements Serializable {

	private static final long serialVersionUID = 7634798878707725441L;
	/**
	 * The constructor overwrites these defaults, except idCardNumber, which stays empty until
	 * setIdCardNumber is called.
	 */
	private String customerId = "";
	private String customerName = "";
	private String mobileNumber = "";
	private String carNumber = "";
	private String carModelNumber = "";
	private String carFrameNumber = "";
	private String carEngineNumber = "";
	private String registerDate = "";
	private String daysLeft = "";
	private String dateDisplay = "";
	private double minPrice = 0.0;
	private String orderId = "";
	private String companyCode = "";
	private int statusCode = 1;
	private String idCardNumber = "";

	/**
	 * Parameters map onto the fields in order, and status becomes statusCode, which
	 * isStatusOrdered compares against 2.
	 */
	public CarOrder(String customerId, String name, String mobile, String carNum, String carModelNum,
			String carFrameNum, String carEngineNum, String regDate, String daysLeft, String date,
			double minPrice, String orderId, String companyCode, int status) {
		this.customerId = customerId;
		this.customerName = name;
		this.mobileNumber = mobile;
		this.carNumber = carNum;
		this.carModelNumber = carModelNum;
		this.carFrameNumber = carFrameNum;
		this.carEngineNumber = carEngineNum;
		this.registerDate = regDate;
		this.daysLeft = daysLeft;
		this.dateDisplay = date;
		this.minPrice = minPrice;
		this.orderId = orderId;
		this.companyCode = companyCode;
		this.statusCode = status;
	}

	public String getCarEngineNumber() {
		return carEngineNumber;
	}

	public String getCarFrameNumber() {
		return carFrameNumber;
	}

	public String getCarModelNumber() {
		return carModelNumber;
	}

	/**
	 * Returns the car number when it is non-null and non-empty, otherwise the model number, which
	 * may itself be empty.
	 */
	public String getCarNumOrModelNum() {
		if (carNumber != null && !carNumber.isEmpty()) {
			return carNumber;
		} else {
			return carModelNumber;
		}
	}

	public String getCarNumber() {
		return carNumber;
	}

	/**
	 * Delegates to CompanyRegistry.getCompanyNameById, which lowercases the code before the lookup
	 * and returns an empty string for an unregistered code.
	 */
	public String getCompanyName() {
		return CompanyRegistry.getCompanyNameById(companyCode);
	}

	public String getCustomerID() {
		return customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getDateDisplay() {
		return dateDisplay;
	}

	public String getDaysLeft() {
		return daysLeft;
	}

	public String getIdCardNumber() {
		return idCardNumber;
	}

	/**
	 * A value below 0.1 counts as no price and gives "", so 0.05 gives "". Otherwise the value
	 * gets two decimals, so 1234.5 gives "1234.50". String.format uses the default locale, so the
	 * decimal separator follows it.
	 */
	public String getMinPrice() {
		return minPrice < 0.1 ? "" : String.format("%.2f", minPrice);
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getOrderID() {
		return orderId;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	// status code 2 marks an order that has been placed
	public boolean isStatusOrdered() {
		return statusCode == 2;
	}

	public void setCarEngineNumber(String carEngineNumber) {
		this.carEngineNumber = carEngineNumber;
	}

	public void setCarFrameNumber(String carFrameNumber) {
		this.carFrameNumber = carFrameNumber;
	}

	public void setCarModelNumber(String carModelNumber) {
		this.carModelNumber = carModelNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
}
