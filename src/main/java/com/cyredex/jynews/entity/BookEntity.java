/*
 * Maps both the book list reply and the book info reply into one shape. In both, data.item lists
 * books with an id, a name, a picture, chapters, now_chapter, and view and comment counts.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of book/index and book/info.
 */
public class BookEntity {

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
            private String chapters;
            /**
             * chapters and now_chapter are both strings, so comparing them needs parsing first.
             */
            private String now_chapter;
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

            public String getChapters() {
                return chapters;
            }

            public String getNow_chapter() {
                return now_chapter;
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
