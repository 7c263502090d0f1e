/*
 * Pairs a type string with a source string, both free text set through the constructor or the
 * setters; toString prints them under the label KeFuData.
 */
package com.dorralia.model;

/**
 * 客服id bean
 */

public class CustomerServiceData {
    private String type;
    private String source;

    public CustomerServiceData() {
    }

    public CustomerServiceData(String type, String source) {
        this.type = type;
        this.source = source;
    }

    public String getSource() {

        return source;
    }

    public String getType() {

        return type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "KeFuData [type=" + type + ", source=" + source + "]";
    }
}
