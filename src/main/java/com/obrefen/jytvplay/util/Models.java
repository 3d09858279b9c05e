package com.obrefen.jytvplay.util;

/**
 * Plain data the module shares with the host app and reads from the room list.
 */
public class Models {

    /** The host app's user, handed over through JytvAppManager. */
    public static class UserInfo {
        public String userName;
        public String userIcon;
        public boolean bLogin;
        public String userToken;
        public String phone;
        public int userId;
        /** First page of the room list asked for on a full reload. */
        public int pageNum = 1;

        public String getUserName() {
            return userName;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public boolean isbLogin() {
            return bLogin;
        }

        public String getUserToken() {
            return userToken;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * One row of the room list (JSON of /room/list). Not bean.RoomNew: only its stream type is
     * shared.
     */
    public static class RoomNew {
        public int roomId;
        public String name;
        public String coverUrl;
        public int status;
        public com.obrefen.jytvplay.bean.RoomNew.StreamNew[] streamList;

        public com.obrefen.jytvplay.bean.RoomNew.StreamNew[] getStreamList() {
            return streamList;
        }
    }
}
