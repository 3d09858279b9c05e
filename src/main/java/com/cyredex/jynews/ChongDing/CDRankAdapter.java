/*
 * Adapter for the ranking rows below the podium. It receives the entries after the top three from
 * CDRankActivity and renders each one with its name, amount and avatar.
 */
package com.cyredex.jynews.ChongDing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class CDRankAdapter extends BaseAdapter {
    private ArrayList<CDRankBean.DataBean> data;
    private Context context;
    /**
     * Reassigned on every getView call, so these only hold the views of the most recently built
     * row.
     */
    TextView tv_poi,tv_name,tv_cd_rank_item_num;
    RoundedImageView iv;
    public CDRankAdapter(Context mContext,ArrayList<CDRankBean.DataBean> list) {
        this.data=list;
        this.context=mContext;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view passed in is ignored; a new row is inflated each time.
        view=View.inflate(context, R.layout.item_cdrank,null);
        tv_poi = (TextView)view.findViewById(R.id.tv_cd_rank_item_positon);
        tv_name = (TextView)view.findViewById(R.id.tv_cd_rank_item_name);
        tv_cd_rank_item_num = (TextView)view.findViewById(R.id.tv_cd_rank_item_num);
        iv = (RoundedImageView)view.findViewById(R.id.iv_cd_rank_item_head);
        // The offset is 4 because the list starts at the fourth-ranked entry, so position 0 shows
        // "4".
        tv_poi.setText(""+(i+4));
        tv_name.setText(data.get(i).getNickname());
        // The amount is shown as given by the bean, prefixed with "¥ ", with no number formatting.
        tv_cd_rank_item_num.setText("¥ "+data.get(i).getWincash());
        Glide.with(context).load(data.get(i).getAvatar()).error(R.drawable.user_unlogined_head).into(iv);
        return view;
    }
}
