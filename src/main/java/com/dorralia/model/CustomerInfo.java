/*
 * Stores a customer-service contact's avatar URL and rongyun_token, filled through the constructor
 * or the setters and printed by toString.
 */
package com.dorralia.model;

/**
 * 获取客服id bean
 */
public class CustomerInfo {
    private String avatar_url;
    private String rongyun_token;

    public CustomerInfo() {
    }

    /**
     * Takes rongyun_token before avatar_url, the reverse of the field order; both are Strings, so
     * swapped arguments compile without error.
     */
    public CustomerInfo(String rongyun_token, String avatar_url) {
        this.rongyun_token = rongyun_token;
        this.avatar_url = avatar_url;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getRongyun_token() {
        return rongyun_token;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setRongyun_token(String rongyun_token) {
        this.rongyun_token = rongyun_token;
    }

    @Override
    public String toString() {
        return "CustomerInfo [rongyun_token=" + rongyun_token + ", avatar_url=" + avatar_url + "]";
    }

}
