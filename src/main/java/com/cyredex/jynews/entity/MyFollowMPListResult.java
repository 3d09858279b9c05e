/*
 * Holds the followed-accounts list: code and msg report the status, and data.item lists ItemBean
 * accounts with id, mpname, intro, avatar and follower_count, all Strings.
 */
package com.cyredex.jynews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of mp/mymplist: the public accounts I follow. data travels in a Bundle.
 */
public class MyFollowMPListResult {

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

    /**
     * DataBean and ItemBean are Serializable so data can go into a Bundle as a whole; the outer
     * result isn't, so only data travels that way. ItemBean must stay Serializable, or writing the
     * list throws NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private List<ItemBean> item;

        public List<ItemBean> getItem() {
            return item;
        }

        public static class ItemBean implements Serializable {

            private String id;
            private String mpname;
            private String intro;
            private String avatar;
            private String follower_count;

            public String getId() {
                return id;
            }

            public String getMpname() {
                return mpname;
            }

            public String getIntro() {
                return intro;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getFollower_count() {
                return follower_count;
            }
        }
    }
}
