/*
 * Maps the feedback-list reply into a code, a message and entries that each hold the feedback
 * content and its answer as strings.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of set/myadvice: my feedback entries with their answers.
 */
public class AdviceListResult {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String content;
        private String answer;

        public String getContent() {
            return content;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
