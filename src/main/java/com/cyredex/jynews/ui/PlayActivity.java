/*
 * Shows the episode list for one item named by the "objectId" extra: the first episode goes into
 * the video player with its name and intro, and every episode is listed below it. onCreate builds
 * the adapter over the shared totalList, attaches it to the list view, then starts one
 * asynchronous request. The callback fills the player, the text panel and totalList, then swaps
 * the loading image for the scroll view. Tapping an episode stops playback and opens
 * PlayDetailActivity with that episode's value. onDestroy cancels the pending request, so the
 * callback ends in the silent canceled branch of onFailure, and releases the players.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.SubPlayEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.widget.NoScrollListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlayActivity extends AppCompatActivity {
    Activity context = this;
    /**
     * Used in two places: onCreate attaches it to the list view, and the network callback
     * refreshes it with notifyDataSetChanged after refilling totalList.
     */
    public AbstractBaseAdapter<SubPlayEntity.DataBean.ItemBean> adapter;
    private NoScrollListView lv;
    /**
     * Backing list owned by this activity and handed to the adapter by reference, so the callback
     * changes it in place instead of replacing it; it is null until initData runs.
     */
    ArrayList<SubPlayEntity.DataBean.ItemBean> totalList;
    String objectId;
    GifImageView rotateLoading;
    ImageView vod_video_updown;
    /**
     * Kept as a field only so onDestroy can cancel it; it is null if the activity is destroyed
     * before getPlayList runs.
     */
    Call<SubPlayEntity> playListCall;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // Content stays hidden until the episode list arrives; only the success branch with at
        // least one item makes it visible, so on an error or an empty list the loading image stays
        // on screen.
        bodyScaolView = (NestedScrollView) findViewById(R.id.nestview_play);
        bodyScaolView.setFocusable(false);
        bodyScaolView.setVisibility(View.GONE);
        rotateLoading=(GifImageView) findViewById(R.id.rotateloading);

        ImageView toolbar = (ImageView) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });

        // getExtras() is dereferenced directly, so the launching intent must carry extras; a
        // missing "objectId" key leaves objectId null, and it is still sent in the request.
        objectId = this.getIntent().getExtras().getString("objectId");
        // Must come before lv.setAdapter below, because initData creates both totalList and
        // adapter; called later, the list view would get a null adapter.
        initData();
        //把初始化的数据设置到listView中
        lv = (NoScrollListView) findViewById(R.id.play_videoListView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new ItemClickListener());

        //从服务器获取剧集列表
        getPlayList();
    }

    private void initData(){
        totalList=new ArrayList<SubPlayEntity.DataBean.ItemBean>();
        // Each row reads its item from totalList by position, the same list the callback refills.
        adapter=new AbstractBaseAdapter<SubPlayEntity.DataBean.ItemBean>(context, totalList, R.layout.news_content_layout1) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                SubPlayEntity.DataBean.ItemBean itemEntity=totalList.get(position);
                // Any exception while binding, such as a null name, duration or istop value, is
                // shown as a long toast with its message instead of crashing; views set before the
                // failure keep their new values.
                try {
                    ImageView iv = (ImageView) holder.findViewById(R.id.news_lv1_iv);
                    // Image loading is skipped when the pic string is empty.
                    if(!StringUtils.IsEmpty(itemEntity.getPic()))
                        Glide.with(context).load(itemEntity.getPic()).into(iv);
                    TextView tv_title = (TextView) holder.findViewById(R.id.news_lv1_title);
                    // Titles longer than 22 characters are cut to the first 22 plus "...": a
                    // 30-character name shows as 25 characters, while a name of exactly 22 is
                    // shown whole.
                    if(itemEntity.getName().length()>22)
                        tv_title.setText(itemEntity.getName().substring(0,22)+"...");
                    else  tv_title.setText(itemEntity.getName());
                    tv_title.setTag(itemEntity.getId());
                    TextView  tv_source = (TextView) holder.findViewById(R.id.news_lv1_source);
                    String source= itemEntity.getSource();
                    TextView  txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                    // Only the exact string "0" hides the tag; any other value leaves its
                    // visibility as it already was.
                    if(itemEntity.getIstop().equals("0"))
                        txt_tag.setVisibility(View.GONE);
                    TextView  txt_topic = (TextView) holder.findViewById(R.id.news_tag_topic);
                    txt_topic.setVisibility(View.GONE);
                    // Joins source, view count and comment count into one line: source "A" with
                    // 120 views and 5 comments gives "A   120观看   5" followed by the comment label
                    // resource.
                    tv_source.setText(source+"   "+itemEntity.getView_count()+"观看   "+itemEntity.getComment_count()+getResources().getString(R.string.news_item_comment));
                    // Rows without a duration hide the time label instead of showing an empty one.
                    if(!StringUtils.IsEmpty(itemEntity.getDuration())){
                        TextView text_duration=(TextView) holder.findViewById(R.id.text_vv1_time);
                        text_duration.setText(itemEntity.getDuration());
                    }else{
                        holder.findViewById(R.id.text_vv1_time).setVisibility(View.GONE);
                    }
                }catch (Exception ex){
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };

    }
    private void getPlayList(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);
        playListCall = appService.getSubPlayList(objectId);
        playListCall.enqueue(new Callback<SubPlayEntity>() {
            @Override
            public void onResponse(Call<SubPlayEntity> call, Response<SubPlayEntity> response) {
                // A non-2xx HTTP status shows an error toast and leaves the loading image in
                // place.
                if(!response.isSuccessful())
                    Toast.makeText(context,"获取剧集列表出错",Toast.LENGTH_SHORT).show();
                else {
                    SubPlayEntity entity=response.body();
                    JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) findViewById(R.id.play_item_videoView);
                    // A missing data object, a missing item list or an empty list ends here with a
                    // toast; nothing below runs, so the player, the panel and the list stay unset.
                    if(entity.getData()==null||entity.getData().getItem()==null||entity.getData().getItem().size()==0){
                        Toast.makeText(context,"还没有更新相关剧集",Toast.LENGTH_SHORT).show();
                    }else {
                        if(entity.getData()!=null&&entity.getData().getItem()!=null&&entity.getData().getItem().size()>0) {
                            // The player is set up with the first episode (index 0): its link, the
                            // normal screen layout and its name as the title; its picture is
                            // loaded into the player's thumbnail.
                            videoView.setUp(entity.getData().getItem().get(0).getLink(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, entity.getData().getItem().get(0).getName());
                            ImageView imageView = new ImageView(context);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Glide.with(context).load(entity.getData().getItem().get(0).getPic()).into(videoView.thumbImageView);
                        }
                        final TextView vod_video_title = (TextView) findViewById(R.id.play_video_title);
                        TextView vod_video_name=(TextView) findViewById(R.id.play_video_name);
                        TextView vod_video_des=(TextView) findViewById(R.id.play_video_des);
                        vod_video_des.setText(entity.getData().getItem().get(0).getIntro());
                        vod_video_name.setText(entity.getData().getItem().get(0).getName());
                        vod_video_title.setText(entity.getData().getItem().get(0).getName());
                        final ImageView vod_video_updown=(ImageView) findViewById(R.id.play_video_updown);
                        final LinearLayout vod_video_info=(LinearLayout)findViewById(R.id.play_video_info);
                        // Toggles the info panel: if it is GONE it is shown and the up icon
                        // loaded, otherwise it is hidden and the down icon loaded.
                        vod_video_updown.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(vod_video_info.getVisibility()== View.GONE) {
                                    vod_video_info.setVisibility(View.VISIBLE);
                                    Glide.with(context).load(R.drawable.vod_up).into(vod_video_updown);
                                }
                                else {
                                    Glide.with(context).load(R.drawable.vod_down).into(vod_video_updown);
                                    vod_video_info.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Same toggle as the arrow icon, so tapping either view opens or closes
                        // the panel.
                        vod_video_title.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(vod_video_info.getVisibility()== View.GONE) {
                                    vod_video_info.setVisibility(View.VISIBLE);
                                    Glide.with(context).load(R.drawable.vod_up).into(vod_video_updown);
                                }
                                else {
                                    Glide.with(context).load(R.drawable.vod_down).into(vod_video_updown);
                                    vod_video_info.setVisibility(View.GONE);
                                }
                            }
                        });
                        if(entity.getData()!=null&&entity.getData().getItem()!=null&&entity.getData().getItem().size()>0) {
                            ArrayList<SubPlayEntity.DataBean.ItemBean> newsSummaryList = (ArrayList<SubPlayEntity.DataBean.ItemBean>) entity.getData().getItem();
                            // Clearing before addAll replaces the rows instead of appending them,
                            // so a repeated response would not duplicate episodes.
                            totalList.clear();
                            totalList.addAll(newsSummaryList);
                            adapter.notifyDataSetChanged();
                        }
                        // Reached only when the list has at least one item.
                        rotateLoading.setVisibility(View.GONE);
                        bodyScaolView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<SubPlayEntity> call, Throwable t) {
                // A call canceled in onDestroy is reported here as a failure; returning early
                // avoids a toast for a screen that is closing.
                if (call.isCanceled()) return;
                Toast.makeText(context,"获取剧集列表出错",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Handles list taps. position indexes totalList directly, which matches because the adapter
     * shows one totalList item per row.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //将正在播放的视频关闭掉
            JCVideoPlayer.releaseAllVideos();
            Bundle bundle = new Bundle();
            bundle.putString("objectId",objectId);
            // The tapped episode's episodes value is passed as "playId", together with the same
            // objectId.
            bundle.putString("playId",totalList.get(position).getEpisodes());
            Jumper.Goto(context, PlayDetailActivity.class,bundle);
        }
    }
    @Override
    protected void onDestroy() {
        // Canceling before super.onDestroy sends the pending callback to onFailure's canceled
        // branch instead of letting it update views.
        if (playListCall != null) playListCall.cancel();
        super.onDestroy();
        // Exceptions from releasing the players are ignored so teardown carries on.
        try {
            JCVideoPlayer.releaseAllVideos();
        }catch(Exception ex){

        }

    }
    /**
     * Scroll container for the whole content; assigned in onCreate and shown only after a
     * non-empty list loads.
     */
    NestedScrollView bodyScaolView;
}
