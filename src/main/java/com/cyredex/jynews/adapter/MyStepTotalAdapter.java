/*
 * Renders a ranked summary list of MyStepTotalBean items, caching a ViewHolder in each inflated
 * row's tag. Each row shows the rank from its position, the date, the device count, the total step
 * count and that count divided by 10000.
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
import com.cyredex.jynews.entity.MyStepTotalBean;

import java.util.ArrayList;

public class MyStepTotalAdapter  extends BaseAdapter {
    private ArrayList<MyStepTotalBean> mList;
    private Context mContext;
    public MyStepTotalAdapter(Context c , ArrayList<MyStepTotalBean> l){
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

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Only a null view is inflated and has its text views looked up; a recycled view returns
        // its holder from the tag.
        MyStepTotalAdapter.ViewHolder holder = null;
        if (view == null) {
            holder = new MyStepTotalAdapter.ViewHolder();
            view = View.inflate(mContext, R.layout.item_mystep_total, null);
            holder.tv_range = view.findViewById(R.id.tv_mystep_total_item_range);
            holder.tv_date = view.findViewById(R.id.tv_mystep_total_item_date);
            holder.tv_num2 = view.findViewById(R.id.tv_item_mystep_total_item_num2);
            holder.tv_num4 = view.findViewById(R.id.tv_item_mystep_total_item_num4);
            holder.tv_total_money = view.findViewById(R.id.tv_mystep_total_item_money_num);

            view.setTag(holder);
        } else {
            holder = (MyStepTotalAdapter.ViewHolder) view.getTag();
        }
        holder.tv_date.setText(mList.get(i).getDate());
        // The rank is the 1-based list position.
        holder.tv_range.setText(""+(i+1));
        // The step count is parsed once and reused for both the full value and the truncated
        // quotient, e.g. 123456 shows 123456 and 12; a non-integer string makes Integer.valueOf
        // throw.
        int momey= Integer.valueOf(mList.get(i).getStepcount());
        holder.tv_total_money.setText(String.valueOf(momey/10000));
        holder.tv_num2.setText(mList.get(i).getDevicecount());
        holder.tv_num4.setText(""+ momey);
        return view;
    }
    class ViewHolder {
        TextView tv_date,tv_num2,tv_num4,tv_range,tv_total_money;
    }
}
