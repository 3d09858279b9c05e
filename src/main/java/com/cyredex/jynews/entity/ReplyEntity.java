/*
 * Holds the replies to one comment: code gives the status, with no msg field, and data.item lists
 * ItemBean rows with id, avatar, nickname, content, addtime and post_like, all Strings.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of comment/replylist: the replies to one comment.
 */
public class ReplyEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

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
            private String avatar;
            private String nickname;
            private String content;
            private String addtime;
            private String post_like;

            public String getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getContent() {
                return content;
            }

            public String getAddtime() {
                return addtime;
            }

            public String getPost_like() {
                return post_like;
            }

            /**
             * post_like is the only field with a setter, so a liked reply can be updated in place;
             * the value is text, so "4" becomes "5" only after parsing it and formatting it back.
             */
            public void setPost_like(String post_like) {
                this.post_like = post_like;
            }
        }
    }
}
