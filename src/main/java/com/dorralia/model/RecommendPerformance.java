/*
 * Groups a list of MemberDetail rows with one PerformanceTotal summary. It has the same shape as
 * PerformanceDetail, but with member rows in place of premium rows. Both values are stored and
 * returned by reference, and toString labels the output RecommendDetails.
 */
package com.dorralia.model;

import java.util.List;

/**
 * 推荐业绩
 */
public class RecommendPerformance {
    /**
     * This stays null after the no-argument constructor until setPerformance_details assigns it.
     */
    private List<MemberDetail> performance_details;
    private PerformanceTotal performance_total;

    public RecommendPerformance() {
    }

    public RecommendPerformance(List<MemberDetail> memberDetails,
                                PerformanceTotal perfomanceTotal) {
        this.performance_details = memberDetails;
        this.performance_total = perfomanceTotal;
    }

    public List<MemberDetail> getPerformance_details() {
        return performance_details;
    }

    public PerformanceTotal getPerformance_total() {
        return performance_total;
    }

    public void setPerformance_details(
            List<MemberDetail> memberDetails) {
        this.performance_details = memberDetails;
    }

    public void setPerformance_total(
            PerformanceTotal perfomanceTotal) {
        this.performance_total = perfomanceTotal;
    }

    @Override
    public String toString() {
        return "RecommendDetails [performance_details=" + performance_details
                + ", performance_total=" + performance_total + "]";
    }

}
