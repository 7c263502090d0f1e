/*
 * Describes one recommended customer with a mobile number, a real name, a recommendation time, a
 * total string and a list of OrderInfo entries. The full constructor takes that list last, as
 * list, and stores it by reference as orderInfo; setOrderInfo does the same. toString includes the
 * list, printing each OrderInfo through its own toString.
 */
package com.dorralia.model;

import java.util.List;

/**
 * 推荐客户
 */
public class RecommendedCustomer {
    private String mobile;
    private String realname;
    private String recommend_time;
    /**
     * total is held as text; nothing here ties it to the size or sum of orderInfo.
     */
    private String total;

    private List<OrderInfo> orderInfo;

    public RecommendedCustomer() {
    }

    public RecommendedCustomer(String mobile, String realname,
                               String recommend_time, String total, List<OrderInfo> list) {
        this.mobile = mobile;
        this.realname = realname;
        this.recommend_time = recommend_time;
        this.total = total;
        this.orderInfo = list;
    }

    public String getMobile() {
        return mobile;
    }

    public List<OrderInfo> getOrderInfo() {
        return orderInfo;
    }

    public String getRealname() {
        return realname;
    }

    public String getRecommend_time() {
        return recommend_time;
    }

    public String getTotal() {
        return total;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrderInfo(List<OrderInfo> list) {
        this.orderInfo = list;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setRecommend_time(String recommend_time) {
        this.recommend_time = recommend_time;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "RecommedDetails [mobile=" + mobile + ", realname=" + realname
                + ", recommend_time=" + recommend_time + ", total=" + total
                + ", orderInfo=" + orderInfo + "]";
    }

}
