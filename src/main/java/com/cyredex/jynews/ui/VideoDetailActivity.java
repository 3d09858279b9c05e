/*
 * Shows one video news item. onCreate reads the news id from the launching Intent and starts an
 * asynchronous detail request. When it returns with code 0, bindData fills the player, source
 * line, follow button, share and like buttons, related list, comment preview and footer, then
 * swaps the loading animation for the scroll body. Every click handler reads currentNewsDetail, so
 * handlers are wired only after the detail has arrived. Follow, like, dislike, collect and comment
 * requests are each signed with the token and a timestamp, and on success they update the matching
 * button in place. The lifecycle overrides pause, resume and release the shared JCVideoPlayer
 * media player.
 */
package com.cyredex.jynews.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.CommentsAdpter;
import com.cyredex.jynews.adapter.RelatedNewsAdpter;
import com.cyredex.jynews.entity.CommentEntity;
import com.cyredex.jynews.entity.NewsDetailEntity;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.FollowService;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.NetUtils;
import com.cyredex.jynews.utils.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Activity that plays one video and hosts its interactions. It also acts as the click listener for
 * most of its buttons, and the onClick switch dispatches them by view id.
 */
@SuppressLint("ResourceAsColor")
public class VideoDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the activity as a Context so that the anonymous Retrofit callbacks and listeners below
     * can reach it; inside them, "this" refers to the callback object instead.
     */
    final Activity context = this;

    JCVideoPlayerStandard videoView;
    Button button_like, button_dislike;
    /**
     * Set only from a successful detail response. Every bind method and click branch dereferences
     * getData() on it, so none of them may run before loadNewsDetailInfo has delivered a code-0
     * body.
     */
    NewsDetailEntity currentNewsDetail;
    /**
     * Comment items from the first page of comments, kept so that the item-click listener can pass
     * the tapped item to the reply screen by its list position.
     */
    List<CommentEntity.DataBean.CommentItem> listComment;
    /**
     * News id taken from the Intent extras. It is used for the detail request, the public link,
     * comments, likes, collects and the login return bundle.
     */
    String current_newsId;
    ListView listView_Comments, listView_RelatedNews;
    /**
     * Kept as a field so that DoComment's callback can dismiss the dialog that showCommentEditView
     * opened.
     */
    Dialog dialogComment;
    /**
     * Public web page of this news item, used as the link in every share path.
     */
    String currentUrlLink;
    NestedScrollView bodyScaolView;
    GifImageView rotateLoading;
    String TAG = "VIDEO_ACTIVITY";
    /**
     * Assigned in bindNewsBody. The follow callbacks restyle it after the server confirms the
     * change.
     */
    Button buttonFollow;

    View mVideoLayout;
    View mBottomLayout;

    private boolean isPlay;
    /**
     * Set by onPause only when it actually paused a playing video, so onResume restarts playback
     * only in that case.
     */
    private boolean isPause;
    private boolean fullscreen;
    private int cachedHeight;

    private int mSeekPosition;

    LinearLayout layoutBottom,layoutOther;
    AppBarLayout layoutAppBar;

    MediaPlayer mMediaPlayer;

    /**
     * Entry point. It hides the body and shows the loading GIF until bindData runs, resolves the
     * news id, builds the share link, then fires the detail request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_detail);

        bodyScaolView = (NestedScrollView) findViewById(R.id.news_body_view);
        bodyScaolView.setFocusable(false);
        bodyScaolView.setVisibility(View.GONE);
        rotateLoading = (GifImageView) findViewById(R.id.rotateloading);
        Glide.with(this).load(R.drawable.loading).into(rotateLoading);

        // With no extras at all, a default objectId is supplied. The finish path below is
        // therefore reached only when extras exist but lack "objectId".
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putString("objectId", "122");
        }

        if (bundle != null && bundle.getString("objectId") != null) {
            current_newsId = bundle.getString("objectId");
        } else {
            Toast.makeText(this, "未指定相关视频", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The id is appended to a fixed page path. For example, id "122" gives a link ending in
        // "/id/122".
        currentUrlLink = "https://portal.news.example/index.php/portal/news/index/id/" + current_newsId.toString();

        loadNewsDetailInfo();

        // Back arrow wiring that works even while loading. bindData wires the same listener again
        // once data arrives.
        ImageView toolbar = (ImageView) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });

    }

    /**
     * Builds a Retrofit client and asynchronously fetches the detail for current_newsId. Success
     * with code 0 goes to bindData. A non-zero code goes to Jumper.checkLostToken with the server
     * message, and the screen closes. An HTTP error or network failure only shows a toast, and the
     * loading animation stays visible.
     */
    private void loadNewsDetailInfo() {
        // The Scalars converter is registered before Gson so that String-typed calls receive the
        // raw body, while entity types such as NewsDetailEntity fall through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String token = Global.getToken();
        String equip = Global.getEquipId();
        // A missing token is sent as an empty string, so the detail request still runs for a user
        // who is not logged in.
        if (token==null){
            token="";
        }
        NewsService newsService = retrofit.create(NewsService.class);
        Call<NewsDetailEntity> call = newsService.getNewsDetail(current_newsId,token,equip,"1");
        call.enqueue(new Callback<NewsDetailEntity>() {
            @Override
            public void onResponse(Call<NewsDetailEntity> call, Response<NewsDetailEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "获取视频新闻错误", Toast.LENGTH_SHORT).show();
                } else {
                    // response.body() is dereferenced directly, so a successful HTTP response must
                    // carry a parsable body.
                    currentNewsDetail = response.body();
                    if (currentNewsDetail.getCode() == 0) {
                        bindData();
                    } else {
                        Jumper.checkLostToken(currentNewsDetail.getMsg(), context);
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
     * Runs on the main thread from the Retrofit callback. Binding happens only when the detail has
     * a data section, but the loading GIF is hidden and the body shown whenever the detail object
     * itself is non-null.
     */
    @SuppressLint("ResourceAsColor")
    private void bindData() {
        if (currentNewsDetail != null ) {
            if (currentNewsDetail.getData()!=null) {
                ImageView toolbar = (ImageView) findViewById(R.id.toolbar);
                toolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jumper.goBack();
                    }
                });

                // bindNewsBody must run before bindShare and the others because it starts the
                // video and sets buttonFollow; bindShare sets the like buttons that DoLike later
                // restyles.
                bindNewsBody();
                bindShare();
                bindRelateNewsList();
                LoadCommentByNewsId();
                bindFooter();
            }
            rotateLoading.setVisibility(View.GONE);
            bodyScaolView.setVisibility(View.VISIBLE);
            // Resets the scroll to the top, since the body just became visible and its content
            // height changed during binding.
            bodyScaolView.smoothScrollTo(0,0);
        }
    }

    /**
     * 绑定新闻数据
     */
    private void bindNewsBody() {
        // Looks up the player and the header views, fills in the avatar, play count, source/author
        // line, title and duration, configures and auto-starts the video, shows a mobile-data
        // notice, and sets up the follow button for accounts whose ismp flag is 1.
        layoutBottom=(LinearLayout)findViewById(R.id.video_bottom);
        layoutAppBar =(AppBarLayout) findViewById(R.id.video_appbar);
        layoutOther=(LinearLayout)findViewById(R.id.video_body_other);

        videoView=(JCVideoPlayerStandard)findViewById(R.id.videoView);

        RoundedImageView news_src_img = (RoundedImageView) findViewById(R.id.iv_video_detail_src_logo);
        TextView news_src_name = (TextView) findViewById(R.id.video_detail_src);
        TextView video_detail_seetimes=(TextView)findViewById(R.id.video_detail_playtime);
        TextView news_title = (TextView) findViewById(R.id.text_video_detail_tilte);
        TextView video_detail_duration=(TextView)findViewById(R.id.video_detail_duration);

        if (!StringUtils.IsEmpty(currentNewsDetail.getData().getAvatar())) {
            Glide.with(this)
                    .load(currentNewsDetail.getData().getAvatar())
                    .into(news_src_img);
        }
            // Play count followed by a fixed suffix label.
            video_detail_seetimes.setText(currentNewsDetail.getData().getPost_hits()+"次播放");
            // Joins the trimmed source, a space, and the author, omitting either part when it is
            // empty. For example, source " Source " and author "Author" give "Source Author"; an
            // empty source gives just "Author".
            news_src_name.setText((StringUtils.IsEmpty(currentNewsDetail.getData().getPost_source()) ? "" : currentNewsDetail.getData().getPost_source().trim() + " ")
                    + (StringUtils.IsEmpty(currentNewsDetail.getData().getAuthor()) ? "" : currentNewsDetail.getData().getAuthor()));

        news_title.setText(currentNewsDetail.getData().getPost_title());
        video_detail_duration.setText(currentNewsDetail.getData().getDuration());


        // Hands the video URL and title to the player in normal (non-fullscreen) layout. This must
        // precede startVideo at the end of this block.
        videoView.setUp(
                currentNewsDetail.getData().getPost_video()
                ,JCVideoPlayer.SCREEN_LAYOUT_NORMAL
                ,currentNewsDetail.getData().getPost_title());

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The first post image, if any, becomes the player's thumbnail shown before playback.
        if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0)
            Glide.with(context)
                    .load(currentNewsDetail.getData().getPost_images().get(0).getUrl())
                    .into(videoView.thumbImageView);

        // The "wifi_msg" preference defaults to "0". With "0", the notice appears once per process
        // while off Wi-Fi, because Global.isWifiHint is set after the first toast. With "1", it
        // appears every time the screen opens off Wi-Fi. Any other value shows no notice.
        String currentWifiTag=getSharedPreferences("wifi_tag",MODE_PRIVATE).getString("wifi_msg","0");
        //流量提示框
        if(currentWifiTag.equals("0")&&!Global.isWifiHint&&!NetUtils.isWifiConnected(this))
        {
            Toast.makeText(context,"正在使用流量播放,本视频片长"+currentNewsDetail.getData().getDuration(),Toast.LENGTH_SHORT).show();
            Global.isWifiHint=true;
        }
        else if(currentWifiTag.equals("1")&&!NetUtils.isWifiConnected(this))
        {
            Toast.makeText(context,"正在使用流量播放,本视频片长"+currentNewsDetail.getData().getDuration(),Toast.LENGTH_SHORT).show();
        }

        // Auto-plays as soon as the detail is bound.
        videoView.startVideo();

        buttonFollow =(Button)findViewById(R.id.button_follow_mp);
        // For media accounts (ismp == 1), the anonymous listener set below replaces this activity
        // listener. Otherwise the button is hidden and onClick has no case for it anyway.
        buttonFollow.setOnClickListener(this);

        if(currentNewsDetail.getData().getIsmp() == 1)
        {
            buttonFollow.setVisibility(View.VISIBLE);
            // Only is_follow values 1 and 0 restyle the button; any other value leaves its layout
            // defaults.
            if(currentNewsDetail.getData().getIs_follow() == 1){
                buttonFollow.setText("已关注");
                buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_follow));
                buttonFollow.setTextColor(getResources().getColor(R.color.colorgray1));
            }
            if(currentNewsDetail.getData().getIs_follow() == 0){
                buttonFollow.setText("关注");
                buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_unfollow));
                buttonFollow.setTextColor(getResources().getColor(R.color.white));
            }

            buttonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads is_follow at click time rather than at bind time. Because the follow
                    // callbacks update it, repeated taps alternate between follow and unfollow.
                    if(currentNewsDetail.getData().getIs_follow() == 1) {
                        // 已关注 取消关注
                        DoDisFollow();
                    }else {
                        // 未关注  关注
                        DoFollow();
                    }
                }
            });
        }else{
            buttonFollow.setVisibility(View.GONE);
        }

    }

    /**
     * Requires login, then posts a signed follow request for the post's media account id. On code
     * 0 or code 1000, the local is_follow flag and the button style switch to followed. Code 1000
     * also shows the server message, as every other non-zero code does.
     */
    private void DoFollow(){
        if(CheckLogin())
        {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            FollowService followService = retrofit.create(FollowService.class);
            String token = Global.getToken();
            // The signature is computed from the same token and timestamp that are sent alongside
            // it, so both values must come from this single read.
            String timestamp = Md5Helper.getTimeStamp();
            Call<SignResult> call = followService.postDoFollowItem(currentNewsDetail.getData().getPost_mpid(), token,Md5Helper.getSignedString(token, timestamp),timestamp);
            call.enqueue(new Callback<SignResult>() {
                @Override
                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                    if(!response.isSuccessful())
                    {
                        Toast.makeText(context,"关注资讯号失败",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        SignResult signResult=response.body();
                        if (signResult.getCode() == 0) {
                            currentNewsDetail.getData().setIs_follow(1);
                            buttonFollow.setText("已关注");
                            buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_follow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.colorgray1));

                            Toast.makeText(context, "关注资讯号成功", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Code 1000 is still treated as the followed state, so the button
                            // matches the server even when the request itself is rejected with
                            // that code.
                            if(signResult.getCode()==1000)
                            {
                                currentNewsDetail.getData().setIs_follow(1);
                                buttonFollow.setText("已关注");
                                buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_follow));
                                buttonFollow.setTextColor(getResources().getColor(R.color.colorgray1));
                            }
                            Toast.makeText(context,signResult.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SignResult> call, Throwable t) {
                    Toast.makeText(context,String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Mirror of DoFollow. It posts a signed unfollow request, and on code 0 or 1000 it resets
     * is_follow to 0 and restores the unfollowed style; non-zero codes show the server message.
     */
    private void DoDisFollow(){
        if(CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            FollowService followService = retrofit.create(FollowService.class);
            String token = Global.getToken();
            String timestamp = Md5Helper.getTimeStamp();
            Call<SignResult> call = followService.postDoDisFollowItem(currentNewsDetail.getData().getPost_mpid(), token,Md5Helper.getSignedString(token, timestamp),timestamp);
            call.enqueue(new Callback<SignResult>() {
                @Override
                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(context, "取消关注资讯号失败", Toast.LENGTH_SHORT).show();
                    } else {
                        SignResult signResult=response.body();
                        if(signResult.getCode()==0)
                        {
                            currentNewsDetail.getData().setIs_follow(0);
                            buttonFollow.setText("关注");
                            buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_unfollow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.white));

                            Toast.makeText(context,"取消关注资讯号成功",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if(signResult.getCode()==1000)
                            {
                                currentNewsDetail.getData().setIs_follow(0);
                                buttonFollow.setText("关注");
                                buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_unfollow));
                                buttonFollow.setTextColor(getResources().getColor(R.color.white));
                            }
                            Toast.makeText(context,signResult.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<SignResult> call, Throwable t) {
                    Toast.makeText(context,String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 绑定分享事件菜单
     */
    private void bindShare() {
        // Wires the share icons and the like and dislike buttons to this activity's onClick. The
        // like button gets a 40x40 icon and the current like count, which DoLike later increments.
        ImageView news_toolbar_menu = (ImageView) findViewById(R.id.news_detail_menu_share);
        news_toolbar_menu.setOnClickListener(this);
        findViewById(R.id.imageview_share_qq).setOnClickListener(this);
        findViewById(R.id.imageview_share_weixin).setOnClickListener(this);
        findViewById(R.id.imageview_share_friend).setOnClickListener(this);
        findViewById(R.id.imageview_share_more).setOnClickListener(this);

        button_like = (Button) findViewById(R.id.button_detail_like);
        button_dislike = (Button) findViewById(R.id.button_detail_dislike);

        Resources res = getResources();
        Drawable myImage_like = res.getDrawable(R.drawable.like);
        // setCompoundDrawables needs explicit bounds; without setBounds the icon would not be
        // drawn.
        myImage_like.setBounds(0, 0, 40, 40);
        button_like.setCompoundDrawables(myImage_like, null, null, null);
        // The leading spaces pad the count away from the icon. DoLike's success branch writes
        // three spaces and its failure branch four.
        button_like.setText("    " + currentNewsDetail.getData().getPost_like());

        Drawable myImage_dislike = res.getDrawable(R.drawable.unlike);
        myImage_dislike.setBounds(0, 0, 40, 40);
        button_dislike.setCompoundDrawables(myImage_dislike, null, null, null);

        button_like.setOnClickListener(this);
        button_dislike.setOnClickListener(this);
    }

    /**
     * 绑定评论和收藏
     */
    private void bindFooter() {
        // Wires the comment, collect and share footer icons. It shows the comment count badge only
        // when the count is present and not "0", hides the comment footer unless comment_status is
        // "1", and shows the collected icon when iscollect is 1.
        ImageView news_detail_comment = (ImageView) findViewById(R.id.news_detail_comment);
        ImageView news_detail_docollect = (ImageView) findViewById(R.id.news_detail_docollect);
        ImageView news_detail_share = (ImageView) findViewById(R.id.news_detail_share);
        RelativeLayout news_detail_footer = (RelativeLayout) findViewById(R.id.layout_news_detail_comment);
        final TextView news_detail_comment_count = (TextView) findViewById(R.id.news_detail_comment_count);
        TextView news_detail_comment_text = (TextView) findViewById(R.id.news_detail_comment_text);

        news_detail_comment_count.setOnClickListener(this);
        news_detail_footer.setOnClickListener(this);
        // Tapping the text prompt opens the in-place comment dialog, while the other comment
        // controls go through onClick to the full comment screen.
        news_detail_comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentEditView();
            }
        });
        news_detail_comment.setOnClickListener(this);
        news_detail_docollect.setOnClickListener(this);
        news_detail_share.setOnClickListener(this);

        if (currentNewsDetail.getData().getComment_count() != null
                && !currentNewsDetail.getData().getComment_count().equals("0")) {
            news_detail_comment_count.setVisibility(View.VISIBLE);
            news_detail_comment_count.setText(currentNewsDetail.getData().getComment_count());
        }

        // comment_status is compared as a string, so values other than exactly "1" disable
        // commenting here.
        if (!(currentNewsDetail.getData().getComment_status().equals("1"))) {
            news_detail_footer.setVisibility(View.GONE);
        }

        if (currentNewsDetail.getData().getIscollect()==1){
            Glide.with(this).load(R.drawable.news_detail_docollected).into(news_detail_docollect);
        }
    }

    /**
     * 绑定相关新闻列表
     */
    private void bindRelateNewsList() {
        // A null related list hides the ListView. Otherwise each row opens the tapped item through
        // Jumper.wiseGoto, reading from the same list that the adapter displays so that positions
        // line up.
        listView_RelatedNews = (ListView) findViewById(R.id.listView_RelatedNews);
        List<NewsSummaryEntity.ItemEntity> list = currentNewsDetail.getData().getRelated_news();
        if (list == null) {
            listView_RelatedNews.setVisibility(View.GONE);
        } else {
            RelatedNewsAdpter adapter = new RelatedNewsAdpter(this, list, R.layout.news_content_layout1);
            listView_RelatedNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    Jumper.wiseGoto(context,currentNewsDetail.getData().getRelated_news().get(position));
                }
            });
            listView_RelatedNews.setAdapter(adapter);
        }
    }

    /**
     * Rewrites every "<img " opening tag to carry an inline style that caps its width at the
     * container width and keeps the height proportional.
     */
    public static String getHtmlContent(String html) {
        return html.replace("<img ", "<img style=\"max-width:100%;height:auto;\"");
    }

    /**
     * 加载评论
     */
    private void LoadCommentByNewsId() {
        // Fetches the first page of comments for this news item (object type "1") and binds them
        // into the preview list. A null item list shows the "nothing" label instead. Only a code-0
        // body with data changes the views; other codes are ignored silently.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        Call<CommentEntity> call = interactiveService.getAllComments(current_newsId, "1", "1");
        call.enqueue(new Callback<CommentEntity>() {
            @Override
            public void onResponse(Call<CommentEntity> call, Response<CommentEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "获取评论出错", Toast.LENGTH_SHORT).show();
                } else {
                    final CommentEntity commentList = response.body();
                    if (commentList.getCode() == 0 && commentList.getData() != null) {
                        TextView nothingShow = (TextView) findViewById(R.id.comment_nothing_show);
                        TextView allShow = (TextView) findViewById(R.id.comment_all_show);
                        TextView showAll = (TextView) findViewById(R.id.comment_show_all);
                        LinearLayout lineMore = (LinearLayout) findViewById(R.id.news_comment_morecomments);

                        listView_Comments = (ListView) findViewById(R.id.listView_Comments);

                        listComment = commentList.getData().getItem();
                        if (listComment == null) {
                            listView_Comments.setVisibility(View.GONE);
                            nothingShow.setVisibility(View.VISIBLE);
                        } else {
                            // Fewer than 20 items shows the "all shown" label, and 20 or more
                            // shows the "show all" label. For example, 7 comments select allShow
                            // and 20 select showAll.
                            if (listComment.size() < 20) {
                                allShow.setVisibility(View.VISIBLE);
                            } else {
                                showAll.setVisibility(View.VISIBLE);
                            }
                            // The "more" row opens CommentActivity with this news id and object
                            // type "1", whichever label is shown.
                            lineMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, CommentActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("objectId", current_newsId);
                                    bundle.putString("objectType", "1");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                            CommentsAdpter adapter = new CommentsAdpter(context, listComment, R.layout.detail_comment_item, current_newsId, "1", true);
                            listView_Comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v,
                                                        int position, long id) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("commentobject", listComment.get(position));
                                    // Each tapped comment opens ReplyActivity with the comment
                                    // object and object type "6".
                                    bundle.putSerializable("objectType", "6");
                                    Jumper.Goto(context, ReplyActivity.class, bundle);
                                }
                            });
                            listView_Comments.setAdapter(adapter);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<CommentEntity> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only after CheckLogin passes, it builds a bottom-anchored dialog as wide as the screen
     * holding a comment editor. Send validates the text and calls DoComment; cancel dismisses. The
     * dialog is stored in dialogComment so that DoComment can close it on success.
     */
    public void showCommentEditView() {
        if (CheckLogin()) {
            dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.detail_comment_edit, null);
            TextView comment_send = (TextView) view.findViewById(R.id.comment_send);
            TextView comment_cancel = (TextView) view.findViewById(R.id.comment_cancel);
            final EditText comment_edit = (EditText) view.findViewById(R.id.text_writecomment);

            comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty text is rejected first, then any text shorter than 5 characters.
                    // For example, "abcd" is rejected and "abcde" is sent.
                    if (comment_edit.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (comment_edit.getText().toString().length() < 5) {
                        Toast toast = Toast.makeText(context, "评论不能少于五个字符", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // A top-level comment: to_uid and commentid are empty, and the type "1"
                        // matches the object type used when loading comments.
                        DoComment(current_newsId, "", "", "1", comment_edit.getText().toString());
                    }
                }
            });
            comment_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogComment.dismiss();
                }
            });

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogComment.setContentView(view, layoutParams);
            Rect frame = new Rect();
            Window dialogWindow = dialogComment.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            lp.y = 0;//设置Dialog的Y轴偏移，底部为0
            lp.width = d.getWidth(); // 宽度为屏幕宽度
            dialogWindow.setAttributes(lp);
            dialogComment.show();
        }
    }

    /**
     * Posts a signed comment and checks the raw String body. A body containing {"code":0 counts as
     * success: it closes the dialog and says the comment awaits review. Anything else is reduced
     * to its message text and shown.
     */
    private void DoComment(String objectid, String to_uid, String commentid, String type, String content) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        InteractiveService newsService = retrofit.create(InteractiveService.class);
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<String> call = newsService.postDoComment(to_uid, commentid, objectid, type, content, token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "发布评论失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (response.body().contains("{\"code\":0")) {
                        dialogComment.dismiss();
                        try{Thread.sleep(1000);}catch(Exception e){};
                        Toast toast = Toast.makeText(context, "评论发布成功，正在等待审核", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // Strips the fixed code-1000 JSON prefix and the closing quote and brace,
                        // then turns unicode escapes into text. For example,
                        // {"code":1000,"msg":"abc"} becomes "abc". A body with another code keeps
                        // its prefix and loses only the trailing "}.
                        String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Click dispatcher for every view registered with setOnClickListener(this). Each branch reads
     * currentNewsDetail, which is safe because the listeners are attached only from bindData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_detail_menu_share:
            case R.id.news_detail_share:
            case R.id.imageview_share_more:
                // The three generic share ids open Jumper's share sheet with the title, the public
                // link and the first image URL, or null when there are no images.
                String imagePath = null;
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0) {
                    imagePath = currentNewsDetail.getData().getPost_images().get(0).getUrl();
                }
                Jumper.showShare(this, currentNewsDetail.getData().getPost_title(), currentUrlLink, imagePath);
                break;

            // Direct share to WeChat Moments as a web page. The first image URL is given as both
            // image path and image URL, and the listener reports completion, error or cancel with
            // a toast.
            case R.id.imageview_share_friend:
                WechatMoments.ShareParams mShare = new WechatMoments.ShareParams();
                mShare.setText(currentNewsDetail.getData().getPost_title());
                mShare.setTitle(currentNewsDetail.getData().getPost_title());
                mShare.setUrl(currentUrlLink);
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0) {
                    mShare.setImagePath(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                    mShare.setImageUrl(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                }
                mShare.setShareType(Platform.SHARE_WEBPAGE);
                Platform wechatMonent = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMonent.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(getApplicationContext(), "分享被取消", Toast.LENGTH_LONG).show();
                    }
                });
                wechatMonent.share(mShare);
                break;
            // Same as the Moments branch, but targeting the WeChat friends platform.
            case R.id.imageview_share_weixin:
                Wechat.ShareParams wechatShare = new Wechat.ShareParams();
                wechatShare.setText(currentNewsDetail.getData().getPost_title());
                wechatShare.setUrl(currentUrlLink);
                wechatShare.setShareType(Platform.SHARE_WEBPAGE);
                wechatShare.setTitle(currentNewsDetail.getData().getPost_title());
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0) {
                    wechatShare.setImagePath(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                    wechatShare.setImageUrl(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                }
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(getApplicationContext(), "分享被取消", Toast.LENGTH_LONG).show();
                    }
                });
                wechat.share(wechatShare);
                break;
            // QQ takes the link through setTitleUrl instead of setUrl and sets no share type.
            // Image handling matches the WeChat branches.
            case R.id.imageview_share_qq:
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitleUrl(currentUrlLink); // 标题的超链接
                sp.setTitle(currentNewsDetail.getData().getPost_title());
                sp.setText(currentNewsDetail.getData().getPost_title());
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0) {
                    sp.setImagePath(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                    sp.setImageUrl(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                }
                Platform qq = ShareSDK.getPlatform(QQ.NAME);  // 选择要分享的平台
                qq.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Toast.makeText(getApplicationContext(), "分享被取消", Toast.LENGTH_LONG).show();
                    }
                });
                qq.share(sp);
                break;
            // All three comment controls open the full comment screen for this news id with object
            // type "1".
            case R.id.layout_news_detail_comment:
            case R.id.news_detail_comment:
            case R.id.news_detail_comment_count:
                Jumper.Goto(context, CommentActivity.class, current_newsId, "1");
                break;
            case R.id.news_detail_docollect:
                DoCollect();
                break;
            case R.id.button_detail_like:
                DoLike();
                break;
            case R.id.button_detail_dislike:
                DoDisLike();
                break;
            default:
                break;
        }
    }

    /**
     * The bundle tags this screen and carries the news id for Jumper.CheckLogin. Its boolean
     * result gates every follow, like, dislike, collect and comment action.
     */
    public boolean CheckLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "videodetail");
        bundle.putString("objectId", current_newsId);
        return Jumper.CheckLogin(this, bundle);
    }


    /**
     * Posts a signed like and inspects the raw body. Success adds one to post_like for display and
     * switches to the checked icon with a red border. Failure shows the server message but still
     * applies the checked style, so the button ends up looking liked either way.
     */
    private void DoLike() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            InteractiveService newsService = retrofit.create(InteractiveService.class);
            String timestamp = Md5Helper.getTimeStamp();
            Call<String> call = newsService.postDoLike(current_newsId, "1", Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                    } else {
                        if (response.body().contains("{\"code\":0")) {
                            button_like.setTextColor(getResources().getColor(R.color.red));
                            // post_like must be numeric text here, or Integer.parseInt throws. The
                            // server count is not changed locally, so the display is always
                            // post_like + 1, e.g. "12" shows as "13".
                            button_like.setText("   " + String.valueOf(Integer.parseInt(currentNewsDetail.getData().getPost_like()) + 1));

                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.like_check);
                            myImage.setBounds(0, 0, 40, 40);
                            button_like.setCompoundDrawables(myImage, null, null, null);

                            // Casting to GradientDrawable requires that backgroud_detail_like is a
                            // shape drawable. The 1px red stroke marks the liked state.
                            GradientDrawable bg = (GradientDrawable) res.getDrawable(R.drawable.backgroud_detail_like);
                            bg.setStroke(1, getResources().getColor(R.color.red));
                            button_like.setBackground(bg);
                        } else {
                            String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                            toast.show();

                            button_like.setText("    " + currentNewsDetail.getData().getPost_like());
                            button_like.setTextColor(Color.RED);
                            Resources res = getResources();
                            Drawable myImage_like = res.getDrawable(R.drawable.like_check);
                            myImage_like.setBounds(0, 0, 40, 40);
                            GradientDrawable bg = (GradientDrawable) res.getDrawable(R.drawable.backgroud_detail_like);
                            button_like.setCompoundDrawables(myImage_like, null, null, null);
                            bg.setStroke(1, getResources().getColor(R.color.red));
                            button_like.setBackground(bg);
                            button_like.setTextColor(getResources().getColor(R.color.red));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Posts a signed dislike. Any successful HTTP response shows the "fewer such recommendations"
     * toast without reading the body, and only an HTTP error shows the refusal toast.
     */
    private void DoDisLike() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            InteractiveService newsService = retrofit.create(InteractiveService.class);
            String timestamp = Md5Helper.getTimeStamp();
            Call<String> call = newsService.postDoDisLike(current_newsId, "1", Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "抱歉,不能不喜欢", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "抱歉,我们会减少此类信息的推荐", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Posts a signed add-to-collection request. A body containing {"code":0 swaps the footer icon
     * to the collected image; otherwise the extracted server message is shown. Nothing here
     * removes an item from the collection.
     */
    private void DoCollect() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            String token = Global.getToken();
            String timestamp = Md5Helper.getTimeStamp();
            AccountService accountService = retrofit.create(AccountService.class);
            Call<String> call = accountService.postAddCollect(current_newsId, token, Md5Helper.getSignedString(token, timestamp), timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (!response.isSuccessful()) {
                        Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                    } else {
                        if (response.body().contains("{\"code\":0")) {
                            ImageView news_detail_docollect = (ImageView) findViewById(R.id.news_detail_docollect);
                            Glide.with(context).load(R.drawable.news_detail_docollected).into(news_detail_docollect);
                            Toast toast = Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Pauses the shared JCMediaManager player only when the video is playing, updates the player
     * UI to the paused state, and records that in isPause for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
            JCMediaManager.instance().mediaPlayer.pause();
            videoView.setUiWitStateAndScreen(JCVideoPlayer.CURRENT_STATE_PAUSE);
            isPause = true;
        }
    }

    /**
     * Releases every JCVideoPlayer instance so that playback does not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * The player gets the back press first. Only when JCVideoPlayer.backPress() returns false does
     * the activity's normal back handling run.
     */
    @Override
    public void onBackPressed() {
        if(!JCVideoPlayer.backPress())
            super.onBackPressed();
    }

    /**
     * Restarts playback only when onPause was the one that paused it. The flag is then cleared so
     * that a later resume does not restart a video the user paused manually.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (isPause) {
            JCMediaManager.instance().mediaPlayer.start();
            videoView.setUiWitStateAndScreen(JCVideoPlayer.CURRENT_STATE_PLAYING);
        }
        isPause = false;
    }


}
