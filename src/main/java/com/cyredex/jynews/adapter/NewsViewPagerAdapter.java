/*
 * Supplies a ViewPager with fragments from a fixed list; the page count is the fragment count, and
 * each page's title is the string at the same index in titles.
 */
package com.cyredex.jynews.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of fragments, each titled by the title at the same index. */
public class NewsViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public NewsViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be null or shorter than the fragment list, and a missing title becomes an
        // empty string, so 3 fragments with 2 titles give a blank third tab.
        return titles != null && position < titles.size() ? String.valueOf(titles.get(position)) : "";
    }
}
