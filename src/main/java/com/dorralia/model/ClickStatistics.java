/*
 * Pairs an action string with an action_id string, set through the constructor or the setters and
 * printed by toString; nothing checks either value, and both stay null after the no-argument
 * constructor.
 */
package com.dorralia.model;

public class ClickStatistics {
    private String action;
    private String action_id;

    public ClickStatistics() {
    }

    public ClickStatistics(String action, String action_id) {
        this.action = action;
        this.action_id = action_id;
    }

    public String getAction() {
        return action;
    }

    public String getAction_id() {
        return action_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAction_id(String action_id) {
        this.action_id = action_id;
    }

    @Override
    public String toString() {
        return "clickStatistics [action=" + action + ", action_id=" + action_id
                + "]";
    }

}
