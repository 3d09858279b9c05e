package com.cyredex.jynews.entity;

/**
 * Plain {code, msg} reply of the many calls that only report success or failure.
 */
public class SignResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
