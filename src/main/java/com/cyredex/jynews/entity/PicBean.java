package com.cyredex.jynews.entity;

/**
 * One attachment of a public-account post, written out with Gson as {"url": ...}.
 */
public class PicBean {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
