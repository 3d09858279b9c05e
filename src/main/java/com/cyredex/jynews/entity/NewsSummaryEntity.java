/*
 * Holds one page of feed rows: the reply's data is a list of ItemEntity with no code or msg around
 * it, so this type can't tell a failed call from an empty page. NewsDetailEntity reuses ItemEntity
 * for its related news. Each row keeps ids, dates, counts and flags as Strings, with a list of
 * url-only images.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of news, news/top_list and news/mp_news_list: a page of feed items.
 */
public class NewsSummaryEntity {

    /**
     * null when the reply has no data key; callers must test it before iterating.
     */
    private List<ItemEntity> data;

    public List<ItemEntity> getData() {
        return data;
    }

    public static class ItemEntity {

        /**
         * Only post_id, post_title, post_type, post_display and post_video have setters, so a row
         * can be built by hand, e.g. new ItemEntity() followed by setPost_id and setPost_title,
         * which leaves every other field null.
         */
        private String post_id;
        private String post_title;
        private String post_type;
        private String post_display;
        private String post_avatar;
        private String post_source;
        private String post_author;
        private String post_date;
        /**
         * post_date and post_date_format are both kept exactly as given; this type converts
         * neither.
         */
        private String post_date_format;
        private String post_hits;
        private String post_like;
        private String post_video;
        private String comment_count;
        private String istop;
        private String ishot;
        private String attrs_full;
        /**
         * listorder is a String; if it holds numbers, sort on the parsed value, because as text
         * "10" comes before "9".
         */
        private String listorder;
        private String live_status_format;
        private String target;
        private String jump_type;
        private List<PostImagesBean> post_images;

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getPost_title() {
            return post_title;
        }

        public void setPost_title(String post_title) {
            this.post_title = post_title;
        }

        public String getPost_type() {
            return post_type;
        }

        public void setPost_type(String post_type) {
            this.post_type = post_type;
        }

        public String getPost_display() {
            return post_display;
        }

        public void setPost_display(String post_display) {
            this.post_display = post_display;
        }

        public String getPost_avatar() {
            return post_avatar;
        }

        public String getPost_source() {
            return post_source;
        }

        public String getPost_author() {
            return post_author;
        }

        public String getPost_date() {
            return post_date;
        }

        public String getPost_date_format() {
            return post_date_format;
        }

        public String getPost_hits() {
            return post_hits;
        }

        public String getPost_like() {
            return post_like;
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

        public String getIshot() {
            return ishot;
        }

        public String getAttrs_full() {
            return attrs_full;
        }

        public String getListorder() {
            return listorder;
        }

        public String getLive_status_format() {
            return live_status_format;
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

        /**
         * Separate from NewsDetailEntity's image type, which also has alt; this one keeps only
         * url.
         */
        public static class PostImagesBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
