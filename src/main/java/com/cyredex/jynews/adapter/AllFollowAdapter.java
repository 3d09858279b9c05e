/*
 * Feeds a list with followed items. Each row shows the avatar loaded through Glide, the name, and
 * the intro when the item has one.
 */
package com.cyredex.jynews.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.AllFollowBean;

import java.util.List;

public class AllFollowAdapter extends BaseAdapter {

    private List<AllFollowBean.DataBean.ItemBean> mList;
    private Context mContext;

    public AllFollowAdapter(Context c,List<AllFollowBean.DataBean.ItemBean> l) {
        mContext = c;
        mList=l;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no state carries
        // over between rows.
        View v = View.inflate(mContext, R.layout.mp_myfollow_item, null);
        TextView mp_myfollow_name = (TextView) v.findViewById(R.id.mp_myfollow_name);
        ImageView mp_myfollow_image = (ImageView) v.findViewById(R.id.mp_myfollow_image);
        TextView mp_myfollow_intro = (TextView) v.findViewById(R.id.mp_myfollow_intro);

        Glide.with(mContext).load(mList.get(position).getAvatar()).into(mp_myfollow_image);
        mp_myfollow_name.setText(mList.get(position).getMpname());
        // The intro and the centre-crop scale for the avatar are applied only when an intro is
        // present; otherwise the layout's defaults stay.
        if (mList.get(position).getIntro() != null) {
            mp_myfollow_intro.setText(mList.get(position).getIntro().toString());
            mp_myfollow_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        return v;
    }

}
