/*
 * Shows help and feedback as two swipeable tabs, common questions and the user's own feedback,
 * built from parallel title and fragment lists handed to one pager adapter. The back button closes
 * the screen, and the write button opens AdviceActivity with an empty extra so new feedback can be
 * sent.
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
import com.cyredex.jynews.fragment.CommonQuestionFragment;
import com.cyredex.jynews.fragment.MyAdviceFragment;

import java.util.ArrayList;

//帮助与反馈：常见问题、我的反馈
public class MyAdviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_advice);

        // The titles list and the fragment list are matched by position, so adding a tab means
        // adding to both in the same order.
        ArrayList<String> titlesList = new ArrayList<>();
        titlesList.add("常见问题");
        titlesList.add("我的反馈");
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new CommonQuestionFragment());
        fragmentList.add(new MyAdviceFragment());

        ViewPager viewPager = (ViewPager) findViewById(R.id.my_advice_viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.my_advice_tablayout);
        // MODE_FIXED spreads the two tabs over the full width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(new NewsViewPagerAdapter(this, getSupportFragmentManager(), fragmentList, titlesList));
        // setupWithViewPager reads the tab captions from the adapter, so the pager's adapter must
        // already be set.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.my_advice_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.my_advice_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.Goto(MyAdviceActivity.this, AdviceActivity.class, "");
            }
        });
    }
}
