/*
 * Fetches the channel list of one group, splits it by the stored hidden names into a shown and a
 * hidden adapter, and moves channels between the two grids on tap, with edit mode only gating
 * moves out of the shown grid. Both back paths go through onBackPressed, which calls save once the
 * list has loaded and then hands over to Jumper before finishing. save writes the hidden names to
 * preferences and replaces the group's entry in the current setting with the shown list in its
 * current order.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.ChannelAdpter;
import com.cyredex.jynews.entity.ChannelEntity;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.widget.DragGridView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 频道管理 of channel group "objectId": the shown channels (drag to reorder, in edit mode a tap
 * hides one) and the hidden ones (a tap shows it again). Leaving saves both and reopens MainActivity.
 */
public class ChannelMangerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Group id from the "objectId" extra; it keys the request, the preference file and the setting
     * entry, so all three refer to the same group.
     */
    private String group;
    private DragGridView grid;
    private DragGridView hiddenGrid;
    private ChannelAdpter adapter;
    private ChannelAdpter hiddenAdapter;
    private boolean editing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        group = getIntent().getStringExtra("objectId");
        grid = (DragGridView) findViewById(R.id.channel_grid);
        hiddenGrid = (DragGridView) findViewById(R.id.channel_hidden_grid);
        findViewById(R.id.channel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final TextView edit = (TextView) findViewById(R.id.channel_edit_button);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the list arrives there is no adapter to put in edit mode, so the tap is
                // ignored and the label keeps its text.
                if (adapter == null) {
                    return;
                }
                editing = !editing;
                edit.setText(editing ? "完成" : "编辑");
                adapter.editChannel(editing);
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Call<ChannelEntity> call = retrofit.create(NewsService.class).getChanelList(group);
        call.enqueue(new Callback<ChannelEntity>() {
            @Override
            public void onResponse(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                ChannelEntity entity = response.body();
                // A null body, a non-zero code or missing data all count as failure; the grids
                // then get no adapters, and back later skips save.
                if (entity == null || entity.getCode() != 0 || entity.getData() == null) {
                    Toast.makeText(getApplicationContext(), "获取频道数据异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A channel goes to the hidden grid when its name is in the stored list, so
                // matching is by name, not by id.
                List<String> hiddenNames = SettingHelper.getFavouriteChannelsList(ChannelMangerActivity.this, group);
                List<SettingEntity.ChannelsBean.ChannelBean> shown = new ArrayList<>();
                List<SettingEntity.ChannelsBean.ChannelBean> hidden = new ArrayList<>();
                for (SettingEntity.ChannelsBean.ChannelBean channel : entity.getData()) {
                    (hiddenNames.contains(channel.getName()) ? hidden : shown).add(channel);
                }
                adapter = new ChannelAdpter(ChannelMangerActivity.this, shown, ChannelMangerActivity.this);
                hiddenAdapter = new ChannelAdpter(ChannelMangerActivity.this, hidden, ChannelMangerActivity.this);
                grid.setAdapter(adapter);
                hiddenGrid.setAdapter(hiddenAdapter);
                grid.setOnItemClickListener(ChannelMangerActivity.this);
                hiddenGrid.setOnItemClickListener(ChannelMangerActivity.this);
            }

            @Override
            public void onFailure(Call<ChannelEntity> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "获取频道数据异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Also called by ChannelAdpter when an item's check box is tapped. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == hiddenGrid) {
            // The channel is read and added before removeItem runs, because removal shifts the
            // positions that getItem reads; hiding below keeps the same order.
            adapter.addItem(hiddenAdapter.getItem(position));
            hiddenAdapter.removeItem(position);
        } else if (editing && position != 0) {
            // the first channel always stays
            hiddenAdapter.addItem(adapter.getItem(position));
            adapter.removeItem(position);
        }
    }

    @Override
    public void onBackPressed() {
        // adapter stays null until the list loads, and save reads both adapters, so it is skipped
        // then and the stored choices are left as they were.
        if (adapter != null) {
            save();
        }
        Jumper.channelGoBack(this, group);
        finish();
    }

    /** Hidden names go where SettingHelper.getFavouriteChannelsList reads them, the order into the settings. */
    private void save() {
        // Hidden names are joined with commas, e.g. [体育, 财经] becomes "体育,财经", stored under key
        // data in file channels_f plus the group id.
        List<String> names = new ArrayList<>();
        for (SettingEntity.ChannelsBean.ChannelBean channel : hiddenAdapter.getChannnelLst()) {
            names.add(channel.getName());
        }
        // commit writes synchronously, so the names are stored before Jumper reopens the screen
        // that reads them.
        getSharedPreferences("channels_f" + group, MODE_PRIVATE).edit().putString("data", TextUtils.join(",", names)).commit();

        SettingEntity setting = Global.getCurrentSetting();
        SettingEntity.ChannelsBean channels = setting.findChannels(group);
        if (channels == null) {
            channels = new SettingEntity.ChannelsBean();
            channels.setId(group);
            setting.getChannels().add(channels);
        }
        // The stored list is replaced, not merged: after clear it holds exactly the shown channels
        // in the grid's current order, dragged order included.
        channels.getChannels().clear();
        channels.getChannels().addAll(adapter.getChannnelLst());
        SettingHelper.saveAppSetting(setting);
    }
}
