/*
 * Holds one order's deadline, refund, status and title, all as plain strings with no parsing or
 * checks; RecommendedCustomer keeps a list of these. The full constructor takes the values in that
 * same order, and toString prints them in it.
 */
package com.dorralia.model;

public class OrderInfo {
    /**
     * Because status and refund are text, any comparison on them is a string comparison.
     */
    private String deadline;
    private String refund;
    private String status;
    private String title;

    public OrderInfo() {
    }

    public OrderInfo(String deadline, String refund, String status, String title) {
        this.deadline = deadline;
        this.refund = refund;
        this.status = status;
        this.title = title;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getRefund() {
        return refund;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "OrderInfo [deadline=" + deadline + ", refund=" + refund
                + ", status=" + status + ", title=" + title + "]";
    }

}
