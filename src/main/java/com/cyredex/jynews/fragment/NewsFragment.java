/*
 * Builds the main news screen: a scrollable tab strip bound to a ViewPager, one NewsItemFragment
 * page per channel, plus header icons, a date line and a search box that only reacts to clicks.
 * onCreateView inflates and wires the view once, then intialNewsChannels chooses the channel list
 * either from a network call or from a JSON copy that saveData caches in SharedPreferences and
 * getDefaultData reads back. Each source that yields a list finishes with the same steps: fill
 * titlesList, set defaultIndex, build fragmentList with initNewsItemFragment, create the adapter
 * and call initPager, which needs fragmentList and adapter already set. lastPostion remembers the
 * page being left, so its media player can be paused on a page change and when the view is
 * destroyed.
 */
package com.cyredex.jynews.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

import com.google.gson.Gson;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.entity.ChannelEntity;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.ui.AccountActivity;
import com.cyredex.jynews.ui.ChannelMangerActivity;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.SearchActivity;
import com.cyredex.jynews.utils.NetUtils;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 新闻主界面
 */
public class NewsFragment extends Fragment implements View.OnClickListener {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NewsViewPagerAdapter adapter;
    /**
     * initNewsItemFragment sizes fragmentList by titlesList but reads nav_id from channelList at
     * the same index, so both lists must have the same order and length.
     */
    private List<String> titlesList;
    private List<Fragment> fragmentList;
    private List<SettingEntity.ChannelsBean.ChannelBean> channelList;

    private ImageView iv_live, iv_account, iv_additem;
    private TextView iv_daytext;
    /**
     * Index of the page that was selected last, used to find the fragment to pause; it starts at 0
     * and is reset to 0 in onDestroyView.
     */
    private int lastPostion;
    private EditText searchbox;
    /**
     * Page that initPager opens first; when several channels have isdefault "1", the last one
     * wins, and with none it stays 0.
     */
    private int defaultIndex = 0;
    /**
     * Cached across onCreateView calls, so the inflate and the channel request run only once per
     * fragment instance.
     */
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates one NewsItemFragment per title and passes the matching channel's nav_id in its
     * arguments; each call replaces fragmentList with a new list.
     */
    private void initNewsItemFragment() {
        fragmentList = new ArrayList<>();
        for (int i = 0; i < titlesList.size(); i++) {
            Fragment fragment = new NewsItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString("nav_id", channelList.get(i).getNav_id());
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and loads channels; a later call returns the cached view
        // with its existing tabs and pages.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, null);
            titlesList = new ArrayList<>();

            setupViews(rootView);
            intialNewsChannels();
        }


        // A cached view may still be attached to the previous container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached before being
        // returned.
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

    /**
     * Must run after adapter and fragmentList are set; it binds the tabs to the pager, installs
     * the pause-on-leave listener and opens defaultIndex.
     */
    private void initPager() {
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // lastPostion still holds the page being left because it is updated only at the
                // end of this callback; for example, moving from tab 2 to tab 3 pauses tab 2's
                // player and then stores 3.
                NewsItemFragment fragment = ((NewsItemFragment) fragmentList.get(lastPostion));
                AbstractBaseAdapter<NewsSummaryEntity.ItemEntity> adapter = fragment.adapter;

                MediaPlayer mediaPlayer = fragment.mMediaPlayer;
                if (mediaPlayer != null) {
                    // isPlaying and pause can throw on a player in an error state; the exception
                    // is swallowed so page switching still completes.
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (Exception ex) {
                    }
                }
                lastPostion = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(defaultIndex);


    }


    /**
     * Finds the header widgets, routes icon and search box clicks to onClick, and writes today's
     * date line.
     */
    private void setupViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.news_tablayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = (ViewPager) view.findViewById(R.id.news_viewpager);
        iv_live = (ImageView) view.findViewById(R.id.news_icon);
        iv_account = (ImageView) view.findViewById(R.id.news_account);
        iv_additem = (ImageView) view.findViewById(R.id.news_addmodule_iv);
        iv_daytext = (TextView) view.findViewById(R.id.today_text);


        iv_live.setOnClickListener(this);
        iv_account.setOnClickListener(this);
        iv_additem.setOnClickListener(this);

        searchbox = (EditText) view.findViewById(R.id.searchbox);
        // With focus and cursor disabled, tapping the search box never opens the keyboard and only
        // fires the click that starts SearchActivity.
        searchbox.setCursorVisible(false);
        searchbox.setFocusable(false);
        searchbox.setFocusableInTouchMode(false);
        searchbox.setOnClickListener(this);
        long time = System.currentTimeMillis();
        // Formats month and day, e.g. 03月05日, which is then followed by a space and the weekday
        // text from TimeUtils.
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        Date date = new Date(time);

        iv_daytext.setText(format.format(date) + " " + TimeUtils.getWeekdayInfo());

        //为控件设置左边图标
        Drawable searchboxDrable = searchbox.getResources().getDrawable(R.drawable.index_search);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is given a
        // fixed 40 by 40 pixel box here.
        searchboxDrable.setBounds(0, 0, 40, 40);
        searchbox.setCompoundDrawables(searchboxDrable, null, null, null);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_addmodule_iv:
                //跳转到添加更多的界面
                Jumper.Goto(getActivity(), ChannelMangerActivity.class, "4");
                // Finishing the host activity removes it from the back stack, so backing out of
                // channel management does not come back to this screen.
                getActivity().finish();
                break;

            case R.id.news_account://账户图标
                Intent intent_account = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent_account);

                break;

            case R.id.searchbox://搜索框
                Intent intent_search = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent_search);

                break;

            default:
                break;
        }
    }


    /**
     * 初始化新闻的频道类别
     */
    private void intialNewsChannels() {
        // Reset before a source is chosen; only the successful-response branch adds to this empty
        // list, while the fallback branches replace it with the cached copy.
        channelList = new ArrayList<>();
        //无网络状态下采用本地数据
        if (!NetUtils.isNetworkAvailable(getActivity())) {
            // Offline, the cached JSON is used; if nothing has ever been cached, getDefaultData
            // returns null and no tabs are built.
            channelList = getDefaultData();
            if (channelList == null) return;
            for (int i = 0; i < channelList.size(); i++) {
                if (channelList.get(i).getIsdefault().equals("1")) {
                    defaultIndex = i;
                }
                titlesList.add(channelList.get(i).getName());
            }
            initNewsItemFragment();
            adapter = new NewsViewPagerAdapter(getContext(), getChildFragmentManager(), fragmentList, titlesList);
            initPager();
            return;
        }
        //有网络设置数据获取
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        NewsService newsService = retrofit.create(NewsService.class);
        final Call<ChannelEntity> call = newsService.getChanelList("4");

        try {
            // Retrofit delivers these callbacks on the Android main thread, so they can touch
            // views and the fragment manager directly.
            call.enqueue(new Callback<ChannelEntity>() {
                @Override
                public void onResponse(Call<ChannelEntity> call, Response<ChannelEntity> response) {
                    // A null activity means the fragment was detached while the request was
                    // pending; the callback then stops, since the steps below need an Activity.
                    if (getActivity() == null) return;

                    // A non-2xx HTTP status falls back to the cached list, the same as the offline
                    // case.
                    if (!response.isSuccessful()) {
                        channelList = getDefaultData();
                        if (channelList == null) return;
                        for (int i = 0; i < channelList.size(); i++) {
                            if (channelList.get(i).getIsdefault().equals("1")) {
                                defaultIndex = i;
                            }
                            titlesList.add(channelList.get(i).getName());
                        }
                        initNewsItemFragment();
                        adapter = new NewsViewPagerAdapter(getContext(), getChildFragmentManager(), fragmentList, titlesList);
                        initPager();
                        return;
                    } else {
                        ChannelEntity channelEntity = response.body();
                        // Only code 0 is treated as success; any other code leaves the pager
                        // without tabs.
                        if (channelEntity.getCode() == 0) {
                            ArrayList<SettingEntity.ChannelsBean.ChannelBean> serverChanenlList = (ArrayList<SettingEntity.ChannelsBean.ChannelBean>) channelEntity.getData();
                            //保存用户数据
                            saveData(channelEntity);
                            //添加后台配置的频道数据
                            channelList.addAll(serverChanenlList);

                            if (channelList != null) {
                                //移除用户取消关注的频道
                                ArrayList<String> unfavoeriteList = SettingHelper.getFavouriteChannelsList(getActivity(), "4");
                                // Walks from the end so that removing index i does not shift the
                                // entries still to be checked; removing index 2 of 5 leaves
                                // indexes 0 and 1 in place.
                                for (int i = channelList.size() - 1; i >= 0; i--) {
                                    if (unfavoeriteList.contains(channelList.get(i).getName())) {
                                        channelList.remove(i);
                                    }
                                }
                                // Rebuilt from the filtered list so titles line up with the
                                // channels that remain.
                                titlesList.clear();
                                for (int i = 0; i < channelList.size(); i++) {
                                    if (channelList.get(i).getIsdefault().equals("1")) {
                                        defaultIndex = i;
                                    }
                                    titlesList.add(channelList.get(i).getName());
                                }
                                initNewsItemFragment();
                                adapter = new NewsViewPagerAdapter(getContext(), getChildFragmentManager(), fragmentList, titlesList);
                                initPager();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChannelEntity> call, Throwable t) {
                    if (getActivity() == null) return;
                    // Network errors and timeouts use the cached channels, exactly like the
                    // offline path.
                    channelList = getDefaultData();
                    if (channelList == null) return;
                    for (int i = 0; i < channelList.size(); i++) {
                        if (channelList.get(i).getIsdefault().equals("1")) {
                            defaultIndex = i;
                        }
                        titlesList.add(channelList.get(i).getName());
                    }
                    initNewsItemFragment();
                    adapter = new NewsViewPagerAdapter(getContext(), getChildFragmentManager(), fragmentList, titlesList);
                    initPager();
                }
            });
        } catch (Exception ex) {

            // Only a synchronous throw from enqueue reaches this handler; errors during the
            // request arrive in onFailure instead.
            channelList = getDefaultData();
            if (channelList == null) return;
            for (int i = 0; i < channelList.size(); i++) {
                if (channelList.get(i).getIsdefault().equals("1")) {
                    defaultIndex = i;
                }
                titlesList.add(channelList.get(i).getName());
            }
            initNewsItemFragment();
            adapter = new NewsViewPagerAdapter(getContext(), getChildFragmentManager(), fragmentList, titlesList);
            initPager();

        }
    }

    /**
     * 保存用户默认数据
     */
    private void saveData(ChannelEntity channelEntity) {
        // Stores the whole ChannelEntity as JSON under key "data" in the "default_channel"
        // preferences, the same file and key that getDefaultData reads; commit writes
        // synchronously.
        SharedPreferences sp = getActivity().getSharedPreferences("default_channel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String config = gson.toJson(channelEntity);
        editor.putString("data", config).commit();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // If channels were never loaded, fragmentList is null and the lookup throws; the catch
        // turns that into a no-op.
        try {
            NewsItemFragment fragment = ((NewsItemFragment) fragmentList.get(lastPostion));
            AbstractBaseAdapter<NewsSummaryEntity.ItemEntity> adapter = fragment.adapter;
            MediaPlayer mediaPlayer = fragment.mMediaPlayer;

            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception ex) {
        }
        lastPostion = 0;

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 获取默认的用户数据
     */
    public List<SettingEntity.ChannelsBean.ChannelBean> getDefaultData() {
        // Returns null when no copy has been saved; otherwise it returns the stored entity's data
        // list, which the cast expects to be an ArrayList.
        ArrayList<SettingEntity.ChannelsBean.ChannelBean> date = null;
        SharedPreferences sp = getActivity().getSharedPreferences("default_channel", Context.MODE_PRIVATE);
        String config = sp.getString("data", "");
        if (config == "") return date;
        Gson gson = new Gson();
        ChannelEntity channelEntity = gson.fromJson(config, ChannelEntity.class);
        date = (ArrayList<SettingEntity.ChannelsBean.ChannelBean>) channelEntity.getData();
        return date;
    }
}
