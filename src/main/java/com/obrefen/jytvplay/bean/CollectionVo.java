/*
 * Holds the request and reply fields of one collection call: Request carries the user's token and
 * phone plus the title, pic, type and objectid of the item, and Response carries a code and msg.
 */
package com.obrefen.jytvplay.bean;

import java.io.Serializable;

/**
 * Only the outer class is Serializable; the nested Request and Response do not implement it, and
 * nesting does not pass it on.
 */
public class CollectionVo implements Serializable{


    /**
     * 请求结构体
     */
    public static class  Request
    {

        private String token;
        private String phone;
        private String title;
        private String pic;
        private String type;
        /**
         * The only numeric field; every other request field is a String and stays null until set.
         */
        private int objectid;


        public int getObjectid() {
            return objectid;
        }

        public void setObjectid(int mObjectid) {
            this.objectid = mObjectid;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String mPhone) {
            this.phone = mPhone;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String mPic) {
            this.pic = mPic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String mTitle) {
            this.title = mTitle;
        }

        public String getType() {
            return type;
        }

        public void setType(String mType) {
            this.type = mType;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String mToken) {
            this.token = mToken;
        }
    }


    /**
     * 返回结构体
     */
    public static class Response
    {

        /**
         * The reply status is a String named code here, unlike the flag used by HabitsVo and
         * HistoryRoomsBean.
         */
        private String code;
        private String msg;


        public String getCode() {
            return code;
        }

        public void setCode(String mCode) {
            this.code = mCode;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String mMsg) {
            this.msg = mMsg;
        }
    }


}
