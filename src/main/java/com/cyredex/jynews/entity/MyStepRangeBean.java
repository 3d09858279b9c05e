package com.cyredex.jynews.entity;

/**
 * One row of activity/stepCounter_rank (the day's step ranking).
 */
public class MyStepRangeBean {

    private String deviceid;
    private String nickname;
    private String stepcount;

    public String getDeviceid() {
        return deviceid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStepcount() {
        return stepcount;
    }
}
