/*
 * Holds process-wide static state shared by the screens: the session token, current account and
 * settings, and flags for the wifi hint, first load, sign-in and payment result. The class itself
 * only stores these values in memory and does not save them. getEquipId derives a stable-looking
 * device UUID from Build properties and, where readable, the serial.
 */
package com.cyredex.jynews.ui;

import android.os.Build;

import com.cyredex.jynews.entity.AccountResult;
import com.cyredex.jynews.entity.GerenhaoTuijianBean;
import com.cyredex.jynews.entity.InfoBean;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.entity.ShowStepBean;

import java.util.UUID;

public class Global {
    public static String channelId = "";

    /**
     * Stays null until setToken runs. Requests that sign with it, such as the post in
     * GerenhaoPreviewActivity, need it set first.
     */
    private static String token;
    private static String version = "5.0.1";
    private static SettingEntity currentSetting;
    private static AccountResult.DataBean currentAccount;
    public static String cd_url = "";
    public static String zxg_url = "";

    public static int step_num = 0;
    public static InfoBean set_data;
    public static GerenhaoTuijianBean tuiJianGeRenHaoBean;
    public static ShowStepBean showStepBean;

    /**
     * The field is public and also has accessors, and both paths read and write the same value.
     */
    public static boolean isWifiHint = false;
    private static boolean isFirstLoading = true;
    private static int weixinPayResult = 1;

    public static boolean isWifiHint() {
        return isWifiHint;
    }

    public static void setIsWifiHint(boolean isWifiHint) {
        Global.isWifiHint = isWifiHint;
    }

    public static boolean isFirstLoading() {
        return isFirstLoading;
    }

    public static void setIsFirstLoading(boolean isFirstLoading) {
        Global.isFirstLoading = isFirstLoading;
    }

    public static int getWeixinPayResult() {
        return weixinPayResult;
    }

    public static void setWeixinPayResult(int _weixinPayResult) {
        weixinPayResult = _weixinPayResult;
    }

    public static AccountResult.DataBean getCurrentAccount() {
        return currentAccount;
    }

    public static void setCurrentAccount(AccountResult.DataBean _currentAccount) {
        currentAccount = _currentAccount;
    }

    private static int isSigned = 0; //记录用户是否签到
    public static int getIsSigned() {
        return isSigned;
    }

    public static void setIsSigned(int _isSigned) {
        isSigned = _isSigned;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String _token) {
        token = _token;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String _version) {
        version = _version;
    }

    public static SettingEntity getCurrentSetting() {
        return currentSetting;
    }

    public static void setCurrentSetting(SettingEntity currentSetting) {
        Global.currentSetting = currentSetting;
    }



    /**
     * Builds the id without permissions. A string of "35" plus thirteen digits is formed, each the
     * length mod 10 of one Build field; e.g. a BRAND of length 7 adds "7". Its hashCode becomes
     * the UUID's high half and the serial's hashCode the low half.
     */
    public static String getEquipId() {
        String serial = "serial";
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        try {
            // Build.SERIAL is read by reflection. If the lookup or toString throws, serial is
            // reset to "serial" and the same UUID formula runs on that fallback. Each int hashCode
            // is widened to long, so every half carries only 32 bits of variation.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

    }
}
