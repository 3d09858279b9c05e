package com.cyredex.jynews.entity;

/**
 * Reply of book/chapter: the text of one chapter.
 */
public class BookContentEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
