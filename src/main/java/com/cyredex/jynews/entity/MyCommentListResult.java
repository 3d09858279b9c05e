/*
 * Holds the user's comment list: code and msg report the status, and data.item lists ItemBean
 * rows. Each row pairs the comment's content, nickname, avatar and addtime with a title and pic,
 * all kept as read-only Strings.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of comment/mylist: my comments.
 */
public class MyCommentListResult {

    private int code;
    private String msg;
    /**
     * data and its item list are null when their keys are missing, so check both before iterating;
     * code also reads as 0 when absent.
     */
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

    public static class DataBean {

        private List<ItemBean> item;

        public List<ItemBean> getItem() {
            return item;
        }

        public static class ItemBean {

            private String content;
            private String title;
            private String nickname;
            private String addtime;
            private String pic;
            private String avatar;

            public String getContent() {
                return content;
            }

            public String getTitle() {
                return title;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAddtime() {
                return addtime;
            }

            public String getPic() {
                return pic;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
