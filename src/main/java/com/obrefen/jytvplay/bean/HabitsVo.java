/*
 * Carries one habits call: Request names a room by id with the user's phone and a status String,
 * and Response returns a flag and msg.
 */
package com.obrefen.jytvplay.bean;

import java.io.Serializable;

public class HabitsVo implements Serializable {


    /**
     * 请求结构体
     */
    public static class  Request
    {

        private int roomId;
        private String phone;
        /**
         * Stored as a String, so any numeric status must be converted to text before it is set.
         */
        private String status;

        public int getRoomId() {
            return roomId;
        }

        public void setRoomId(int mRoomId) {
            this.roomId = mRoomId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String mPhone) {
            this.phone = mPhone;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String mStatus) {
            this.status = mStatus;
        }
    }


    /**
     * 返回结构体
     */
    public static class Response
    {

        /**
         * flag is a String here, so checks against it compare text, not ints.
         */
        private String flag;
        private String msg;


        public String getFlag() {
            return flag;
        }

        public void setFlag(String mFlag) {
            this.flag = mFlag;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String mMsg) {
            this.msg = mMsg;
        }
    }
}
