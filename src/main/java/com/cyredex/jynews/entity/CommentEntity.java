/*
 * Maps the comment list reply into a code and data.item, a list of comments. Each comment has an
 * id, the author's uid, avatar and nickname, its content and time, like and reply counts, and a
 * list of sub-comments. The comment and sub-comment classes are Serializable, so one comment with
 * its sub-comments can go into an Intent extra, while the wrappers cannot.
 */
package com.cyredex.jynews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of comment/index: the comments on one object.
 */
public class CommentEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<CommentItem> item;

        public List<CommentItem> getItem() {
            return item;
        }

        public static class CommentItem implements Serializable {

            private String id;
            private String uid;
            private String avatar;
            private String nickname;
            private String content;
            private String addtime;
            /**
             * post_like has a setter so a shown comment's like count can be changed in place.
             */
            private String post_like;
            private String reply_count;
            /**
             * Sub-comments keep only a nickname and content; reply_count is a separate string, and
             * nothing here ties it to this list's size.
             */
            private List<SubCommentsBean> sub_comments;

            public String getId() {
                return id;
            }

            public String getUid() {
                return uid;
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

            public void setPost_like(String post_like) {
                this.post_like = post_like;
            }

            public String getReply_count() {
                return reply_count;
            }

            public List<SubCommentsBean> getSub_comments() {
                return sub_comments;
            }

            public static class SubCommentsBean implements Serializable {

                private String nickname;
                private String content;

                public String getNickname() {
                    return nickname;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
