/*
 * Base for ListView adapters: a subclass passes the data list and one or more layout ids, and
 * implements bindData. getView inflates the layout picked by getItemViewType only when no recycled
 * row is given, and stores a ViewHolder in the new row's tag. On every call it then hands that
 * holder to bindData, which looks up child views through the holder's cache.
 */
package com.cyredex.jynews.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over one or more row layouts: the view type is the index of the layout
 * (override getItemViewType to choose one), and bindData fills a row through its ViewHolder.
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {
    protected Activity context;
    private final List<T> list;
    private final int[] layouts;

    public AbstractBaseAdapter(Activity context, List<T> list, int... layouts) {
        this.context = context;
        this.list = list;
        this.layouts = layouts;
    }

    public abstract void bindData(int position, ViewHolder holder);

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view never asks for an item.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, the first layout; an override must return an index below the number of layouts
        // passed, since the value indexes layouts and must fit getViewTypeCount.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return layouts.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layouts[getItemViewType(position)], parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so views found for
            // earlier positions are reused.
            holder = (ViewHolder) convertView.getTag();
        }
        bindData(position, holder);
        return convertView;
    }

    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        public View getConvertView() {
            return convertView;
        }

        /** The row's view with this id (cached), or null when the row has none. */
        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int id) {
            // Only hits are cached; an id the row lacks is searched again on every call and
            // returns null each time.
            View v = views.get(id);
            if (v == null) {
                v = convertView.findViewById(id);
                if (v != null) views.put(id, v);
            }
            return (V) v;
        }
    }
}
