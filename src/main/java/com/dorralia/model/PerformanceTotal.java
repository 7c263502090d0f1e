/*
 * Summarises performance as a new-member count and a total premium, both kept as strings, so any
 * sum or comparison needs parsing first. PerformanceDetail and RecommendPerformance each hold one
 * of these as performance_total.
 */
package com.dorralia.model;

/**
 * 业绩总代表
 */
public class PerformanceTotal {
    private String new_member_num;
    private String total_premium;


    public PerformanceTotal() {
    }

    /**
     * newMemberNum goes to new_member_num and premiumSum to total_premium.
     */
    public PerformanceTotal(String newMemberNum, String premiumSum) {
        this.new_member_num = newMemberNum;
        this.total_premium = premiumSum;
    }

    public String getNew_member_num() {
        return new_member_num;
    }

    public String getTotal_premium() {
        return total_premium;
    }

    public void setNew_member_num(String newMemberNum) {
        this.new_member_num = newMemberNum;
    }

    public void setTotal_premium(String premiumSum) {
        this.total_premium = premiumSum;
    }

    @Override
    public String toString() {
        return "PerformanceTotal [new_member_num=" + new_member_num
                + ", total_premium=" + total_premium + "]";
    }

}
