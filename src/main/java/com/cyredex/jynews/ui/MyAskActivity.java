/*
 * Shows the user's questions, answers and followed items as three tabs over a pager, but only for
 * a logged-in user. Jumper.CheckLogin is passed a bundle marked from myask; when it reports no
 * login, the screen finishes before any layout is set, so none of the three fragments is created.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.fragment.MyAnswerFragment;
import com.cyredex.jynews.fragment.MyAskFragment;
import com.cyredex.jynews.fragment.MyFollowFragment;

import java.util.ArrayList;

//我的问答：我的提问、我的回答、我的关注
public class MyAskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // my lists are read with the token: ask a logged-out user to log in first
        Bundle from = new Bundle();
        from.putString("from", "myask");
        if (!Jumper.CheckLogin(this, from)) {
            finish();
            // The return keeps the rest of onCreate from running, since on this path the layout
            // and its views are never set.
            return;
        }
        setContentView(R.layout.activity_my_ask);

        // Titles and fragments pair by index: tab 0 is 我的提问 with MyAskFragment, tab 1 我的回答 with
        // MyAnswerFragment, tab 2 我的关注 with MyFollowFragment.
        ArrayList<String> titlesList = new ArrayList<>();
        titlesList.add("我的提问");
        titlesList.add("我的回答");
        titlesList.add("我的关注");
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new MyAskFragment());
        fragmentList.add(new MyAnswerFragment());
        fragmentList.add(new MyFollowFragment());

        ViewPager viewPager = (ViewPager) findViewById(R.id.my_ask_viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.my_ask_tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(new NewsViewPagerAdapter(this, getSupportFragmentManager(), fragmentList, titlesList));
        // Tab captions come from the adapter, so the adapter is set before this call.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.my_ask_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
