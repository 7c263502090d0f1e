/*
 * Serializable team profile. The constructor fixes the identity and descriptive fields: team and
 * leader ids and names, slogan, detail, logo, province, city, creation time and QR code, none of
 * which has a setter. Contact, privacy, market-manager and count fields are filled afterwards
 * through setters, and the integer codes for the privacy flags are decoded so that only 1 sets a
 * flag.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class TeamInfo implements Serializable {

	private static final long serialVersionUID = 4040192234701153464L;
	private String teamId;
	private String teamName;
	private String leaderId;
	private String leaderName;
	private String slogan;
	private String detail;
	private String logo;
	private String province;
	private String city;
	private String createTime;
	private String qrCode;
	
	/**
	 * These fields start with defaults (empty strings, false or 0), so their getters return usable
	 * values even if the matching setter is never called.
	 */
	private String mobile = "";
	private boolean hideName = false;
	private boolean hideMobile = false;
	private String marketManagerName = "";
	private String marketManagerTel = "";
	private int premiumTotal;
	private int premiumMonth;
	private int premiumDay;
	private int memberNumber;
	private int tbdJoinNumber;
	private int tbdQuitNumber;
	
	public TeamInfo(String teamId, String teamName, String leaderId, String leaderName, 
			String slogan, String detail, String logo, String province, String city, String createTime, String qrCode){
		this.teamId = teamId;
		this.teamName = teamName;
		// leaderName is assigned before leaderId here, but the parameters come in the order
		// leaderId, leaderName. Both are Strings, so a call that swaps them would still compile.
		this.leaderName = leaderName;
		this.leaderId = leaderId;
		this.slogan = slogan;
		this.detail = detail;
		this.logo = logo;
		this.province = province;
		this.city = city;
		this.createTime = createTime;
		this.qrCode = qrCode;
	}

	public String getCity() {
		return city;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDetail() {
		return detail;
	}

	public String getLeaderId() {
		return leaderId;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public String getLogo() {
		return logo;
	}

	public String getMarketManagerName() {
		return marketManagerName;
	}

	public String getMarketManagerTel() {
		return marketManagerTel;
	}

	public int getMemberNumber() {
		return memberNumber;
	}
	
	public String getMobile() {
		return mobile;
	}

	public int getPremiumDay() {
		return premiumDay;
	}

	public int getPremiumMonth() {
		return premiumMonth;
	}

	public int getPremiumTotal() {
		return premiumTotal;
	}

	public String getProvince() {
		return province;
	}
	
	public String getQrCode(){
		return qrCode;
	}

	public String getSlogan() {
		return slogan;
	}
	
	public int getTBDJoinNumber(){
		return tbdJoinNumber;
	}

	public int getTBDQuitNumber(){
		return tbdQuitNumber;
	}
	
	public String getTeamId() {
		return teamId;
	}

	public String getTeamName() {
		return teamName;
	}
	
	public boolean isHideMobile() {
		return hideMobile;
	}
	
	public boolean isHideName() {
		return hideName;
	}

	/**
	 * Takes an integer code: setHideMobile(1) makes isHideMobile return true, and 0 or any other
	 * value, such as 2, makes it false. setHideName follows the same rule.
	 */
	public void setHideMobile(int hideMobile) {
		this.hideMobile = hideMobile == 1;
	}
	
	public void setHideName(int hideName) {
		this.hideName = hideName == 1;
	}

	public void setMarketManagerName(String marketManagerName) {
		this.marketManagerName = marketManagerName;
	}

	public void setMarketManagerTel(String marketManagerTel) {
		this.marketManagerTel = marketManagerTel;
	}

	public void setMemberNumber(int memberNumber) {
		this.memberNumber = memberNumber;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPremiumDay(int premiumDay) {
		this.premiumDay = premiumDay;
	}

	public void setPremiumMonth(int premiumMonth) {
		this.premiumMonth = premiumMonth;
	}

	public void setPremiumTotal(int premiumTotal) {
		this.premiumTotal = premiumTotal;
	}
	
	/**
	 * The count is stored as given, and nothing rejects negative values.
	 */
	public void setTBDJoinNumber(int tbdJoinNumber){
		this.tbdJoinNumber = tbdJoinNumber;
	}

	public void setTBDQuitNumber(int tbdQuitNumber){
		this.tbdQuitNumber = tbdQuitNumber;
	}
}
