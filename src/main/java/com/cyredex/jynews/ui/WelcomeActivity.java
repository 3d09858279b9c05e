/*
 * Starts the app: reads the saved setting or a default, puts it and its token into Global, applies
 * night mode, and sets up the live module with the token's login state. With a token it fetches
 * the account in the background. It then fetches the welcome picture, and either answer leads to
 * showWelcome, which on the first run shows the guide pages and otherwise shows the picture for
 * two seconds before MainActivity.
 */
package com.cyredex.jynews.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.AccountResult;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.entity.WelcomeEntity;
import com.cyredex.jynews.fragment.WelcomeFragment;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.utils.StringUtils;
import com.obrefen.jytvplay.JyThirdApi;
import com.obrefen.jytvplay.JytvAppManager;
import com.obrefen.jytvplay.util.Models;
import com.xiaomi.metoknlp.AppReporter;
import com.xiaomi.metoknlp.devicediscover.DiscoverManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 启动页: loads the settings and the welcome picture, then shows the guide pages on a first run,
 * else the picture for a moment, and goes on to MainActivity.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // A null setting falls back to the default, so Global holds a setting before anything
        // reads it.
        SettingEntity setting = SettingHelper.getAppSetting(this);
        if (setting == null) {
            setting = SettingHelper.getDefaultAppSetting();
        }
        Global.setCurrentSetting(setting);
        Global.setToken(setting.getToken());
        // Night mode is set before any later screen is built, so they open in the saved mode.
        AppCompatDelegate.setDefaultNightMode(setting.getUserSetting().getIsNightMode()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        // 直播模块
        Models.UserInfo userInfo = new Models.UserInfo();
        userInfo.userToken = Global.getToken();
        // Logged in means a non-empty saved token; the account itself is only loaded afterwards.
        userInfo.bLogin = !StringUtils.IsEmpty(Global.getToken());
        JytvAppManager.init(getApplication(), new JyThirdApi(), userInfo);
        if (userInfo.bLogin) {
            loadAccount(Global.getToken());
        }

        // 设备发现: once on Wi-Fi, reports the device, its network and LAN neighbours (a run at most)
        DiscoverManager.getInstance().init(new DiscoverReporter(getApplicationContext()));

        loadWelcomePicture();
    }

    /** The application's context, as device discovery wants it: one that takes the finished report. */
    static class DiscoverReporter extends ContextWrapper implements AppReporter {
        DiscoverReporter(Context base) {
            super(base);
        }

        @Override
        public void report(String json) {
            Log.i("DiscoverManager", json);
        }
    }

    /** The saved token's account (user/userinfo), as after a login: in Global and as the module's user. */
    private void loadAccount(String token) {
        // Only the Gson converter is needed, since the answer is decoded into AccountResult.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsportal.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        String timestamp = Md5Helper.getTimeStamp();
        Call<AccountResult> call = retrofit.create(AccountService.class).getAccountBytoken(token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<AccountResult>() {
            @Override
            public void onResponse(Call<AccountResult> call, Response<AccountResult> response) {
                // A failed or non-zero answer leaves the account unset while the token stays in
                // Global.
                if (response.body() != null && response.body().getCode() == 0) {
                    Global.setCurrentAccount(response.body().getData());
                    // Runs only after the account has been stored in Global.
                    JyThirdApi.giveUser();
                }
            }

            @Override
            public void onFailure(Call<AccountResult> call, Throwable t) {
            }
        });
    }

    private void loadWelcomePicture() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .client(new OkHttpClient.Builder().connectTimeout(3, TimeUnit.SECONDS).build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Call<WelcomeEntity> call = retrofit.create(SettingService.class).getWelcomePicture();
        call.enqueue(new Callback<WelcomeEntity>() {
            @Override
            public void onResponse(Call<WelcomeEntity> call, Response<WelcomeEntity> response) {
                WelcomeEntity entity = response.body();
                if (entity != null && entity.getCode() == 0 && entity.getData() != null) {
                    // The new picture address is saved so the next start can show it even when
                    // this request fails.
                    Global.getCurrentSetting().getUserSetting().setWelcomesrc(entity.getData().getLoadingpic());
                    SettingHelper.saveAppSetting(Global.getCurrentSetting());
                }
                // showWelcome is called on success and failure alike, so the start screen moves on
                // whatever the answer.
                showWelcome();
            }

            @Override
            public void onFailure(Call<WelcomeEntity> call, Throwable t) {
                // the picture saved last time is shown
                showWelcome();
            }
        });
    }

    private void showWelcome() {
        // The answer may arrive after the user has left this screen; nothing is shown then.
        if (isFinishing()) {
            return;
        }
        SettingEntity.UserSettingBean userSetting = Global.getCurrentSetting().getUserSetting();
        final String image = userSetting.getWelcomesrc();
        if (userSetting.getIsFirstLoad()) {
            // The flag is cleared and saved before the guide is built, so the guide appears on one
            // start only.
            userSetting.setIsFirstLoad(false);
            SettingHelper.saveAppSetting(Global.getCurrentSetting());
            // 引导页 0-5; the last one holds the button into MainActivity
            ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("index", position);
                    // only page 0 shows the picture; on the others it would cover the guide image
                    bundle.putString("image", position == 0 ? image : "");
                    WelcomeFragment fragment = new WelcomeFragment();
                    fragment.setArguments(bundle);
                    return fragment;
                }

                @Override
                public int getCount() {
                    // Six pages, matching the guide indices 0 to 5.
                    return 6;
                }
            });
        } else {
            // With no picture address saved, the layout's own image stays.
            if (!StringUtils.IsEmpty(image)) {
                Glide.with(this).load(image).into((ImageView) findViewById(R.id.welcome_image));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the user may leave during the two second wait;
                    // MainActivity is then not started.
                    if (!isFinishing()) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        // Finishing takes this screen off the back stack, so back from
                        // MainActivity does not return here.
                        finish();
                    }
                }
            }, 2000);
        }
    }
}
