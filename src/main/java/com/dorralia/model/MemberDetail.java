/*
 * Holds one member row with a join time, the member's name and the inviting member's name, all
 * kept as plain strings with no parsing or checks. RecommendPerformance keeps a list of these as
 * its performance_details.
 */
package com.dorralia.model;

/**
 * 业绩明细/推荐业绩中成员实体类
 */
public class MemberDetail {
    private String join_time;
    private String member_name;
    private String invitor_name;

    public MemberDetail() {
    }

    /**
     * Arguments follow the field order; all three are Strings, so a swapped pair compiles but
     * mislabels the names.
     */
    public MemberDetail(String join_time, String member_name,
                        String invitor_name) {
        this.join_time = join_time;
        this.member_name = member_name;
        this.invitor_name = invitor_name;
    }

    public String getInvitor_name() {
        return invitor_name;
    }

    public String getJoin_time() {
        return join_time;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setInvitor_name(String invitor_name) {
        this.invitor_name = invitor_name;
    }

    public void setJoin_time(String join_time) {
        this.join_time = join_time;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    @Override
    public String toString() {
        return "MemberDetail [join_time=" + join_time + ", member_name="
                + member_name + ", invitor_name=" + invitor_name + "]";
    }

}
