/*
 * Holds the followed-topics list: data.item lists ItemBean rows with id, name, intro, avatar,
 * follower_count and view_count. No code or msg is kept, and every value is a read-only String.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of question/myfollow: the Q&A topics I follow.
 */
public class MyFollowEntity {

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
            private String name;
            private String intro;
            private String avatar;
            /**
             * Both counts are Strings; parse them before comparing, because as text "9" sorts
             * after "10". null means the key was absent.
             */
            private String follower_count;
            private String view_count;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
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

            public String getView_count() {
                return view_count;
            }
        }
    }
}
