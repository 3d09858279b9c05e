/*
 * Holds the series list: data.item lists ItemBean rows with id, name, pic, episodes, now_episodes,
 * view_count and comment_count. There is no code or msg, and every value is a read-only String
 * that is null when its key is missing.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of play/index: the list of series.
 */
public class PlayEntity {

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
            /**
             * episodes and now_episodes are separate Strings; parse both before comparing them,
             * because as text "8" compares as greater than "12".
             */
            private String episodes;
            private String now_episodes;
            private String view_count;
            private String comment_count;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public String getEpisodes() {
                return episodes;
            }

            public String getNow_episodes() {
                return now_episodes;
            }

            public String getView_count() {
                return view_count;
            }

            public String getComment_count() {
                return comment_count;
            }
        }
    }
}
