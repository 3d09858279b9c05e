package com.cyredex.jynews.entity;

/**
 * Reply of pay/getalipayprepay; data.str is the signed order string for the Alipay SDK.
 */
public class AliResult {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String str;

        public String getStr() {
            return str;
        }
    }
}
