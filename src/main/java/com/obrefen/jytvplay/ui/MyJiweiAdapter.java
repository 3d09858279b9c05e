/*
 * Adapter for a list of camera-position names, one plain TextView per row built in code. The names
 * are copied once in the constructor and never change after that.
 */
package com.obrefen.jytvplay.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera positions (机位) of a room, one name a row.
 */
public class MyJiweiAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mNames = new ArrayList<>();

    public MyJiweiAdapter(Context context, List<String> names) {
        mContext = context;
        // The names are copied into the adapter's own list, so later changes to the caller's list
        // do not show in the rows.
        mNames.addAll(names);
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is made.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        // 8 dp in pixels; at density 2.0 this is 16 px on every side.
        int pad = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(mNames.get(position));
        return tv;
    }
}
