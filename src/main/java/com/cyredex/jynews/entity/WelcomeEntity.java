package com.cyredex.jynews.entity;

/**
 * Reply of set: app start-up settings, of which the welcome picture is read.
 */
public class WelcomeEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String loadingpic;

        public String getLoadingpic() {
            return loadingpic;
        }
    }
}
