/*
 * Holds a date with a step count and a device count, all as strings, so callers must parse the
 * counts before doing arithmetic.
 */
package com.cyredex.jynews.entity;

public class MyStepTotalBean {

    private String date;
    private String stepcount;
    private String devicecount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStepcount() {
        return stepcount;
    }

    public void setStepcount(String stepcount) {
        this.stepcount = stepcount;
    }

    public String getDevicecount() {
        return devicecount;
    }

    public void setDevicecount(String devicecount) {
        this.devicecount = devicecount;
    }
}
