/*
 * Maps the set/ad reply into a code and one advert with its name, tap target and jump type as
 * strings, plus a list of pictures.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of set/ad: one advert and where a tap on it leads.
 */
public class AdEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String ad_name;
        private String target;
        private String jump_type;
        private List<AdPicBean> ad_pic;

        public String getAd_name() {
            return ad_name;
        }

        public String getTarget() {
            return target;
        }

        public String getJump_type() {
            return jump_type;
        }

        public List<AdPicBean> getAd_pic() {
            return ad_pic;
        }

        /**
         * Each picture entry holds only its URL.
         */
        public static class AdPicBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
