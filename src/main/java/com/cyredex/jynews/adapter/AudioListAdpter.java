/*
 * Lists audio programs by title, using a ViewHolder for reuse. It shows a signal icon only on the
 * entry whose post id matches the one given at construction.
 */
package com.cyredex.jynews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.VodEntity;

import java.util.List;

public class AudioListAdpter  extends BaseAdapter{
    private Context context;

    private List<VodEntity.DataBean.ItemEntity> list;
    private LayoutInflater inflater;
    /**
     * Post id of the program to mark; it is fixed at construction and compared with each item's
     * post id.
     */
    private String currentObjectId;


    public AudioListAdpter(Context context, List<VodEntity.DataBean.ItemEntity> list,String postid) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        currentObjectId=postid;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows keep their holder in the view tag, so the views are looked up only when a
        // row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.audio_program_item,null);
            viewHolder.audio_signal=(ImageView)convertView.findViewById(R.id.audio_signal);
            viewHolder.audio_title=(TextView)convertView.findViewById(R.id.audio_list_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 复用的item也要重新绑定数据
        if (list != null) {
            // Titles longer than 20 characters are cut to their first 18 plus "..". A 25-character
            // title shows as 20 characters.
            viewHolder.audio_title.setText(list.get(position).getPost_title().length()>20?list.get(position).getPost_title().substring(0,18)+"..":list.get(position).getPost_title());
            // The title view carries the item's post id as its tag.
            viewHolder.audio_title.setTag(list.get(position).getPost_id());
            // Both VISIBLE and GONE are set explicitly because a recycled row may still show the
            // icon from its previous item.
            viewHolder.audio_signal.setVisibility(list.get(position).getPost_id().equals(this.currentObjectId) ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

     class ViewHolder {

        ImageView audio_signal;
        TextView audio_title;
    }

}
