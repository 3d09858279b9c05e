/*
 * Binds author posts to list rows through a ViewHolder. Each row shows the author and avatar, the
 * date, the hit count, the title, the first post image, and a button labelled with the live
 * status. The avatar falls back to a default drawable when loading fails.
 */
package com.cyredex.jynews.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class AuthorShowAdapter extends BaseAdapter {

    private ArrayList<NewsSummaryEntity.ItemEntity> mList;
    private Context mContext;

    public AuthorShowAdapter(Context c, ArrayList<NewsSummaryEntity.ItemEntity> l) {
        mContext = c;
        mList = l;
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
        ViewHolder holder;
        // A new row builds its holder once and keeps it in the tag; reused rows read it back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_auchorshow, null);
            holder.rv = (RoundedImageView) convertView.findViewById(R.id.iv_author_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_author_item_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_author_item_time);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_author_item_num);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_author_item_content);
            holder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_author_item_content);
            holder.bt=(Button)convertView.findViewById(R.id.bt_zbx_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mList.get(position).getPost_author());
        mList.get(position).getPost_date();

        // The formatted date is preferred, and if reading it throws, the raw post date is shown
        // instead.
        try{
            holder.tv_time.setText(mList.get(position).getPost_date_format());
        }catch (Exception e){
            holder.tv_time.setText(mList.get(position).getPost_date());
        }
        // Without a status the button shows the layout's own label.
        if (mList.get(position).getLive_status_format()!=null){
            // A non-null status label replaces the fixed button text set in the else branch.
            holder.bt.setText(mList.get(position).getLive_status_format());
        }else {
            holder.bt.setText("进入直播");
        }

        // The hit count is shown with a fixed suffix appended.
        holder.tv_num.setText((mList.get(position).getPost_hits() + "参与"));
        holder.tv_content.setText(mList.get(position).getPost_title());
        // If the avatar fails to load, the default user head drawable is shown.
        Glide.with(mContext).load(mList.get(position).getPost_avatar()).error(R.drawable.user_unlogined_head).into(holder.rv);
        // Only the first entry of post_images is loaded, so each item needs at least one image.
        Glide.with(mContext).load(mList.get(position).getPost_images().get(0).getUrl()).into(holder.iv_bg);
        holder.iv_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return convertView;
    }

    class ViewHolder {
        RoundedImageView rv;
        TextView tv_name, tv_time, tv_num, tv_content;
        ImageView iv_bg;
        Button bt;
    }


}
