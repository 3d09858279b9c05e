/*
 * Shows one video channel page: a header player with channel info above a list of the channel's
 * items. onCreate reads nav_id and builds the adapter over totalList; onCreateView binds that
 * adapter to the list and starts getVodList. When the reply arrives, the first item is loaded into
 * the header player, the channel name and description are filled in, and the title and arrow are
 * wired to show or hide the info block. totalList is then refilled in place and the adapter
 * refreshed. Tapping a row stops all playback and opens VideoDetailActivity with the item's
 * post_id.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.VodEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.VideoDetailActivity;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.cyredex.jynews.widget.NoScrollListView;
import com.makeramen.roundedimageview.RoundedImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VodVideoItemFragment extends Fragment {

    ImageView vod_video_updown;

    /**
     * 新闻item内容
     */
    ArrayList<VodEntity.DataBean.ItemEntity> totalList;

    /**
     * 新闻ListView.每个Viewpager中展示的内容
     */
    private NoScrollListView lv;
    /**
     * 频道ID
     */
    String nav_id;

    /**
     * Built in onCreate, before onCreateView sets it on the list, so it already exists at that
     * point.
     */
    public AbstractBaseAdapter<VodEntity.DataBean.ItemEntity> adapter;
    /**
     * Root view of this page; the network callback finds the header player and info views through
     * it.
     */
    View currentFragment;

    public VodVideoItemFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vod_video_item, container, false);
        lv = (NoScrollListView) v.findViewById(R.id.vod_videoListView);
        // The adapter starts empty; rows appear once getVodList's reply refills totalList.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JCVideoPlayer.releaseAllVideos();
                // Row positions map directly to totalList indexes because the adapter draws from
                // the same list.
                Jumper.Goto(getActivity(), VideoDetailActivity.class, totalList.get(position).getPost_id());
            }
        });
        // enqueue returns at once and the reply comes later on the main thread, so
        // currentFragment, set on the next line, is ready before the callback reads it.
        getVodList();
        currentFragment = v;
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Requires the "nav_id" argument; VodFragment sets it when creating each page.
        nav_id = getArguments().getString("nav_id");
        initData();
    }

    /**
     * 加载adapter的数据 ，进行绑定
     */
    private void initData() {

        // bindData reads rows from this field directly, so the list must be changed in place
        // (clear, addAll) and never replaced with a new object.
        totalList = new ArrayList<>();
        //设置adapter
        adapter = new AbstractBaseAdapter<VodEntity.DataBean.ItemEntity>(getActivity(), totalList, R.layout.news_content_layout1) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                VodEntity.DataBean.ItemEntity itemEntity = totalList.get(position);
                try {
                    //绑定新闻图片
                    ImageView iv = (ImageView) holder.findViewById(R.id.news_lv1_iv);
                    // Only the first image is shown; items with no images leave the image view
                    // unchanged.
                    if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                        Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                    }
                    //绑定新闻内容
                    TextView tv_title = (TextView) holder.findViewById(R.id.news_lv1_title);

                    //Glide绑定来源图片
                    RoundedImageView sourceImage = (RoundedImageView) holder.findViewById(R.id.iv_vv1_source);
                    // The avatar is loaded only when the URL is non-empty.
                    if (!StringUtils.IsEmpty(itemEntity.getPost_avatar())) {
                        Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(sourceImage);
                    }

                    // Titles longer than 22 characters are cut to 22 plus "...": a 30-character
                    // title shows its first 22 characters then "...".
                    if (itemEntity.getPost_title().length() > 22) {
                        tv_title.setText(itemEntity.getPost_title().substring(0, 22) + "...");
                    } else {
                        tv_title.setText(itemEntity.getPost_title());
                    }

                    // The post id is kept on the title view as its tag.
                    tv_title.setTag(itemEntity.getPost_id());
                    //绑定来源、时间、评论数、点赞数等信息
                    TextView tv_source = (TextView) holder.findViewById(R.id.news_lv1_source);

                    String source = "";
                    if (itemEntity.getPost_source() != null) {
                        // Sources longer than 5 characters are cut to 5 plus "..": "ABCDEFG"
                        // becomes "ABCDE..".
                        source += itemEntity.getPost_source() != null && itemEntity.getPost_source().length() > 5 ?
                                itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source();
                    }

                    // Builds one meta line, e.g. source "Daily", 10 hits, 2 comments and 5 likes
                    // give "Daily <update time>  点 10  评 2  赞 5", with the time text from
                    // TimeUtils.
                    source += " " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "  点 " + itemEntity.getPost_hits() + "  评 " + itemEntity.getComment_count() + "  赞 " + itemEntity.getPost_like();
                    tv_source.setText(source);

                    //设置置顶新闻标签
                    TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                    // The top tag is hidden only when istop is "0"; any other value keeps the
                    // layout's visibility.
                    if (itemEntity.getIstop().equals("0")) {
                        txt_tag.setVisibility(View.GONE);
                    }

                    //设置属于栏目TextView
                    TextView txt_topicTag = (TextView) holder.findViewById(R.id.news_tag_topic);
                    // The topic tag is always hidden on this page.
                    txt_topicTag.setVisibility(View.GONE);

                    //设置音视频
                    ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv1_tag2);
                    // "video" and "live" share the video icon, "audio" gets the audio icon, and
                    // any other type hides the icon.
                    if (itemEntity.getPost_type().equals("video")) {
                        tagMedia.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                    } else if (itemEntity.getPost_type().equals("audio")) {
                        tagMedia.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                    } else if (itemEntity.getPost_type().equals("live")) {
                        tagMedia.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                    } else {
                        tagMedia.setVisibility(View.GONE);
                    }

                    // An empty duration hides the time text instead of showing a blank.
                    if(!StringUtils.IsEmpty(itemEntity.getDuration())) {
                        TextView text_duration = (TextView) holder.findViewById(R.id.text_vv1_time);
                        text_duration.setText(itemEntity.getDuration());
                    }else {
                        holder.findViewById(R.id.text_vv1_time).setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                    // Any exception while binding a row is shown as a long toast with its message,
                    // and the rest of that row stays unbound.
                    Toast.makeText(getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        };

    }

    /**
     * Creates a new Retrofit client on each call and requests the list for this page's nav_id.
     */
    private void getVodList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        NewsService newsService = retrofit.create(NewsService.class);
        Call<VodEntity> call = newsService.getVodList(nav_id);
        //执行异步网络请求
        call.enqueue(new retrofit2.Callback<VodEntity>() {
            @Override
            public void onResponse(Call<VodEntity> call, Response<VodEntity> response) {
                // A non-success HTTP reply returns with no message, leaving the header and list
                // unchanged.
                if (!response.isSuccessful()) {
                    return;
                }
                VodEntity entity = response.body();
                JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) currentFragment.findViewById(R.id.vod_item_videoView);

                // Only the first item feeds the header player: its video URL, normal screen layout
                // and title.
                if (entity.getData().getList().size() > 0) {
                    videoView.setUp(entity.getData().getList().get(0).getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, entity.getData().getList().get(0).getPost_title());

                    if (getActivity() != null) {
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Thumbnail order: the channel cover when info exists and has a non-empty
                        // cover, else the first item's first image URL when present, else no
                        // thumbnail.
                        if (entity.getData().getInfo() != null && !StringUtils.IsEmpty(entity.getData().getInfo().getCover()))
                            Glide.with(getActivity()).load(entity.getData().getInfo().getCover()).into(videoView.thumbImageView);
                        else if (entity.getData().getList().get(0).getPost_images().size() > 0 && !StringUtils.IsEmpty(entity.getData().getList().get(0).getPost_images().get(0).getUrl()))
                            Glide.with(getActivity()).load(entity.getData().getList().get(0).getPost_images().get(0).getUrl()).into(videoView.thumbImageView);
                    }
                }

                final TextView vod_video_title;
                TextView vod_video_name;
                TextView vod_video_des;
                vod_video_title = (TextView) currentFragment.findViewById(R.id.vod_video_title);
                vod_video_name = (TextView) currentFragment.findViewById(R.id.vod_video_name);
                vod_video_des = (TextView) currentFragment.findViewById(R.id.vod_video_des);
                // Name and description are set only when the reply carries channel info.
                if (entity.getData().getInfo() != null) {
                    vod_video_des.setText(entity.getData().getInfo().getDescription());
                    vod_video_name.setText(entity.getData().getInfo().getName());
                }
                if (entity.getData().getList().size() > 0) {
                    vod_video_title.setText(entity.getData().getList().get(0).getPost_title());
                }

                // Looked up at reply time; the arrow icon shows the state of the info block: up
                // while shown, down while hidden.
                final ImageView vod_video_updown = (ImageView) currentFragment.findViewById(R.id.vod_video_updown);
                final LinearLayout vod_video_info = (LinearLayout) currentFragment.findViewById(R.id.vod_video_info);
                vod_video_updown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vod_video_info.getVisibility() == View.GONE) {
                            vod_video_info.setVisibility(View.VISIBLE);

                            Glide.with(getActivity()).load(R.drawable.vod_up).into(vod_video_updown);
                        } else {
                            Glide.with(getActivity()).load(R.drawable.vod_down).into(vod_video_updown);
                            vod_video_info.setVisibility(View.GONE);
                        }
                    }
                });
                // Tapping the title runs the same toggle as the arrow, so both controls keep the
                // info block and icon in step.
                vod_video_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vod_video_info.getVisibility() == View.GONE) {
                            vod_video_info.setVisibility(View.VISIBLE);

                            Glide.with(getActivity()).load(R.drawable.vod_up).into(vod_video_updown);
                        } else {
                            Glide.with(getActivity()).load(R.drawable.vod_down).into(vod_video_updown);
                            vod_video_info.setVisibility(View.GONE);
                        }
                    }
                });

                // An empty item list returns here, after the header and toggles are set, and
                // leaves the previous rows in totalList unchanged.
                if (entity.getData() == null || entity.getData().getList() == null || entity.getData().getList().size() <= 0)
                    return;
                ArrayList<VodEntity.DataBean.ItemEntity> newsSummaryList = (ArrayList<VodEntity.DataBean.ItemEntity>) entity.getData().getList();
                // The list is cleared and refilled in place, then the adapter is told to redraw.
                totalList.clear();
                totalList.addAll(newsSummaryList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<VodEntity> call, Throwable t) {
                /**异步请求新闻Item信息失败**/
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Stops playback when this page's view is destroyed; any exception from the player is
            // ignored.
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception ex) {

        }

    }

}
