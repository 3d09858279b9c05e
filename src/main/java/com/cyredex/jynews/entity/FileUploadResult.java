/*
 * Holds the upload reply: code and msg give the status, and data carries the stored file's url and
 * file strings. With no setters, each field stays null or 0 unless the parser fills it.
 */
package com.cyredex.jynews.entity;

/**
 * Reply of set/pvupload: where the uploaded file was stored.
 */
public class FileUploadResult {

    private int code;
    private String msg;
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

        private String url;
        private String file;

        public String getUrl() {
            return url;
        }

        public String getFile() {
            return file;
        }
    }
}
