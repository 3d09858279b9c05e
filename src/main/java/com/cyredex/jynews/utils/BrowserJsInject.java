/*
 * Builds a javascript: URL that hooks a page's full-screen button for known video sites. A click
 * then calls playing() on an object named local_obj, which the page must have.
 */
package com.cyredex.jynews.utils;

/**
 * 浏览器注入相关JS脚本
 */

public class BrowserJsInject {

    /**
     * 视频全屏
     * @param url  视频链接,根据不同域名使用不同的JS
     * @return String
     */
    public static String fullScreenByJs(String url) {
        String js = "javascript:";
        if (null != referParser(url)) {
            js = "javascript:document.getElementsByClassName('" + referParser(url) + "')[0].addEventListener('click',function(){local_obj.playing();return false;});";
        }
        return js;
    }

    /**
     *     为了注入JS获得视频的全屏按钮
     * @param url   视频链接
     * @return String (class)
     */
    public static String referParser(String url) {
        // Keywords are tested in order and the first substring match wins. url must not be null.
        if (url.contains("letv")) {
            return "hv_ico_screen";
        } else if (url.contains("youku")) {
            return "x-zoomin";
        } else if (url.contains("bilibili")) {
            return "icon-widescreen";
        } else if (url.contains("qq")) {
            return "tvp_fullscreen_button";
        }

        return null;
    }

}
