/*
 * Holds the prepay reply: errcode gives the outcome and data the prepay id, nonce, timestamp and
 * signature as strings; nothing here checks errcode, so callers read it before data, which has no
 * default.
 */
package com.cyredex.jynews.entity;

/**
 * Reply of pay/getweixinprepay: the fields of a WeChat PayReq.
 */
public class WeiXinResult {

    private int errcode;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String prepayid;
        private String nonce_str;
        private String timestamp;
        private String sign;

        public String getPrepayid() {
            return prepayid;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
