package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.GerenhaoTuijianBean;
import com.cyredex.jynews.entity.ShowStepBean;
import com.cyredex.jynews.fragment.AppFragment;
import com.cyredex.jynews.fragment.BaseFragmentTabHost;
import com.cyredex.jynews.fragment.LiveFragment;
import com.cyredex.jynews.fragment.MpItemFragment;
import com.cyredex.jynews.fragment.NewsFragment;
import com.cyredex.jynews.fragment.VodFragment;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.update.UpdateChecker;
import com.google.gson.Gson;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 主界面: bottom tabs over the channel groups 4-7 and the personal-account feed.
 * Extra "objectId" (a channel group, from Jumper.channelGoBack) selects that group's tab.
 * Opened from the start, it checks for a newer version of the app.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseFragmentTabHost has only a Context constructor, so it is built here around the layout
        BaseFragmentTabHost tabHost = new BaseFragmentTabHost(this);
        tabHost.addView(getLayoutInflater().inflate(R.layout.activity_main, tabHost, false));
        setContentView(tabHost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_content);

        String[] titles = {"新闻", "直播", "点播", "服务", "个人号"};
        Class[] tabs = {NewsFragment.class, LiveFragment.class, VodFragment.class, AppFragment.class, MpItemFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(titles[i]).setIndicator(titles[i]), tabs[i], null);
        }
        tabHost.setCurrentTab(Arrays.asList("4", "5", "6", "7").indexOf(getIntent().getStringExtra("objectId")));
        // opened from the start, not by a channel's way back
        if (savedInstanceState == null && getIntent().getStringExtra("objectId") == null) {
            UpdateChecker.checkForDialog(this);
        }
        loadFeedExtras();
    }

    /** The step banner and the recommended personal accounts, which NewsItemFragment reads from Global. */
    private void loadFeedExtras() {
        AppService service = new Retrofit.Builder().baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(AppService.class);
        service.getMyStep().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null && response.body().contains("{\"code\":0")) {
                    Global.showStepBean = new Gson().fromJson(response.body(), ShowStepBean.class);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
        service.getGerenhaoTuijian(Global.getToken()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null && response.body().contains("{\"code\":0")) {
                    Global.tuiJianGeRenHaoBean = new Gson().fromJson(response.body(), GerenhaoTuijianBean.class);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
