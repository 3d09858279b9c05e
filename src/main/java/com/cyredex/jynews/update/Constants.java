/*
 * Holds the log tag, the update endpoint, the JSON keys read from its reply and the two prompt
 * types that UpdateChecker hands to CheckUpdateTask.
 */
package com.cyredex.jynews.update;

/**
 * 一些常量，例如TAG以及升级的类型
 */
class Constants {
    /**
     * HttpUtils and UpdateChecker both use this as the tag for their error logs.
     */
    static final String TAG = "UpdateChecker";

    /**
     * 更新的URL地址
     */
    static final String UPDATE_URL = "https://a.newsapp.example:5566/index.php/api/set/version";

    /**
     * 返回的版本信息的json中，与版本号相关的key
     */
    static final String APK_VERSION_CODE = "versionCode";

    /**
     * 返回的版本信息的json中，与更新提示的相关的key
     */
    static final String APK_UPDATE_CONTENT = "updateMessage";

    /**
     * 返回的版本信息的json中，与接收data相关的key
     */
    static final String APK_DATA = "data";

    /**
     * 返回的版本信息的json中，与apk下载地址的key
     */
    static final String APK_DOWNLOAD_URL = "url";

    /**
     * Dialog Type
     */
    static final int TYPE_DIALOG = 1;

    /**
     * Notification Type
     */
    static final int TYPE_NOTIFICATION = 2;
}
