/*
 * Lists the accounts the user follows, taken from a serializable data block passed in the intent
 * extras under "mplist" rather than fetched here. The adapter and click handler are built only
 * when that block holds at least one item; otherwise the list is left without an adapter. Tapping
 * a row opens MpInfoActivity with that account's fields. The getResources override keeps the font
 * scale at its default for this activity.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.MyFollowMPListResult;

import java.util.ArrayList;

public class MyFollowActivity extends AppCompatActivity {

    Activity context = this;
    ListView mpListView;
    /**
     * Own copy of the passed items; bindData and the click handler both index into it by position.
     */
    ArrayList<MyFollowMPListResult.DataBean.ItemBean> totalList;
    public AbstractBaseAdapter<MyFollowMPListResult.DataBean.ItemBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);

        ImageView toolbar = (ImageView) context.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mpListView = (ListView) findViewById(R.id.listView_mpList);
        Bundle bundle = this.getIntent().getExtras();
        // The cast expects "mplist" to hold a MyFollowMPListResult.DataBean; a missing key yields
        // null, which the check below treats like an empty list.
        MyFollowMPListResult.DataBean myMpDataList = (MyFollowMPListResult.DataBean) bundle.getSerializable("mplist");
        if (myMpDataList != null && myMpDataList.getItem() != null && myMpDataList.getItem().size() > 0) {
            totalList = new ArrayList<>();
            totalList.addAll(myMpDataList.getItem());
            adapter = new AbstractBaseAdapter<MyFollowMPListResult.DataBean.ItemBean>(context, totalList, R.layout.mp_myfollow_item) {
                @Override
                public void bindData(final int position, ViewHolder holder) {
                    final MyFollowMPListResult.DataBean.ItemBean itemEntity = totalList.get(position);
                    try {
                        TextView mp_myfollow_name = (TextView) holder.findViewById(R.id.mp_myfollow_name);
                        ImageView mp_myfollow_image = (ImageView) holder.findViewById(R.id.mp_myfollow_image);
                        TextView mp_myfollow_intro = (TextView) holder.findViewById(R.id.mp_myfollow_intro);
                        // The avatar is read from itemEntity, while the name and intro read
                        // totalList at the same position, which is the same element.
                        Glide.with(context).load(itemEntity.getAvatar()).into(mp_myfollow_image);
                        mp_myfollow_name.setText(totalList.get(position).getMpname());
                        mp_myfollow_intro.setText(totalList.get(position).getIntro());
                    } catch (Exception ex) {

                    }
                }
            };
            mpListView.setAdapter(adapter);
            mpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle mpBundle = new Bundle();
                    mpBundle.putString("objectId", totalList.get(position).getId());
                    mpBundle.putString("mpName", totalList.get(position).getMpname());
                    // A null intro is sent as an empty string; the other fields go into the bundle
                    // as they are, nulls included.
                    mpBundle.putString("mpIntro", totalList.get(position).getIntro() == null ? "" : totalList.get(position).getIntro());
                    mpBundle.putString("mpAvatar", totalList.get(position).getAvatar());
                    mpBundle.putString("mpFcount", totalList.get(position).getFollower_count());
                    // Jumper.Goto is given the activity, the target class and the tapped row's
                    // bundle.
                    Jumper.Goto(context, MpInfoActivity.class, mpBundle);
                }
            });
        }

    }

    /**
     * 设置不随系统字体大小缩放
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the incoming configuration carries a scaled font, getResources is called first so
        // the resources are reset before super handles the change.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // For any scale other than 1, such as 1.15 under a larger system font, a default
        // configuration with fontScale 1 is applied to the resources before they are returned, so
        // every lookup through this activity sees the default text size.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
