/*
 * Builds a two-tab notification screen. setupView first creates the fragments, then binds them
 * with their titles to a ViewPager through NewsViewPagerAdapter and links the TabLayout to that
 * pager. Titles and fragments are matched by position, so the likes tab (赞) shows UpvoteFragment
 * and the system notices tab shows NoteFragment.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.fragment.NoteFragment;
import com.cyredex.jynews.fragment.UpvoteFragment;

import java.util.ArrayList;

public class NoticeActivity extends AppCompatActivity {
    /**
     * Raw-typed list of tab titles; entry i labels entry i of fragmentList.
     */
    ArrayList titlesList;
    Activity context=this;
    ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        setupView();
    }

    private void setupView() {
        titlesList = new ArrayList();
        titlesList.add("赞");
        titlesList.add("系统通知");
        // Must run before the adapter is built, because the adapter takes fragmentList.
        initItemFragment();
        ViewPager viewPager = (ViewPager) findViewById(R.id.note_viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.note_tablayout);
        // The back image has the id toolbar; tapping it closes the screen.
        ImageView toolbar=(ImageView)context.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        //TabLayout的单位方式：平分或自适应
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //用viewPager相当于设置了tabLayout
        NewsViewPagerAdapter adapter = new NewsViewPagerAdapter(this, getSupportFragmentManager(), fragmentList, titlesList);
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs and their titles from the adapter, so none are added
        // by hand.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initItemFragment() {
        // The order of adding sets the tab order and must match titlesList.
        fragmentList = new ArrayList();
        //需要的fragment添加即可
        UpvoteFragment fragment1 = new UpvoteFragment();
        fragmentList.add(fragment1);
        NoteFragment fragment2 = new NoteFragment();
        fragmentList.add(fragment2);
    }
}
