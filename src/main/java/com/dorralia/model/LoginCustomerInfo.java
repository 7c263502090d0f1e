/*
 * Holds a user_id and a rongyun_token and can travel inside an Android Parcel. writeToParcel
 * writes the two strings, and CREATOR rebuilds an instance through the private Parcel constructor,
 * which reads them back. The write and the read must list the strings in the same order.
 */
package com.dorralia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录获取客服id bean
 */
public class LoginCustomerInfo implements Parcelable {

    private String user_id;
    private String rongyun_token;

    public LoginCustomerInfo() {
    }

    public LoginCustomerInfo(String user_id, String rongyun_token) {
        this.user_id = user_id;
        this.rongyun_token = rongyun_token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRongyun_token() {
        return rongyun_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setRongyun_token(String rongyun_token) {
        this.rongyun_token = rongyun_token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        return "LoginGetCustomerInfo [user_id=" + user_id + ", rongyun_token="
                + rongyun_token + "]";
    }

    /**
     * The flags argument is ignored; user_id is written before rongyun_token, matching the read
     * order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeString(user_id);
        dest.writeString(rongyun_token);

    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; reordering either side
     * would swap user_id and rongyun_token after unparceling.
     */
    private LoginCustomerInfo(Parcel parcel) {
        this.user_id = parcel.readString();
        this.rongyun_token = parcel.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances; it delegates to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<LoginCustomerInfo> CREATOR =
            new Creator<LoginCustomerInfo>() {

                @Override
                public LoginCustomerInfo[] newArray(int size) {
                    return new LoginCustomerInfo[size];
                }

                @Override
                public LoginCustomerInfo createFromParcel(Parcel parcel) {
                    return new LoginCustomerInfo(parcel);
                }
            };

}
