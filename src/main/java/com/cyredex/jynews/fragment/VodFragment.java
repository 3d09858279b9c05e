/*
 * Builds a tabbed pager of channel pages for the screen that opens ChannelMangerActivity with "6".
 * When offline it reads the channel list from JSON cached in SharedPreferences; when online it
 * fetches the list with Retrofit, caches the reply, and drops channels named in the saved hidden
 * list. Each channel becomes one page: a VodAudioItemFragment for nav ids "18" and "19", a
 * VodVideoItemFragment otherwise, each given its nav_id in arguments. channelList, titlesList and
 * fragmentList are index-aligned and go into NewsViewPagerAdapter, then initPager wires the tabs
 * and opens the default channel. Every page change stops all JCVideoPlayer playback.
 */
package com.cyredex.jynews.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.google.gson.Gson;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.entity.ChannelEntity;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.ui.ChannelMangerActivity;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.utils.NetUtils;
import com.cyredex.jynews.utils.SettingHelper;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VodFragment extends Fragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * title list
     */
    private List<String> titlesList;
    /**
     * Index of the last channel whose isdefault is "1"; a later match overwrites an earlier one,
     * e.g. flags "0","1","0","1" give 3. It stays 0 when no channel is marked.
     */
    private int defaultIndex = 0;
    /**
     * viewpager 适配器
     */
    private NewsViewPagerAdapter adapter;
    /**
     * 每项新闻fragment
     */
    private List<Fragment> fragmentList;

    private TextView iv_daytext;

    private ImageView iv_live, iv_additem, iv_search;

    private EditText searchbox;

    /**
     * Position of the page selected before the current one, kept by onPageSelected and reset to 0
     * when the view is destroyed.
     */
    private int lastPostion;

    /**
     * Same order and length as titlesList and fragmentList; position i in the pager is channel i
     * here.
     */
    private List<SettingEntity.ChannelsBean.ChannelBean> channelList;

    public VodFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化每项新闻fragment
     */
    private void initNewsItemFragment() {
        // Rebuilt from scratch on each call; the loop is bounded by titlesList but reads
        // channelList, so both must already hold the same channels in the same order.
        fragmentList = new ArrayList<>();
        //创建n个选项卡，这是加载listview，一个listview对应一个channelid

        for(int i=0;i<titlesList.size();i++){
            // Only nav ids "18" and "19" get the audio page; every other id gets the video page.
            // getNav_id() must not return null here.
            if(channelList.get(i).getNav_id().equals("18") ||
                    channelList.get(i).getNav_id().equals("19")){
                Fragment fragment = new VodAudioItemFragment();
                Bundle bundle = new Bundle();
                String nav_id = channelList.get(i).getNav_id();
                // The child page reads this "nav_id" argument in its own onCreate to choose which
                // list to request.
                bundle.putString("nav_id", nav_id);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }else{
                Fragment fragment = new VodVideoItemFragment();
                Bundle bundle = new Bundle();
                String nav_id = channelList.get(i).getNav_id();
                bundle.putString("nav_id", nav_id);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        // setupViews must run before intialNewsChannels, because initPager uses tabLayout and
        // viewPager, and titlesList must exist because the channel code appends to it.
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        titlesList = new ArrayList<>();
        setupViews(view);

        // Offline, the pager is filled before this returns; online, it is filled later in the
        // network callback, so the view is first returned with no adapter.
        intialNewsChannels();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化ViewPager
     */
    private void initPager() {
        viewPager.setAdapter(adapter);
        // The tabs are built from the adapter's pages and titles, so the adapter must be set
        // before this call.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stops any player still running on the page being left, so audio does not keep
                // playing from a page no longer shown.
                JCVideoPlayer.releaseAllVideos();
                if( fragmentList.get(lastPostion) instanceof VodVideoItemFragment){
                    VodVideoItemFragment fg = (VodVideoItemFragment)fragmentList.get(lastPostion);
                }
                // Updated last so the code above still sees the previous page.
                lastPostion=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the listener is attached, so selecting a non-zero default also passes through
        // onPageSelected and is recorded in lastPostion.
        viewPager.setCurrentItem(defaultIndex);
    }

    /**
     * 初始化布局
     */
    private void setupViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.video_tablayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = (ViewPager) view.findViewById(R.id.video_viewpager);
        iv_additem = (ImageView) view.findViewById(R.id.news_addmodule_iv);
        iv_additem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_addmodule_iv:
                // Passes "6" to the channel manager, then finishes the host activity, so the whole
                // screen closes instead of staying behind the manager.
                Jumper.Goto(getActivity(), ChannelMangerActivity.class, "6");
                getActivity().finish();
                break;
        }
    }

    /**
     * 获取栏目
     */
    private void intialNewsChannels() {
        channelList = new ArrayList<>();
        //获取是否有网络
        boolean isNetAviable = NetUtils.isNetworkAvailable(getActivity());
        if (!isNetAviable) {
            // Returns null when nothing has been cached yet; then no titles, fragments or adapter
            // are created and the pager stays empty.
            channelList = getDefaultData();
            if (channelList != null) {
                for (int i = 0; i < channelList.size(); i++) {
                    // Same default rule as the online path: the last channel flagged "1" wins.
                    if( channelList.get(i).getIsdefault().equals("1")){
                        defaultIndex=i;
                    }
                    titlesList.add(channelList.get(i).getName());
                }
                initNewsItemFragment();
                adapter = new NewsViewPagerAdapter(getContext(),
                        getChildFragmentManager(), fragmentList, titlesList);
                initPager();
            }
        } else {
            // A fresh list that the reply is appended to; the list made at the top of the method
            // is discarded.
            channelList = new ArrayList<>();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://news.example:5566/index.php/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            NewsService service = retrofit.create(NewsService.class);
            Call<ChannelEntity> call = service.getChanelList("6");
            // enqueue() runs the call on OkHttp's thread and hands the reply to the main thread. A
            // failure, or any exception in the empty catch below, leaves the pager with no adapter.
            call.enqueue(new Callback<ChannelEntity>() {
                @Override
                public void onResponse(Call<ChannelEntity> call, Response<ChannelEntity> result) {
                    // The fragment may be detached before the reply arrives, and saveData,
                    // getContext and the settings lookup all need the activity.
                    if (getActivity() == null) return;
                    try {
                        if (result.isSuccessful()) {
                            ChannelEntity channelEntity = result.body();
                            // Only code 0 is handled; other codes are ignored with no message.
                            if (channelEntity.getCode() == 0) {
                                // The whole reply is cached before hidden channels are removed,
                                // and the offline path reads it back without that filter.
                                saveData(channelEntity);
                                // The cast requires getData() to be an ArrayList at runtime.
                                ArrayList<SettingEntity.ChannelsBean.ChannelBean> serverChanenlList = (ArrayList<SettingEntity.ChannelsBean.ChannelBean>) channelEntity.getData();
                                channelList.addAll(serverChanenlList);
                                if (channelList != null) {
                                    //移除不感兴趣的栏目
                                    ArrayList<String> unfavoeriteList = SettingHelper.getFavouriteChannelsList(getActivity(),"6");
                                    // Channels named in the saved list for category "6" are hidden, so
                                    // titles, pages and defaultIndex all count over the channels shown.
                                    for (int i = channelList.size() - 1; i >= 0; i--) {
                                        // Walking from the end keeps remove(i) from shifting
                                        // unchecked items: removing index 2 of 5 moves only items
                                        // 3 and 4, which were already checked.
                                        if (unfavoeriteList.contains(channelList.get(i).getName())) {
                                            channelList.remove(i);
                                        }
                                    }
                                    // Titles are rebuilt from the filtered list, so titles, pages
                                    // and defaultIndex all count only the channels shown.
                                    titlesList.clear();
                                    for (int i = 0; i < channelList.size(); i++) {
                                        if( channelList.get(i).getIsdefault().equals("1")){
                                            defaultIndex=i;
                                        }
                                        titlesList.add(channelList.get(i).getName());
                                    }
                                    initNewsItemFragment();
                                    adapter = new NewsViewPagerAdapter(getContext(), getChildFragmentManager(),
                                            fragmentList, titlesList);
                                    initPager();
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), "获取新闻频道数据异常", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(Call<ChannelEntity> call, Throwable t) {
                }
            });

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts at page 0, so the stale position is cleared with it.
        lastPostion = 0;

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * 默认数据,读取本地保存的json
     */
    public List<SettingEntity.ChannelsBean.ChannelBean> getDefaultData() {
        ArrayList<SettingEntity.ChannelsBean.ChannelBean> serverChanenlList = null;
        // Reads the JSON written by saveData under key "data"; the default is returned when
        // nothing was stored.
        String data = getActivity().getSharedPreferences("default_channel_vod", Context.MODE_PRIVATE).getString("data", "");
        if(data == "")
            return null;
        Gson gson = new Gson();
        ChannelEntity channelEntity = gson.fromJson (data, ChannelEntity.class);
        // Returns only the channel list from the cached entity, with the same ArrayList cast as
        // the online path.
        serverChanenlList = (ArrayList<SettingEntity.ChannelsBean.ChannelBean>) channelEntity.getData();
        return serverChanenlList;

    }

    /**
     * Serializes the whole ChannelEntity with Gson under "data" in "default_channel_vod", the same
     * file and key getDefaultData reads.
     */
    private void saveData(ChannelEntity channelEntity){
        SharedPreferences sp = getActivity().getSharedPreferences("default_channel_vod", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String data = gson.toJson(channelEntity);
        // commit() writes synchronously on the calling thread, which here is the main thread of
        // the network callback.
        editor.putString("data", data).commit();
    }

}
