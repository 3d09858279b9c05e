/*
 * Stores the app's SettingEntity as a Java-serialized file under the app's files directory, and
 * reads per-user favourite channels from SharedPreferences. getAppSetting must run before
 * saveAppSetting or killSetting, since only it sets the static settingFilePath they use. Before
 * that the path is empty, so saving fails with a logged warning and deleting removes nothing.
 */
package com.cyredex.jynews.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyredex.jynews.entity.SettingEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 保存基本设置信息
 */

public class SettingHelper {
    static String settingFilePath = "";

    /**
     * 取得当前基本设置信息
     */
    public static SettingEntity getAppSetting(Context context) {
        SettingEntity result = null;
        String filePath = context.getFilesDir().getPath(); // the app's own storage: no other app reads or writes it
        File outPath = new File(filePath);
        if (!outPath.exists()) {
            outPath.mkdir();
        }
        String fileName = "jynews";
        File newFileName = new File(outPath, fileName);
        // mkdirs also creates any missing parents, so the jynews folder exists before the config
        // file path is built.
        if (!newFileName.exists()) {
            newFileName.mkdirs();
        }
        fileName = "/appconfig.obj";
        File configFile = new File(newFileName, fileName);
        settingFilePath = configFile.getAbsolutePath();
        if (configFile.exists()) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(settingFilePath));
                // A file that exists but cannot be read or cast leaves result null; the default is
                // used only when the file is absent.
                result = (SettingEntity) ois.readObject();
                ois.close();
            } catch (Exception ex) {
                Log.w("error", ex.getMessage());
            }
        } else
            result = getDefaultAppSetting();

        return result;
    }

    /**
     * 清除缓存配置文件
     */
    public static void killSetting() {
        try {
            File configFile = new File(settingFilePath);
            configFile.delete();
        } catch (Exception ex) {
            Log.w("error", ex.getMessage());
        }
    }

    /**
     * 保存基本配置
     */
    public static void saveAppSetting(SettingEntity settingModel) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(settingFilePath));
            oos.writeObject(settingModel);
            oos.close();
        } catch (Exception ex) {
            Log.w("error", ex.getMessage());
        }
    }

    /**
     * 初始化基本配置
     */
    public static SettingEntity getDefaultAppSetting() {
        // Builds defaults without writing them; a caller must pass them to saveAppSetting to keep
        // them.
        SettingEntity model = new SettingEntity();
        model.setUserSetting(new SettingEntity.UserSettingBean());
        model.getUserSetting().setIsFirstLoad(true);
        model.getUserSetting().setIsNightMode(false);
        model.getUserSetting().setLastUpdate(TimeUtils.getCurrentTime());
        model.getUserSetting().setWelcomesrc("");
        return model;
    }

    // 获取手机ID
    public static String getPhoneId(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission and throws SecurityException
        // without it.
        String szImei = TelephonyMgr.getDeviceId();
        return szImei;
    }

    /**
     *    获取频道配置文件
     */
    public static ArrayList<String> getFavouriteChannelsList(Context context, String userId) {
        // Each user id gets its own preferences file, whose data key holds channel names joined by
        // commas.
        SharedPreferences sp = context.getSharedPreferences("channels_f" + userId, Context.MODE_PRIVATE);
        ArrayList<String> result = new ArrayList<String>();
        String f_channels = sp.getString("data", "");
        if (!f_channels.equals("")) {
            // split drops trailing empty strings but keeps inner and leading ones: a,b, gives [a,
            // b], while ,a gives ["", a].
            String[] s = f_channels.split(",");
            for (int i = 0; i < s.length; i++) {
                result.add(s[i]);
            }
        }
        return result;
    }
}
