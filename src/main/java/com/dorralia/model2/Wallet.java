/*
 * Serializable wallet summary: nickname, bank card, balance, frozen amount, and flags for name
 * authorization and WeChat binding, decoded so that only the code 1 means true. After construction
 * the bind flag can only be turned on, through setWechatBound.
 */
package com.dorralia.model2;

import java.io.Serializable;

public class Wallet implements Serializable{

	private static final long serialVersionUID = -5795054353652536840L;
	/**
	 * Null until setWalletIncomeLastTime is called, because the constructor does not set it.
	 */
	private String walletIncomeLastTime;
	private String nickname;
	private String bankcard;
	private double balance;
	private double frozen;
	private boolean nameAuth;
	private boolean bindWechat;
	/**
	 * Starts false and changes only through setShowRecommendTeamLeader, where only 1 gives true.
	 */
	private boolean showRecommendTeamLeader = false;
	
	public Wallet(String nickname, String bankcard, double balance, double frozen, int nameAuth, int bindWechat){
		this.nickname = nickname;
		this.bankcard = bankcard;
		this.balance = balance;
		this.frozen = frozen;
		this.nameAuth = nameAuth == 1;
		this.bindWechat = bindWechat == 1;
	}

	public double getBalance() {
		return balance;
	}

	public String getBankcard() {
		return bankcard;
	}

	public double getFrozen() {
		return frozen;
	}

	public String getNickname() {
		return nickname;
	}

	public String getWalletIncomeLastTime() {
		return walletIncomeLastTime;
	}

	public boolean isBindWechat() {
		return bindWechat;
	}

	public boolean isNameAuth() {
		return nameAuth;
	}

	public boolean isShowRecommendTeamLeader() {
		return showRecommendTeamLeader;
	}

	public void setShowRecommendTeamLeader(int showRecommendTeamLeader) {
		this.showRecommendTeamLeader = showRecommendTeamLeader == 1;
	}

	public void setWalletIncomeLastTime(String walletIncomeLastTime) {
		this.walletIncomeLastTime = walletIncomeLastTime;
	}

	public void setWechatBound() {
		this.bindWechat = true;
	}
}
