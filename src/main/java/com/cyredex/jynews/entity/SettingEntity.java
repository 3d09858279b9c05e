/*
 * Holds the settings saved on the device: a token, a UserSettingBean, channel groups that each
 * hold ChannelBean rows, and a bookmark list. This class and every nested type are Serializable so
 * the whole graph can be written with ObjectOutputStream. No serialVersionUID is declared, so the
 * JVM derives one from the class shape; adding, removing or retyping a field changes it, and a
 * file written before the change then fails to read with InvalidClassException.
 */
package com.cyredex.jynews.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * App settings kept on the device; SettingHelper writes it with ObjectOutputStream.
 */
public class SettingEntity implements Serializable {

    private String token;
    private UserSettingBean userSetting;
    /**
     * channels and each ChannelsBean's own list start empty and have no setter, so callers change
     * groups by editing these lists in place.
     */
    private List<ChannelsBean> channels = new ArrayList<>();
    /**
     * Every BookMark stored here must be Serializable too, or writing the settings throws
     * NotSerializableException.
     */
    private ArrayList<BookMark> bookMarkList = new ArrayList<>();

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserSettingBean getUserSetting() {
        return userSetting;
    }

    public void setUserSetting(UserSettingBean userSetting) {
        this.userSetting = userSetting;
    }

    public List<ChannelsBean> getChannels() {
        return channels;
    }

    public ArrayList<BookMark> getBookMarkList() {
        return bookMarkList;
    }

    public void setBookMarkList(ArrayList<BookMark> bookMarkList) {
        this.bookMarkList = bookMarkList;
    }

    /** The stored channel group with this id, or null. */
    public ChannelsBean findChannels(String id) {
        // Scans in list order, so with duplicate ids the first group wins. A null id throws
        // NullPointerException from equals, and a group whose own id is null never matches.
        // Example: for groups [a, b, a], a lookup of "a" returns the first one.
        for (ChannelsBean bean : channels) {
            if (id.equals(bean.getId())) {
                return bean;
            }
        }
        return null;
    }

    public static class UserSettingBean implements Serializable {

        /**
         * userSetting stays null until it is set; once present, its flags default to false and
         * newsFontSize to 0.
         */
        private boolean isFirstLoad;
        private boolean isNightMode;
        private String lastUpdate;
        private String welcomesrc;
        private int newsFontSize;

        public boolean getIsFirstLoad() {
            return isFirstLoad;
        }

        public void setIsFirstLoad(boolean isFirstLoad) {
            this.isFirstLoad = isFirstLoad;
        }

        public boolean getIsNightMode() {
            return isNightMode;
        }

        public void setIsNightMode(boolean isNightMode) {
            this.isNightMode = isNightMode;
        }

        public void setLastUpdate(String lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        public String getWelcomesrc() {
            return welcomesrc;
        }

        public void setWelcomesrc(String welcomesrc) {
            this.welcomesrc = welcomesrc;
        }

        public int getNewsFontSize() {
            return newsFontSize;
        }

        public void setNewsFontSize(int newsFontSize) {
            this.newsFontSize = newsFontSize;
        }
    }

    public static class ChannelsBean implements Serializable {

        private String id;
        private List<ChannelBean> channels = new ArrayList<>();

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public List<ChannelBean> getChannels() {
            return channels;
        }

        public static class ChannelBean implements Serializable {

            private String nav_id;
            private String name;
            private String isdefault;
            private String istop;

            public String getNav_id() {
                return nav_id;
            }

            public String getName() {
                return name;
            }

            public String getIsdefault() {
                return isdefault;
            }

            public String getIstop() {
                return istop;
            }
        }
    }
}
