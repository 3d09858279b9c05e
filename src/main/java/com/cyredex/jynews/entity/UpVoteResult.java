/*
 * Holds the notice-list reply: code and msg report the outcome, and data wraps a list of ItemBean
 * rows, each with content, time, avatar and nickname strings. Nothing here checks code or gives
 * data a default, so callers read code before touching data or its list.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of comment/noticelist: likes received and system notices.
 */
public class UpVoteResult {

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

    public static class DataBean {

        private List<ItemBean> item;

        public List<ItemBean> getItem() {
            return item;
        }

        public static class ItemBean {

            private String content;
            private String addtime;
            private String avatar;
            private String nickname;

            public String getContent() {
                return content;
            }

            public String getAddtime() {
                return addtime;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
