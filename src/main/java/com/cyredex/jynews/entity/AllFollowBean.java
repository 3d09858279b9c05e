/*
 * Holds one page of public accounts under data.item, each with an id, name, intro, avatar and
 * follower count, all as strings.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of mp/get_list (parsed by hand from the String body): one page of public accounts.
 */
public class AllFollowBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ItemBean> item;

        public List<ItemBean> getItem() {
            return item;
        }

        public static class ItemBean {

            private String id;
            private String mpname;
            private String intro;
            private String avatar;
            /**
             * follower_count is a string, so sorting or arithmetic on it needs parsing first.
             */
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
