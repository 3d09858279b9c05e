package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of user/signlist; data holds the days signed.
 */
public class SignListEntity {

    private int code;
    private String msg;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getData() {
        return data;
    }
}
