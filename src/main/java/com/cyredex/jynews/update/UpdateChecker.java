/*
 * Starts a CheckUpdateTask for the given context in one of two prompt modes, dialog or
 * notification. When the context is null it only logs an error.
 */
package com.cyredex.jynews.update;

import android.content.Context;
import android.util.Log;

/**
 * 这是一个检测新版本的类，可以实现Dialog以及Notification两种形式的更新提示。
 * <p/>
 * 一共有两种方式检测新版本，分别是：
 * <p/>
 * 1、checkForDialog(Context context)
 * 2、checkForNotification(Context context)
 * <p/>
 * 第一种是以Dialog的形式提示更新，第二种以Notification的形式提示更新。
 */
public class UpdateChecker {

    /**
     * 检查新版本，如果有需要更新的就弹出Dialog。
     */
    public static void checkForDialog(Context context) {
        if (context != null) {
            // Dialog mode passes true as the third argument and notification mode passes false;
            // CheckUpdateTask decides what that flag does.
            new CheckUpdateTask(context, Constants.TYPE_DIALOG, true).execute();
        } else {
            Log.e(Constants.TAG, "The arg context is null");
        }
    }

    /**
     * 检查新版本，如果有需要更新的就弹出Notification。
     */
    public static void checkForNotification(Context context) {
        if (context != null) {
            new CheckUpdateTask(context, Constants.TYPE_NOTIFICATION, false).execute();
        } else {
            Log.e(Constants.TAG, "The arg context is null");
        }
    }
}
