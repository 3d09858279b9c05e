/*
 * Shows one book's chapter list and its bookmarks as two swipeable tabs. onCreate reads objectId
 * and bookName from the launching intent and builds the two fragments in a fixed order. It pairs
 * them with two titles in one adapter, and the TabLayout then follows the ViewPager. onResume
 * skips the resume that comes straight after onCreate and asks the bookmark fragment to reload on
 * every later resume.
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
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.entity.ChapterEntity;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.fragment.ChapterFragment;
import com.cyredex.jynews.fragment.MarkFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * objectId and bookName come from the intent extras and are handed to both fragments, so they must
 * be set before initItemFragment runs.
 */
public class ChapterActivity extends AppCompatActivity { String objectId ;
    String bookName ;
    private List<String> titlesList ;
    private TabLayout tabLayout ;
    private ViewPager viewPager ;
    private NewsViewPagerAdapter adapter ;
    private List<Fragment> fragmentList ;
    private List<SettingEntity.ChannelsBean.ChannelBean> channelList ;
    ArrayList<ChapterEntity.DataBean.ItemBean> totalList;
    Activity context = this;
    /**
     * Kept as a field so onResume can reach the bookmark page later.
     */
    MarkFragment markFragment ;
    /**
     * True only until the first onResume, which is the one that follows onCreate.
     */
    boolean isFirst = true ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);

        Bundle bundle =  this.getIntent().getExtras() ;
        objectId = bundle.getString("objectId") ;
        bookName = bundle.getString("bookName") ;

        titlesList = new ArrayList<String>() ;

        // Must run before the adapter is built, because it creates fragmentList, and after the
        // extras are read, because the fragments are built from them.
        initItemFragment() ;

        viewPager = (ViewPager)findViewById(R.id.chapter_viewpager) ;
        tabLayout = (TabLayout)findViewById(R.id.chapter_tablayout) ;
        TextView toolbarTitle = (TextView)findViewById(R.id.chapter_tilte) ;
        toolbarTitle.setText(bookName);
        ImageView toolbar = (ImageView)findViewById(R.id.toolbar) ;

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL) ;
        tabLayout.setTabMode(TabLayout.MODE_FIXED) ;

        // Title order matches fragment order: index 0 is the chapter list and index 1 is the
        // bookmarks.
        titlesList.add("目 录");
        titlesList.add("书 签") ;

        adapter = new NewsViewPagerAdapter(this, getSupportFragmentManager(), fragmentList,titlesList) ;

        viewPager.setAdapter(adapter);

        // Tabs are created from the pager's adapter, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);

    }
    private void initItemFragment(){
        fragmentList = new ArrayList<Fragment>();
        ChapterFragment chapterFragment = ChapterFragment.newInstance(objectId,bookName);
        fragmentList.add(chapterFragment) ;
        markFragment = MarkFragment.newInstance(objectId) ;
        fragmentList.add(markFragment) ;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only clears the flag, since the fragment is still being created. Each
        // later return to this screen reloads the bookmark list.
        if(isFirst)
            isFirst = false ;
        else {
            markFragment.UpdateBookmarkList() ;
        }
    }
}
