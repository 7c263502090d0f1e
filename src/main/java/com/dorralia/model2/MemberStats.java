/*
 * Serializable container for one member's statistics: identity, premium figures by total, year,
 * month and day, a rank, a sub-team's size and figures, and status flags. The eight-argument
 * constructor fills the identity fields, monthly and total premium, photo, creation time and the
 * name-auth flag. Every other field is filled afterwards through setters, and the no-argument
 * constructor leaves all fields at their defaults. Integer flag codes are decoded so that only 1
 * means true.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class MemberStats implements Serializable{

	private static final long serialVersionUID = 5042598491827367817L;
	/**
	 * With the no-argument constructor, id, mobile, name and recommend start as empty strings, but
	 * the other String fields stay null until set, so getters such as getNickname or getQuitReason
	 * can return null.
	 */
	private String id = "";
	private String mobile = "";
	private String name = "";
	/**
	 * Premium figures are whole numbers and stay 0 until a constructor argument or a setter
	 * supplies them.
	 */
	private int premiumTotal;
	private int premiumYear;
	private int premiumMonth;
	private int premiumDay;
	private String photoUrl;
	private String recommend = "";
	private int leaderTask;
	private int monthRank;
	private String createTime;
	private int subteamMemberNumber;
	private String subteamCreateTime;
	private int subteamPremiumTotal;
	private int subteamPremiumMonth;
	private boolean nameAuth;
	private boolean self;
	private String quitReason;
	private String nickname;
	
	public MemberStats(){
		
	}
	
	/**
	 * premiumMonth comes before premiumTotal in the parameters, the reverse of the field order;
	 * both are int, so swapped arguments would still compile.
	 */
	public MemberStats(String id, String mobile, String name, int premiumMonth, int premiumTotal, 
			String photoUrl, String createTime, int nameAuth){
		this.id = id;
		this.mobile = mobile;
		this.name = name;
		this.premiumMonth = premiumMonth;
		this.premiumTotal = premiumTotal;
		this.photoUrl = photoUrl;
		this.createTime = createTime;
		this.nameAuth = nameAuth == 1;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getId() {
		return id;
	}

	public int getLeaderTask() {
		return leaderTask;
	}

	public String getMobile() {
		return mobile;
	}
	public int getMonthRank() {
		return monthRank;
	}

	public String getName() {
		return name;
	}
	
	public String getNickname() {
		return nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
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

	public int getPremiumYear() {
		return premiumYear;
	}

	public String getQuitReason() {
		return quitReason;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getSubteamCreateTime() {
		return subteamCreateTime;
	}

	public int getSubteamMemberNumber() {
		return subteamMemberNumber;
	}

	public int getSubteamPremiumMonth() {
		return subteamPremiumMonth;
	}

	public int getSubteamPremiumTotal() {
		return subteamPremiumTotal;
	}

	public boolean isNameAuth() {
		return nameAuth;
	}
	
	public boolean isSelf(){
		return self;
	}

	/**
	 * Takes an integer code rather than a boolean: setIsSelf(1) makes isSelf return true, and any
	 * other value, including 2, makes it false. The flag starts false until this is called.
	 */
	public void setIsSelf(int self){
		this.self = self == 1;
	}
	
	public void setLeaderTask(int leaderTask) {
		this.leaderTask = leaderTask;
	}

	public void setMonthRank(int monthRank) {
		this.monthRank = monthRank;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public void setPremiumYear(int premiumYear) {
		this.premiumYear = premiumYear;
	}

	public void setQuitReason(String quitReason) {
		this.quitReason = quitReason;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public void setSubteamCreateTime(String subteamCreateTime) {
		this.subteamCreateTime = subteamCreateTime;
	}

	public void setSubteamMemberNumber(int subteamMemberNumber) {
		this.subteamMemberNumber = subteamMemberNumber;
	}

	public void setSubteamPremiumMonth(int subteamPremiumMonth) {
		this.subteamPremiumMonth = subteamPremiumMonth;
	}

	public void setSubteamPremiumTotal(int subteamPremiumTotal) {
		this.subteamPremiumTotal = subteamPremiumTotal;
	}
}
