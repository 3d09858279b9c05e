/*
 * Holds one episode reply: code and msg report the status, and data carries the name, intro,
 * author, views, duration, link, pic, comment_count and the like and unlike counts. Every value is
 * a String with no setter, so a caller that changes a count locally must keep its own copy.
 */
package com.cyredex.jynews.entity;

/**
 * Reply of play/episode: one episode of a series.
 */
public class PlayDetailEntity {

    private int code;
    private String msg;
    /**
     * data is null when its key is missing; check it before reading any episode field.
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

        private String name;
        private String intro;
        private String author;
        /**
         * views is text; parse it before doing any arithmetic on it.
         */
        private String views;
        private String duration;
        private String link;
        private String pic;
        private String comment_count;
        private String post_like;
        private String post_unlike;

        public String getName() {
            return name;
        }

        public String getIntro() {
            return intro;
        }

        public String getAuthor() {
            return author;
        }

        public String getViews() {
            return views;
        }

        public String getDuration() {
            return duration;
        }

        public String getLink() {
            return link;
        }

        public String getPic() {
            return pic;
        }

        public String getComment_count() {
            return comment_count;
        }

        public String getPost_like() {
            return post_like;
        }

        public String getPost_unlike() {
            return post_unlike;
        }
    }
}
