/*
 * Maps the episode-list reply as nested holders: SubPlayEntity wraps a DataBean, whose item list
 * holds one ItemBean per episode. Every field, counts and duration included, is kept as a String.
 * Nothing here fills in data or item, so callers check both for null before reading episodes.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of play/sub_index: the episodes of one series.
 */
public class SubPlayEntity {

    private DataBean data;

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
            private String name;
            private String pic;
            private String source;
            private String istop;
            /**
             * View and comment counts arrive as text, so a value such as "1200" has to be parsed
             * before any arithmetic or sorting; a missing count stays null.
             */
            private String view_count;
            private String comment_count;
            private String duration;
            private String link;
            private String intro;
            private String episodes;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public String getSource() {
                return source;
            }

            public String getIstop() {
                return istop;
            }

            public String getView_count() {
                return view_count;
            }

            public String getComment_count() {
                return comment_count;
            }

            public String getDuration() {
                return duration;
            }

            public String getLink() {
                return link;
            }

            public String getIntro() {
                return intro;
            }

            public String getEpisodes() {
                return episodes;
            }
        }
    }
}
