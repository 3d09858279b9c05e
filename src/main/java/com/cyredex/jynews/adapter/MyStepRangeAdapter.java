/*
 * Renders a step-count ranking list, one row per MyStepRangeBean, reusing inflated rows through a
 * cached ViewHolder. Each row shows the nickname, the current date, the raw step count, that count
 * divided by 10000, and a rank taken from the row position, with the first three ranks coloured.
 */
package com.cyredex.jynews.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.MyStepRangeBean;
import com.cyredex.jynews.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class MyStepRangeAdapter extends BaseAdapter{
    private ArrayList<MyStepRangeBean> mList;
    private Context mContext;
    public MyStepRangeAdapter(Context c , ArrayList<MyStepRangeBean> l){
        this.mContext = c;
        this.mList = l;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View getView(int i, View view, ViewGroup viewGroup) {
        // New rows are inflated and their text views cached in the tag; recycled rows reuse the
        // cached holder.
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_mystep_range, null);
            RoundedImageView iv_lev = view.findViewById(R.id.iv_mystep_range_item_head);
            holder.tv_name = view.findViewById(R.id.tv_mystep_range_item_name);
            holder.tv_date = view.findViewById(R.id.tv_mystep_range_item_date);
            holder.tv_num2 = view.findViewById(R.id.tv_item_mystep_range_item_num2);
            holder.tv_num4 = view.findViewById(R.id.tv_item_mystep_range_item_num4);
            holder.tv_mystep_range_item_range = view.findViewById(R.id.tv_mystep_range_item_range);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every row shows the current date, not a date from the bean.
        holder.tv_date.setText(TimeUtils.getCurrentDate());
        holder.tv_name.setText(mList.get(i).getNickname());
        // The step count must be an integer string or Integer.valueOf throws; integer division
        // drops the remainder, e.g. 25000 steps gives 2.
        int momey = Integer.valueOf(mList.get(i).getStepcount());
        holder.tv_num4.setText(String.valueOf(momey/10000));
        holder.tv_num2.setText(mList.get(i).getStepcount());
        // The rank is the 1-based position, so it follows the order of the list as supplied.
        holder.tv_mystep_range_item_range.setText(""+(i+1));
        // Position 0 is orange and positions 1 and 2 share a second colour; later positions set no
        // colour here.
        if (i== 0){
            holder.tv_mystep_range_item_range.setTextColor(mContext.getResources().getColor(R.color.color_orange));
        }else if (i == 1){
            holder.tv_mystep_range_item_range.setTextColor(mContext.getResources().getColor(R.color.color_money_short));
        }else if (i == 2){
            holder.tv_mystep_range_item_range.setTextColor(mContext.getResources().getColor(R.color.color_money_short));
        }
        return view;
    }

    class ViewHolder {
        RoundedImageView iv_lev;
        TextView tv_name,tv_date,tv_num2,tv_num4,tv_mystep_range_item_range;
    }
}
