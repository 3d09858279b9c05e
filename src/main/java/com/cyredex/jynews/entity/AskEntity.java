/*
 * Maps the topic list reply: data.item lists topics with an id, name, avatar and picture, an
 * intro, follower and question counts as strings, and isfollow as an int.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of question/index: the list of Q&A topics.
 */
public class AskEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ItemBean> item;

        public List<ItemBean> getItem() {
            return item;
        }

        /**
         * Shares most fields with AllQaEntity's TopicBean but has id and follower_count instead of
         * status and answers; the two classes are separate types and not interchangeable.
         */
        public static class ItemBean {

            private String id;
            private String name;
            private String avatar;
            private String pic;
            private String intro;
            private String follower_count;
            private String questions;
            /**
             * isfollow is the only int field, so it can be tested numerically while the counts
             * need parsing.
             */
            private int isfollow;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getPic() {
                return pic;
            }

            public String getIntro() {
                return intro;
            }

            public String getFollower_count() {
                return follower_count;
            }

            public String getQuestions() {
                return questions;
            }

            public int getIsfollow() {
                return isfollow;
            }
        }
    }
}
