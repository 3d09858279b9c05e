package com.cyredex.jynews.entity;

/**
 * One row of activity/stepCounter_my (my steps per day).
 */
public class MyStepRecordBean {

    private String date;
    private String stepcount;

    public String getDate() {
        return date;
    }

    public String getStepcount() {
        return stepcount;
    }
}
