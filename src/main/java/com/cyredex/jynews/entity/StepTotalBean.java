package com.cyredex.jynews.entity;

/**
 * Reply of activity/stepCount_total: the steps of all users together.
 */
public class StepTotalBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String totalstepcount;

        public String getTotalstepcount() {
            return totalstepcount;
        }
    }
}
