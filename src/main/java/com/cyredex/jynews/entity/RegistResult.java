/*
 * Holds the register reply: code and msg give the status, and data.token holds the issued token.
 * data is null when its key is missing, so check it before calling getToken.
 */
package com.cyredex.jynews.entity;

/**
 * Reply of user/register; data.token is the new session token.
 */
public class RegistResult {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String token;

        public String getToken() {
            return token;
        }
    }
}
