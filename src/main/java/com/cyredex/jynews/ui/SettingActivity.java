/*
 * Edits the stored user settings and the Wi-Fi hint flag, and offers cache clearing and logout.
 * Font size and night mode change the shared setting object from Global and save the whole of it
 * through SettingHelper right away; the Wi-Fi flag lives apart, in the wifi_tag preferences.
 * Clearing runs the disk work on a new thread and reports back on the UI thread; logout wipes the
 * account and token, saves, and returns to AccountActivity.
 */
package com.cyredex.jynews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.utils.SettingHelper;

import java.io.File;

/**
 * 设置: news font size, night mode, Wi-Fi hint, clear cache, log out.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Radio buttons in order of stored font size: index i stands for size i + 1.
     */
    private static final int[] FONT_IDS = {R.id.setting_font_1, R.id.setting_font_2, R.id.setting_font_3, R.id.setting_font_4};

    /**
     * The object held in Global's current setting, so edits made here are what saveAppSetting
     * writes.
     */
    private SettingEntity.UserSettingBean userSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        userSetting = Global.getCurrentSetting().getUserSetting();
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_clear).setOnClickListener(this);
        View logout = findViewById(R.id.setting_logout);
        logout.setOnClickListener(this);
        // Logout is only shown when an account is loaded.
        logout.setVisibility(Global.getCurrentAccount() == null ? View.GONE : View.VISIBLE);

        // 字号 1 (largest) to 4 (smallest), as NewsDetailActivity reads it; 0 (unset) shows as normal
        RadioGroup font = (RadioGroup) findViewById(R.id.setting_font);
        // Example: stored 1 checks FONT_IDS[0]; stored 0 checks FONT_IDS[2], the button for size
        // 3.
        font.check(FONT_IDS[userSetting.getNewsFontSize() == 0 ? 2 : userSetting.getNewsFontSize() - 1]);
        font.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its size by position; an id not in the array
                // leaves the size unchanged, though the setting is still saved.
                for (int i = 0; i < FONT_IDS.length; i++) {
                    if (FONT_IDS[i] == checkedId) {
                        userSetting.setNewsFontSize(i + 1);
                    }
                }
                SettingHelper.saveAppSetting(Global.getCurrentSetting());
            }
        });

        CheckBox night = (CheckBox) findViewById(R.id.setting_night);
        night.setChecked(userSetting.getIsNightMode());
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userSetting.setIsNightMode(isChecked);
                SettingHelper.saveAppSetting(Global.getCurrentSetting());
                // Applies the choice app-wide through AppCompat, not only to the saved setting.
                AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            }
        });

        // wifi_msg "0": the video pages warn once per run off Wi-Fi, "1": every time
        CheckBox wifi = (CheckBox) findViewById(R.id.setting_wifi);
        // An unset flag reads as "0", so the box starts unchecked.
        wifi.setChecked("1".equals(getSharedPreferences("wifi_tag", MODE_PRIVATE).getString("wifi_msg", "0")));
        wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes the flag synchronously before returning.
                getSharedPreferences("wifi_tag", MODE_PRIVATE).edit().putString("wifi_msg", isChecked ? "1" : "0").commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_clear:
                // Glide's memory cache is cleared on the main thread, while clearDiskCache has to
                // run off it, hence the split around the new thread.
                Glide.get(this).clearMemory();
                new Thread() {
                    @Override
                    public void run() {
                        Glide.get(SettingActivity.this).clearDiskCache();
                        deleteFiles(getCacheDir());
                        // The toast is posted back because it must be shown from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }.start();
                break;
            case R.id.setting_logout:
                // Clears both the in-memory token and the one inside the saved setting, so the
                // next start in WelcomeActivity finds no token.
                Global.setCurrentAccount(null);
                Global.setToken(null);
                Global.getCurrentSetting().setToken(null);
                SettingHelper.saveAppSetting(Global.getCurrentSetting());
                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
                // the account screen below is rebuilt in its logged-out state
                startActivity(new Intent(this, AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            default:
                break;
        }
    }

    /** Deletes what the folder holds, keeping the folder. */
    private static void deleteFiles(File dir) {
        // listFiles gives null for a plain file, which ends the recursion; for a folder its
        // contents are deleted first so the folder is empty when it is deleted.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFiles(file);
            file.delete();
        }
    }
}
