/*
 * Holds one account's post list as parsed from the reply: code and msg report the status, and data
 * is a list of DataBean rows, one per post. Each row keeps every value as a String, counts and
 * flags included, so a caller parses numbers itself and finds null where a key was missing. A
 * row's images sit in a nested list of PostImagesBean that holds only a url.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of mp/mpnews: the posts of one public account.
 */
public class FollowNewsListResult {

    private int code;
    private String msg;
    /**
     * data is null, not empty, when the reply has no data key, so test it before iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Field names are the reply's keys as sent, underscores included; renaming one stops it
         * from being filled.
         */
        private String post_id;
        private String post_title;
        private String post_type;
        private String post_display;
        private String post_mpname;
        private String post_mpavatar;
        private String post_date;
        private String post_hits;
        private String post_video;
        private String comment_count;
        private String istop;
        private String target;
        private String jump_type;
        private List<PostImagesBean> post_images;

        public String getPost_id() {
            return post_id;
        }

        public String getPost_title() {
            return post_title;
        }

        /**
         * setPost_title and setPost_video are the only setters, so a caller can replace those two
         * values after parsing while the rest stay as parsed.
         */
        public void setPost_title(String post_title) {
            this.post_title = post_title;
        }

        public String getPost_type() {
            return post_type;
        }

        public String getPost_display() {
            return post_display;
        }

        public String getPost_mpname() {
            return post_mpname;
        }

        public String getPost_mpavatar() {
            return post_mpavatar;
        }

        public String getPost_date() {
            return post_date;
        }

        public String getPost_hits() {
            return post_hits;
        }

        public String getPost_video() {
            return post_video;
        }

        public void setPost_video(String post_video) {
            this.post_video = post_video;
        }

        public String getComment_count() {
            return comment_count;
        }

        public String getIstop() {
            return istop;
        }

        public String getTarget() {
            return target;
        }

        public String getJump_type() {
            return jump_type;
        }

        public List<PostImagesBean> getPost_images() {
            return post_images;
        }

        public static class PostImagesBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
