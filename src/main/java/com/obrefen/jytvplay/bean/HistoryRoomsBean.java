/*
 * Carries a history-rooms call: Request names a room id and phone, and Response returns flag, msg,
 * a userSupportStatus String and a list of RoomNew entries.
 */
package com.obrefen.jytvplay.bean;

import java.io.Serializable;
import java.util.List;

public class HistoryRoomsBean implements Serializable {


    /**
     * 请求结构体
     */
    public static class  Request
    {

        /**
         * roomId is an int and stays 0 when never set.
         */
        private int roomId;
        private String phone;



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


    }


    /**
     * 返回结构体
     */
    public static class Response
    {


        private String flag;
        private String msg;
        private String userSupportStatus;
        /**
         * Elements are RoomNew, which is Serializable, but the nested Response itself does not
         * implement Serializable.
         */
        private List<RoomNew> roomList;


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

        public String getUserSupportStatus() {
            return userSupportStatus;
        }

        public void setUserSupportStatus(String mUserSupportStatus) {
            this.userSupportStatus = mUserSupportStatus;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it show up in this
         * Response; it is null until set.
         */
        public List<RoomNew> getRoomList() {
            return roomList;
        }

        public void setRoomList(List<RoomNew> mRoomList) {
            this.roomList = mRoomList;
        }
    }
}
