/*
 * Holds one article reply: code and msg report the status, and data carries the text, source,
 * counters, author details, flags, two image lists and a list of related news. Counters such as
 * post_hits, post_like and comment_count are Strings, while original, ismp, is_follow and
 * iscollect are ints. Related items reuse NewsSummaryEntity.ItemEntity, so they have the same
 * shape as feed rows. Three values have setters, so a caller can update likes, unlikes and the
 * follow flag in place after parsing.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of news/{post_id}: one article with its counters and related news.
 */
public class NewsDetailEntity {

    private int code;
    private String msg;
    /**
     * data is null when the reply has no data key; check it before reading any article field.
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

        private String post_title;
        private String post_content;
        private String post_excerpt;
        private String post_keywords;
        private String post_source;
        private String post_date;
        private String post_hits;
        private String post_like;
        private String post_unlike;
        private String post_video;
        private String post_mpid;
        private String author;
        private String avatar;
        private String statement;
        private String duration;
        private String navid;
        private String comment_count;
        private String comment_status;
        /**
         * These four flags are ints, so a missing key reads as 0 rather than null, and 0 can't be
         * told apart from an explicit 0.
         */
        private int original;
        private int ismp;
        private int is_follow;
        private int iscollect;
        private List<PostImagesBean> post_images;
        private List<PostImagesBean> content_images;
        /**
         * Uses the feed row type, so a change to NewsSummaryEntity.ItemEntity changes how this
         * list is read as well.
         */
        private List<NewsSummaryEntity.ItemEntity> related_news;

        public String getPost_title() {
            return post_title;
        }

        public String getPost_content() {
            return post_content;
        }

        public String getPost_excerpt() {
            return post_excerpt;
        }

        public String getPost_keywords() {
            return post_keywords;
        }

        public String getPost_source() {
            return post_source;
        }

        public String getPost_date() {
            return post_date;
        }

        public String getPost_hits() {
            return post_hits;
        }

        public String getPost_like() {
            return post_like;
        }

        /**
         * Counts are Strings, so a local change means parse, adjust and write back text: a like on
         * "12" stores "13" here.
         */
        public void setPost_like(String post_like) {
            this.post_like = post_like;
        }

        public String getPost_unlike() {
            return post_unlike;
        }

        public void setPost_unlike(String post_unlike) {
            this.post_unlike = post_unlike;
        }

        public String getPost_video() {
            return post_video;
        }

        public String getPost_mpid() {
            return post_mpid;
        }

        public String getAuthor() {
            return author;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getStatement() {
            return statement;
        }

        public String getDuration() {
            return duration;
        }

        public String getNavid() {
            return navid;
        }

        public String getComment_count() {
            return comment_count;
        }

        public String getComment_status() {
            return comment_status;
        }

        public int getOriginal() {
            return original;
        }

        public int getIsmp() {
            return ismp;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        public int getIscollect() {
            return iscollect;
        }

        public List<PostImagesBean> getPost_images() {
            return post_images;
        }

        public List<PostImagesBean> getContent_images() {
            return content_images;
        }

        public List<NewsSummaryEntity.ItemEntity> getRelated_news() {
            return related_news;
        }

        /**
         * Shared by post_images and content_images; unlike the feed's image type, it also keeps
         * alt.
         */
        public static class PostImagesBean {

            private String url;
            private String alt;

            public String getUrl() {
                return url;
            }

            public String getAlt() {
                return alt;
            }
        }
    }
}
