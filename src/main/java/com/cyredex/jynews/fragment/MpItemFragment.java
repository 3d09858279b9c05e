/*
 * Shows a pull-to-refresh, paged list of news posts fetched from a remote API with Retrofit, plus
 * a header whose buttons depend on the signed-in account. One adapter draws each post with one of
 * seven row layouts, picked from the post's post_display value. getNewsData runs in three modes
 * held in action. "default" loads page 1 with both date cursors set to now. "up" appends the next
 * page when the list is scrolled to the bottom and comes to rest. "down" fetches newer items on
 * later pulls and inserts them ahead of the first non-top item. Results build up in itemList,
 * which is then copied into totalList, the list the adapter reads. A failed or bodiless response
 * replaces everything with one refresh row, whose button restarts from page 1.
 */
package com.cyredex.jynews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.service.PlayerService;
import com.cyredex.jynews.ui.FaBiaoActivity;
import com.cyredex.jynews.ui.GeRenHaoRegisterActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.MpInfoActivity;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.cyredex.jynews.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fragment is its own item-click and scroll listener for the news list, so onItemClick,
 * onScrollStateChanged and onScroll all act on the same shared paging state.
 */
public class MpItemFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "NEWS_VideoView";
    /**
     * Holds "default", "up" or "down", and picks both the query getNewsData sends and how
     * onResponse merges the results. It is written by onRefreshBegin, by onScrollStateChanged and
     * by the refresh row's button.
     */
    private String action = "default";
    private ListView lv;
    /**
     * Built in initData during onCreate, so it already exists when setupViews attaches it to the
     * list.
     */
    public AbstractBaseAdapter<NewsSummaryEntity.ItemEntity> adapter;
    private PtrClassicFrameLayout refresh;
    private List<NewsSummaryEntity.ItemEntity> totalList;//总listview数据列表
    /**
     * Holds the items gathered so far. After each successful merge, totalList is cleared and
     * refilled from it, so the two match in content and order.
     */
    private List<NewsSummaryEntity.ItemEntity> itemList;
    /**
     * True until the first refresh begins. While true, setupViews arms the one-off auto-refresh,
     * and onRefreshBegin sends a "default" load instead of a "down" one. It is never set back to
     * true, so a view rebuilt later on the same instance does not auto-refresh.
     */
    private boolean flag = true;
    /**
     * Set by onScroll while the last row is on screen. onScrollStateChanged reads it to start a
     * load-more once scrolling stops.
     */
    private boolean isAddMore = false;
    /**
     * Set once a short or empty page arrives, which turns load-more off. The refresh row's
     * reload clears it.
     */
    private boolean isEnd = false;
    /**
     * Cursor sent with "up" requests together with "last". It is set to now by a "default" load
     * and again after a non-empty "down" response.
     */
    String lastDate;
    /**
     * Cursor sent with "down" requests together with "first". As soon as each such request is
     * built, it moves forward to now, so the next pull asks only for items newer than the last
     * pull.
     */
    String firstDate;
    Timer timer;
    public MediaPlayer mMediaPlayer;

    View currentFragment;
    /**
     * Cancels timer and hides the upload indicator inside the fragment's view. timer must be
     * assigned, and onViewCreated must have run, before this is posted.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            timer.cancel();
            currentFragment.findViewById(R.id.news_video_upload).setVisibility(View.GONE);
        }
    };
    public Handler HideUpLoadHanlder = new Handler();
    private boolean fullscreen;
    private final boolean isFullscreen = false;
    private int currentPostion = -1;
    /**
     * One-based page number sent with every request. onScrollStateChanged raises it by one for
     * each load-more, and the refresh row resets it to 1. A pull-down sends the current value
     * unchanged.
     */
    int currentPage = 1;

    /**
     * Creates both lists and the adapter. The adapter is handed totalList itself, so that list
     * must only be cleared and refilled, never reassigned, or notifyDataSetChanged would show
     * stale data. The seven layouts are listed in the order of the type numbers 0 to 6 handled in
     * bindData.
     */
    private void initData() {
        totalList = new ArrayList<>();
        itemList = new ArrayList<>();
        adapter = new AbstractBaseAdapter<NewsSummaryEntity.ItemEntity>(getActivity(), totalList, R.layout.news_content_layout1, R.layout.news_content_layout2, R.layout.news_content_layout4,  R.layout.news_content_layout7, R.layout.news_content_layout8, R.layout.news_content_layout9,R.layout.refresh_list) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                final NewsSummaryEntity.ItemEntity itemEntity = totalList.get(position);

                int type = getItemViewType(position);
                // Only some layouts contain the topic tag. The null check lets this shared step
                // run for every row type, showing the tag only for posts whose post_type is
                // "special".
                if (holder.findViewById(R.id.news_tag_topic) != null) {
                    if (itemEntity.getPost_type().equals("special")) {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.VISIBLE);
                    } else {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.GONE);
                    }
                }
                switch (type) {
                    case 0:
                        // Any exception while binding a small-photo row is shown as a long toast
                        // with its message, and the row stays partly bound.
                        try {
                            RoundedImageView iv_srouce = (RoundedImageView)(holder.findViewById(R.id.iv_vv1_source));
                            // The avatar is hidden when the URL is null or empty, and is otherwise
                            // loaded by Glide.
                            if (itemEntity.getPost_avatar()!=null&&!itemEntity.getPost_avatar().equals("")) {
                                iv_srouce.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce);
                            } else {
                                iv_srouce.setVisibility(View.GONE);
                            }
                            ImageView iv=(ImageView)holder.findViewById(R.id.news_lv1_iv);
                            // Only the first image of the post is loaded into the single picture
                            // slot.
                            if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                                Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                            }
                            TextView tv_title = (TextView)(holder.findViewById(R.id.news_lv1_title));
                            tv_title.setText(itemEntity.getPost_title());
                            tv_title.setTag(itemEntity.getPost_id());
                            TextView tv_source=(TextView)(holder.findViewById(R.id.news_lv1_source));
                            // Sources longer than five characters are cut to their first five plus
                            // "..". For example, a seven-character source ABCDEFG becomes ABCDE..,
                            // and two spaces then separate it from the time.
                            String source="";
                            if (itemEntity.getPost_source()!=null)
                            {
                                source+=itemEntity.getPost_source().length()>5 ? itemEntity.getPost_source().substring(0,5)+".." :itemEntity.getPost_source() ;
                            }
                            if(source!="")
                            {
                                source+="  ";
                            }
                            // The text holds the source, the relative time from
                            // TimeUtils.getUpdateTime, and the hit count with a fixed label. The
                            // comment count and its string resource are added only when
                            // comment_count is not "0".
                            if (itemEntity.getComment_count().equals("0")) {
                                tv_source.setText(source+TimeUtils.getUpdateTime(itemEntity.getPost_date())+ "  " + itemEntity.getPost_hits() + "浏览" + "  ");
                            } else {
                                tv_source.setText(source+TimeUtils.getUpdateTime(itemEntity.getPost_date())+ "  " + itemEntity.getPost_hits() + "浏览" + "  " + itemEntity.getComment_count()+ getResources().getString(R.string.news_item_comment));
                            }
                            if (itemEntity.getIshot().equals("1")) {
                                TextView tv_hot = (TextView)(holder.findViewById(R.id.news_lv1_hot));
                                tv_hot.setVisibility(View.VISIBLE);
                            } else {
                                holder.findViewById(R.id.news_lv1_hot).setVisibility(View.GONE);
                            }
                            TextView txt_tag = (TextView)(holder.findViewById(R.id.news_lv1_tag));
                            // istop "0" hides the top tag and "1" shows it. Any other value leaves
                            // the tag as the recycled view had it.
                            if (itemEntity.getIstop().equals("0")) {
                                txt_tag.setVisibility(View.GONE);
                            }
                            if (itemEntity.getIstop().equals("1")) {
                                txt_tag.setVisibility(View.VISIBLE);
                            }
                            ImageView tagMedia=(ImageView)(holder.findViewById(R.id.news_lv1_tag2));

                            // Video and live posts both get the news_video badge, audio posts get
                            // audio_ico, and every other type hides the badge. Each layout below
                            // repeats this rule.
                            if (itemEntity.getPost_type().equals("video"))
                            {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            }
                            else if (itemEntity.getPost_type().equals("audio"))
                            {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                            }
                            else if (itemEntity.getPost_type().equals("live"))
                            {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            }
                            else
                            {
                                tagMedia.setVisibility(View.GONE);
                            }
                            break;
                        }
                        catch (Exception ex)
                        {
                            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                            break;
                        }
                    // Multi-photo row: the avatar, title, badge, up to three pictures, the source
                    // line, the hot badge and the top tag.
                    case 1:
                            RoundedImageView iv_srouce = (RoundedImageView)(holder.findViewById(R.id.iv_vv2_source));
                            if (itemEntity.getPost_avatar()!=null&&!itemEntity.getPost_avatar().equals("")) {
                                iv_srouce.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce);
                            } else {
                                iv_srouce.setVisibility(View.GONE);
                            }
                            TextView tv_title = (TextView)(holder.findViewById(R.id.news_lv2_title));
                            tv_title.setText(itemEntity.getPost_title());
                            tv_title.setTag(itemEntity.getPost_id());
                            ImageView tagMedia=(ImageView)(holder.findViewById(R.id.news_lv2_tag2));

                            if (itemEntity.getPost_type().equals("video"))
                            {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            }
                            else if (itemEntity.getPost_type().equals("audio"))
                            {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia);
                            }
                            else if (itemEntity.getPost_type().equals("live"))
                            {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia);
                            }
                            else
                            {
                                tagMedia.setVisibility(View.GONE);
                            }
                            // Multi-photo rows show up to three images, 0, 1 and 2.
                            ImageView iv1 = (ImageView)(holder.findViewById(R.id.news_lv2_iv1));
                            ImageView iv2 = (ImageView)(holder.findViewById(R.id.news_lv2_iv2));
                            ImageView iv3 = (ImageView)(holder.findViewById(R.id.news_lv2_iv3));
                            // Each slot is filled only when the list is long enough. With two
                            // images, the first two slots load and the third is left untouched.
                            // This branch reads the image list without a null check, so
                            // multi_photo items are expected to carry a non-null list.
                            if (itemEntity.getPost_images().size() > 0) Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv1);
                            if (itemEntity.getPost_images().size() > 1) Glide.with(getActivity()).load(itemEntity.getPost_images().get(1).getUrl()).into(iv2);
                            if (itemEntity.getPost_images().size() > 2) Glide.with(getActivity()).load(itemEntity.getPost_images().get(2).getUrl()).into(iv3);
                            TextView tv_source = (TextView)(holder.findViewById(R.id.news_lv2_source));
                            // With a source, the text drops the comment count when it is "0".
                            // Without one, the text starts at the time and always ends with the
                            // comment count, even when that is "0". Fields here are separated by
                            // three spaces.
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                if (itemEntity.getComment_count().equals("0")) {
                                    tv_source.setText((itemEntity.getPost_source().length()>5 ? itemEntity.getPost_source().substring(0,5)+".." :itemEntity.getPost_source())+"   "+ TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   ");
                                } else {
                                    tv_source.setText((itemEntity.getPost_source().length()>5 ? itemEntity.getPost_source().substring(0,5)+".." :itemEntity.getPost_source())+"   "+ TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                                }
                            } else {
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            }
                            if (itemEntity.getIshot().equals("1")) {
                                TextView tv_hot = (TextView)(holder.findViewById(R.id.news_lv2_hot));
                                tv_hot.setVisibility(View.VISIBLE);
                            } else {
                                holder.findViewById(R.id.news_lv2_hot).setVisibility(View.GONE);
                            }
                            TextView txt_tag = (TextView)(holder.findViewById(R.id.news_lv2_tag));
                            if (itemEntity.getIstop().equals("0")) {
                                txt_tag.setVisibility(View.GONE);
                            }
                            break;
                    // Live row: the same header fields as the other layouts, plus an inline
                    // JCVideoPlayerStandard.
                    case 2:
                        RoundedImageView iv_srouce2 = (RoundedImageView)(holder.findViewById(R.id.iv_vv4_source));
                        if (itemEntity.getPost_avatar() !=null&& !itemEntity.getPost_avatar().equals("")) {
                            iv_srouce2.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce2);
                        } else {
                            iv_srouce2.setVisibility(View.GONE);
                        }
                        TextView tv_title4=(TextView)(holder.findViewById(R.id.news_lv4_title));
                        tv_title4.setText(itemEntity.getPost_title());
                        tv_title4.setTag(itemEntity.getPost_id());
                        ImageView tagMedia4=(ImageView)(holder.findViewById(R.id.news_lv4_tag2));

                        if (itemEntity.getPost_type().equals("video"))
                        {
                            tagMedia4.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia4);
                        }
                        else if (itemEntity.getPost_type().equals("audio"))
                        {
                            tagMedia4.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia4);
                        }
                        else if (itemEntity.getPost_type().equals("live"))
                        {
                            tagMedia4.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia4);
                        }
                        else
                        {
                            tagMedia4.setVisibility(View.GONE);
                        }
                        TextView tv_source4 = (TextView)(holder.findViewById(R.id.news_lv4_source));
                        if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source4.setText((itemEntity.getPost_source().length()>5 ? itemEntity.getPost_source().substring(0,5)+".." :itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                        } else {
                            tv_source4.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                        }
                        if (itemEntity.getIshot().equals("1")) {
                            TextView tv_hot4 = (TextView)(holder.findViewById(R.id.news_lv4_hot));
                            tv_hot4.setVisibility(View.VISIBLE);
                        } else {
                            holder.findViewById(R.id.news_lv4_hot).setVisibility(View.GONE);
                        }
                        TextView txt_tag4 = (TextView)(holder.findViewById(R.id.news_lv4_tag));
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag4.setVisibility(View.GONE);
                        }
                        // Live rows play post_video directly and take the first image, if any, as
                        // the thumbnail.
                        JCVideoPlayerStandard videoView  = (JCVideoPlayerStandard)(holder.findViewById(R.id.layout4_videoView));
                        // The player is set up with the post_video URL, the normal screen layout
                        // and an empty title.
                        videoView.setUp(
                                itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL,"");

                            ImageView imageView = new ImageView(getActivity());
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (itemEntity.getPost_images()!=null&&itemEntity.getPost_images().size()>0) {
                                // The first image, when there is one, goes into the player's own
                                // thumbImageView.
                                Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView.thumbImageView);
                            }

                        break;


                    // Text-only row. It loads no pictures, only the avatar, title, hot badge,
                    // media badge, source line and top tag.
                    case 3:
                        RoundedImageView iv_srouce7 = (RoundedImageView)(holder.findViewById(R.id.iv_vv7_source));
                        if (itemEntity.getPost_avatar()!=null&&!itemEntity.getPost_avatar().equals("")) {
                            iv_srouce7.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce7);
                        } else {
                            iv_srouce7.setVisibility(View.GONE);
                        }
                        TextView tv_title7=(TextView)(holder.findViewById(R.id.news_lv7_title));
                        tv_title7.setText(itemEntity.getPost_title());
                        tv_title7.setTag(itemEntity.getPost_id());
                        if (itemEntity.getIshot().equals("1")) {
                            TextView tv_hot7 = (TextView)(holder.findViewById(R.id.news_lv7_hot));
                            tv_hot7.setVisibility(View.VISIBLE);
                        } else {
                            holder.findViewById(R.id.news_lv7_hot).setVisibility(View.GONE);
                        }
                        ImageView tagMedia7=(ImageView)(holder.findViewById(R.id.news_lv7_tag2));

                        if (itemEntity.getPost_type().equals("video"))
                        {
                            tagMedia7.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia7);
                        }
                        else if (itemEntity.getPost_type().equals("audio"))
                        {
                            tagMedia7.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia7);
                        }
                        else if (itemEntity.getPost_type().equals("live"))
                        {
                            tagMedia7.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia7);
                        }
                        else
                        {
                            tagMedia7.setVisibility(View.GONE);
                        }
                        TextView tv_source7 = (TextView)(holder.findViewById(R.id.news_lv7_source));

                        if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                            tv_source7.setText((itemEntity.getPost_source().length()>5 ? itemEntity.getPost_source().substring(0,5)+".." :itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                        } else {
                            tv_source7.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                        }

                        TextView txt_tag7 = (TextView)(holder.findViewById(R.id.news_lv7_tag));
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag7.setVisibility(View.GONE);
                        }
                        break;
                    // Big-photo row. The thumbnail, source and tag views are null-checked before
                    // use, so the layout may leave them out.
                    case 4:
                            RoundedImageView iv_srouce8 = (RoundedImageView)(holder.findViewById(R.id.iv_vv8_source));
                            if (itemEntity.getPost_avatar() !=null&& !itemEntity.getPost_avatar().equals("")) {
                                iv_srouce8.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_srouce8);
                            } else {
                                iv_srouce8.setVisibility(View.GONE);
                            }
                            ImageView iv8=(ImageView)(holder.findViewById(R.id.news_lv8_iv_thumb));
                            if (iv8!=null&&itemEntity.getPost_images()!=null && itemEntity.getPost_images().size()>0) {
                                Glide.with(getActivity()).load(itemEntity.getPost_images().get(0).getUrl()).into(iv8);
                            }
                            TextView tv_title8=(TextView)(holder.findViewById(R.id.news_lv8_title));
                            if (itemEntity.getIshot().equals("1")) {
                                TextView tv_hot8 = (TextView)(holder.findViewById(R.id.news_lv8_hot));
                                tv_hot8.setVisibility(View.VISIBLE);
                            } else {
                                holder.findViewById(R.id.news_lv8_hot).setVisibility(View.GONE);
                            }
                            tv_title8.setText(itemEntity.getPost_title());
                            ImageView tagMedia8=(ImageView)(holder.findViewById(R.id.news_lv8_tag2));

                            if (itemEntity.getPost_type().equals("video"))
                            {
                                tagMedia8.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia8);
                            }
                            else if (itemEntity.getPost_type().equals("audio"))
                            {
                                tagMedia8.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.audio_ico).into(tagMedia8);
                            }
                            else if (itemEntity.getPost_type().equals("live"))
                            {
                                tagMedia8.setVisibility(View.VISIBLE);
                                Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia8);
                            }
                            else
                            {
                                tagMedia8.setVisibility(View.GONE);
                            }

                            tv_title8.setTag(itemEntity.getPost_id());
                            TextView tv_source8=(TextView)(holder.findViewById(R.id.news_lv8_source));
                            if (tv_source8!=null) {
                                if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                    tv_source8.setText((itemEntity.getPost_source().length()>5 ? itemEntity.getPost_source().substring(0,5)+".." :itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                                } else {
                                    tv_source8.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览" + "   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                                }
                            }
                            TextView txt_tag8 = (TextView)(holder.findViewById(R.id.news_lv8_tag));
                            if (txt_tag8!=null&&itemEntity.getIstop().equals("0")) {
                                txt_tag8.setVisibility(View.GONE);
                            }
                        break;
                    case 5:
                        // Video row with its own play, comment, time and share controls.
                        RoundedImageView iv_source9 = (RoundedImageView)(holder.findViewById(R.id.iv_vv9_source));
                        if (itemEntity.getPost_avatar()!=null&&!itemEntity.getPost_avatar().equals("")) {
                            iv_source9.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(itemEntity.getPost_avatar()).into(iv_source9);
                        } else {
                            iv_source9.setVisibility(View.GONE);
                        }
                        final ImageView iv_share = (ImageView)(holder.findViewById(R.id.iv_vv9_share));
                        TextView text_source = (TextView)(holder.findViewById(R.id.text_vv9_sourcename));
                        TextView text_seetime = (TextView)(holder.findViewById(R.id.tv_vv9_seetimes));
                        TextView text_comments= (TextView)(holder.findViewById(R.id.tv_vv9_commentno));
                        TextView text_time = (TextView)(holder.findViewById(R.id.text_vv9_time));
                        // The play count, comment count and time labels each open the post through
                        // Jumper.wiseGoto, the same way a tap on the row does.
                        text_seetime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jumper.wiseGoto(getActivity(),itemEntity);
                            }
                        });
                        text_comments.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jumper.wiseGoto(getActivity(),itemEntity);
                            }
                        });
                        text_time.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Jumper.wiseGoto(getActivity(),itemEntity);
                            }
                        });


                        // The hit count followed by a fixed play-count suffix.
                        text_seetime.setText(itemEntity.getPost_hits()+"次播放");

                        text_comments.setText(itemEntity.getComment_count());

                        if (itemEntity.getPost_source()!=null)
                        {
                            text_source.setText(itemEntity.getPost_source().length()>5 ? itemEntity.getPost_source().substring(0,5)+".." :itemEntity.getPost_source());
                        }
                        final JCVideoPlayerStandard videoView9  = (JCVideoPlayerStandard)(holder.findViewById(R.id.layout9_videoView));
                        // An empty post_video is replaced with "video_jynews:" plus the post id,
                        // and the new value is written back into the entity. Later binds of the
                        // same item see a non-empty value and leave it as it is.
                        if (StringUtils.IsEmpty(itemEntity.getPost_video()))
                        {
                            itemEntity.setPost_video("video_jynews:"+itemEntity.getPost_id());
                        }
                        // A null title becomes an empty string before setUp, which receives the
                        // title together with a new PlayerService.
                        if (itemEntity.getPost_title()==null)
                        {
                            itemEntity.setPost_title("");
                        }
                        videoView9.setUp(
                                itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL,new PlayerService(),itemEntity.getPost_title());

                        ImageView tagMedia9=(ImageView)(holder.findViewById(R.id.news_lv9_tag2));
                        tagMedia9.setVisibility( View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.news_video).into(tagMedia9);

                        ImageView imageView9 = new ImageView(getActivity());
                        imageView9.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (itemEntity.getPost_images()!=null&&itemEntity.getPost_images().size()>0) {
                            Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView9 .thumbImageView);
                        }

                        // The share click listener is attached only when the title, the id and at
                        // least one image are all present. Otherwise this bind attaches none.
                        if (!StringUtils.IsEmpty(itemEntity.getPost_title())&&!StringUtils.IsEmpty(itemEntity.getPost_id())&&itemEntity.getPost_images()!=null&&itemEntity.getPost_images().size()>0)
                        {
                            final String title=itemEntity.getPost_title().toString();
                            // The shared link is a fixed page path with the post id appended, so
                            // id 42 gives a link ending in /id/42. The first image is the share
                            // picture.
                            final String url= "https://api.news.example/index.php/portal/news/index/id/"+itemEntity.getPost_id().toString();
                            final String imagPath= itemEntity.getPost_images().get(0).getUrl();
                            final Activity activity=context;
                            iv_share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Jumper.showShare(activity,title,url,imagPath);
                                }
                            });
                        }
                        break;
                    // Refresh row, which onFailure inserts as post_display "31".
                    case 6:
                        Button bt_refresh = (Button)(holder.findViewById(R.id.bt_refresh_list));
                        bt_refresh.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only itemList is emptied here. totalList, and so the refresh row
                                // on screen, stays until the response is merged or onFailure
                                // rebuilds it. If the reload returns no items, the refresh row
                                // remains.
                                itemList.clear();
                                action = "default";
                                currentPage = 1;
                                isEnd = false;
                                getNewsData();
                            }
                        });
                        break;
                    default:
                        break;
                }

            }

            @Override
            public int getItemViewType(int position) {
                int tmpType=0;
                switch (totalList.get(position).getPost_display()) {
                    case "small_photo":
                        tmpType = 0;
                        break;
                    case "multi_photo":
                        tmpType = 1;
                        break;
                    case "live":
                        tmpType = 2;
                        break;
                        case "text":
                            tmpType = 3;
                            break;
                            case "big_photo":
                        tmpType = 4;
                        break;
                    case "31":
                        tmpType = 6;
                        break;
                    default:
                        break;
                }
                return tmpType;

            }
        };

    }

    /**
     * initData runs here, before onCreateView and onViewCreated, because setupViews needs the
     * adapter and lists to exist.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

    }
    public MpItemFragment() {
        currentPostion=-1;
        currentPage=1;
    }
    private TextView tv_gerenhao;
    private TextView tv_myfollow;
    /**
     * The header buttons are configured once for each view creation. An account change after that
     * shows only when the view is rebuilt.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gerenhao, container, false);
        tv_gerenhao=(TextView) view.findViewById(R.id.tv_gerenhao_fabiao);
        tv_myfollow=(TextView) view.findViewById(R.id.tv_my_follow);
        initFabiao();
        return view;
    }
    /**
     * Chooses one of three header states from Global.getCurrentAccount(). With no account, a tap
     * only shows a toast. An account with ismp 0 opens GeRenHaoRegisterActivity. Any other account
     * gets the publish action and the follow shortcut.
     */
    private void initFabiao()
    {
        if (Global.getCurrentAccount()==null)
        {
            tv_gerenhao.setText("成为个人号");
            tv_gerenhao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(getActivity(),"请登入之后再进行此操作");
                }
            });
        }
        else if (Global.getCurrentAccount().getIsmp()==0)
        {
            tv_gerenhao.setText("成为个人号");
            tv_gerenhao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(),GeRenHaoRegisterActivity.class));
                }
            });
        }
        else
        {
            tv_gerenhao.setText("发表");
            tv_gerenhao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),FaBiaoActivity.class);
                    // Opens FaBiaoActivity with myFollow false. The follow shortcut below passes
                    // myFollow true to MpInfoActivity.
                    intent.putExtra("myFollow",false);
                    startActivity(intent);
                }
            });
            // Only this branch makes the follow label visible. The other branches leave it as the
            // layout defines it.
            tv_myfollow.setVisibility(View.VISIBLE);
            tv_myfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundle is filled from the account at tap time, not when the listener is
                    // attached. It uses the user id as objectId, the nickname, the username as
                    // intro, the avatar, a follower count fixed at "0", and myFollow true.
                    Bundle mpBundle = new Bundle();
                    mpBundle.putString("objectId", Global.getCurrentAccount().getUserid());
                    mpBundle.putString("mpName", Global.getCurrentAccount().getNickname());

                    mpBundle.putString("mpIntro", Global.getCurrentAccount().getUsername());
                    mpBundle.putString("mpAvatar", Global.getCurrentAccount().getAvatar());
                    mpBundle.putString("mpFcount", "0");
                    mpBundle.putBoolean("myFollow", true);
                    Jumper.Goto(getActivity(), MpInfoActivity.class, mpBundle);
                }
            });
        }
    }

    /**
     * setupViews attaches the adapter and the refresh handler, and currentFragment is stored for
     * the response handler. The first request starts only on a later layout pass, so
     * currentFragment is set before any response arrives.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        currentFragment=view;
    }
    private void setupViews(View view) {
        lv = (ListView) view.findViewById(R.id.newstop_lv);

        // From here on, the list reads totalList through the adapter, and taps and scrolls come
        // back to this fragment.
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnScrollListener(this);

        refresh = (PtrClassicFrameLayout) view.findViewById(R.id.news_refresh);
        // Ties the pull header's last-update label to this fragment instance.
        refresh.setLastUpdateTimeRelateObject(this);
        if (flag) {
            // start the first refresh once the layout has a size
            refresh.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = refresh.getWidth();
                    // Layout can run before the frame has a width. The auto-refresh waits for a
                    // positive width, and the listener then removes itself so the refresh fires
                    // only once.
                    if (width > 0) {
                        refresh.autoRefresh(true);
                        refresh.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        refresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The first refresh, whether automatic or pulled by hand, is a full "default"
                // load. Every later pull asks for newer items with "down".
                action = flag ? "default" : "down";
                flag = false;
                getNewsData();

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The list is passed as the content view, so a pull begins only when the list
                // cannot scroll further up.
                return super.checkCanDoRefresh(frame, lv, header);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list has no header rows, so the tapped position indexes totalList directly.
        Jumper.wiseGoto(getActivity(),totalList.get(position));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load-more starts when scrolling comes to rest with the last row visible. isEnd stops
        // further pages once a short page has arrived.
        if (isAddMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            action = "up";
            if (!isEnd) {
                currentPage++;
                getNewsData();
            }
        }

    }

    /**
     * Builds a Retrofit client and picks a request from action. All three modes send currentPage.
     * The default request sends empty cursors.
     */
    private void getNewsData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        NewsService newsService = retrofit.create(NewsService.class);

        Call<NewsSummaryEntity> call = newsService.getMpNewsList(String.valueOf(currentPage), "","","");
        if (action.equals("default"))
        {
            // A full load restarts both cursors at now, so a later pull-down asks for items newer
            // than this load and a load-more asks for items older than it.
            lastDate=TimeUtils.getDateString();
            firstDate=lastDate;
        }
        if (action.equals("up")) {
            // Guards against further pages after the end. action is still "up" when this returns.
            if (isEnd)
                return;
            call = newsService.getMpNewsList(String.valueOf(currentPage), "",lastDate,"last");
        }
        if (action.equals("down")) {
            // A pull-down saves the current settings and hides the view with id
            // news_detail_comment_count in the host activity, so that activity must contain that
            // view.
            SettingHelper.saveAppSetting(Global.getCurrentSetting());
            getActivity().findViewById(R.id.news_detail_comment_count).setVisibility(View.GONE);
            call = newsService.getMpNewsList(String.valueOf(currentPage), firstDate,"","first");
            // For example, if the request above is built with firstDate T1, firstDate now becomes
            // the current time T2, so the next pull asks only for items after T2.
            firstDate=TimeUtils.getDateString();
        }

        // enqueue runs the request off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, so they may update views directly.
        call.enqueue(new Callback<NewsSummaryEntity>() {
            @Override
            public void onResponse(Call<NewsSummaryEntity> call, Response<NewsSummaryEntity> response) {
                NewsSummaryEntity entity = response.body();
                // Retrofit gives a null body for non-success responses and for empty bodies. Such
                // a response is handled exactly like a network failure.
                if (entity == null) {
                    onFailure(call, null);
                    return;
                }

                ArrayList<NewsSummaryEntity.ItemEntity> newsSummaryList = (ArrayList<NewsSummaryEntity.ItemEntity>) entity.getData();
                // A page with fewer than 20 items, or with no data, is taken as the last page.
                // After that, scroll-triggered loads stop. A pull-down's newer items say nothing
                // about older pages.
                if (!action.equals("down") && (newsSummaryList==null||newsSummaryList.size()<20))
                {
                    isEnd=true;
                }

                // A null or empty page leaves both lists and the screen unchanged, apart from the
                // isEnd update above.
                if (newsSummaryList != null && newsSummaryList.size() > 0) {

                    if (action == "down") {
                        lastDate=TimeUtils.getDateString();
                        // insert new items before the first non-top item
                        for (int i =0; i <totalList.size(); i++) {
                            if ("0".equals(totalList.get(i).getIstop())) {
                                itemList.addAll(i,newsSummaryList);
                                break;
                            }

                        }
                    } else {
                        // "default" and "up" results go at the end, after what is already loaded.
                        itemList.addAll( newsSummaryList);
                    }
                    // totalList is refilled in place from itemList, because the adapter holds this
                    // exact list.
                    totalList.clear();
                    totalList.addAll(itemList);
                    adapter.notifyDataSetChanged();
                }

                // Runs on every response that has a body, even an empty one, so the pull header
                // always stops spinning and the upload indicator is hidden.
                refresh.refreshComplete();
                currentFragment.findViewById(R.id.news_video_upload).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<NewsSummaryEntity> call, Throwable t) {
                refresh.refreshComplete();
                totalList.clear();
                itemList.clear();
                // show a single "refresh" item
                NewsSummaryEntity.ItemEntity item=new NewsSummaryEntity.ItemEntity();
                item.setPost_display("31");
                itemList.add(item);
                totalList.addAll(itemList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            isAddMore = true;
        } else {
            isAddMore = false;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Stops and releases every JCVideoPlayer when the view goes away. Any exception is
            // swallowed so that view teardown still finishes.
            JCVideoPlayer.releaseAllVideos();
        } catch (Exception ex) {
        }
    }
}
