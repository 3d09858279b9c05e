/*
 * Shows channel group "7" as tabs over a ViewPager, with one page per channel whose nav_id is 28,
 * 29, 30 or 31. onCreate gets the channel list from the stored settings or else fetches it, then
 * builds matching title and page lists and the adapter. onViewCreated binds that adapter to the
 * pager and tabs and selects the default channel. When channels come from the network, the
 * callback fills the shared channelList, may save the top channels as group "7", and rebuilds
 * titles, pages and adapter. The add button opens the channel manager for group "7" and finishes
 * the host activity.
 */
package com.cyredex.jynews.fragment;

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

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.NewsViewPagerAdapter;
import com.cyredex.jynews.entity.ChannelEntity;
import com.cyredex.jynews.entity.SettingEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.ui.ChannelMangerActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.utils.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements OnClickListener so setupViews can register the fragment itself on the add button.
 */
public class AppFragment extends Fragment implements View.OnClickListener {

     private TabLayout tabLayout;
    private ViewPager viewPager;
    private NewsViewPagerAdapter adapter;
    private TextView iv_daytext;
    private ImageView iv_search;
    private ImageView iv_live;
    private ImageView iv_additem;
    private EditText searchbox;
    /**
     * Set to the selected page on each page change and reset to 0 in onDestroyView.
     */
    private int lastPostion;
    private List<SettingEntity.ChannelsBean.ChannelBean>channelList; //频道列表
    private List<Fragment> fragmentList; //对应频道的Fragment集合
    /**
     * Index into titlesList and the pages, not into channelList. If several filtered channels have
     * isdefault "1", the last one wins; if none do, it stays 0.
     */
    private int defaultIndex=0;
    private List<String> titlesList; //频道名称列表

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first. It assigns channelList in both of its branches, and the title loop and
        // initNewsItemFragment both iterate it. When it fetches, the list is empty here and the
        // titles, pages and adapter are built again when the reply lands.
        intialNewsChannels();
        titlesList=new ArrayList<>();
        if (channelList!=null){
            for (int i = 0; i < channelList.size(); i++) {
                // initNewsItemFragment adds a fragment only for nav_id 28 to 31, so only those
                // channels get a title, and defaultIndex counts their pages.
                if (!Arrays.asList("28", "29", "30", "31").contains(channelList.get(i).getNav_id())) continue;
                // Example: for channels with nav_id 28 (isdefault "0"), 12, and 30 (isdefault
                // "1"), the 12 is skipped, titles become the names of 28 and 30, and defaultIndex
                // is 1. Channels that pass the filter need a non-null isdefault, or equals throws
                // here outside any catch.
                if (channelList.get(i).getIsdefault().equals("1")){
                    defaultIndex=titlesList.size();
                }
                titlesList.add(channelList.get(i).getName());
            }
        }
        initNewsItemFragment();
        // Pages are hosted by the child fragment manager, which ties them to this fragment's
        // lifecycle.
        adapter  = new NewsViewPagerAdapter(getContext(),getChildFragmentManager(),fragmentList,titlesList);

    }//初始化NewsItemFragment



    /**
     * Walks channelList in the same order as the title loop, so page i matches title i. Other
     * nav_ids add nothing, and a nav_id listed twice yields one page per entry. Every channel,
     * filtered or not, needs a non-null nav_id here.
     */
    private void initNewsItemFragment(){
        fragmentList =new ArrayList<>();
        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i).getNav_id().equals("28")){ //游戏
                GameFragment fragmentGame=new GameFragment();
                fragmentList.add(fragmentGame);
            }
            if (channelList.get(i).getNav_id().equals("29")){ //趣玩
                PlayFragment playFragment=new PlayFragment();
                fragmentList.add(playFragment);
            }
            if (channelList.get(i).getNav_id().equals("30")){ //书香
                BookFragment bookFragment=new BookFragment();
                fragmentList.add(bookFragment);
            }
            if (channelList.get(i).getNav_id().equals("31")){ //问答
                AskFragment askFragment=new AskFragment();
                fragmentList.add(askFragment);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates; view lookups and pager setup wait for onViewCreated.
        View view = inflater.inflate(R.layout.fragment_app,container,false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // The adapter is built in onCreate (and again when fetched channels land), and
        // setupWithViewPager comes after setAdapter so the tabs are created from its titles.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                lastPostion = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // defaultIndex counts over the pages, as the titles do.
        viewPager.setCurrentItem(defaultIndex); //设置默认频道

    }//公共视图初始化

    private void setupViews(View view){
        tabLayout = (TabLayout) view.findViewById(R.id.app_tablayout); //切换TAB
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER); //设置切换页卡居中
        // Scrollable mode lets the tabs run past the screen width instead of shrinking to fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE); // MODE_SCROLLABLE 表示Tab标签是可滚动的
        viewPager = (ViewPager) view.findViewById(R.id.app_viewpager); //视图主页
        iv_additem= (ImageView) view.findViewById(R.id.news_addmodule_iv); //频道
        iv_additem.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.news_addmodule_iv: //添加频道
                // Passes the same group id "7" that intialNewsChannels reads, then finishes the
                // host activity so it does not stay beneath the manager.
                Jumper.Goto(getActivity(), ChannelMangerActivity.class, "7");

                getActivity().finish();
                break;
            default:
                break;

        }
    }

    /**
     * 初始化新闻频道列表
     */
    private void intialNewsChannels(){
        // Uses the stored group "7" when it exists and holds channels; otherwise it fetches the
        // channels from the server.
        if (Global.getCurrentSetting().getChannels()!=null &&
                Global.getCurrentSetting().getChannels().size()>0  &&
                Global.getCurrentSetting().findChannels("7") !=null &&
                Global.getCurrentSetting().findChannels("7").getChannels().size()>0 ) { //判断本地与服务是否存在配置
            channelList= Global.getCurrentSetting().findChannels("7").getChannels();
        }else{
            channelList=new ArrayList<>();
            Retrofit retrofit = new Retrofit.Builder().
                    baseUrl("https://news.example:5566/index.php/api/").
                    addConverterFactory(GsonConverterFactory.create()). //解析方法
                    build();

            Call<ChannelEntity> call = retrofit.create(NewsService.class).getChanelList("7");
            // enqueue() runs the call on OkHttp's thread and hands the reply to the main thread;
            // until it lands there are no pages. Any exception goes to the catch below.
            call.enqueue(new Callback<ChannelEntity>() {
                @Override
                public void onResponse(Call<ChannelEntity> call, Response<ChannelEntity> result) {
                    // The reply can arrive after the fragment is detached; with no activity there
                    // is nothing to update.
                    if (getActivity() == null) return;
                    try {
                        // isSuccessful is true only for HTTP 2xx; other codes take the toast
                        // branch below.
                        if (result.isSuccessful()){ //判断是否成功
                            ChannelEntity channelEntity=  result.body();
                            // A null body throws here and reaches the catch. A non-zero code does
                            // nothing, leaving the pager empty with no message.
                            if(channelEntity.getCode()==0) {
                                ArrayList<SettingEntity.ChannelsBean.ChannelBean> serverChanenlList = (ArrayList<SettingEntity.ChannelsBean.ChannelBean>) channelEntity.getData();//服务器获取的频道
                                // channelList is the list created above, which onCreate already
                                // looped over while it was empty. All server channels go in here,
                                // but only the istop ones are saved below. So the first run shows
                                // tabs from the full list, and later runs show them from the saved
                                // subset.
                                channelList.addAll(serverChanenlList);
                                ArrayList<SettingEntity.ChannelsBean.ChannelBean> tempChannelList =new ArrayList<>();
                                //如果配置在本地不存在,保存至本地配置文件
                                if (Global.getCurrentSetting().getChannels() == null || Global.getCurrentSetting().getChannels().size() == 0 || Global.getCurrentSetting().findChannels("7") == null || Global.getCurrentSetting().findChannels("7").getChannels().size() == 0) {
                                    for (int i = 0; i < serverChanenlList.size(); i++) {
                                        // If no server channel has istop "1", the saved group is
                                        // empty and the next start fetches again.
                                        if (serverChanenlList.get(i).getIstop().equals("1")) { //原来TOP设置
                                            tempChannelList.add(serverChanenlList.get(i));
                                        }
                                    }

                                    // Stored under id "7" in place of an empty one, so the next call
                                    // finds it through findChannels("7") and, when it holds channels,
                                    // skips the network.
                                    SettingEntity.ChannelsBean newsChanels = new SettingEntity.ChannelsBean();
                                    newsChanels.setId("7");
                                    newsChanels.getChannels().addAll(tempChannelList);
                                    // Drops the existing group "7", if any, before adding the new
                                    // one, so the list does not hold both.
                                    Global.getCurrentSetting().getChannels().remove(Global.getCurrentSetting().findChannels("7"));
                                    Global.getCurrentSetting().getChannels().add(newsChanels);
                                    SettingHelper.saveAppSetting(Global.getCurrentSetting());
                                }
                                // titlesList is the same list the old adapter holds; it is cleared
                                // and refilled in place before the new adapter is built.
                                titlesList.clear();
                                for (int i = 0; i < channelList.size(); i++) {
                                    if (!Arrays.asList("28", "29", "30", "31").contains(channelList.get(i).getNav_id())) continue;
                                    if (channelList.get(i).getIsdefault().equals("1")){
                                        defaultIndex=titlesList.size();
                                    }
                                    titlesList.add(channelList.get(i).getName());
                                }
                                // Replaces fragmentList with new page instances instead of reusing
                                // the ones made in onCreate.
                                initNewsItemFragment();
                                adapter  = new NewsViewPagerAdapter(getContext(),getChildFragmentManager(),fragmentList,titlesList);
                                // Without a view yet, onViewCreated sets this adapter.
                                if (getView() != null) {
                                    viewPager.setAdapter(adapter);
                                    viewPager.setCurrentItem(defaultIndex);
                                }
                            }
                        }else{
                            Toast.makeText(getContext(),"获取新闻频道数据异常",Toast.LENGTH_SHORT).show();

                        }

                    }catch (Exception ex){
                        // Shows the exception's message, which can be null for some exceptions.
                        Toast.makeText(getContext(), ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ChannelEntity> call, Throwable t) {
                    if (getActivity() == null) return;
                    // Network and conversion failures only show their message; the pager keeps
                    // whatever onCreate built.
                    Toast.makeText(getContext(), t.getMessage(),Toast.LENGTH_SHORT).show();
                }
            });

        }


    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting it means a new view starts tracking from the first page, not from the old
        // position.
        lastPostion=0;
    }

    @Override
    public void onStop() {

        super.onStop();
    }

}
