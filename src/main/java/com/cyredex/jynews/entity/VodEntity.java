/*
 * Holds the video-list reply in three levels: VodEntity wraps a DataBean, which pairs one InfoBean
 * describing the programme with a list of ItemEntity posts, each carrying its own list of
 * PostImagesBean image urls. The classes only store and return what was parsed. No field has a
 * default, so a missing level comes back null and callers check each step on the way down.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of news/videolist: a programme's info and its items.
 */
public class VodEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private InfoBean info;
        /**
         * The posts of the programme; when the reply has no list this is null rather than empty.
         */
        private List<ItemEntity> list;

        public InfoBean getInfo() {
            return info;
        }

        public List<ItemEntity> getList() {
            return list;
        }

        public static class InfoBean {

            private String name;
            private String cover;
            private String description;

            public String getName() {
                return name;
            }

            public String getCover() {
                return cover;
            }

            public String getDescription() {
                return description;
            }
        }

        public static class ItemEntity {

            /**
             * All post fields, hits, likes, comment count, date and duration included, are
             * strings, so a number like "35" has to be parsed before it is compared or summed.
             */
            private String post_id;
            private String post_title;
            private String post_type;
            private String post_avatar;
            private String post_source;
            private String post_date;
            private String post_hits;
            private String post_like;
            private String post_video;
            private String comment_count;
            private String istop;
            private String duration;
            /**
             * Images are nested objects rather than plain strings, so each address is reached
             * through PostImagesBean.getUrl.
             */
            private List<PostImagesBean> post_images;

            public String getPost_id() {
                return post_id;
            }

            public String getPost_title() {
                return post_title;
            }

            public String getPost_type() {
                return post_type;
            }

            public String getPost_avatar() {
                return post_avatar;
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

            public String getPost_video() {
                return post_video;
            }

            public String getComment_count() {
                return comment_count;
            }

            public String getIstop() {
                return istop;
            }

            public String getDuration() {
                return duration;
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
}
