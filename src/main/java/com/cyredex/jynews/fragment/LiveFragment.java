/*
 * Builds the live-broadcast tab screen: a scrollable TabLayout bound to a ViewPager whose pages
 * are one child fragment per channel. When the network is up, channels come from the server; the
 * raw response is cached in shared preferences and channels the user marked unwanted are dropped.
 * Offline, the cached response is read back instead. Both paths fill channelList and titlesList in
 * the same order, then initNewsItemFragment builds fragmentList index for index, an adapter is
 * made and initPager attaches it. Page changes and view destruction pause audio in the
 * NewsItemFragment last shown, tracked by lastPostion.
 */
package com.cyredex.jynews.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrefen.jytvplay.RoomListFragmentNew;
import com.google.gson.Gson;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.entity.ChannelEntity;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.ui.ChannelMangerActivity;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.utils.NetUtils;
import com.cyredex.jynews.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 直播界面Fragment
 */

public class LiveFragment extends Fragment implements View.OnClickListener{
    /**
     * Inflated once and kept for the fragment's lifetime; onCreateView hands back this same view
     * on later calls instead of inflating again.
     */
    private View rootView;
    private EditText searchbox;
    private ImageView iv_additem, iv_search, iv_live;
    private TextView iv_daytext;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragmentList;
    private List<String> titlesList;
    private NewsViewPagerAdapter adapter;
    /**
     * Channel descriptors in tab order; index i here matches index i in titlesList and
     * fragmentList.
     */
    private List<SettingEntity.ChannelsBean.ChannelBean> channelList;
    private final int REQUESTCODE = 1;
    /**
     * defaultIndex is the page shown first (0 if no channel is flagged); lastPostion is the page
     * selected before the current one and is used to find the player to pause.
     */
    private int defaultIndex = 0,lastPostion;

    public LiveFragment() {
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // 创建新闻频道子项Fragment
    private void initNewsItemFragment() {
        fragmentList = new ArrayList<>();
        // Counts over titlesList but reads channelList, so both lists must have the same length
        // and order, which both loading paths in intialNewsChannels keep.
        for (int i = 0; i < titlesList.size(); i++) {
            // 直播有两个特殊的频道
            if (channelList.get(i).getNav_id().equals("8")) {
                // 市内直播
                Fragment fragmentLive = new RoomListFragmentNew();
                fragmentList.add(fragmentLive);
            } else if (channelList.get(i).getNav_id().equals("51")) {
                // 活动直播
                Fragment fragmentAnchor = new AnchorShowFragment();
                fragmentList.add(fragmentAnchor);
            } else {
                // 其他频道使用新闻列表
                Fragment fragment = new NewsItemFragment();
                Bundle bundle = new Bundle();
                bundle.putString("nav_id", channelList.get(i).getNav_id());
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds the views and starts loading channels; later calls skip
        // straight to reusing rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_live, null);
            titlesList = new ArrayList<>();
            setupViews(rootView);

            intialNewsChannels();
        }
        // A reused rootView can still be attached to its previous container, and Android refuses
        // to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    private void initPager() {
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 离开页面时暂停其音频播放
                if (fragmentList.get(lastPostion) instanceof NewsItemFragment) {
                    NewsItemFragment fragmentNew = (NewsItemFragment) fragmentList.get(lastPostion);
                    AbstractBaseAdapter<NewsSummaryEntity.ItemEntity> mAdapter = fragmentNew.adapter;
                    MediaPlayer mp = fragmentNew.mMediaPlayer;
                    if (mp != null){
                        // Any exception from isPlaying or pause is caught and ignored, so the page
                        // change still completes.
                        try{
                            if(mp.isPlaying()) {
                                mp.pause();
                            }
                        }catch(Exception e){

                        }
                    }
                }
                lastPostion = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Shows the flagged default channel; lastPostion is still 0 here, so the next page change
        // treats page 0 as the page being left.
        viewPager.setCurrentItem(defaultIndex);
    }

    private void setupViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.live_tablayout);
        // Centered scrollable tabs let any number of channel titles fit in one row.
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = (ViewPager) view.findViewById(R.id.live_viewpager);

        iv_additem = (ImageView) view.findViewById(R.id.news_addmodule_iv);
        iv_additem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 管理Tab栏
        switch (v.getId()) {
            case R.id.news_addmodule_iv:
                // Opens channel management for group "5", the same group used to fetch and filter
                // channels below, then finishes the hosting activity.
                Jumper.Goto(getActivity(), ChannelMangerActivity.class, "5");
                getActivity().finish();
                break;
        }

    }

    private void intialNewsChannels() {
        channelList = new ArrayList<>();
        // Offline path: builds tabs from the last cached server response.
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            channelList=getDefaultData();
            // getDefaultData returns null when nothing has been cached yet, and then no tabs are
            // built.
            if (channelList != null) {
                for (int i = 0; i < channelList.size(); i++) {
                    // Each match overwrites the previous one, so the last channel flagged "1"
                    // becomes the default; with none flagged, defaultIndex stays 0.
                    if (channelList.get(i).getIsdefault().equals("1"))
                        defaultIndex = i;
                    titlesList.add(channelList.get(i).getName());
                }

                initNewsItemFragment();
                adapter = new NewsViewPagerAdapter(getContext(), getChildFragmentManager(), fragmentList, titlesList);
                initPager();
            }
        } else {
            channelList = new ArrayList<>();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://news.example:5566/index.php/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            NewsService newsService = retrofit.create(NewsService.class);

            // Channel group "5" is shared with the unwanted-channel lookup and the channel
            // management screen.
            final Call<ChannelEntity> call = newsService.getChanelList("5");
            call.enqueue(new Callback<ChannelEntity>() {
                @Override
                public void onResponse(Call<ChannelEntity> call, Response<ChannelEntity> result) {
                    // The response can arrive after the fragment has been detached; getActivity()
                    // is then null and the response is dropped.
                    if (getActivity() == null) return;
                    try {
                        if(result.isSuccessful()){
                            ChannelEntity channelEntity=result.body();
                            if(channelEntity.getCode()==0) {
                                // The full response is cached before unwanted channels are
                                // removed, and the offline path reads it back without removing
                                // them.
                                saveData(channelEntity);

                                ArrayList<SettingEntity.ChannelsBean.ChannelBean> serverChanenlList=(ArrayList<SettingEntity.ChannelsBean.ChannelBean>)channelEntity.getData();

                                channelList.addAll(serverChanenlList);
                                if (channelList != null) {
                                    //去除不喜欢的频道
                                    ArrayList<String> unfavoeriteList=SettingHelper.getFavouriteChannelsList(getActivity(),"5");
                                    // Walks backwards so removing index i doesn't shift entries
                                    // not yet visited; channels are matched by name.
                                    for (int i = channelList.size() - 1; i >= 0; i--) {
                                        if (unfavoeriteList.contains(channelList.get(i).getName()))
                                            channelList.remove(i);
                                    }
                                    // titlesList is rebuilt from the filtered list so its indices
                                    // line up with channelList.
                                    titlesList.clear();
                                    for (int i = 0; i < channelList.size(); i++) {
                                        if (channelList.get(i).getIsdefault().equals("1"))
                                            defaultIndex = i;
                                        titlesList.add(channelList.get(i).getName());

                                    }

                                    initNewsItemFragment();
                                    adapter = new NewsViewPagerAdapter(getContext(), getChildFragmentManager(), fragmentList, titlesList);
                                    initPager();
                                }
                            }
                        }else{
                            Toast.makeText(getContext(), "获取新闻频道数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception e){

                    }
                }

                // On a network failure nothing is shown, and the screen stays without tabs.
                @Override
                public void onFailure(Call<ChannelEntity> call, Throwable t) {
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //停止所有播放
        try {
            // Pauses the player of the page last selected; if channels never loaded, fragmentList
            // is null and the resulting exception is caught along with any from the player.
            if (fragmentList.get(lastPostion) instanceof NewsItemFragment) {
                NewsItemFragment fragmentNew = (NewsItemFragment) fragmentList.get(lastPostion);
                AbstractBaseAdapter<NewsSummaryEntity.ItemEntity> mAdapter = fragmentNew.adapter;
                MediaPlayer mp = fragmentNew.mMediaPlayer;
                if (mp != null && mp.isPlaying()) {
                    mp.pause();
                }
            }

            // Reset so the next page change treats page 0 as the page being left.
            lastPostion = 0;
        }catch(Exception e ){}
    }
    @Override
    public void onStop(){
        super.onStop();

    }

    /**
     * 获取设置中的缺省栏目
     */
    public List<SettingEntity.ChannelsBean.ChannelBean> getDefaultData(){
        // Returns null when the "default_channel_live" preferences hold no "data" string;
        // otherwise it parses the ChannelEntity JSON that saveData wrote and returns its channel
        // list.
        ArrayList<SettingEntity.ChannelsBean.ChannelBean> channels=null;
        SharedPreferences sp = getActivity().getSharedPreferences("default_channel_live", Context.MODE_PRIVATE);
        String strJson = sp.getString("data", "");
        //设置内容为空
        if(strJson=="")
            return channels;
        else{
            Gson gson = new Gson();
            ChannelEntity channelEntity = null;
            channelEntity=gson.fromJson(strJson,ChannelEntity.class);
            channels=(ArrayList<SettingEntity.ChannelsBean.ChannelBean>)channelEntity.getData();

        }
        return channels;
    }

    /**
     * 缓存默认栏目结构
     * @param channelEntity
     */
    private void saveData(ChannelEntity channelEntity){
        SharedPreferences sp = getActivity().getSharedPreferences("default_channel_live", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String strJson = gson.toJson(channelEntity);
        // commit writes synchronously and replaces any earlier cached response stored under the
        // same key.
        editor.putString("data", strJson).commit();
    }
}
