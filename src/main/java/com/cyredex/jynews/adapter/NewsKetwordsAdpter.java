/*
 * Adapts a list of keyword strings to rows inflated from one layout, writing each trimmed keyword
 * into the first TextView found by a depth-first search of the row.
 */
package com.cyredex.jynews.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The keyword chips of a news detail: one row layout per keyword, its first TextView shows the word. */
public class NewsKetwordsAdpter extends BaseAdapter {
    private final Activity context;
    private final List<String> keywords;
    private final int layout;

    public NewsKetwordsAdpter(Activity context, List<String> keywords, int layout) {
        this.context = context;
        this.keywords = keywords;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // The keyword list must not be null, because there is no null check here.
        return keywords.size();
    }

    @Override
    public String getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        // The search runs on every bind, recycled rows included; a row with no TextView is
        // returned unchanged.
        TextView tv = firstText(convertView);
        if (tv != null) tv.setText(keywords.get(position).trim());
        return convertView;
    }

    /**
     * Depth-first in child index order: returns the view itself if it is a TextView, else the
     * first match in the earliest child subtree that has one; Buttons and other TextView
     * subclasses match too.
     */
    private static TextView firstText(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView tv = firstText(g.getChildAt(i));
                if (tv != null) return tv;
            }
        }
        return null;
    }
}
