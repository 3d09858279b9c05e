/*
 * Shows one photo news item as a swipeable gallery. onCreate reads the objectId extra and calls
 * loadNewsDetailInfo, which fetches the detail asynchronously. Only a response with code 0
 * triggers bindEndView, bindData and bindFooter, in that order, because bindData puts the view
 * built by bindEndView on the last pager page. currentNewsDetail and current_newsId are then read
 * by the share, comment and collect actions. Tapping an image opens a bottom dialog for saving it:
 * a permission check, then a background download whose result reaches handler as a Message, which
 * shows a toast and dismisses dialogComment.
 */
package com.cyredex.jynews.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.NewsDetailEntity;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.ImageDownloadCallback;
import com.cyredex.jynews.service.ImageDownloader;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * All footer and menu clicks registered with this activity go through the single onClick switch
 * below, keyed by view id.
 */
public class PhotoNewsDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Alias for the activity, used inside anonymous listeners where this would mean the listener
     * itself.
     */
    final Activity context=this;
    /**
     * Stays null until the detail request returns successfully; onClick checks it before sharing.
     */
    NewsDetailEntity currentNewsDetail;
    /**
     * Holds one ImageView per post image plus one trailing slot for the related-news end view. For
     * example, 3 images give length 4: indexes 0 to 2 are images and index 3 is the end page.
     * MyAdapter.getCount returns this length.
     */
    View[] mImageViews;
    String current_newsId;
    /**
     * Built in bindData and read by showShare, both for the share targets and for the copy-link
     * action.
     */
    String currentUrlLink;
    /**
     * The inflated related-news page that bindData places in the last slot of mImageViews.
     */
    View viewEnd;
    private ViewPager viewPager;
    private List<NewsDetailEntity.DataBean.PostImagesBean> imageList;
    /**
     * Handler() binds to the looper of the thread that creates it, and activity fields are set up
     * on the UI thread, so these toasts and dismissals run there. what 0 means the save succeeded
     * and -1 means it failed; both close the save dialog. -1000 only shows the permission toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
                // Closes whichever dialog was last stored in dialogComment; in the save flow that
                // is the one opened by showSaveView.
                dialogComment.dismiss();
            }
            if (msg.what == -1) {
                Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
                dialogComment.dismiss();
            }
            if (msg.what == -1000) {
                Toast.makeText(context, "必须授权读写SD卡权限，否则图片保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_news_detail);

        // With no objectId the activity shows a toast and finishes. The return keeps
        // loadNewsDetailInfo from running with a null id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("objectId") != null) {
            current_newsId = bundle.getString("objectId");
        } else {
            Toast.makeText(this, "未指定相关新闻", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The top-menu share button exists before any data arrives, so it is wired here. The
        // footer buttons are wired in bindFooter after loading.
        findViewById(R.id.news_detail_menu_share).setOnClickListener(this);

        // The request is asynchronous; the gallery, end page and footer are filled in only inside
        // its callback.
        loadNewsDetailInfo();
    }

    /**
     * Inflates the related-news layout, which has four fixed slots, and fills them from the
     * related_news list. It must run before bindData, which reads viewEnd. When there is no
     * related news it returns early, but viewEnd is already set, so the pager still gets an empty
     * end page.
     */
    private void bindEndView() {
        View view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.detail_photo_end, null);

        viewEnd = view;

        final ImageView photo_1_image = (ImageView) view.findViewById(R.id.photo_1_image);
        final TextView photo_1_text = (TextView) view.findViewById(R.id.photo_1_text);
        final ImageView photo_2_image = (ImageView) view.findViewById(R.id.photo_2_image);
        final TextView photo_2_text = (TextView) view.findViewById(R.id.photo_2_text);
        final ImageView photo_3_image = (ImageView) view.findViewById(R.id.photo_3_image);
        final TextView photo_3_text = (TextView) view.findViewById(R.id.photo_3_text);
        final ImageView photo_4_image = (ImageView) view.findViewById(R.id.photo_4_image);
        final TextView photo_4_text = (TextView) view.findViewById(R.id.photo_4_text);
        // The early return comes after viewEnd is assigned above, so the unfilled layout is still
        // used as the last page.
        if (currentNewsDetail.getData().getRelated_news() == null || currentNewsDetail.getData().getRelated_news().size() == 0) {
            return;
        }
        // Only indexes 0 to 3 have slots, so any related items beyond the fourth are skipped. For
        // example, 6 related items fill slots 1 to 4 and ignore items 5 and 6.
        for (int i = 0; i < currentNewsDetail.getData().getRelated_news().size(); i++) {
            if (i == 0) {
                // The thumbnail is the first post image of the related item, so each item shown
                // here is expected to have at least one image. Glide loads it asynchronously.
                Glide.with(context)
                        .load(currentNewsDetail.getData().getRelated_news().get(0).getPost_images().get(0).getUrl())
                        .into(photo_1_image);
                photo_1_text.setText(currentNewsDetail.getData().getRelated_news().get(0).getPost_title());
                // The image and the title both start another instance of this activity with the
                // related post id, so each jump adds a new screen rather than reusing this one.
                photo_1_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.Goto(context, PhotoNewsDetailActivity.class, currentNewsDetail.getData().getRelated_news().get(0).getPost_id());
                    }
                });
                photo_1_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.Goto(context, PhotoNewsDetailActivity.class, currentNewsDetail.getData().getRelated_news().get(0).getPost_id());
                    }
                });
            }
            if (i == 1) {
                Glide.with(context)
                        .load(currentNewsDetail.getData().getRelated_news().get(1).getPost_images().get(0).getUrl())
                        .into(photo_2_image);
                photo_2_text.setText(currentNewsDetail.getData().getRelated_news().get(1).getPost_title());
                photo_2_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.Goto(context, PhotoNewsDetailActivity.class, currentNewsDetail.getData().getRelated_news().get(1).getPost_id());
                    }
                });
                photo_2_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.Goto(context, PhotoNewsDetailActivity.class, currentNewsDetail.getData().getRelated_news().get(1).getPost_id());
                    }
                });
            }
            if (i == 2) {
                Glide.with(context)
                        .load(currentNewsDetail.getData().getRelated_news().get(2).getPost_images().get(0).getUrl())
                        .into(photo_3_image);
                photo_3_text.setText(currentNewsDetail.getData().getRelated_news().get(2).getPost_title());
                photo_3_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.Goto(context, PhotoNewsDetailActivity.class, currentNewsDetail.getData().getRelated_news().get(2).getPost_id());
                    }
                });
                photo_3_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.Goto(context, PhotoNewsDetailActivity.class, currentNewsDetail.getData().getRelated_news().get(2).getPost_id());
                    }
                });
            }
            if (i == 3) {
                Glide.with(context)
                        .load(currentNewsDetail.getData().getRelated_news().get(3).getPost_images().get(0).getUrl())
                        .into(photo_4_image);
                photo_4_text.setText(currentNewsDetail.getData().getRelated_news().get(3).getPost_title());
                photo_4_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.Goto(context, PhotoNewsDetailActivity.class, currentNewsDetail.getData().getRelated_news().get(3).getPost_id());
                    }
                });
                photo_4_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Jumper.Goto(context, PhotoNewsDetailActivity.class, currentNewsDetail.getData().getRelated_news().get(3).getPost_id());
                    }
                });
            }
        }

        // Assigns the same inflated view again; viewEnd already points to it from the start of the
        // method.
        viewEnd = view;
    }

    /**
     * Wires the footer controls and sets their state from the loaded detail. Like bindEndView and
     * bindData, it needs currentNewsDetail to be non-null.
     */
    private void bindFooter() {
        ImageView news_detail_comment = (ImageView) findViewById(R.id.news_detail_comment);
        ImageView news_detail_docollect = (ImageView) findViewById(R.id.news_detail_docollect);
        ImageView news_detail_share = (ImageView) findViewById(R.id.news_detail_share);

        RelativeLayout news_detail_footer = (RelativeLayout) findViewById(R.id.layout_news_detail_comment);
        TextView news_detail_comment_count = (TextView) findViewById(R.id.news_detail_comment_count);
        TextView news_detail_comment_text = (TextView) findViewById(R.id.news_detail_comment_text);
        // The count, the footer layout and the comment text all use this activity as listener.
        // onClick has cases only for the comment text, so taps on the count and the footer itself
        // fall through the switch with no effect.
        news_detail_comment_count.setOnClickListener(this);
        news_detail_footer.setOnClickListener(this);
        news_detail_comment_text.setOnClickListener(this);
        news_detail_comment.setOnClickListener(this);
        news_detail_docollect.setOnClickListener(this);
        news_detail_share.setOnClickListener(this);

        // The badge is shown only for a count that is present and not "0". Otherwise it keeps the
        // visibility set in the layout.
        if (currentNewsDetail.getData().getComment_count() != null && !currentNewsDetail.getData().getComment_count().equals("0")) {
            news_detail_comment_count.setVisibility(View.VISIBLE);
            news_detail_comment_count.setText(currentNewsDetail.getData().getComment_count());
        }

        // Any comment_status other than "1" hides the whole comment footer, so the comment
        // controls inside it can't be reached.
        if (!currentNewsDetail.getData().getComment_status().equals("1")) {
            news_detail_footer.setVisibility(View.GONE);
        }
        // iscollect 1 swaps in the collected icon; other values keep the layout's default icon.
        if (currentNewsDetail.getData().getIscollect() == 1) {
            Glide.with(this)
                    .load(R.drawable.news_detail_docollected)
                    .into(news_detail_docollect);
        }
    }

    /**
     * Builds the pager pages and the page counter from post_images. It depends on viewEnd from
     * bindEndView, and it also sets currentUrlLink for sharing.
     */
    private void bindData() {
        // The share link is set before the image check below, so it exists even when the item has
        // no images.
        currentUrlLink = "https://portal.news.example/index.php/portal/news/index/id/" + current_newsId.toString();
        viewPager = (ViewPager) findViewById(R.id.vp_imageList);
        // With no images the method returns before setting an adapter. The pager stays empty and
        // no counter or caption is shown.
        if (currentNewsDetail.getData().getPost_images() == null || currentNewsDetail.getData().getPost_images().size() == 0)
            return;
        // One extra slot for the end page, hence size + 1.
        mImageViews = new View[currentNewsDetail.getData().getPost_images().size() + 1];

        for (int i = 0; i < mImageViews.length - 1; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageViews[i] = imageView;
            Glide.with(PhotoNewsDetailActivity.this)
                    .load(currentNewsDetail.getData().getPost_images().get(i).getUrl())
                    .into((ImageView) mImageViews[i]);
        }
        // The slot at index size is the final one, the end page. This is why bindEndView has to
        // run first.
        mImageViews[currentNewsDetail.getData().getPost_images().size()] = viewEnd;
        viewPager.setAdapter(new MyAdapter());
        viewPager.setCurrentItem(0);
        TextView picnew_content = (TextView) findViewById(R.id.picnew_content);
        // The counter and caption for the first page are set here, since the page listener is only
        // registered afterwards. For example, 3 images show "1/3" and the alt text of image 0.
        picnew_content.setText(currentNewsDetail.getData().getPost_images().get(0).getAlt());
        TextView pageText = (TextView) findViewById(R.id.picnew_page);
        pageText.setText("1/" + String.valueOf(mImageViews.length - 1));

        // The counter's denominator is length - 1 because the end page is not counted as a photo.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Image pages update the counter and caption. For example, position 1 with 3
                // images shows "2/3" and the alt text of image 1. The end page hides both views
                // instead. MyAdapter.instantiateItem sets them back to VISIBLE when it creates an
                // image page.
                if (position != mImageViews.length - 1) {
                    TextView pageText = (TextView) findViewById(R.id.picnew_page);
                    pageText.setText(String.valueOf(position + 1) + "/" + String.valueOf(mImageViews.length - 1));
                    TextView picnew_content = (TextView) findViewById(R.id.picnew_content);
                    picnew_content.setText(currentNewsDetail.getData().getPost_images().get(position).getAlt());
                } else {
                    TextView contentText = (TextView) findViewById(R.id.picnew_content);
                    contentText.setVisibility(View.GONE);
                    TextView picnew_page = (TextView) findViewById(R.id.picnew_page);
                    picnew_page.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * The two share ids fall through to one branch, and sharing is skipped until the detail has
     * loaded. The comment and collect cases go through CheckLogin inside the methods they call.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.news_detail_menu_share:
            case R.id.news_detail_share:
                if (currentNewsDetail == null || currentNewsDetail.getData() == null)
                    break;
                showShare();
                break;
            case R.id.news_detail_comment_text:
                showCommentEditView();
                break;
            case R.id.news_detail_comment:
                // Opens CommentActivity with the current news id and "1" as its arguments.
                Jumper.Goto(context, CommentActivity.class, current_newsId, "1");
                break;
            case R.id.news_detail_docollect:
                DoCollect();
                break;
        }
    }

    /**
     * Builds a Retrofit client and requests the detail for current_newsId. In Retrofit the first
     * converter factory that accepts a type wins, so scalars is listed before Gson. That lets
     * String bodies in the other requests stay raw while entity types are parsed as JSON.
     */
    private void loadNewsDetailInfo() {
        // 创建一个Retrofit实例
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")//根目录地址
                .addConverterFactory(ScalarsConverterFactory.create())//用于发送文字
                .addConverterFactory(GsonConverterFactory.create())//用于自动解析get的JSON
                .build();

        String tempToken = Global.getToken();
        String equip_id = Global.getEquipId();

        // A missing token is sent as an empty string; equip_id is passed on unchanged.
        tempToken = tempToken == null ? "" : tempToken;

        NewsService newsService = retrofit.create(NewsService.class);

        Call<NewsDetailEntity> call =
                newsService.getNewsDetail(
                        current_newsId,
                        tempToken,
                        equip_id,
                        "1"
                );

        // On Android, Retrofit delivers enqueue callbacks on the main thread, so the binding below
        // can touch views directly.
        call.enqueue(new retrofit2.Callback<NewsDetailEntity>() {
            @Override
            public void onResponse(Call<NewsDetailEntity> call, final Response<NewsDetailEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(PhotoNewsDetailActivity.this.getApplicationContext(),
                            "获取图片新闻错误",
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    currentNewsDetail = response.body();
                    // Only code 0 leads to binding. Any other code shows the same error toast as
                    // an HTTP failure and leaves the screen unfilled.
                    if (currentNewsDetail.getCode() == 0) {// 读取内容成功
                        // The back button is wired only after a successful load.
                        ImageView toolbar = (ImageView) context.findViewById(R.id.toolbar);
                        toolbar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Jumper.goBack();
                            }
                        });
                        // The order matters: bindEndView sets viewEnd, bindData reads it, and
                        // bindFooter uses the same loaded entity.
                        bindEndView();
                        bindData();
                        bindFooter();
                    } else {
                        Toast.makeText(PhotoNewsDetailActivity.this.getApplicationContext(),
                                "获取图片新闻错误",
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsDetailEntity> call, Throwable t) {
                // String.valueOf turns a null throwable message into the text "null" instead of
                // throwing.
                Toast.makeText(PhotoNewsDetailActivity.this.getApplicationContext(),
                        String.valueOf(t.getMessage()),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Fills an OnekeyShare sheet with the post title, currentUrlLink and, when available, the
     * first post image, then adds a custom copy-link entry.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 设置分享内容
        oks.setTitle(currentNewsDetail.getData().getPost_title());
        oks.setTitleUrl(currentUrlLink);
        oks.setText(currentNewsDetail.getData().getPost_title());
        // The image URL is set only when post_images is non-empty; otherwise the share has no
        // image.
        if (null != currentNewsDetail.getData().getPost_images() && currentNewsDetail.getData().getPost_images().size() > 0) {
            oks.setImageUrl(currentNewsDetail.getData().getPost_images().get(0).getUrl());
        }  //网络图片rul
        oks.setUrl(currentUrlLink);
        oks.setComment("Very Good!");
        oks.setSite("新闻APP");
        oks.setSiteUrl(currentUrlLink);

        // The custom entry's listener copies currentUrlLink to the clipboard as plain text
        // labelled news_url.
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ssdk_oks_classic_copylink);
        String label = "复制链接";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData textCd = ClipData.newPlainText("news_url", currentUrlLink);
                clipboard.setPrimaryClip(textCd);
            }
        };

        oks.setCustomerLogo(enableLogo, label,listener);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Shared by the comment editor and the save dialog; each show method overwrites it. handler,
     * DoComment and the cancel buttons dismiss whichever dialog was stored last.
     */
    Dialog dialogComment;

    /**
     * Opens a bottom-sheet comment editor only when CheckLogin returns true. Send rejects empty
     * text, then text shorter than 5 characters, and otherwise calls DoComment with an empty toUid
     * and parentId and type "1".
     */
    public void showCommentEditView() { //定义底部弹窗方法，显示具体内容
        if (CheckLogin()) {
            dialogComment = new Dialog(PhotoNewsDetailActivity.this, R.style.ActionSheetDialogStyle);
            //fill the custom view
            View v = LayoutInflater.from(PhotoNewsDetailActivity.this).inflate(R.layout.detail_comment_edit, null);
            TextView comment_send = (TextView) v.findViewById(R.id.comment_send);
            TextView comment_cancel = (TextView) v.findViewById(R.id.comment_cancel);
            final EditText comment_edit = (EditText) v.findViewById(R.id.text_writecomment);
            comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (comment_edit.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // length() counts UTF-16 chars, so "good" (4) is rejected while "great"
                        // (5), or five CJK characters, are accepted.
                        if (comment_edit.getText().toString().length() < 5) {
                            Toast toast = Toast.makeText(context, "评论不能少于五个字符", Toast.LENGTH_SHORT);
                            toast.show();
                        } else
                            DoComment(current_newsId, "", "", "1", comment_edit.getText().toString());
                    }
                }
            });
            comment_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialogComment.dismiss();
                }
            });
            //set content view
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // The dialog content spans the full width and wraps its height. The window settings
            // below pin it to the bottom edge with y 0 and the display's width.
            dialogComment.setContentView(v, layoutParams);
            Rect frame = new Rect();
            //get window
            Window dialogWindow = dialogComment.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Display d = PhotoNewsDetailActivity.this.getWindowManager().getDefaultDisplay(); // default display;
            lp.y = 0;
            lp.width = d.getWidth();
            dialogWindow.setAttributes(lp);

            //show the dialog
            dialogComment.show();
        }
    }

    /**
     * Posts a comment with the token, a timestamp and a value that Md5Helper signs from the two.
     * The reply is read as a raw String through the scalars converter rather than parsed as JSON.
     */
    private void DoComment(String objectId, String toUid, String parentId, String type, String content) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")//根目录地址
                .addConverterFactory(ScalarsConverterFactory.create())//用于发送文字
                .addConverterFactory(GsonConverterFactory.create())//用于自动解析get的JSON
                .build();

        InteractiveService newsService = retrofit.create(InteractiveService.class);

        // The same timeStamp value is both signed and sent, so the signature and the timestamp
        // parameter always match.
        String timeStamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        String appSecretCombined = Md5Helper.getSignedString(token, timeStamp);
        Call<String> call =
                newsService.postDoComment(
                        toUid,  //被评论人用户id
                        parentId, //父评论id
                        objectId,
                        type,
                        content,
                        token,
                        appSecretCombined,
                        timeStamp
                );

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(PhotoNewsDetailActivity.this.getApplicationContext(),
                            "发布评论失败",
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Success is detected by the substring {"code":0. Otherwise the code-1000
                    // prefix and the trailing "} are stripped, leaving the msg text, which
                    // StringUtils then decodes from its escaped form. A code other than 1000
                    // leaves the prefix in place, and that text is shown in the toast.
                    if (!response.body().contains("{\"code\":0")) {
                        String str = response.body().replace("{\"code\":1000,\"msg\":\"", "");
                        str = str.replace("\"}", "");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(str), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // The editor is closed first. The callback thread then pauses for one
                        // second before the pending-review toast, and any interruption is ignored.
                        dialogComment.dismiss();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ee) {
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
     * Passes from = "photo" and the current objectId to Jumper.CheckLogin and returns its result.
     * That result decides whether the comment and collect actions go ahead.
     */
    public boolean CheckLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "photo");
        bundle.putString("objectId", current_newsId);
        return Jumper.CheckLogin(this, bundle);
    }

    /**
     * When logged in, sends a signed add-collect request for current_newsId. This happens whatever
     * the current iscollect state is. On success it swaps in the collected icon; error replies are
     * parsed the same way as in DoComment.
     */
    private void DoCollect() {
        if (CheckLogin()) {
            // 创建一个Retrofit实例
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")//根目录地址
                    .addConverterFactory(ScalarsConverterFactory.create())//用于发送文字
                    .addConverterFactory(GsonConverterFactory.create())//用于自动解析get的JSON
                    .build();

            String token = Global.getToken();
            String timeStamp = Md5Helper.getTimeStamp();
            String appSecretCombined = Md5Helper.getSignedString(token, timeStamp);

            AccountService accountService = retrofit.create(AccountService.class);

            Call<String> call =
                    accountService.postAddCollect(
                            current_newsId,
                            token,
                            appSecretCombined,
                            timeStamp
                    );

            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful()) {
                        Toast toast = Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        if (!response.body().contains("{\"code\":0")) {
                            String str = response.body().replace("{\"code\":1000,\"msg\":\"", "");
                            str = str.replace("\"}", "");
                            Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(str), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Glide.with(context)
                                    .load(R.drawable.news_detail_docollected)
                                    .into((ImageView) findViewById(R.id.news_detail_docollect));
                            Toast toast = Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(PhotoNewsDetailActivity.this.getApplicationContext(),
                            String.valueOf(t.getMessage()),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * Runs ImageDownloader on a new thread. Its callbacks don't touch views themselves: they post
     * what 0 or what -1 to handler with a one-second delay, so the toast and the dialog dismissal
     * happen on handler's thread. The File overload does nothing.
     */
    private void DoDownLoadImage(String url) {
        ImageDownloader service = new ImageDownloader(context, url, new ImageDownloadCallback() {
            @Override
            public void onDownLoadSuccess(File file) {

            }

            @Override
            public void onDownLoadSuccess(Bitmap bitmap) {
                Message message = new Message();
                message.what = 0;
                handler.sendMessageDelayed(message, 1000);
            }

            @Override
            public void onDownLoadFailed() {
                Message message = new Message();
                message.what = -1;
                handler.sendMessageDelayed(message, 1000);
            }
        });

        Thread downloadThread = new Thread(service);
        downloadThread.start();
    }

    /**
     * Shows the same bottom-sheet layout as the comment editor, with a save option for url. It
     * stores the dialog in dialogComment so that handler can dismiss it when the download
     * finishes.
     */
    public void showSaveView(final String url) { //定义底部弹窗方法，显示具体内容
        dialogComment = new Dialog(PhotoNewsDetailActivity.this, R.style.ActionSheetDialogStyle);
        //fill the custom view
        View v = LayoutInflater.from(PhotoNewsDetailActivity.this).inflate(R.layout.detail_photo_save_view, null);
        TextView photo_savephoto = (TextView) v.findViewById(R.id.photo_savephoto);
        TextView photo_savephoto_cancel = (TextView) v.findViewById(R.id.photo_savephoto_cancel);
        photo_savephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showHint(url);
            }
        });
        photo_savephoto_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogComment.dismiss();
            }
        });
        //set content view
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialogComment.setContentView(v, layoutParams);
        Rect frame = new Rect();
        //get window
        Window dialogWindow = dialogComment.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = PhotoNewsDetailActivity.this.getWindowManager().getDefaultDisplay(); // default display;
        lp.y = 0;
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);

        //show the dialog
        dialogComment.show();
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE it closes the dialog and requests the permission with request
     * code 1. The url isn't kept, so after permission is granted the image is saved only if the
     * save option is chosen again.
     */
    public void showHint(String url) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            dialogComment.dismiss();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            DoDownLoadImage(url);
        }
    }

    /**
     * Serves pages straight from mImageViews, so views are reused rather than recreated.
     * isViewFromObject can compare by identity because instantiateItem returns the view itself.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ((ViewPager) container).addView(mImageViews[position], 0);
            // Only image pages get the save listener, so the end page keeps its own related-news
            // listeners. This is also where the caption and counter hidden on the end page are
            // made visible again.
            if (position < mImageViews.length - 1) {
                mImageViews[position].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is final and captured, so the tapped page always maps to the
                        // post image with the same index.
                        showSaveView(currentNewsDetail.getData().getPost_images().get(position).getUrl());
                    }
                });
                TextView contentText = (TextView) findViewById(R.id.picnew_content);
                contentText.setVisibility(View.VISIBLE);
                TextView picnew_page = (TextView) findViewById(R.id.picnew_page);
                picnew_page.setVisibility(View.VISIBLE);
            }
            return mImageViews[position];
        }

        /**
         * Removes the same stored view, so a later instantiateItem can add it back without
         * rebuilding it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position]);
        }
    }
}
