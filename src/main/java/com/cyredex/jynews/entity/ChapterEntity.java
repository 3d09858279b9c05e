/*
 * Maps the chapter list reply: data.item lists chapters, each with a chapters string and nameX.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of book/sub_index: the chapters of a book.
 */
public class ChapterEntity {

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

            private String chapters;
            private String nameX;

            public String getChapters() {
                return chapters;
            }

            public String getNameX() {
                return nameX;
            }
        }
    }
}
