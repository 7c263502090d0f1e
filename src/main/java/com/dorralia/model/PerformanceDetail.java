/*
 * Groups a list of PremiumDetail rows with one PerformanceTotal summary. Both are stored and
 * returned by reference, without copying. RecommendPerformance has the same field names and shape
 * but holds MemberDetail rows instead.
 */
package com.dorralia.model;

import java.util.List;

/**
 * 业绩明细
 */
public class PerformanceDetail {
    /**
     * This stays null after the no-argument constructor until a setter assigns it, so callers that
     * iterate it must check for null first.
     */
    private List<PremiumDetail> performance_details;
    private PerformanceTotal performance_total;

    public PerformanceDetail() {
    }

    public PerformanceDetail(List<PremiumDetail> premiumDetails,
                             PerformanceTotal performaceTotal) {
        this.performance_details = premiumDetails;
        this.performance_total = performaceTotal;
    }

    public List<PremiumDetail> getPerformance_details() {
        return performance_details;
    }

    public PerformanceTotal getPerformance_total() {
        return performance_total;
    }

    public void setPerformance_details(
            List<PremiumDetail> premiumDetails) {
        this.performance_details = premiumDetails;
    }

    public void setPerformance_total(
            PerformanceTotal performaceTotal) {
        this.performance_total = performaceTotal;
    }

    @Override
    public String toString() {
        return "PerformaceDetail [performance_details=" + performance_details
                + ", performance_total=" + performance_total + "]";
    }

}
