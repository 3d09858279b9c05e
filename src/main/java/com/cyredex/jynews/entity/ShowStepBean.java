/*
 * Holds the step banner settings from a reply: getData gives the nested DataBean, whose status
 * number and top picture and navigation strings are returned as parsed, with no defaults.
 */
package com.cyredex.jynews.entity;

/**
 * Step-donation banner settings for the news feed (Global.showStepBean).
 */
public class ShowStepBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int status;
        private String top_pic;
        private String top_nav;

        public int getStatus() {
            return status;
        }

        public String getTop_pic() {
            return top_pic;
        }

        public String getTop_nav() {
            return top_nav;
        }
    }
}
