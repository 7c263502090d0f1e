/*
 * Holds one premium entry with an issue time, a member name and a premium amount, all as strings
 * with no parsing. PerformanceDetail keeps a list of these. The full constructor takes the values
 * in field order, and toString prints them in it.
 */
package com.dorralia.model;

/**
 * 业绩详情
 */
public class PremiumDetail {
    private String issue_time;
    private String member_name;
    /**
     * The premium stays text, so any total must be parsed from it; nothing here checks its format.
     */
    private String premium;

    public PremiumDetail() {
    }

    public PremiumDetail(String issue_time, String member_name,
                         String premium) {
        this.issue_time = issue_time;
        this.member_name = member_name;
        this.premium = premium;
    }

    public String getIssue_time() {
        return issue_time;
    }

    public String getMember_name() {
        return member_name;
    }

    public String getPremium() {
        return premium;
    }

    public void setIssue_time(String issue_time) {
        this.issue_time = issue_time;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    @Override
    public String toString() {
        return "PremiumDetail [issue_time=" + issue_time + ", member_name="
                + member_name + ", premium=" + premium + "]";
    }

}
