/*
 * Shows one news topic: a header taken from the topic's first list item, a paged list of the
 * topic's articles, and a footer bar for commenting, collecting and sharing. onCreate builds the
 * adapter over totalList, then starts two independent Retrofit requests: getTopicInfo fills
 * currentTopicInfo and binds the footer, and getNewsListByTopic loads article pages into itemList
 * and copies them into totalList. onScroll and onScrollStateChanged work as a pair to fetch the
 * next page once the list rests at its last row. Comment and collect actions pass through
 * CheckLogin first, then post signed requests with a token and timestamp.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.NewsDetailEntity;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Acts as its own click listener for the share and footer buttons and as the list's scroll
 * listener for paging.
 */
public class TopicActivity extends AppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private static final String TAG = "TOPIC_VideoView";
    /**
     * Kept so anonymous listeners and adapter code can reach the activity without writing
     * TopicActivity.this.
     */
    Activity context = this;
    /**
     * Created in initData and bound to totalList, so the list view must be given it only after
     * initData has run.
     */
    public AbstractBaseAdapter<NewsSummaryEntity.ItemEntity> adapter;
    /**
     * The adapter's backing list; it is refilled in place with clear and addAll so the adapter
     * keeps the same list object and notifyDataSetChanged shows the new rows.
     */
    private List<NewsSummaryEntity.ItemEntity> totalList; //所有列表集合
    /**
     * Holds every page received so far in display order; totalList is rebuilt from it after each
     * non-empty response.
     */
    private List<NewsSummaryEntity.ItemEntity> itemList; //列表集合
    private List<NewsSummaryEntity.ItemEntity> topList; //头条集合
    /**
     * Set by onScroll when the last row is on screen; onScrollStateChanged reads it to decide
     * whether to load the next page.
     */
    private boolean isAddMore = false;
    /**
     * Becomes true once a page comes back with fewer than 20 items or empty, after which no
     * further pages are requested.
     */
    private boolean isEnd = false;
    Dialog dialogComment;
    String currentTopicId;
    /**
     * Null until getTopicInfo's response arrives; the share branch of onClick does nothing while
     * it is null.
     */
    NewsDetailEntity currentTopicInfo;
    MediaPlayer mMediaPlayer;
    /**
     * Paging mode: "default" for the first load and "up" once the user has scrolled to the bottom;
     * it never goes back to "default".
     */
    private String action = "default";
    /**
     * One-based page number; incremented before each next-page request and decremented again if
     * that request fails.
     */
    int page = 1;
    /**
     * Captured on the first load and sent unchanged with every later page request.
     */
    String lastDate;
    /**
     * Share link built from a fixed page address plus the topic id.
     */
    private String currentUrlLink;
    /**
     * Hidden until the first list response arrives, while the loading animation stays on screen.
     */
    NestedScrollView bodyScaolView;
    GifImageView rotateLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up right after setContentView; the body is made unfocusable and hidden
        // so only the loading animation shows at first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        bodyScaolView = (NestedScrollView) findViewById(R.id.news_body_view);
        bodyScaolView.setFocusable(false);
        bodyScaolView.setVisibility(View.GONE);
        rotateLoading = (GifImageView) findViewById(R.id.rotateloading);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The topic id comes from the "objectId" intent extra.
            currentTopicId = bundle.getString("objectId");
        }
        if (currentTopicId == null) {
            // Falls back to a fixed id when no extra was passed, so later string building and
            // requests never see a null id.
            currentTopicId = "108";
        }
        currentUrlLink = "https://www.news.example/index.php/portal/news/index/id/" + currentTopicId.toString();
        // Must run before setAdapter below, because it is where the adapter is created.
        initData();
        findViewById(R.id.news_detail_menu_share).setOnClickListener(this);
        ListView lv = (ListView) findViewById(R.id.layout_topic_news_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto totalList because the list has no header or footer
                // rows.
                Jumper.wiseGoto(context, totalList.get(position));
            }
        });
        lv.setOnScrollListener(this);
        ImageView toolbar = (ImageView) context.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });
        // Both requests run asynchronously and in parallel; the footer and the list fill in
        // independently as each response arrives.
        getTopicInfo();
        getNewsListByTopic();
    }

    @Override
    public void onClick(View v) {
        // Share can come from the menu button or the footer button; both lead to the same share
        // call.
        switch (v.getId()) {
            case R.id.news_detail_menu_share:
            case R.id.news_detail_share:
                // Until the topic detail has loaded there is nothing to share, so taps are
                // ignored.
                if (currentTopicInfo == null || currentTopicInfo.getData() == null)
                    break;
                String imgPath = null;
                // Uses the first topic image as the share picture when there is one, otherwise
                // passes null.
                if (currentTopicInfo.getData().getPost_images() != null && currentTopicInfo.getData().getPost_images().size() > 0) {
                    imgPath = currentTopicInfo.getData().getPost_images().get(0).getUrl();
                }
                Jumper.showShare(this, currentTopicInfo.getData().getPost_title(), currentUrlLink, imgPath);
                break;
            case R.id.news_detail_comment:
                // Opens the comment screen for this topic with a type argument of "1", the same
                // type DoComment sends.
                Jumper.Goto(context, CommentActivity.class, currentTopicId, "1");
                break;
            case R.id.news_detail_docollect:
                DoCollect();
                break;
        }
    }

    /**
     * Packs the "topic" origin tag and the current topic id into a bundle and returns
     * Jumper.CheckLogin's result; showCommentEditView and DoCollect act only when it returns true.
     */
    public boolean CheckLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "topic");
        bundle.putString("objectId", currentTopicId);
        return Jumper.CheckLogin(this, bundle);
    }

    /**
     * Wires the footer controls and reflects the topic's comment count, comment status and collect
     * state; it reads currentTopicInfo directly, so it may only run after getTopicInfo has stored
     * a response.
     */
    private void bindFooter() {
        ImageView news_detail_comment = (ImageView) findViewById(R.id.news_detail_comment);
        ImageView news_detail_docollect = (ImageView) findViewById(R.id.news_detail_docollect);
        ImageView news_detail_share = (ImageView) findViewById(R.id.news_detail_share);
        RelativeLayout news_detail_footer = (RelativeLayout) findViewById(R.id.layout_news_detail_comment);
        TextView news_detail_comment_count = (TextView) findViewById(R.id.news_detail_comment_count);
        TextView news_detail_comment_text = (TextView) findViewById(R.id.news_detail_comment_text);
        news_detail_comment_count.setOnClickListener(this);
        news_detail_footer.setOnClickListener(this);
        // Tapping the comment prompt opens the bottom comment dialog instead of going through
        // onClick.
        news_detail_comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentEditView();
            }
        });
        news_detail_comment.setOnClickListener(this);
        news_detail_docollect.setOnClickListener(this);
        news_detail_share.setOnClickListener(this);
        // The count badge is shown only for a non-null count other than "0", so a topic with no
        // comments keeps the badge in its layout default state.
        if (currentTopicInfo.getData() != null && currentTopicInfo.getData().getComment_count() != null && !currentTopicInfo.getData().getComment_count().equals("0")) {
            news_detail_comment_count.setVisibility(View.VISIBLE);
            news_detail_comment_count.setText(currentTopicInfo.getData().getComment_count());
        }
        // The whole footer is hidden unless the comment status is exactly "1".
        if (!currentTopicInfo.getData().getComment_status().equals("1")) {
            news_detail_footer.setVisibility(View.GONE);
        }
        // An iscollect value of 1 swaps the collect icon to the collected drawable on load.
        if (currentTopicInfo.getData().getIscollect() == 1) {
            Glide.with(this).load(R.drawable.news_detail_docollected).into(news_detail_docollect);
        }
    }


    //初始化数据
    private void initData() {
        totalList = new ArrayList<NewsSummaryEntity.ItemEntity>();
        itemList = new ArrayList<NewsSummaryEntity.ItemEntity>();
        // Passes totalList itself, so the adapter reads whatever totalList holds at bind time; six
        // row layouts are handed over for the adapter to inflate.
        adapter = new AbstractBaseAdapter<NewsSummaryEntity.ItemEntity>(context, totalList, R.layout.news_content_layout1, R.layout.news_content_layout2, R.layout.news_content_layout4, R.layout.news_content_layout7, R.layout.news_content_layout8, R.layout.news_content_layout9) {

            @Override
            public int getItemViewType(int position) {
                // Returns 0 for every position, so bindData takes the case 0 branch for each row.
                return 0;
            }

            @Override
            public void bindData(final int position, ViewHolder holder) {
                // Reads the row from totalList, the same list the adapter was built on.
                final NewsSummaryEntity.ItemEntity itemEntity = totalList.get(position);
                int type = getItemViewType(position);
                // The topic badge exists in only some layouts, so its visibility is set only when
                // the view is found; it shows for items whose post type is "special".
                if (holder.findViewById(R.id.news_tag_topic) != null) {
                    if (itemEntity.getPost_type().equals("special")) {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.VISIBLE);
                    } else {
                        holder.findViewById(R.id.news_tag_topic).setVisibility(View.GONE);
                    }
                }
                switch (type) {
                    case 0: {
                        // Any exception while binding this row is shown as a long toast with its
                        // message instead of propagating out of the adapter.
                        try {
                            RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv1_source);
                            // The source avatar is hidden for a null or empty avatar address and
                            // loaded with Glide otherwise.
                            if (itemEntity.getPost_avatar() == null || itemEntity.getPost_avatar().equals("")) {
                                iv_srouce.setVisibility(View.GONE);
                            } else {
                                iv_srouce.setVisibility(View.VISIBLE);
                                Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce);
                            }
                            ImageView iv = ((ImageView) holder.findViewById(R.id.news_lv1_iv));
                            // The thumbnail loads only when the item has at least one image;
                            // otherwise the view keeps its previous content.
                            if (itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                                Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                            }
                            TextView tv_title = ((TextView) holder.findViewById(R.id.news_lv1_title));
                            tv_title.setText(itemEntity.getPost_title());
                            // The post id is stored as the title view's tag.
                            tv_title.setTag(itemEntity.getPost_id());
                            TextView tv_source = ((TextView) holder.findViewById(R.id.news_lv1_source));
                            String srouce = "";
                            if (itemEntity.getPost_source() != null) {
                                // Sources longer than five characters are cut to five plus "..",
                                // e.g. "ABCDEFG" becomes "ABCDE..", while "ABC" stays as is.
                                srouce += itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source();
                            }
                            // The meta line joins source, relative update time, hit count and
                            // comment count, separated by three spaces.
                            tv_source.setText(srouce + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv1_tag);
                            // The top tag is hidden for non-top items but is not made visible
                            // again for top ones.
                            if (itemEntity.getIstop().equals("0")) {
                                txt_tag.setVisibility(View.GONE);
                            }
                            ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv1_tag2);
                            // Video and live posts both get the video icon, audio posts the audio
                            // icon, and any other type hides the icon.
                            if (itemEntity.getPost_type().equals("video")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("audio")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                            } else if (itemEntity.getPost_type().equals("live")) {
                                tagMedia.setVisibility(View.VISIBLE);
                                Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                            } else {
                                tagMedia.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                    case 1: {
                        // Three-image row: same avatar handling as the first layout, using this
                        // layout's own view ids.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv2_source);
                        if (itemEntity.getPost_avatar() == null || itemEntity.getPost_avatar().equals("")) {
                            iv_srouce.setVisibility(View.GONE);
                        } else {
                            iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce);
                        }
                        TextView tv_title = ((TextView) holder.findViewById(R.id.news_lv2_title));
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());
                        ImageView iv1 = ((ImageView) holder.findViewById(R.id.news_lv2_iv1));
                        ImageView iv2 = ((ImageView) holder.findViewById(R.id.news_lv2_iv2));
                        ImageView iv3 = ((ImageView) holder.findViewById(R.id.news_lv2_iv3));
                        // Reads the first three images by index, so an item bound here needs at
                        // least three images.
                        Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(iv1);
                        Glide.with(context).load(itemEntity.getPost_images().get(1).getUrl()).into(iv2);
                        Glide.with(context).load(itemEntity.getPost_images().get(2).getUrl()).into(iv3);
                        TextView tv_source = ((TextView) holder.findViewById(R.id.news_lv2_source));
                        if (tv_source != null) {
                            // When the source is empty or missing, the meta line starts with the
                            // update time instead.
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            } else {
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            }
                        }
                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv2_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else {

                            tagMedia.setVisibility(View.GONE);
                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv2_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case 2: {
                        // Video row: besides the usual title and meta text it sets up an embedded
                        // player.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv4_source);
                        if (itemEntity.getPost_avatar() == null || itemEntity.getPost_avatar().equals("")) {
                            iv_srouce.setVisibility(View.GONE);
                        } else {
                            iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce);
                        }
                        TextView tv_title = ((TextView) holder.findViewById(R.id.news_lv4_title));
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());
                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv4_tag2);
                        // In this branch the icon is loaded for media types but its visibility is
                        // left as it is.
                        if (itemEntity.getPost_type().equals("video")) {
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else {

                            tagMedia.setVisibility(View.GONE);
                        }
                        TextView tv_source = ((TextView) holder.findViewById(R.id.news_lv4_source));
                        if (tv_source != null) {
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            } else {
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            }
                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv4_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                        // 设置推荐视频播放地址
                        JCVideoPlayerStandard videoView = (JCVideoPlayerStandard) holder.findViewById(R.id.layout4_videoView);
                        // Sets up the player with the item's video address in normal screen layout
                        // and an empty title.
                        videoView.setUp(itemEntity.getPost_video(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The player's thumbnail comes from the item's first image, so this branch
                        // needs at least one image.
                        Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(videoView.thumbImageView);

                    }
                    break;
                    case 3: {
                        // Same binding as the other layouts, using this layout's view ids.
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv7_source);
                        if (itemEntity.getPost_avatar() == null || itemEntity.getPost_avatar().equals("")) {
                            iv_srouce.setVisibility(View.GONE);
                        } else {
                            iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce);
                        }
                        TextView tv_title = ((TextView) holder.findViewById(R.id.news_lv7_title));
                        tv_title.setText(itemEntity.getPost_title());
                        tv_title.setTag(itemEntity.getPost_id());
                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv7_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else {

                            tagMedia.setVisibility(View.GONE);
                        }
                        TextView tv_source = ((TextView) holder.findViewById(R.id.news_lv7_source));
                        if (tv_source != null) {
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            } else {
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            }
                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv7_tag);
                        if (itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                    }
                    break;
                    // Single-image row; unlike the other branches it checks each view for null
                    // before using it.
                    case 4: {// 一张图
                        RoundedImageView iv_srouce = (RoundedImageView) holder.findViewById(R.id.iv_vv8_source);
                        if (itemEntity.getPost_avatar() == null || itemEntity.getPost_avatar().equals("")) {
                            iv_srouce.setVisibility(View.GONE);
                        } else {
                            iv_srouce.setVisibility(View.VISIBLE);
                            Glide.with(context).load(itemEntity.getPost_avatar()).into(iv_srouce);
                        }
                        ImageView iv = ((ImageView) holder.findViewById(R.id.news_lv8_iv_thumb));
                        // The thumbnail is loaded only when the view exists and the item has at
                        // least one image.
                        if (iv != null && itemEntity.getPost_images() != null && itemEntity.getPost_images().size() > 0) {
                            Glide.with(context).load(itemEntity.getPost_images().get(0).getUrl()).into(iv);
                        }
                        TextView tv_title = ((TextView) holder.findViewById(R.id.news_lv8_title));
                        // The title and its post id tag are set only when both the view and the
                        // title exist.
                        if (tv_title != null && itemEntity.getPost_title() != null) {
                            tv_title.setText(itemEntity.getPost_title());
                            tv_title.setTag(itemEntity.getPost_id());
                        }
                        TextView tv_source = ((TextView) holder.findViewById(R.id.news_lv8_source));
                        if (tv_source != null) {
                            if (!StringUtils.IsEmpty(itemEntity.getPost_source())) {
                                tv_source.setText((itemEntity.getPost_source().length() > 5 ? itemEntity.getPost_source().substring(0, 5) + ".." : itemEntity.getPost_source()) + "   " + TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            } else {
                                tv_source.setText(TimeUtils.getUpdateTime(itemEntity.getPost_date()) + "   " + itemEntity.getPost_hits() + "浏览   " + itemEntity.getComment_count() + getResources().getString(R.string.news_item_comment));
                            }
                        }
                        TextView txt_tag = (TextView) holder.findViewById(R.id.news_lv8_tag);
                        // The top tag is hidden only when the view exists and the item is not a
                        // top item.
                        if (txt_tag != null && itemEntity.getIstop().equals("0")) {
                            txt_tag.setVisibility(View.GONE);
                        }
                        ImageView tagMedia = (ImageView) holder.findViewById(R.id.news_lv8_tag2);
                        if (itemEntity.getPost_type().equals("video")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("audio")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.audio_ico).into(tagMedia);
                        } else if (itemEntity.getPost_type().equals("live")) {
                            tagMedia.setVisibility(View.VISIBLE);
                            Glide.with(context).load(R.drawable.news_video).into(tagMedia);
                        } else {

                            tagMedia.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Fetches the topic detail; the callbacks run on the main thread, so they update views
     * directly.
     */
    private void getTopicInfo() {
        // The scalars converter is registered before Gson, so String responses come back as plain
        // text while entity types go through Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        String token = Global.getToken();
        String equip = Global.getEquipId();
        // A missing token is sent as an empty string; the device id is sent as is.
        token = token == null ? "" : token;
        NewsService newsService = retrofit.create(NewsService.class);
        Call<NewsDetailEntity> call = newsService.getNewsDetail(currentTopicId, token, equip, "1");
        call.enqueue(new retrofit2.Callback<NewsDetailEntity>() {
            @Override
            public void onResponse(Call<NewsDetailEntity> call, Response<NewsDetailEntity> response) {
                // An HTTP error only shows a toast; the activity stays open with no footer bound.
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "获取专题信息错误", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    currentTopicInfo = response.body();
                    // A code of 0 means success; any other code shows an error toast and closes
                    // the activity.
                    if (currentTopicInfo.getCode() == 0) {
                        // The footer is bound only when the topic has a first image with a
                        // non-empty address; otherwise it keeps its layout defaults.
                        if (currentTopicInfo.getData().getPost_images() != null && currentTopicInfo.getData().getPost_images().size() > 0 && currentTopicInfo.getData().getPost_images().get(0).getUrl() != null && !currentTopicInfo.getData().getPost_images().get(0).getUrl().equals("")) {
                            bindFooter();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "获取专题信息错误", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsDetailEntity> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }


        });
    }

    /**
     * Loads one page of the topic's article list; which page is decided by action, page and isEnd,
     * and the response is merged into itemList and totalList.
     */
    private void getNewsListByTopic() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        NewsService newsService = retrofit.create(NewsService.class);
        // First-load request: page "1" with empty date and direction arguments; in "up" mode it is
        // replaced below before being sent.
        Call<NewsSummaryEntity> call = newsService.getNewsList("4", "", "1", currentTopicId, "", "", "");
        if (action.equals("default")) {
            // The first load records the current date string, which every later page request then
            // reuses.
            lastDate = TimeUtils.getDateString();
        }
        if (action.equals("up")) {
            // Once the list has ended, no request is sent at all.
            if (isEnd) {
                return;
            } else {
                // Next-page request: the incremented page number, the saved lastDate and a
                // direction of "last".
                call = newsService.getNewsList("4", "", String.valueOf(page), currentTopicId, "", lastDate, "last");
            }
        }
        call.enqueue(new retrofit2.Callback<NewsSummaryEntity>() {
            @Override
            public void onResponse(Call<NewsSummaryEntity> call, Response<NewsSummaryEntity> response) {
                NewsSummaryEntity entity = response.body();
                // A missing body is routed through onFailure so it gets the same toast and page
                // rollback as a network error.
                if (entity == null) {
                    onFailure(call, new IOException("获取专题信息错误"));
                    return;
                }
                ArrayList<NewsSummaryEntity.ItemEntity> newsSummaryList = (ArrayList<NewsSummaryEntity.ItemEntity>) entity.getData();
                // An empty first page clears the list, marks the end and returns before the
                // loading view is swapped for the body.
                if (page == 1 && (newsSummaryList == null || newsSummaryList.size() == 0)) {
                    totalList.clear();
                    adapter.notifyDataSetChanged();
                    isEnd = true;
                    return;
                }
                // A short page means the server has no more; e.g. 20 items keep paging open, 7
                // items set isEnd.
                if (newsSummaryList == null || newsSummaryList.size() < 20) {
                    isEnd = true;
                }
                if (newsSummaryList != null && newsSummaryList.size() > 0) {
                    // A "down" result is put in front of the earlier items and refreshes lastDate;
                    // every other mode appends to the end.
                    if (action == "down") {
                        lastDate = TimeUtils.getDateString();
                        itemList.addAll(0, newsSummaryList);
                    } else {
                        itemList.addAll(newsSummaryList);
                    }
                    // totalList is rebuilt from itemList in place so the adapter keeps the same
                    // list object.
                    totalList.clear();
                    totalList.addAll(itemList);
                    // Runs only here, after rows were added, so totalList is never empty when
                    // initHeadInfo reads its first item.
                    initHeadInfo();
                    adapter.notifyDataSetChanged();
                }
                rotateLoading.setVisibility(View.GONE);
                bodyScaolView.setVisibility(View.VISIBLE);
                // Scrolls the body back to the top after every response that gets this far, later
                // pages included.
                bodyScaolView.smoothScrollTo(0, 0);
            }

            @Override
            public void onFailure(Call<NewsSummaryEntity> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                // Undoes the increment made by onScrollStateChanged, so the same page is asked for
                // again on the next attempt; e.g. page 3 fails, page goes back to 2, and the next
                // scroll requests 3 again.
                if (action.equals("up")) page--;
                rotateLoading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Uses the list's first article as the topic header: its first image, its title, and a tap
     * that opens it.
     */
    private void initHeadInfo() {
        // If the first item has no image or no title, the header is left untouched.
        if (totalList.get(0) == null || totalList.get(0).getPost_images() == null || totalList.get(0).getPost_images().size() == 0 || totalList.get(0).getPost_title() == null) {
            return;
        }
        ImageView topic_head_image = (ImageView) findViewById(R.id.topic_head_image);
        Glide.with(context).load(totalList.get(0).getPost_images().get(0).getUrl()).into(topic_head_image);
        TextView topic_tilte = (TextView) findViewById(R.id.topic_title);
        topic_tilte.setText(totalList.get(0).getPost_title());
        // The listener reads totalList at tap time, so it opens whatever is first in the list by
        // then.
        topic_head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalList.get(0) != null) {
                    Jumper.wiseGoto(context, totalList.get(0));
                }
            }
        });

    }

    /**
     * Shows a bottom dialog for writing a comment, only for a logged-in user; each call builds a
     * new dialog and stores it in dialogComment.
     */
    public void showCommentEditView() {
        if (CheckLogin()) {
            dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
            View inflate = LayoutInflater.from(this).inflate(R.layout.detail_comment_edit, null);
            // 获取自定义Dialog布局中的控件
            TextView comment_send = (TextView) inflate.findViewById(R.id.comment_send);
            TextView comment_cancel = (TextView) inflate.findViewById(R.id.comment_cancel);
            final EditText comment_edit = (EditText) inflate.findViewById(R.id.text_writecomment);
            comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty text and anything under five characters are rejected with a toast;
                    // e.g. "good" (4) is refused while "great!" (6) is sent.
                    if (comment_edit.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (comment_edit.getText().toString().length() < 5) {
                        Toast toast = Toast.makeText(context, "评论不能少于五个字符", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Sends a top-level comment on this topic: empty reply target and parent,
                        // type "1"; the dialog stays open until the server confirms.
                        DoComment(currentTopicId, "", "", "1", comment_edit.getText().toString());
                    }
                }
            });
            comment_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog; the typed text is discarded with the
                    // dialog.
                    dialogComment.dismiss();
                }
            });
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Width is set to MATCH_PARENT here and later to the display width on the window
            // attributes, so the sheet spans the screen.
            dialogComment.setContentView(inflate, layoutParams);
            Rect r = new Rect();
            Window dialogWindow = dialogComment.getWindow();
            // The window is pinned to the bottom with zero vertical offset, so the dialog sits on
            // the lower screen edge.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Display display = this.getWindowManager().getDefaultDisplay();
            lp.y = 0;
            lp.width = display.getWidth();
            dialogWindow.setAttributes(lp);
            dialogComment.show();
        }
    }

    /**
     * Posts a comment and reports the outcome; it relies on dialogComment from showCommentEditView
     * being set so it can be closed on success.
     */
    private void DoComment(String objectId, String toUid, String parentId, String type, String content) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService newsService = retrofit.create(InteractiveService.class);
        // The request is signed with a value derived from the token and this timestamp, and the
        // same timestamp is sent with it.
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<String> call = newsService.postDoComment(toUid, parentId, objectId, type, content, token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "发布评论失败", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!response.body().contains("{\"code\":0")) {
                    // The message is cut out by removing a fixed prefix and suffix; e.g.
                    // {"code":1000,"msg":"X"} yields X, which StringUtils.getStrFromUniCode then
                    // converts before display.
                    String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                    Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Only a confirmed success closes the dialog and shows the confirmation toast.
                    dialogComment.dismiss();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                    }
                    Toast toast = Toast.makeText(context, "评论发布成功，正在等待审核", Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 添加收藏
     */
    private void DoCollect() {
        // Nothing is sent unless CheckLogin returns true.
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            String token = Global.getToken();
            String timeStamp = Md5Helper.getTimeStamp();
            AccountService accountService = retrofit.create(AccountService.class);
            // Signed like DoComment: token, a signature of token and timestamp, and the timestamp
            // itself.
            Call<String> call = accountService.postAddCollect(currentTopicId, token, Md5Helper.getSignedString(token, timeStamp), timeStamp);
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!response.body().contains("{\"code\":0")) {
                        String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // On success the collect icon switches to the collected drawable, matching
                        // what bindFooter shows when iscollect is 1.
                        Glide.with(context).load(R.drawable.news_detail_docollected).into(((ImageView) findViewById(R.id.news_detail_docollect)));
                        Toast toast = Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling stops with the last row visible; reaching the
        // bottom by a fling and stopping there counts too.
        if (isAddMore && scrollState == SCROLL_STATE_IDLE) {
            // From here on, every list request uses the next-page parameters.
            action = "up";
            if (!isEnd) {
                // The page is incremented before the request; onFailure decrements it again if the
                // request fails.
                page++;
                getNewsListByTopic();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen; e.g. first visible 10 plus 5 visible equals 15 rows
        // in total.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isAddMore = true;
        } else {
            isAddMore = false;
        }
    }
}
