/*
 * Immutable, serializable snapshot of a user's nickname, region, mobile, wechat value, portrait
 * url, points, wallet balance and a new-income flag. It has no setters, so any change needs a new
 * instance.
 */
package com.dorralia.model2;

import java.io.Serializable;

/*
 * user profile
 */
public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1462258662314100796L;


    private String nickname;
    private String province;
    private String city;
    private String mobile;

    private boolean hasNewIncome;
    private String wechat;
    private String portraitUrl;
    private int point;
    private double walletBalance;

    public UserProfile(String nickname, String province, String city,
                       String mobile, int hasNewIncome, String wechat,
                       String portraitUrl, int point, double walletBalance) {
        this.nickname = nickname;
        this.province = province;
        this.city = city;
        this.mobile = mobile;
        // The flag arrives as an int, and only 1 becomes true.
        this.hasNewIncome = (hasNewIncome == 1);
        this.wechat = wechat;
        this.portraitUrl = portraitUrl;
        this.point = point;
        this.walletBalance = walletBalance;
    }

    public String getCity() {
        return city;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPoint() {
        return point;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getProvince() {
        return province;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

    public boolean hasNewIncome() {
        return hasNewIncome;
    }

    /**
     * Reports binding from a non-empty wechat string. An empty string means unbound, and wechat
     * must be non-null for this call.
     */
    public boolean isBindWechat() {
        return !wechat.isEmpty();
    }
}
