/*
 * Mutable holder pairing a customLabel String with an int cellNum, both exposed through getters
 * and setters.
 */
package com.ixvera.component.page.label;

public class LabelBean {

    private String customLabel;
    /**
     * Stays 1 when the one-argument constructor is used; neither constructor nor setter checks the
     * range of supplied values.
     */
    private int cellNum = 1;

    public LabelBean(String customLabel) {
        this.customLabel = customLabel;
    }

    public LabelBean(String customLabel, int cellNum) {
        this.customLabel = customLabel;
        this.cellNum = cellNum;
    }

    public String getCustomLabel() {
        return customLabel;
    }

    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    public int getCellNum() {
        return cellNum;
    }

    public void setCellNum(int cellNum) {
        this.cellNum = cellNum;
    }
}
