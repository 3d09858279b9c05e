/*
 * Shows the user's collected items and reading history as two tabs, each backed by a fragment with
 * a list. The "page" extra chooses which tab opens. A text toggle switches both lists between
 * normal taps and multiple choice together, and a delete button asks whichever fragment is on
 * screen to remove its checked rows. Tabs exist only after setupView links the TabLayout to the
 * ViewPager, so tab selection in onCreate has to come after it.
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
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.fragment.CollectFragment;
import com.cyredex.jynews.fragment.HisFragment;

import java.util.ArrayList;

public class CollectActivity extends AppCompatActivity {
    /**
     * Raw list of tab titles whose order must match fragmentList.
     */
    ArrayList titlesList ;
    TabLayout tabLayout ;
    TextView textEditor ;
    ArrayList<Fragment> fragmentList ;
    Activity context = this ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // Called before reading the extras because getTabAt depends on the tabs that
        // setupWithViewPager creates in here.
        setupView() ;

        Bundle bundle =  this.getIntent().getExtras() ;
        // Only the exact value "collect" selects tab 0. Any other value selects the history tab at
        // index 1.
        if(  bundle.getString("page").equals("collect")) {
            tabLayout.getTabAt(0).select() ;
        } else {
            tabLayout.getTabAt(1).select() ;
        }
    }
    private void setupView() {
        //设置标题 准备页面显示片段
        titlesList = new ArrayList();
        titlesList.add("我的收藏");
        titlesList.add("阅读历史");
        // Fragments must exist before the adapter is built below.
        initItemFragment();

        //获取页面组件
        final ViewPager viewPager = (ViewPager)findViewById(R.id.collect_viewpager) ;
        tabLayout = (TabLayout)findViewById(R.id.collect_tablayout) ;

        // context is this activity, so this is the same lookup as findViewById.
        ImageView toolbar = (ImageView)context.findViewById(R.id.toolbar) ;
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish() ;
            }
        });

        //切换标签配置
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        NewsViewPagerAdapter adapter = new NewsViewPagerAdapter(this,
                getSupportFragmentManager(), fragmentList,titlesList);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

        //编辑
        textEditor = (TextView)findViewById(R.id.collect_edit) ;
        // The label doubles as the mode flag. While it reads "编辑", a tap enters edit mode, changes
        // the label to "取消" and shows the editor toolbar. Otherwise the tap leaves edit mode and
        // reverses all three changes.
        textEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(textEditor.getText().equals("编辑")){
                    textEditor.setText("取消");
                    findViewById(R.id.toolbar_editor).setVisibility(View.VISIBLE);
                    setEditing(true);
                }else {
                    textEditor.setText("编辑");
                    findViewById(R.id.toolbar_editor).setVisibility(View.GONE);
                    setEditing(false);
                }
            }
        });

        //删除编辑
        findViewById(R.id.collect_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pager index is also the index into fragmentList: 0 is CollectFragment and 1
                // is HisFragment. Any fragment that is not a CollectFragment is treated as
                // history.
                Fragment current = fragmentList.get(viewPager.getCurrentItem());
                if (current instanceof CollectFragment) {
                    ((CollectFragment) current).deleteChecked();
                } else {
                    ((HisFragment) current).deleteChecked();
                }
            }
        });

    }

    /** In edit mode a tap checks a row for 删除 instead of opening it. */
    private void setEditing(boolean editing) {
        // Both fragments are switched, so the mode stays the same after changing tabs. Each
        // fragment must already have a view containing collect_listView.
        for (Fragment fragment : fragmentList) {
            ListView lv = (ListView) fragment.getView().findViewById(R.id.collect_listView);
            // Drops any checked positions, so both entering and leaving edit mode start with
            // nothing checked.
            lv.clearChoices();
            lv.setChoiceMode(editing ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
            // getChildCount covers only the row views currently attached. Resetting their
            // activated state clears any highlight left from the previous mode.
            for (int i = 0; i < lv.getChildCount(); i++) {
                lv.getChildAt(i).setActivated(false);
            }
        }
    }
    /**
     * Insertion order fixes the tab index of each fragment.
     */
    private void initItemFragment(){
        fragmentList = new ArrayList<>();
        CollectFragment collectFragment = new CollectFragment();
        fragmentList.add(collectFragment);
        HisFragment hisFragment = new HisFragment();
        fragmentList.add(hisFragment);
    }
}
