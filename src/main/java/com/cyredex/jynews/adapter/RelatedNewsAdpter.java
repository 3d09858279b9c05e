/*
 * Binds a list of news summary items into list rows, one row per entry, and reuses inflated rows
 * through a ViewHolder kept as the row's tag. Each row shows the title, the source with its date,
 * the first post image, an optional source avatar and a small type icon for video, audio or live
 * posts. A separate topic tag appears only for special posts. Images load asynchronously through
 * Glide using the constructor's context, and the caller picks the row layout resource.
 */
package com.cyredex.jynews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.utils.StringUtils;

import java.util.List;

public class RelatedNewsAdpter extends BaseAdapter {
    private List<NewsSummaryEntity.ItemEntity> list;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Layout inflated for every new row; it must contain every view id looked up in getView, or
     * those lookups return null and the later calls on them throw.
     */
    private int layout;

    public RelatedNewsAdpter(Context context, List<NewsSummaryEntity.ItemEntity> list, int layout) {
        this.list = list;
        this.context = context;
        this.layout = layout;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same item only while the list order
        // stays unchanged.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available, so a fresh one is inflated and
        // its child views are cached once in a ViewHolder; recycled rows get that holder back
        // through getTag.
        if (convertView == null) {

            // With a null parent, the root's layout params from the XML are not applied against
            // the list.
            convertView = inflater.inflate(layout, null);
            holder = new ViewHolder();

            holder.newsImage = (ImageView) convertView.findViewById(R.id.news_lv1_iv);
            holder.newsSource = (TextView) convertView.findViewById(R.id.news_lv1_source);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.news_lv1_title);
            holder.newsSourceIcon = (ImageView) convertView.findViewById(R.id.iv_vv1_source);
            holder.newsTagImage = (ImageView) convertView.findViewById(R.id.news_lv1_tag2);

            holder.newsTitle = (TextView) convertView.findViewById(R.id.news_lv1_title);
            // The plain tag view is hidden once, at inflation, and nothing in this adapter shows
            // it again.
            convertView.findViewById(R.id.news_lv1_tag).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        NewsSummaryEntity.ItemEntity currentNewsItem = list.get(position);

        // Video and live use the same drawable, audio has its own, and any other non-empty type
        // hides the icon.
        if (!StringUtils.IsEmpty(currentNewsItem.getPost_type())) {
            if (currentNewsItem.getPost_type().equals("video")) {
                holder.newsTagImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.news_video).into(holder.newsTagImage);

            } else if (currentNewsItem.getPost_type().equals("audio")) {
                holder.newsTagImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.audio_ico).into(holder.newsTagImage);

            } else if (currentNewsItem.getPost_type().equals("live")) {
                holder.newsTagImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.news_video).into(holder.newsTagImage);
            } else {
                holder.newsTagImage.setVisibility(View.GONE);
            }
        }

        // Both branches set visibility explicitly because a recycled row may still hold the state
        // from an earlier item.
        if (!StringUtils.IsEmpty(currentNewsItem.getPost_avatar())) {
            holder.newsSourceIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(currentNewsItem.getPost_avatar()).into(holder.newsSourceIcon);
        } else {
            holder.newsSourceIcon.setVisibility(View.GONE);
        }

        //设置新闻标签
        if ("special".equals(currentNewsItem.getPost_type())) {
            convertView.findViewById(R.id.news_tag_topic).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.news_tag_topic).setVisibility(View.GONE);
        }

        TextView tvVideoTime = (TextView) convertView.findViewById(R.id.text_vv1_time);

        // Only the first image is shown; Glide.clear cancels any pending load and empties the view
        // so a recycled row does not keep a previous picture.
        if (currentNewsItem.getPost_images() != null && currentNewsItem.getPost_images().size() > 0) {
            Glide.with(context).load(currentNewsItem.getPost_images().get(0).getUrl()).into(holder.newsImage);
        } else {
            Glide.clear(holder.newsImage);
        }
        // Source and date are joined by a single space; a null value concatenates as the text
        // null.
        holder.newsSource.setText(currentNewsItem.getPost_source() + " " + currentNewsItem.getPost_date());
        holder.newsTitle.setText(currentNewsItem.getPost_title());

        return convertView;
    }

    /**
     * Caches a row's child views as the row tag, so these lookups run only once per inflated row.
     */
    public final class ViewHolder {
        public TextView newsTitle;
        public TextView newsSource;
        public ImageView newsImage;
        public ImageView newsSourceIcon;
        public ImageView newsTagImage;

    }
}
