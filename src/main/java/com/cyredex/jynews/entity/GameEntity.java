/*
 * Holds the game list reply: data.item has one ItemBean per game with name, pic, link and
 * download_count, all Strings. There is no code or msg field, so the call's status isn't kept, and
 * data or item is null when its key is missing.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of game/index.
 */
public class GameEntity {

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

            private String name;
            private String pic;
            private String link;
            private String download_count;

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public String getLink() {
                return link;
            }

            public String getDownload_count() {
                return download_count;
            }
        }
    }
}
