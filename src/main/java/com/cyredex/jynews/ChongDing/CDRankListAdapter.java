/*
 * Lists winners from a CDWinnerListBean, numbering the rows from 1, colouring the top three
 * positions and shading odd rows. Every row shows the same share amount. That amount is computed
 * from the static win_cash and win_count on CDActivity, not from the row's own entry. The money
 * passed to the constructor is stored but not read by getView.
 */
package com.cyredex.jynews.ChongDing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;

import java.text.DecimalFormat;

public class CDRankListAdapter extends BaseAdapter {
    private Context context;
    private CDWinnerListBean bean;
    private String money;
    ImageView iv;
    TextView tv_name,tv_poi,tv_num;
    public CDRankListAdapter(CDWinnerListBean winnerListBean, Context mContext, String money) {
        this.bean=winnerListBean;
        this.context=mContext;
        this.money=money;
    }

    @Override
    public int getCount() {
        return bean.getWinnerlist().size();
    }

    @Override
    public Object getItem(int i) {
        return bean.getWinnerlist().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated each time, which is why the other positions and even rows need
        // no colour or background reset.
        view=View.inflate(context, R.layout.item_cd_rank_list,null);
        tv_poi = (TextView)view.findViewById(R.id.tv_item_cd_rank_list_positon);
        tv_name = (TextView)view.findViewById(R.id.tv_item_cd_rank_list_name);
        tv_num=(TextView)view.findViewById(R.id.tv_item_cd_rank_list_num);
        iv=(ImageView)view.findViewById(R.id.iv_item_cd_rank_list);
        Glide.with(context).load(bean.getWinnerlist().get(i).getAvatar()).error(R.drawable.cd_logo).into(iv);
        tv_poi.setText(""+(i+1));
        if(i==0){
            tv_poi.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
        else if(i==1){
            tv_poi.setTextColor(context.getResources().getColor(R.color.orange));
        }
        else if(i==2){
            tv_poi.setTextColor(context.getResources().getColor(R.color.yellow));
        }
        // Odd positions (the second, fourth and so on) get the gray background, giving alternating
        // stripes.
        if(i%2==1){
            LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_item_ranklist);
            ll.setBackgroundColor(context.getResources().getColor(R.color.gray_l));
        }
        tv_name.setText(bean.getWinnerlist().get(i).getNickname());
        try {
            DecimalFormat df = new DecimalFormat("0.00");
            // Both statics are parsed via String.valueOf, e.g. 100 and 8 give 12.5, shown as
            // "¥12.50". A null or non-numeric value throws and selects the fallback text. Since
            // this is double division, a count of 0 yields infinity rather than an exception.
            double temp = Double.parseDouble(String.valueOf(CDActivity.win_cash)) / Double.parseDouble(String.valueOf(CDActivity.win_count));
            tv_num.setText("¥" + df.format(temp));
        }
        catch (Exception e)
        {
            tv_num.setText("瓜分奖金");
        }
        return view;
    }
}
