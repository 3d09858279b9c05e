/*
 * Holds the recommended-accounts block: data carries status, navid, position and a list of
 * ItemBean accounts, each with id, mpname, intro, avatar and follower_count. status is the only
 * int, so a missing status reads as 0, while any absent String reads as null.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Recommended public accounts shown in the news feed (Global.tuiJianGeRenHaoBean).
 */
public class GerenhaoTuijianBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int status;
        private String navid;
        /**
         * position is text; a caller needing a number must parse it, and Integer.parseInt throws
         * NumberFormatException on null or non-digit text.
         */
        private String position;
        private List<ItemBean> item;

        public int getStatus() {
            return status;
        }

        public String getNavid() {
            return navid;
        }

        public String getPosition() {
            return position;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        public static class ItemBean {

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
