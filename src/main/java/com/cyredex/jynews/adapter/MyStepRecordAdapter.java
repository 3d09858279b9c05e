/*
 * Renders a per-day step history, one row per MyStepRecordBean, showing the date, the step count
 * and that count divided by 10000, with a coloured marker cycling through four drawables. Every
 * getView call inflates a fresh row, so there is no convertView reuse or holder caching.
 */
package com.cyredex.jynews.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.MyStepRecordBean;

import java.util.ArrayList;

public class MyStepRecordAdapter extends BaseAdapter{
    private ArrayList<MyStepRecordBean> mList;
    private Context mContext;
    public MyStepRecordAdapter(Context c , ArrayList<MyStepRecordBean> l){
        this.mContext= c;
        this.mList= l;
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
        // The supplied convertView is ignored; each call inflates and looks up its views anew.
        View itemView= View.inflate(mContext, R.layout.item_mystep_my_num,null);
        ImageView iv_lev= itemView.findViewById(R.id.iv_item_mystep_my);
        ImageView iv_item_mystep_my_line= itemView.findViewById(R.id.iv_item_mystep_my_line);
        TextView tv_date= itemView.findViewById(R.id.tv_item_mystep_my_date);
        TextView tv_num1= itemView.findViewById(R.id.tv_item_mystep_my_num2);
        TextView tv_num2= itemView.findViewById(R.id.tv_item_mystep_my_num4);
        // The first row hides its connector line image.
        if (i== 0){
            iv_item_mystep_my_line.setVisibility(View.INVISIBLE);
        }
        // The marker colour repeats every four rows by position modulo 4, e.g. position 5 gives 1
        // and so the light green circle.
        if (i%4== 0){
            iv_lev.setBackground(mContext.getResources().getDrawable(R.drawable.circle_green));
        }else if (i%4 == 1){
            iv_lev.setBackground(mContext.getResources().getDrawable(R.drawable.circle_light_green));
        }else if (i%4 ==2){
            iv_lev.setBackground(mContext.getResources().getDrawable(R.drawable.circle_blue));
        }else if (i%4==3){
            iv_lev.setBackground(mContext.getResources().getDrawable(R.drawable.circle_orange));
        }
        tv_date.setText(mList.get(i).getDate());
        tv_num1.setText(""+ mList.get(i).getStepcount());
        // The step count must parse as an integer; division by 10000 truncates, e.g. 9999 gives 0.
        int momey= Integer.valueOf(mList.get(i).getStepcount());
        tv_num2.setText(String.valueOf(momey/10000));
        return itemView;
    }
}
