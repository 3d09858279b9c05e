/*
 * Shows one news article whose id arrives in the launching intent, and lets the reader like,
 * dislike, comment on, collect and share it and follow its source account. onCreate hides the body
 * behind a loading animation and calls loadNewsDetailInfo. That response is stored in
 * currentNewsDetail and passed to bindData, which fills the header, WebView body, related list,
 * keywords, like and share bar, advertisement, comments and footer. The body is revealed by
 * whichever finishes second: the data binding (IsTaskFinish) or the WebView page load
 * (IsWebFinish). Each interactive action builds its own Retrofit client, signs the request with
 * the global token and a fresh timestamp, and updates the views and currentNewsDetail from the
 * asynchronous callback.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import com.obrefen.jytvplay.TvApplication;
import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.CommentsAdpter;
import com.cyredex.jynews.adapter.NewsKetwordsAdpter;
import com.cyredex.jynews.adapter.RelatedNewsAdpter;
import com.cyredex.jynews.entity.AdEntity;
import com.cyredex.jynews.entity.CommentEntity;
import com.cyredex.jynews.entity.NewsDetailEntity;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.FollowService;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.BrowserJsInject;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.cyredex.jynews.utils.ToastUtils;
import com.cyredex.jynews.widget.NoScrollGridView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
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
 * One onClick implementation serves the share icons, comment entries, collect icon and like and
 * dislike buttons, dispatching on view id. The listeners that this class attaches are set inside
 * the bind methods, which run only after currentNewsDetail has been filled, so those handlers can
 * read it.
 */
public class NewsDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Scroll container for the whole article. It stays GONE until both IsTaskFinish and
     * IsWebFinish are true.
     */
    NestedScrollView bodyScaolView;
    /**
     * Filled from the related_news list of the detail in bindRelateNewsList.
     */
    ListView listView_RelatedNews;
    /**
     * Grid of keywords split from post_keywords in bindKeyWords.
     */
    NoScrollGridView listView_Keywords;
    ListView listView_Comments;
    /**
     * Kept as a field so the comment item click listener indexes into the same list the adapter
     * displays.
     */
    List<CommentEntity.DataBean.CommentItem> listComment;
    /**
     * Assigned in bindShare. The like and dislike callbacks restyle these buttons after the server
     * replies.
     */
    Button button_like;
    Button button_dislike;
    /**
     * Recreated on each showCommentEditView call. DoComment dismisses the current instance after a
     * successful post.
     */
    Dialog dialogComment;
    /**
     * Its listener is replaced in bindNewsBody when the source is followable. DoFollow and
     * DoDisFollow swap its label and background.
     */
    Button buttonFollow;
    /**
     * Animated loading indicator shown over the hidden body. It is hidden at the same moment the
     * body is shown.
     */
    GifImageView rotateLoading;
    /**
     * Null until bindNewsBody runs, which is why onKeyDown and onDestroy check it before use.
     */
    WebView webView;
    /**
     * Held so onDestroy can cancel the detail request if it is still pending. A retry in
     * loadNewsDetailInfo replaces it.
     */
    Call<NewsDetailEntity> newsCall;
    /**
     * Lets anonymous callbacks and listeners refer to the activity, where a bare this would mean
     * the anonymous object.
     */
    final Activity context = this;
    /**
     * Server reply for this article. Like, dislike and follow callbacks write the updated counts
     * and follow flag back into its data, so later reads see the new values.
     */
    NewsDetailEntity currentNewsDetail;
    /**
     * Article id from the intent extra "objectId". It is sent with every request here and passed
     * on to the comment and login screens.
     */
    String current_newsId;
    /**
     * Public link to the article, built from the id in onCreate. It is used as the share target by
     * every share path.
     */
    String currentUrlLink;
    /**
     * Set by bindData once the views are bound. Together with IsWebFinish it decides when the
     * loading indicator gives way to the body.
     */
    boolean IsTaskFinish = false;
    /**
     * Set by onPageFinished. It is the counterpart of IsTaskFinish.
     */
    boolean IsWebFinish = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);


        // The body starts hidden and non-focusable. It is shown later by bindData or
        // onPageFinished.
        bodyScaolView=(NestedScrollView)findViewById(R.id.news_body_view);
        bodyScaolView.setFocusable(false);
        bodyScaolView.setVisibility(View.GONE);


        rotateLoading = (GifImageView) findViewById(R.id.rotateloading);
        // Glide plays the animated loading drawable inside the GifImageView until the body is
        // revealed.
        Glide.with(this).load(R.drawable.loading).into(rotateLoading);

        // The screen needs a string extra named "objectId".
        Bundle bundle = this.getIntent().getExtras();

        // A missing extras bundle or a missing key shows a toast and finishes. The return keeps
        // the null id away from the URL building and request below.
        if (bundle != null && bundle.getString("objectId") != null) {
            current_newsId = bundle.getString("objectId");

        } else {
            Toast.makeText(this, "未指定相关新闻", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        // The share link is the fixed article path with the id appended. For example, id "42"
        // gives a link ending in /id/42.
        currentUrlLink = "https://api.newsapp.example/index.php/portal/news/index/id/" + current_newsId.toString();
        // Starts the asynchronous detail request. Nothing else is bound until its response
        // arrives.
        loadNewsDetailInfo();

    }

    @Override
    public void onClick(View v) {
        // Holds the image URL for the generic share sheet. It stays null when the article has no
        // images.
        String shareUrlStr = "";
        switch (v.getId()) {
            case R.id.news_detail_menu_share:
            case R.id.news_detail_share:
            case R.id.imageview_share_more:
                shareUrlStr = null;
                // The first entry of post_images, when the list is non-empty, becomes the share
                // thumbnail.
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0)
                    shareUrlStr = currentNewsDetail.getData().getPost_images().get(0).getUrl();
                // The three generic share entry points open one share sheet with title, link and
                // optional image.
                Jumper.showShare(this, currentNewsDetail.getData().getPost_title(), currentUrlLink, shareUrlStr);
                break;
            case R.id.layout_news_detail_comment:
            case R.id.news_detail_comment:
            case R.id.news_detail_comment_count:
                // The three comment entry points open CommentActivity for this article with object
                // type "1", the type used by the other comment calls here.
                Jumper.Goto(context, CommentActivity.class, current_newsId, "1");
                break;
            case R.id.news_detail_docollect:
                DoCollect();
                break;
            case R.id.button_detail_like:
                this.DoLike();
                break;
            case R.id.button_detail_dislike:
                this.DoDisLike();
                break;
            case R.id.imageview_share_friend:
                // The post title is used as both text and title. When there is an image, the same
                // first-image URL is given as both image path and image URL.
                WechatMoments.ShareParams mShare = new WechatMoments.ShareParams();
                mShare.setText(currentNewsDetail.getData().getPost_title());
                mShare.setTitle(currentNewsDetail.getData().getPost_title());
                mShare.setUrl(currentUrlLink);
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0) {
                    mShare.setImagePath(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                    mShare.setImageUrl(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                }
                // SHARE_WEBPAGE makes the share carry the link set above rather than plain text.
                mShare.setShareType(Platform.SHARE_WEBPAGE);

                // The listener is attached to the platform before share() so the result callbacks
                // of this share reach it. It replaces any listener set by an earlier click.
                final Platform wechatMonent = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMonent.setPlatformActionListener(new PlatformActionListener() {
                    public void onError(Platform platform, int action, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                    }

                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                        // 分享成功的回调
                        Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                    }

                    public void onCancel(Platform platform, int action) {
                        // 取消分享的回调
                        Toast.makeText(getApplicationContext(), "分享被取消", Toast.LENGTH_LONG).show();
                    }
                });
                wechatMonent.share(mShare);
                break;
            case R.id.imageview_share_weixin:
                // Same shape as the moments share above, but sent to the chat platform.
                Wechat.ShareParams wechatShare = new Wechat.ShareParams();
                wechatShare.setText(currentNewsDetail.getData().getPost_title());
                wechatShare.setUrl(currentUrlLink);
                wechatShare.setShareType(Platform.SHARE_WEBPAGE);
                wechatShare.setTitle(currentNewsDetail.getData().getPost_title());
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0) {
                    wechatShare.setImagePath(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                    wechatShare.setImageUrl(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                }

                final Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    public void onError(Platform platform, int action, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                    }

                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                        // 分享成功的回调
                        Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                    }

                    public void onCancel(Platform platform, int action) {
                        // 取消分享的回调
                        Toast.makeText(getApplicationContext(), "分享被取消", Toast.LENGTH_LONG).show();
                    }
                });
                wechat.share(wechatShare);
                break;
            case R.id.imageview_share_qq:
                // The QQ parameters carry the link through setTitleUrl and set no share type,
                // unlike the two WeChat paths.
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitleUrl(currentUrlLink);  // 标题的超链接
                sp.setTitle(currentNewsDetail.getData().getPost_title());
                sp.setText(currentNewsDetail.getData().getPost_title());
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0) {
                    sp.setImagePath(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                    sp.setImageUrl(currentNewsDetail.getData().getPost_images().get(0).getUrl());
                }

                // The listener toasts the outcome in the same way as the WeChat shares.
                final Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.setPlatformActionListener(new PlatformActionListener() {
                    public void onError(Platform platform, int action, Throwable throwable) {
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
                    }

                    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                        // 分享成功的回调
                        Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                    }

                    public void onCancel(Platform platform, int action) {
                        // 取消分享的回调
                        Toast.makeText(getApplicationContext(), "分享被取消", Toast.LENGTH_LONG).show();
                    }
                });
                qq.share(sp);
                break;
            default:
                break;
        }

    }

    /**
     * Passes this article's id and an origin tag of "newsdetail" to Jumper.CheckLogin and returns
     * its verdict. The like, dislike, follow, collect and comment dialog paths run only when it
     * returns true.
     */
    public boolean CheckLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "newsdetail");
        bundle.putString("objectId", current_newsId);
        return Jumper.CheckLogin(this, bundle);
    }

    /**
     * Sends a signed like for this article and restyles button_like from the raw string reply.
     */
    private void DoLike() {

        if (CheckLogin()) {
            // The scalars converter is registered first, so the Call<String> used here receives
            // the raw response body rather than a Gson-parsed value.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();


            InteractiveService newsService = retrofit.create(InteractiveService.class);

            // The signature is computed from the token and this same timestamp, and all three are
            // sent together, so they must come from a single getTimeStamp call.
            String token = Global.getToken();
            String timestamp = Md5Helper.getTimeStamp();
            final Call<String> call = newsService.postDoLike(current_newsId, "1", token, Md5Helper.getSignedString(token, timestamp), timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-2xx status only shows a toast and leaves the button unchanged.
                    if (!response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                    } else {

                        // Success is detected by the body containing the text {"code":0. Any other
                        // body is treated as an error message.
                        if (!response.body().contains("{\"code\":0")) {
                            // The message is extracted by stripping the {"code":1000,"msg":"
                            // prefix and the "} suffix. For example, {"code":1000,"msg":"abc"}
                            // yields abc, which StringUtils.getStrFromUniCode then converts from
                            // escape sequences. A reply with any other code keeps its prefix.
                            String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");

                            Toast toast = Toast.makeText(getApplicationContext(), StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                            toast.show();
                            // On this branch the button still switches to the red checked style,
                            // but it shows the stored, unchanged count.
                            button_like.setText("    " + currentNewsDetail.getData().getPost_like());
                            button_like.setTextColor(Color.RED);

                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.like_check);
                            // setCompoundDrawables draws with the drawable's own bounds, so the
                            // icon needs explicit 40x40 bounds or it would have no size.
                            myImage.setBounds(0, 0, 40, 40);
                            // Without mutate(), this drawable shares its state with every drawable
                            // loaded from the same resource, so the red stroke also reaches them.
                            // onDestroy resets the stroke to black for that reason.
                            GradientDrawable bg = (GradientDrawable) res.getDrawable(R.drawable.backgroud_detail_like);
                            button_like.setCompoundDrawables(myImage, null, null, null);
                            bg.setStroke(1, getResources().getColor(R.color.red));
                            button_like.setBackground(bg);
                            button_like.setTextColor(getResources().getColor(R.color.red));
                            return;
                        } else {
                            button_like.setTextColor(getResources().getColor(R.color.red));
                            // post_like must hold a decimal integer. For example, "7" is parsed,
                            // incremented and stored back as "8", so the label and later reads
                            // agree.
                            currentNewsDetail.getData().setPost_like(String.valueOf(Integer.parseInt(currentNewsDetail.getData().getPost_like()) + 1));
                            button_like.setText("   " + currentNewsDetail.getData().getPost_like());
                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.like_check);
                            myImage.setBounds(0, 0, 40, 40);
                            button_like.setCompoundDrawables(myImage, null, null, null);
                            GradientDrawable bg = (GradientDrawable) res.getDrawable(R.drawable.backgroud_detail_like);
                            bg.setStroke(1, getResources().getColor(R.color.red));
                            button_like.setBackground(bg);
                        }

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // String.valueOf turns a null throwable message into the text "null" instead
                    // of passing null to the toast.
                    Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Mirrors DoLike for dislikes, with a gray style instead of red.
     */
    private void DoDisLike() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            InteractiveService newsService = retrofit.create(InteractiveService.class);
            String token = Global.getToken();
            String timestamp = Md5Helper.getTimeStamp();
            final Call<String> call = newsService.postDoDisLike(current_newsId, "1", token, Md5Helper.getSignedString(token, timestamp), timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "抱歉,不能不喜欢", Toast.LENGTH_SHORT).show();
                    } else {
                        // The count is read before the branch, so both the rejected and accepted
                        // paths use it for the label. Only the accepted path increments it and
                        // stores it back.
                        String count = currentNewsDetail.getData().getPost_unlike();
                        if (!response.body().contains("{\"code\":0")) {
                            String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast.makeText(getApplicationContext(), StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT).show();
                        } else {
                            // As with likes, post_unlike must be a decimal integer string. For
                            // example, "3" becomes "4".
                            count = String.valueOf(Integer.parseInt(count) + 1);
                            currentNewsDetail.getData().setPost_unlike(count);
                        }
                        // Both branches end with the checked gray icon and stroke, with the bounds
                        // and shared stroke rules described for DoLike.
                        button_dislike.setTextColor(getResources().getColor(R.color.gray_39));
                        button_dislike.setText("   " + count);
                        Resources res = getResources();
                        Drawable myImage = res.getDrawable(R.drawable.unlike_check);
                        myImage.setBounds(0, 0, 40, 40);
                        button_dislike.setCompoundDrawables(myImage, null, null, null);
                        GradientDrawable bg = (GradientDrawable) res.getDrawable(R.drawable.backgroud_detail_like);
                        bg.setStroke(1, getResources().getColor(R.color.gray_39));
                        button_dislike.setBackground(bg);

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
     * Requests the article detail. The reply either binds the whole screen or closes it.
     */
    private void loadNewsDetailInfo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        // Token and device id go with the request, so the reply can carry per-reader fields such
        // as is_follow and iscollect that the bind methods read.
        String token = Global.getToken();
        String equip = Global.getEquipId();

        // A reader who is not logged in still loads the article, using an empty token instead of
        // null.
        if (token == null) token = "";

        NewsService newsService = retrofit.create(NewsService.class);
        newsCall = newsService.getNewsDetail(current_newsId, token, equip, "1");
        newsCall.enqueue(new Callback<NewsDetailEntity>() {
            @Override
            public void onResponse(Call<NewsDetailEntity> call, Response<NewsDetailEntity> response) {
                // For a non-2xx status, a null body closes the screen with a toast. Otherwise the
                // method calls itself, which issues a new request and replaces newsCall.
                if (!response.isSuccessful()) {
                    if (response.body() == null) {
                        ToastUtils.show(NewsDetailActivity.this, "获取新闻信息异常");
                        finish();
                    } else {
                        loadNewsDetailInfo();
                    }
                    return;
                }
                // Reaching this point requires a 2xx status. A null body or a code other than 0 is
                // still treated as failure and closes the screen.
                currentNewsDetail = response.body();
                if (currentNewsDetail == null || currentNewsDetail.getCode() != 0) {
                    ToastUtils.show(NewsDetailActivity.this, "获取新闻信息异常");
                    finish();
                } else {
                    // Binding happens before addHistory, and history is recorded only for a
                    // successful reply.
                    bindData();
                    addHistory();
                }
            }


            @Override
            public void onFailure(Call<NewsDetailEntity> call, Throwable t) {

                // A network failure shows a toast and closes the screen, because nothing has been
                // bound yet.
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }


    /**
     * Binds every part of the screen from currentNewsDetail, then joins with the WebView load to
     * reveal the body.
     */
    private void bindData() {
        if (currentNewsDetail != null) {

            if (currentNewsDetail.getData() != null) {
                // The toolbar image acts as a back button through Jumper.goBack.
                ImageView toolbar = (ImageView) context.findViewById(R.id.toolbar);
                toolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.goBack();
                    }
                });
                // bindNewsBody runs first so webView is assigned and its asynchronous page load
                // starts as early as possible. bindShare must run before any like or dislike
                // click, because those callbacks use button_like and button_dislike.
                bindNewsBody();
                bindRelateNewsList();
                bindKeyWords();
                bindShare();
                // The advertisement and comments load through their own requests, so their views
                // fill in after this method returns.
                bindAdviertisement();
                LoadCommentByNewsId();
                bindFooter();
            }

            // Both this method and onPageFinished run on the main thread. Whichever of them sees
            // the other's flag already set hides the loader, shows the body and scrolls it to the
            // top.
            IsTaskFinish = true;
            if (IsWebFinish) {
                rotateLoading.setVisibility(View.GONE);
                bodyScaolView.setVisibility(View.VISIBLE);
                bodyScaolView.smoothScrollTo(0, 0);
            }
        }
    }


    /**
     * Fills the source header and title and loads the article HTML into the WebView. It also wires
     * the follow button.
     */
    private void bindNewsBody() {
        webView = (WebView) findViewById(R.id.text_news_detail_body);
        RoundedImageView news_src_img = (RoundedImageView) findViewById(R.id.iv_news_detail_src_logo);
        TextView news_src_name = (TextView) findViewById(R.id.news_detail_src_info);
        TextView news_src_mine = (TextView) findViewById(R.id.news_detail_src_tag);
        TextView news_title = (TextView) findViewById(R.id.text_news_detail_tilte);
        TextView news_detail_declare = (TextView) findViewById(R.id.news_detail_declare);


        // A null or empty avatar URL hides the source logo instead of leaving a blank image.
        if (currentNewsDetail.getData().getAvatar() != null && !currentNewsDetail.getData().getAvatar().isEmpty()) {
            Glide.with(this).load(currentNewsDetail.getData().getAvatar()).into(news_src_img);
        } else
            news_src_img.setVisibility(View.GONE);

        // Only a null statement hides the declaration text. An empty string still leaves the view
        // visible.
        if (currentNewsDetail.getData().getStatement() != null)
            news_detail_declare.setText(currentNewsDetail.getData().getStatement());
        else
            news_detail_declare.setVisibility(View.GONE);

        // Page load callbacks drive the body reveal and the script injection.
        WebViewClient myClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This is the WebView half of the join described in bindData.
                IsWebFinish = true;
                if (IsTaskFinish){
                    rotateLoading.setVisibility(View.GONE);
                    bodyScaolView.setVisibility(View.VISIBLE);
                    bodyScaolView.smoothScrollTo(0, 0);
                }

                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);
                // 给页面中的图片加上点击事件，点击时打开大图
                webView.loadUrl(
                        "javascript:(function(){" +
                                "var objs = document.getElementsByTagName(\"img\"); " +
                                "for(var i=0;i<objs.length;i++) " +
                                "{" +
                                " objs[i].onclick=function()  " +
                                "{   " +
                                "window.imagelistener.openImage(this.src);  " +
                                "} " +
                                "}" +
                                "})()");

                // Loads a second script from BrowserJsInject for the same page URL.
                view.loadUrl(BrowserJsInject.fullScreenByJs(url));
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }



            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }


        };

        // The second setScrollBarStyle call overrides the first, so the style in effect is inside
        // overlay.
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(myClient);

        // The bridge name "imagelistener" must match the window.imagelistener reference in the
        // injected script.
        webView.addJavascriptInterface(new JavascriptInterface(), "imagelistener");
        webView.addJavascriptInterface(new Object() {
            public void playing() {
                fullScreen(true);
            }
        }, "local_obj");


        // The article HTML is wrapped in a styled page and loaded with base URL about:blank.
        String html = getHtmlContent(currentNewsDetail.getData().getPost_content());
        webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
        WebSettings settings = webView.getSettings();
        // A missing setting, or a font size of 0, leaves the WebView's default text size.
        if (Global.getCurrentSetting()!=null && Global.getCurrentSetting().getUserSetting()!=null && Global.getCurrentSetting().getUserSetting().getNewsFontSize()!=0)
        {
            int fontSize = Global.getCurrentSetting().getUserSetting().getNewsFontSize();

            // 1 maps to largest, 2 to larger, 3 to normal and 4 to smaller. Any other value leaves
            // the size unchanged.
            switch (fontSize)
            {
                case 1:
                    settings.setTextSize(WebSettings.TextSize.LARGEST);
                    break;
                case 2:
                    settings.setTextSize(WebSettings.TextSize.LARGER);
                    break;
                case 3:
                    settings.setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case 4:
                    settings.setTextSize(WebSettings.TextSize.SMALLER);
                    break;
            }
        }

        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        // NARROW_COLUMNS asks the WebView to fit text columns to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);




        // Empty parts are skipped and each non-empty part gets a trailing space. For example,
        // source "A" and author "B" give "A B " followed by the formatted post date, while an
        // empty author gives "A " followed by the date.
        news_src_name.setText(
                (StringUtils.IsEmpty(currentNewsDetail.getData().getPost_source()) ? "" : currentNewsDetail.getData().getPost_source() + " ") +
                        (StringUtils.IsEmpty(currentNewsDetail.getData().getAuthor()) ? "" : currentNewsDetail.getData().getAuthor() + " ") +
                        TimeUtils.getUpdateTime(currentNewsDetail.getData().getPost_date())
        );
        news_title.setText(currentNewsDetail.getData().getPost_title());

        // The original tag is shown only when original equals 1.
        if (currentNewsDetail.getData().getOriginal() == 1) {
            news_src_mine.setText("原创");
        } else {
            news_src_mine.setVisibility(View.GONE);
        }

        buttonFollow = (Button) findViewById(R.id.button_follow_mp);
        // This generic listener is replaced below when the source is followable. Otherwise the
        // button is hidden.
        buttonFollow.setOnClickListener(this);

        if (currentNewsDetail.getData().getIsmp() == 1) {
            buttonFollow.setVisibility(View.VISIBLE);
            // is_follow 1 shows the followed style and 0 shows the follow style. Any other value
            // keeps the layout's default look.
            if (currentNewsDetail.getData().getIs_follow() == 1) {
                buttonFollow.setText("已关注");
                buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_follow));
                buttonFollow.setTextColor(getResources().getColor(R.color.colorgray1));
            }
            if (currentNewsDetail.getData().getIs_follow() == 0) {
                buttonFollow.setText("关注");
                buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_unfollow));
                buttonFollow.setTextColor(getResources().getColor(R.color.white));
            }

            buttonFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click toggles based on the current is_follow value, which DoFollow and
                    // DoDisFollow keep in step with the button.
                    if (currentNewsDetail.getData().getIs_follow() == 1) {
                        DoDisFollow();
                    } else {
                        DoFollow();
                    }
                }
            });
        } else {
            buttonFollow.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the article's source account, identified by post_mpid.
     */
    private void DoFollow() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            FollowService followService = retrofit.create(FollowService.class);
            String token = Global.getToken();
            String timestamp = Md5Helper.getTimeStamp();

            // The reply is parsed into SignResult by Gson, unlike the raw string replies used for
            // likes and comments.
            Call<SignResult> call = followService.postDoFollowItem(currentNewsDetail.getData().getPost_mpid(), token, Md5Helper.getSignedString(token, timestamp), timestamp);
            call.enqueue(new Callback<SignResult>() {
                @Override
                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(context, "关注最江阴号失败", Toast.LENGTH_SHORT).show();
                    } else {
                        SignResult result = response.body();
                        // Code 0 means success. Code 1000 is also treated as followed, but shows
                        // the server's message. Any other code shows the message and leaves the
                        // state unchanged.
                        if (result.getCode() == 0) {
                            currentNewsDetail.getData().setIs_follow(1);
                            buttonFollow.setText("已关注");
                            buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_follow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.colorgray1));
                            Toast.makeText(context, "关注最江阴号成功", Toast.LENGTH_SHORT).show();
                        } else if (result.getCode() == 1000) {
                            currentNewsDetail.getData().setIs_follow(1);
                            buttonFollow.setText("已关注");
                            buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_follow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.colorgray1));
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                @Override
                public void onFailure(Call<SignResult> call, Throwable t) {
                    Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Unfollows the source account. It is the mirror of DoFollow.
     */
    private void DoDisFollow() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            FollowService followService = retrofit.create(FollowService.class);
            String token = Global.getToken();
            String timestamp = Md5Helper.getTimeStamp();

            Call<SignResult> call = followService.postDoDisFollowItem(currentNewsDetail.getData().getPost_mpid(), token, Md5Helper.getSignedString(token, timestamp), timestamp);

            call.enqueue(new Callback<SignResult>() {
                @Override
                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(context, "取消关注最江阴号失败", Toast.LENGTH_SHORT).show();
                    } else {
                        SignResult result = response.body();
                        // Codes 0 and 1000 both set is_follow to 0 and restore the follow style.
                        // Other codes only show the server's message.
                        if (result.getCode() == 0) {
                            currentNewsDetail.getData().setIs_follow(0);
                            buttonFollow.setText("关注");
                            buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_unfollow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.white));
                            Toast.makeText(context, "取消关注最江阴号成功", Toast.LENGTH_SHORT).show();
                        } else if (result.getCode() == 1000) {
                            currentNewsDetail.getData().setIs_follow(0);
                            buttonFollow.setText("关注");
                            buttonFollow.setBackground(getResources().getDrawable(R.drawable.background_mp_unfollow));
                            buttonFollow.setTextColor(getResources().getColor(R.color.white));
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                @Override
                public void onFailure(Call<SignResult> call, Throwable t) {
                    Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * Wires the bottom bar and reflects the comment count, comment switch and collected state.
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
        // Tapping the comment text opens the inline editor dialog. The other footer entries go
        // through onClick and open the full comment list.
        news_detail_comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentEditView();
            }
        });
        news_detail_comment.setOnClickListener(this);
        news_detail_docollect.setOnClickListener(this);
        news_detail_share.setOnClickListener(this);


        // The count badge appears only for a non-null count other than "0". For example, "12"
        // shows 12, while "0" leaves the badge as the layout set it.
        if (currentNewsDetail.getData().getComment_count() != null && !currentNewsDetail.getData().getComment_count().equals("0")) {
            news_detail_comment_count.setVisibility(View.VISIBLE);
            news_detail_comment_count.setText(currentNewsDetail.getData().getComment_count());
        }
        // A comment_status other than "1" hides the whole comment footer layout.
        if (!currentNewsDetail.getData().getComment_status().equals("1")) {
            news_detail_footer.setVisibility(View.GONE);
        }
        // iscollect equal to 1 swaps in the filled collect icon. DoCollect does the same after a
        // successful collect.
        if (currentNewsDetail.getData().getIscollect() == 1) {
            Glide.with(this).load(R.drawable.news_detail_docollected).into(news_detail_docollect);
        }
    }

    /**
     * Sets up the like and dislike buttons and attaches the share icons to onClick.
     */
    private void bindShare() {
        button_like = (Button) findViewById(R.id.button_detail_like);
        button_dislike = (Button) findViewById(R.id.button_detail_dislike);

        Resources res = getResources();
        // Each icon needs explicit 40x40 bounds because setCompoundDrawables uses the drawable's
        // own bounds.
        Drawable myImage_like = res.getDrawable(R.drawable.like);
        myImage_like.setBounds(0, 0, 40, 40);
        button_like.setCompoundDrawables(myImage_like, null, null, null);
        // Only the like count is written here. The dislike label is first set when a dislike reply
        // arrives.
        button_like.setText("    " + currentNewsDetail.getData().getPost_like());
        Drawable myImage_dislike = res.getDrawable(R.drawable.unlike);
        myImage_dislike.setBounds(0, 0, 40, 40);
        button_dislike.setCompoundDrawables(myImage_dislike, null, null, null);

        ImageView news_toolbar_menu = (ImageView) findViewById(R.id.news_detail_menu_share);
        ImageView news_share_qq = (ImageView) findViewById(R.id.imageview_share_qq);
        ImageView news_share_wexin = (ImageView) findViewById(R.id.imageview_share_weixin);
        ImageView news_share_friends = (ImageView) findViewById(R.id.imageview_share_friend);
        ImageView news_share_more = (ImageView) findViewById(R.id.imageview_share_more);
        news_toolbar_menu.setOnClickListener(this);
        news_share_qq.setOnClickListener(this);
        news_share_wexin.setOnClickListener(this);
        news_share_friends.setOnClickListener(this);
        news_share_more.setOnClickListener(this);
        button_like.setOnClickListener(this);
        button_dislike.setOnClickListener(this);
    }

    /**
     * Splits post_keywords into chips for the keyword grid. The grid is hidden when there are no
     * keywords.
     */
    private void bindKeyWords() {

        listView_Keywords = (NoScrollGridView) findViewById(R.id.listView_Keywords);

        String keywords = currentNewsDetail.getData().getPost_keywords();
        if (keywords == null || keywords.equals("")) {
            listView_Keywords.setVisibility(View.GONE);
        } else {
            ArrayList<String> keywordList = new ArrayList<String>();
            // Commas are tried first and spaces only when the comma split gives one piece. For
            // example, "a,b" gives [a, b] and "a b" gives [a, b]. "a, b" gives [a, " b"], keeping
            // the leading space.
            String[] keywordArray = keywords.split(",");
            if (keywordArray.length == 1) keywordArray = keywords.split(" ");

            for (int i = 0; i < keywordArray.length; i++) {
                keywordList.add(keywordArray[i]);
            }
            NewsKetwordsAdpter adapter = new NewsKetwordsAdpter(this, keywordList, R.layout.detail_keyword_item);
            listView_Keywords.setAdapter(adapter);
        }
    }

    /**
     * Fetches the ad for the "article_middle" slot and shows it between the article parts.
     */
    private void bindAdviertisement() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        SettingService settingService = retrofit.create(SettingService.class);
        Call<AdEntity> call = settingService.getAdinfo("article_middle");
        call.enqueue(new Callback<AdEntity>() {
            @Override
            public void onResponse(Call<AdEntity> call, Response<AdEntity> response) {
                // On any response the ad block is hidden first. It becomes visible again only
                // after the data checks pass.
                LinearLayout line_ads = (LinearLayout) context.findViewById(R.id.layout_ad);
                line_ads.setVisibility(View.GONE);

                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "获取广告信息出错", Toast.LENGTH_SHORT).show();
                } else {
                    final AdEntity currentAds = response.body();
                    if (currentAds.getCode() != 0) {
                        Toast.makeText(getApplicationContext(), "获取广告信息出错", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (currentAds.getData() != null && currentAds.getData() != null) {

                            // Three pictures use the three-image row and one picture uses the
                            // single wide image. For other counts neither layout is switched, but
                            // the title is still set and the block is shown.
                            if (currentAds.getData().getAd_pic().size() == 3) {
                                findViewById(R.id.detail_ad_imgs).setVisibility(View.VISIBLE);
                                findViewById(R.id.detail_ad_img).setVisibility(View.GONE);
                                ImageView adImage1 = (ImageView) findViewById(R.id.detail_ad_img1);
                                ImageView adImage2 = (ImageView) findViewById(R.id.detail_ad_img2);
                                ImageView adImage3 = (ImageView) findViewById(R.id.detail_ad_img3);
                                Glide.with(context).load(currentAds.getData().getAd_pic().get(0).getUrl()).into(adImage1);
                                Glide.with(context).load(currentAds.getData().getAd_pic().get(1).getUrl()).into(adImage2);
                                Glide.with(context).load(currentAds.getData().getAd_pic().get(2).getUrl()).into(adImage3);
                            }

                            if (currentAds.getData().getAd_pic().size() == 1) {
                                findViewById(R.id.detail_ad_imgs).setVisibility(View.GONE);
                                findViewById(R.id.detail_ad_img).setVisibility(View.VISIBLE);
                                ImageView detail_ad_img_whole = (ImageView) findViewById(R.id.detail_ad_img_whole);
                                Glide.with(context).load(currentAds.getData().getAd_pic().get(0).getUrl()).into(detail_ad_img_whole);
                            }

                            TextView textTitle = (TextView) findViewById(R.id.detail_ad_title);
                            textTitle.setText(currentAds.getData().getAd_name());
                            // A click target is attached only when target is non-empty. Otherwise
                            // the ad is display only.
                            if (currentAds.getData().getTarget() != null && !currentAds.getData().getTarget().equals("")) {
                                line_ads.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // jump_type selects the destination. "live" parses target
                                        // as an integer id, "url" passes it under the "url" key,
                                        // "post" and "rich" reopen this screen with target as the
                                        // article id, and the other known types pass target to
                                        // their screen. An unknown type does nothing.
                                        switch (currentAds.getData().getJump_type()) {
                                            case "live":
                                                if (!StringUtils.IsEmpty(currentAds.getData().getTarget())) {
                                                    TvApplication.doEnterDetail(context,Integer.parseInt(currentAds.getData().getTarget()));
                                                } else {
                                                    Toast.makeText(context, "未指定跳转地址", Toast.LENGTH_SHORT).show();
                                                }
                                                break;
                                            case "url":
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", currentAds.getData().getTarget());
                                                Jumper.Goto(context, WebActivity.class, bundle);
                                                break;
                                            case "post":
                                                Jumper.Goto(context, NewsDetailActivity.class, currentAds.getData().getTarget());
                                                break;
                                            case "rich":
                                                Jumper.Goto(context, NewsDetailActivity.class, currentAds.getData().getTarget());
                                                break;
                                            case "book":
                                                Jumper.Goto(context, ChapterActivity.class, currentAds.getData().getTarget());
                                                break;
                                            case "ask":
                                                Jumper.Goto(context, AskDetailActivity.class, currentAds.getData().getTarget());
                                                break;
                                            case "game":
                                                Jumper.Goto(context, WebActivity.class, currentAds.getData().getTarget());
                                                break;
                                            case "play":
                                                Jumper.Goto(context, PlayActivity.class, currentAds.getData().getTarget());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                            line_ads.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            // A network failure is ignored, so the ad block keeps the visibility it had before the
            // request.
            @Override
            public void onFailure(Call<AdEntity> call, Throwable t) {

            }
        });
    }

    /**
     * Binds the related news list from the detail. A null list hides the view, while an empty list
     * leaves it visible with no rows.
     */
    private void bindRelateNewsList() {
        listView_RelatedNews = (ListView) findViewById(R.id.listView_RelatedNews);
        List<NewsSummaryEntity.ItemEntity> list = currentNewsDetail.getData().getRelated_news();
        if (list == null) {
            listView_RelatedNews.setVisibility(View.GONE);
        } else {
            RelatedNewsAdpter adapter = new RelatedNewsAdpter(this, list, R.layout.news_content_layout1);
            listView_RelatedNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes the same related_news list the adapter was built from.
                    // Jumper.wiseGoto picks the destination from that item.
                    Jumper.wiseGoto(context, currentNewsDetail.getData().getRelated_news().get(position));
                }
            });

            listView_RelatedNews.setAdapter(adapter);
        }

    }

    /**
     * Wraps raw article HTML in a full page with fonts and layout rules for the WebView. html must
     * be non-null.
     */
    public String getHtmlContent(String html) {
        // Each img tag gains an inline max-width of 100% with automatic height, so images scale
        // down to the column width.
        String htmlText = html.replace("<img ", "<img style=\"max-width:100%;height:auto;\" ");
        // https sources of one video host's iframe player are rewritten to http. The next line
        // covers that host's other iframe paths.
        htmlText = htmlText.replace("src=\"https://v.qq.com/iframe/player", "src=\"http://v.qq.com/iframe/player");
        htmlText = htmlText.replace("src=\"https://v.qq.com/iframe/", "src=\"http://v.qq.com/iframe/");

        // When such a video iframe is present, each empty closing pair gets a style. For example,
        // <iframe src="x"></iframe> becomes <iframe src="x"
        // style="max-width:100%;height:200px;"></iframe>. This applies to every iframe written
        // that way, not only the video one.
        if (htmlText.contains("src=\"http://v.qq.com/iframe"))
            htmlText = htmlText.replace("></iframe>", " style=\"max-width:100%;height:200px;\"></iframe>");


        // WebView 加载的所有的html元素
        String myHtmlString = "<html>\n" +
                "    <head> \n" +
                "        <style>\n" +
                "        @font-face {\n" +
                "            font-family: '汉仪旗黑';\n" +
                "            src: url('file:///android_asset/HYQiHei-50J.ttf');\n" +
                "        }\n" +
                "        \n" +
                "        * {\n" +
                "            padding:0px;\n" +
                "            margin:0px;\n" +
                "        }\n" +
                "        \n" +
                "        #container {\n" +
                "            width: 92%;\n" +
                "            margin-left: 4%;\n" +
                "            margin-right: 4%;\n" +
                "            margin-top: 10px\n" +
                "        }\n" +
                "        \n" +
                "        #content {\n" +
                "            color: #3c3c3c;\n" +
                "            letter-spacing: 10px;\n" +
                "        }\n" +
                "        \n" +
                "        #content p {\n" +
                "            margin: 0px 0px 0px 0px;\n" +
                "            line-height:" + "40px" + ";\n" +
                "            letter-spacing: 18px;\n" +
                "        }\n" +
                "        \n" +
                "         p {\n" +
                "            margin: 1px 0px 0px 0px;\n" +
                "            line-height:" + "25px" + ";\n" +
                "            letter-spacing: 1px;\n" +
                "            font-family: '汉仪旗黑';\n" +
                "        }\n" +
                "        \n" +
                "        #content img {\n" +
                "            display: block;\n" +
                "            margin: 10px 0px 10px 0px;\n" +
                "        }\n" +
                "        </style>\n" +
                " \n" +
                "    </head>\n" +
                "    \n" +
                "    <body id=\"container\">" +
                htmlText +
                "    </body>\n" +
                "</html>\n";
        return myHtmlString;
    }

    /**
     * Loads the comments for this article and fills the comment section under the body.
     */
    private void LoadCommentByNewsId() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        // The two "1" arguments are fixed. The first matches the object type "1" used for comments
        // elsewhere in this class.
        final Call<CommentEntity> call = interactiveService.getAllComments(current_newsId, "1", "1");
        call.enqueue(new Callback<CommentEntity>() {
            @Override
            public void onResponse(Call<CommentEntity> call, Response<CommentEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "获取评论出错", Toast.LENGTH_SHORT).show();
                } else {
                    CommentEntity commentList = response.body();
                    // A code other than 0, or missing data, returns silently and leaves the
                    // comment section as the layout defined it.
                    if (commentList.getCode() != 0 || commentList.getData() == null) {
                        return;
                    }
                    TextView nothingShow = (TextView) findViewById(R.id.comment_nothing_show);
                    TextView allShow = (TextView) findViewById(R.id.comment_all_show);
                    TextView showAll = (TextView) findViewById(R.id.comment_show_all);
                    LinearLayout lineMore = (LinearLayout) findViewById(R.id.news_comment_morecomments);

                    listView_Comments = (ListView) findViewById(R.id.listView_Comments);
                    listComment = commentList.getData().getItem();
                    // A null item list shows the empty notice instead of the list.
                    if (listComment == null) {
                        listView_Comments.setVisibility(View.GONE);
                        nothingShow.setVisibility(View.VISIBLE);
                    } else {


                        // Fewer than 20 comments shows one footer label and 20 or more shows the
                        // other. For example, 19 items show comment_all_show and 20 items show
                        // comment_show_all.
                        if (listComment.size() < 20) {
                            allShow.setVisibility(View.VISIBLE);
                        } else {
                            showAll.setVisibility(View.VISIBLE);
                        }

                        // The "more" row opens CommentActivity with the same id and object type
                        // "1" that the footer entries use.
                        lineMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tapped comment is passed as a Serializable together with
                                // object type "6", so ReplyActivity can show replies to that
                                // comment.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("commentobject", listComment.get(position));
                                bundle.putSerializable("objectType", "6");
                                Jumper.Goto(context, ReplyActivity.class, bundle);
                            }
                        });

                        listView_Comments.setAdapter(adapter);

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
     * Opens a bottom sheet dialog for writing a comment. The dialog appears only when the login
     * check passes.
     */
    public void showCommentEditView() {


        if (CheckLogin()) {
            dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
            View inflate = LayoutInflater.from(this).inflate(R.layout.detail_comment_edit, null);
            TextView comment_send = (TextView) inflate.findViewById(R.id.comment_send);
            TextView comment_cancel = (TextView) inflate.findViewById(R.id.comment_cancel);
            final EditText comment_edit = (EditText) inflate.findViewById(R.id.text_writecomment);
            comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty comment and one shorter than 5 characters are each rejected with
                    // their own toast. For example, "abcd" is rejected and "abcde" is sent. Length
                    // counts UTF-16 chars.
                    if (comment_edit.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (comment_edit.getText().toString().length() < 5) {
                        Toast toast = Toast.makeText(context, "评论不能少于五个字符", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // A top-level comment sends empty toUid and parentId, with object type
                        // "1".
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
            // The dialog content fills the width and wraps its height.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);


            dialogComment.setContentView(inflate, layoutParams);
            Rect r = new Rect();
            Window dialogWindow = dialogComment.getWindow();
            // The window is pinned to the bottom edge with y offset 0, and its width is set to the
            // display width, so the sheet spans the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Display display = getWindowManager().getDefaultDisplay();
            lp.y = 0;
            lp.width = display.getWidth();
            dialogWindow.setAttributes(lp);
            dialogComment.show();
        }

    }

    /**
     * Posts a comment and interprets the raw string reply in the same way as DoLike.
     */
    private void DoComment(String objectId, String toUid, String parentId, String type, final String content) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        InteractiveService newsService = retrofit.create(InteractiveService.class);
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        // The argument order follows the service method: target user, parent, object, type,
        // content, then the token, signature and timestamp.
        Call<String> call = newsService.postDoComment(toUid, parentId, objectId, type, content, token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "发布评论失败", Toast.LENGTH_SHORT).show();
                } else {
                    // A rejected reply shows the extracted message and keeps the dialog open, so
                    // the text can be edited and sent again.
                    if (!response.body().contains("{\"code\":0")) {
                        String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    } else {
                        // On success the dialog is dismissed before the confirmation toast.
                        dialogComment.dismiss();
                        try {
                            Thread.sleep(1000); // 暂停一会儿线程
                        } catch (Exception e) {
                        }
                        Toast toast = Toast.makeText(context, "评论发布成功，正在等待审核", Toast.LENGTH_LONG);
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
     * Adds this article to the reader's collection. It does not toggle, so each tap sends an add.
     */
    private void DoCollect() {


        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://a.newsapp.example:5566/index.php/api/")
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
                        // The reply is checked with the same substring test and message extraction
                        // as DoLike. Only success swaps in the filled collect icon.
                        if (!response.body().contains("{\"code\":0")) {
                            String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Glide.with(context).load(R.drawable.news_detail_docollected).into((ImageView) findViewById(R.id.news_detail_docollect));
                            Toast toast = Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }

                // A network failure is ignored without a message.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }

    }

    /** Puts the article in the reader's history (user/history), when one is logged in. */
    private void addHistory() {
        // An empty or missing token skips the request. Both callbacks are empty, so the outcome is
        // not shown.
        String token = Global.getToken();
        if (StringUtils.IsEmpty(token)) {
            return;
        }
        // Only the scalars converter is registered, which is enough because the reply is read as a
        // raw string.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        String timestamp = Md5Helper.getTimeStamp();
        AccountService accountService = retrofit.create(AccountService.class);
        accountService.postAddHis(current_newsId, token, Md5Helper.getSignedString(token, timestamp), timestamp).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Resets shared drawable state and releases the WebView before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        // This puts the stroke back to black on the resource whose state the like and dislike
        // callbacks changed, because drawables from one resource share that state.
        GradientDrawable bg = (GradientDrawable) getResources().getDrawable(R.drawable.backgroud_detail_like);
        bg.setStroke(1, getResources().getColor(R.color.black));

        if (webView != null) {
            // The WebView is detached from its parent before it is stopped, cleared and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        // Cancels the detail request if it is still pending.
        if (newsCall != null) newsCall.cancel();
        super.onDestroy();
    }


    /**
     * Bridge exposed to page script under the name "imagelistener". The annotation on each method
     * is what makes it callable from JavaScript. The WebView calls these methods on its own
     * thread, not the main thread.
     */
    public class JavascriptInterface {
        @android.webkit.JavascriptInterface
        public void openImage(String imageUrl) {
            // Opens the tapped image full screen, passing its URL under the "image_path" extra.
            Intent intent = new Intent(NewsDetailActivity.this, ImageDetailActivity.class);
            intent.putExtra("image_path", imageUrl);
            startActivity(intent);
        }

        @android.webkit.JavascriptInterface
        public void openVideo(String videoUrl) {
            // Shows the given video URL in a toast.
            ToastUtils.show(NewsDetailActivity.this, videoUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here. If the WebView has history it steps back. Otherwise, or
        // when there is no WebView yet, the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (!webView.canGoBack()) {
                    finish();
                }
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void fullScreen(boolean s) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
