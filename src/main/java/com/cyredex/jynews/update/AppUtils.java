/*
 * Reads this app's own version code and version name from the package manager, returning 0 or an
 * empty string when the context is null or the lookup fails. It also picks a display name for the
 * current account from the shared Global state.
 */
package com.cyredex.jynews.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyredex.jynews.ui.Global;

/**
 * 获得本App版本VersionCode和VersionName
 */
public class AppUtils {
    /**
     * 获得本App的VersionCode
     */
    public static int getVersionCode(Context mContext) {
        // Stays 0 unless the lookup below succeeds, so callers cannot tell a null context from a
        // failed lookup.
        int versionCode = 0;
        if (mContext != null) {
            try {
                // 获取packagemanager的实例
                PackageManager packageManager = mContext.getPackageManager();
                // getPackageName()是当前应用的包名，0代表是获取版本信息
                PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                versionCode = packInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return versionCode;
    }

    /**
     * 获得本App的VersionName
     */
    public static String getVersionName(Context mContext) {
        String versionName = "";
        if (mContext != null) {
            try {
                // 获取packagemanager的实例
                PackageManager packageManager = mContext.getPackageManager();
                // getPackageName()是当前应用的包名，0代表是获取版本信息
                PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                versionName = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return versionName;
    }

    public static String getUserName(Context c) {
        String nickname ;
        // Nickname wins over username, and each must be non-null and non-empty. Example: with an
        // empty nickname and a set username, the username is returned.
        if (Global.getCurrentAccount()!=null&&Global.getCurrentAccount().getNickname()!=null&&!TextUtils.isEmpty(Global.getCurrentAccount().getNickname())){
            nickname = Global.getCurrentAccount().getNickname();
        }else if (Global.getCurrentAccount()!=null&&Global.getCurrentAccount().getUsername() != null && !Global.getCurrentAccount().getUsername().equals("")){
            nickname = Global.getCurrentAccount().getUsername();
        }else {
            // Reached when no account is logged in or both names are empty. The toast below shows
            // on every such call, so c must be a usable context.
            nickname = "匿名用户";
            Toast.makeText(c,"您还没登陆，目前为匿名用户",Toast.LENGTH_SHORT).show();
        }
        return nickname;
    }
}
