/*
 * Maps one member's id, name and photo URL to the xUtils table "memberInfo". Each private field is
 * bound to a column of the same name and is reached only through its getter and setter, and
 * memberId serves as the String primary key.
 */
package com.dorralia.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 成员基本详情
 */
@Table(name = "memberInfo")
public class MemberInfo {

    /**
     * Unlike ChatMessage's int id, this key is a String, and the no-argument constructor leaves it
     * null; it gets a value only from the full constructor or setMemberId.
     */
    @Column(name = "memberId", isId = true)
    private String memberId;

    @Column(name = "memberName")
    private String memberName;

    @Column(name = "memberPhotoUrl")
    private String memberPhotoUrl;

    public MemberInfo() {
    }

    public MemberInfo(String memberId, String memberName, String memberPhotoUrl) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.memberPhotoUrl = memberPhotoUrl;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMemberPhotoUrl() {
        return memberPhotoUrl;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberPhotoUrl(String memberPhotoUrl) {
        this.memberPhotoUrl = memberPhotoUrl;
    }

    /**
     * Output is labelled "MemberTalkingInfo" and lists the three columns.
     */
    @Override
    public String toString() {
        return "MemberTalkingInfo [memberId=" + memberId + ", memberName="
                + memberName + ", memberPhotoUrl=" + memberPhotoUrl + "]";
    }
}
