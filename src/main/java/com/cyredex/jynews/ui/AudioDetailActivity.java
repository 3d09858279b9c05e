/*
 * Shows one audio news item and plays its sound track. onCreate reads the item id and starts the
 * detail request. When that request answers with code 0, bindData fills the player, like/dislike,
 * comments and footer, and it also fetches a related audio list. A single MediaPlayer plays the
 * audio. A Handler-posted runnable refreshes the seek bar and position label each second, and a
 * second runnable works as a sleep timer by pressing the play button. Comment, like, dislike and
 * collect go through a login check first. They send the token with a signature built from the
 * token and a timestamp, then read the raw response text for a code 0 marker.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AudioListAdpter;
import com.cyredex.jynews.adapter.CommentsAdpter;
import com.cyredex.jynews.entity.CommentEntity;
import com.cyredex.jynews.entity.NewsDetailEntity;
import com.cyredex.jynews.entity.VodEntity;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.service.NewsService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.widget.TextMoveLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Most buttons, the comment footer and the program-list close button use this one activity as
 * their click listener, so onClick sorts them by view id.
 */
public class AudioDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself, final so anonymous callbacks can hand it to Toast, Glide and Jumper.
     */
    final Activity context = this;
    /**
     * Item id from the "objectId" extra; every request and the share link use it.
     */
    String current_newsId;
    /**
     * Set only in the detail response callback; every bind method and most click cases read
     * getData() from it, so they assume a successful load.
     */
    NewsDetailEntity currentNewsDetail;
    JCVideoPlayerStandard videoView;
    LinearLayout layoutBottom;
    LinearLayout layoutOther;
    AppBarLayout layoutAppBar;
    Dialog dialogComment;
    NestedScrollView bodyScaolView;
    GifImageView rotateLoading;
    ListView listView_Comments;
    /**
     * First page of comments; a comment row click indexes into it by list position.
     */
    List<CommentEntity.DataBean.CommentItem> listComment;
    Button button_like;
    Button button_dislike;
    /**
     * Web page link for this item, passed to the share sheet.
     */
    String currentUrlLink;
    ImageView audio_play;
    TextView audio_position;
    TextView audio_duration;
    /**
     * Created on the first program-list press that has a list to show; later presses just show it
     * again.
     */
    Dialog dialogPList;
    public AudioListAdpter adapter;
    ListView audio_listView;
    SeekBar seekBar;
    /**
     * The one player for the whole screen. onDestroy sets it to null, which is why callers test
     * for null first.
     */
    MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Playback position in milliseconds. The progress runnable rewrites it every second, and the
     * back/next buttons shift it by 20000.
     */
    private int mSeekPosition;
    /**
     * Becomes true once a data source has been prepared. After that, playMusic only restarts this
     * same player, so the first URL that prepares is the one that plays.
     */
    private boolean mPrepared;
    String TAG = "AUDIO_ACTIVITY";
    /**
     * Copy of the related audio list; a list row click reads getPost_id at the clicked position.
     */
    private List<VodEntity.DataBean.ItemEntity> totalList;
    /**
     * Inflated only when the related list response holds at least one item. While both this and
     * dialogPList are null, the list button does nothing.
     */
    View audio_list_view;
    /**
     * The item's post_video URL, kept so the play button can pass it to playMusic again.
     */
    String play_url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_detail);
        // The body stays hidden, with the loading gif showing, until bindData reveals it after the
        // detail arrives.
        bodyScaolView = (NestedScrollView) findViewById(R.id.news_body_view);
        bodyScaolView.setFocusable(false);
        bodyScaolView.setVisibility(View.GONE);

        rotateLoading = (GifImageView) findViewById(R.id.rotateloading);

        // With no extras at all, a bundle with a fixed objectId is used instead, so the
        // toast-and-finish branch below is reached only when extras exist but lack objectId.
        Bundle b = this.getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
            b.putString("objectId", "111");
        }

        if (b != null && b.getString("objectId") != null) {
            current_newsId = b.getString("objectId");
        } else {
            Toast.makeText(this, "未指定相关音频", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The id is appended to the page path to form the link that the share action sends.
        currentUrlLink = "https://www.news.example/index.php/portal/news/index/id/" + current_newsId.toString();
//2、获取选择的新闻对象数据
        loadNewsDetailInfo();
        ImageView toolbar = (ImageView) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar image acts as a back button through Jumper.goBack.
                Jumper.goBack();
            }
        });
    }


    /**
     * Builds a Retrofit client with the scalars converter ahead of Gson, so String responses
     * arrive as raw text and typed ones are parsed by Gson. Each request method builds its own
     * client the same way. The detail call sends the id, token, equipment id and "1". A code 0
     * body leads to bindData; other codes go to Jumper.checkLostToken with the server message.
     * HTTP errors and network failures only show a toast.
     */
    private void loadNewsDetailInfo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String token = Global.getToken();
        String equip = Global.getEquipId();
        // A missing token is sent as an empty string rather than null.
        if (token == null) token = "";
        NewsService newsService = retrofit.create(NewsService.class);
        Call<NewsDetailEntity> call = newsService.getNewsDetail(current_newsId, token, equip, "1");
        call.enqueue(new Callback<NewsDetailEntity>() {
            @Override
            public void onResponse(Call<NewsDetailEntity> call, Response<NewsDetailEntity> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "获取音频新闻错误", Toast.LENGTH_SHORT).show();
                } else {
                    currentNewsDetail = response.body();

                    // The body is stored before this check, so currentNewsDetail holds the
                    // response even when the code is not 0.
                    if (currentNewsDetail.getCode() == 0) {
                        bindData();
                    } else {
                        // Any nonzero code is handed to Jumper.checkLostToken with the server
                        // message, in the activity's context.
                        Jumper.checkLostToken(currentNewsDetail.getMsg(), context);
                    }
                }
            }

            @Override
            public void onFailure(Call<NewsDetailEntity> call, Throwable t) {
                Toast.makeText(AudioDetailActivity.this.getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * loadSameNewList goes first among the binders, and it needs getData() for the navid. All five
     * binders are skipped when getData() is null. Even then the loading gif is hidden and the
     * (empty) body is shown, scrolled to the top.
     */
    private void bindData() {
        if (currentNewsDetail != null) {
            if (currentNewsDetail.getData() != null) {
                loadSameNewList();
                bindNewsBody();
                bindShare();
                LoadCommentByNewsId();
                bindFooter();
            }
            rotateLoading.setVisibility(View.GONE);
            bodyScaolView.setVisibility((View.VISIBLE));
            bodyScaolView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Finds the player views and sends the five player buttons to onClick. It starts playback with
     * the post_video URL, loads the first image when there is one, and fills the excerpt, play
     * count and title.
     */
    private void bindNewsBody() {
        videoView = (JCVideoPlayerStandard) findViewById(R.id.vv_audio);
        ImageView audio_list = (ImageView) findViewById(R.id.audio_list);
        ImageView audio_back = (ImageView) findViewById(R.id.audio_back);
        ImageView audio_next = (ImageView) findViewById(R.id.audio_next);
        audio_play = (ImageView) findViewById(R.id.audio_play);
        ImageView audio_timer = (ImageView) findViewById(R.id.audio_timer);
        ImageView audio_image = (ImageView) findViewById(R.id.audio_headimage);
        seekBar = (SeekBar) findViewById(R.id.audio_seekbar);
        audio_position = (TextView) findViewById(R.id.audio_position);
        audio_duration = (TextView) findViewById(R.id.audio_duration);
        TextView video_detail_seetimes = (TextView) findViewById(R.id.audio_detail_hits);
        TextView news_title = (TextView) findViewById(R.id.audio_detail_title);
        TextView audio_detail_about = (TextView) findViewById(R.id.audio_detail_about);

        audio_list.setOnClickListener(this);
        audio_back.setOnClickListener(this);
        audio_next.setOnClickListener(this);
        audio_play.setOnClickListener(this);
        audio_timer.setOnClickListener(this);
        play_url = currentNewsDetail.getData().getPost_video();
        // This first call prepares the player with play_url and marks it prepared.
        playMusic(play_url);
        // The cover image loads only when the image list is non-null and non-empty and its first
        // URL is not empty; otherwise the view keeps its layout image.
        if (currentNewsDetail.getData() != null && currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0 && !StringUtils.IsEmpty(currentNewsDetail.getData().getPost_images().get(0).getUrl()))
            Glide.with(this)
                    .load(currentNewsDetail.getData().getPost_images().get(0).getUrl())
                    .into(audio_image);
        audio_detail_about.setText(currentNewsDetail.getData().getPost_excerpt());
        // The hit count is shown followed by the "plays" suffix text.
        video_detail_seetimes.setText(currentNewsDetail.getData().getPost_hits() + "次播放");
        news_title.setText(currentNewsDetail.getData().getPost_title());
        seekBar.setEnabled(true);

        // If the first prepare succeeded, mPrepared is already true. This call then takes the
        // restart branch of playMusic: it starts only if the player is not playing, and it reloads
        // the pause icon.
        if (!StringUtils.IsEmpty(currentNewsDetail.getData().getPost_video())) {
            playMusic(currentNewsDetail.getData().getPost_video());
        }


        //seekBar拖动事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The progress value is in milliseconds because onPrepared
                // sets the bar's max to the duration. The runnable's setProgress calls arrive with
                // fromUser false, so they never seek.
                if (mMediaPlayer != null && fromUser) {
                    mMediaPlayer.seekTo(progress);
                }
            }

        });

    }

    /**
     * Like and dislike labels start as the server's count strings. DoLike and DoDisLike later read
     * those same strings back from currentNewsDetail.
     */
    private void bindShare() {
        ImageView news_toolbar_menu = (ImageView) findViewById(R.id.news_detail_menu_share);
        news_toolbar_menu.setOnClickListener(this);
        button_like = (Button) findViewById(R.id.button_detail_like);
        button_dislike = (Button) findViewById(R.id.button_detail_dislike);
        button_like.setText(currentNewsDetail.getData().getPost_like());
        button_dislike.setText(currentNewsDetail.getData().getPost_unlike());
        button_like.setOnClickListener(this);
        button_dislike.setOnClickListener(this);
    }

    /**
     * Comment text opens the editor dialog; the other footer views route through onClick.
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
        news_detail_comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentEditView();
            }
        });

        news_detail_comment.setOnClickListener(this);
        news_detail_docollect.setOnClickListener(this);
        news_detail_share.setOnClickListener(this);

        // The count badge appears only when the count is non-null and not the string "0".
        if (currentNewsDetail.getData().getComment_count() != null && !currentNewsDetail.getData().getComment_count().equals("0")) {
            news_detail_comment_count.setVisibility(View.VISIBLE);
            news_detail_comment_count.setText(currentNewsDetail.getData().getComment_count());
        }

        // Any comment_status other than "1" hides the whole comment footer.
        if (!currentNewsDetail.getData().getComment_status().equals("1"))
            news_detail_footer.setVisibility(View.GONE);

        // An item already collected (iscollect 1) shows the collected icon from the start.
        if (currentNewsDetail.getData().getIscollect() == 1)
            Glide.with(this).load(R.drawable.news_detail_docollected).into(news_detail_docollect);
    }

    /**
     * Fetches comments for this item with type "1" and "1". A null item list shows the empty
     * label. Fewer than 20 items shows one label and 20 or more shows the other; for example, 19
     * shows allShow and 20 shows showAll. These labels are only ever made visible here, never
     * hidden.
     */
    private void LoadCommentByNewsId() {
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

                    CommentEntity commentList = response.body();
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
                            if (listComment.size() < 20)
                                allShow.setVisibility(View.VISIBLE);
                            else
                                showAll.setVisibility(View.VISIBLE);

                            // The more-comments row opens CommentActivity with this item's id and
                            // object type "1".
                            lineMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, CommentActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("objectId", current_newsId);
                                    b.putString("objectType", "1");
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }
                            });
                            // The adapter gets the activity, the list, the row layout, this item's
                            // id, type "1" and true.
                            CommentsAdpter adapter = new CommentsAdpter(context, listComment, R.layout.detail_comment_item, current_newsId, "1", true);

                            listView_Comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Bundle b = new Bundle();
                                    // The clicked comment object is passed to ReplyActivity under
                                    // "commentobject", with object type "6".
                                    b.putSerializable("commentobject", listComment.get(i));
                                    b.putSerializable("objectType", "6");
                                    Jumper.Goto(context, ReplyActivity.class, b);
                                }
                            });

                            listView_Comments.setAdapter(adapter);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CommentEntity> call, Throwable t) {
                // A network failure here also goes through checkLostToken, using the message from
                // the earlier detail response.
                Jumper.checkLostToken(currentNewsDetail.getMsg(), context);
            }
        });
    }

    /**
     * Runs only after the login check passes. It builds a new bottom-anchored, full-width dialog
     * on each call and stores it in dialogComment so that DoComment can dismiss it on success.
     */
    public void showCommentEditView() {
        if (CheckLogin()) {

            dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.detail_comment_edit, null);//获取自定义布局

            final TextView comment_send = (TextView) v.findViewById(R.id.comment_send);
            final TextView comment_cancel = (TextView) v.findViewById(R.id.comment_cancel);
            final EditText comment_edit = (EditText) v.findViewById(R.id.text_writecomment);
            comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The empty check comes first, so "" gets the empty message. Any other text
                    // shorter than five characters gets the length message; for example, "abcd"
                    // (length 4) is refused and "abcde" is sent.
                    if (comment_edit.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (comment_edit.getText().toString().length() < 5) {
                        Toast toast = Toast.makeText(context, "评论不能少于五个字符", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Sends empty objectuid and discussUid strings with object type "1" and
                        // the typed text.
                        DoComment(current_newsId, "", "", "1", comment_edit.getText().toString());
                    }
                }
            });
            comment_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogComment.dismiss();
                }
            });
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogComment.setContentView(v, layoutParams);

            Rect rect = new Rect();
            Window dialogWindow = dialogComment.getWindow();
            // Gravity BOTTOM with y 0 puts the dialog at the bottom edge. The width is then set to
            // the display width so it spans the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 获取屏幕的宽和高
            Display display = getWindowManager().getDefaultDisplay();

            lp.y = 0;// 新位置Y坐标
            lp.width = display.getWidth(); // 宽度
            dialogWindow.setAttributes(lp);
            dialogComment.show();
        }
    }

    /**
     * Posts the comment with the token, a signature from Md5Helper over the token and timestamp,
     * and that same timestamp. The response is read as plain text; success is any body containing
     * the text {"code":0.
     */
    private void DoComment(String objectId, String objectuid, String discussUid, String objectType, String content) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        String ts = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<String> call = interactiveService.postDoComment(objectuid, discussUid, objectId, objectType, content, token, Md5Helper.getSignedString(token, ts), ts);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "发布评论失败", Toast.LENGTH_SHORT).show();
                } else {
                    if (!response.body().contains("{\"code\":0")) {
                        // Stripping the code 1000 prefix and the trailing quote-brace leaves only
                        // the message. For example, {"code":1000,"msg":"X"} becomes X, and that
                        // text is then passed through the unicode decoder. A body with a different
                        // code keeps its prefix in the toast.
                        String error = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(error), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // On success the editor closes first, then there is a one-second pause on
                        // the callback's thread before the review notice toast appears.
                        dialogComment.dismiss();
                        try {
                            Thread.sleep(1000);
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

    @Override
    public void onClick(View v) {
        // Dispatch by view id for every view that registered this activity as its listener.
        switch (v.getId()) {
            // The count badge, the footer row and the comment icon all open the comment list for
            // this item with type "1".
            case R.id.layout_news_detail_comment:
            case R.id.news_detail_comment_count:
            case R.id.news_detail_comment:
                Jumper.Goto(context, CommentActivity.class, current_newsId, "1");
                break;
            case R.id.news_detail_share:
            case R.id.news_detail_menu_share:
            case R.id.imageview_share_more:

                // The first image URL is shared when one exists; otherwise null is passed along
                // with the title and page link.
                String shareImagePath = null;
                if (currentNewsDetail.getData().getPost_images() != null && currentNewsDetail.getData().getPost_images().size() > 0)
                    shareImagePath = currentNewsDetail.getData().getPost_images().get(0).getUrl();
                Jumper.showShare(this, currentNewsDetail.getData().getPost_title(), currentUrlLink, shareImagePath);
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
            // Reuses the dialog once built. Otherwise it builds one only if the related list view
            // has been inflated; with neither present, the press does nothing.
            case R.id.audio_list:
                if (dialogPList != null)
                    dialogPList.show();
                else if (audio_list_view != null)
                    showProgramList(audio_list_view);
                break;
            case R.id.audio_back:
                // Back and next move 20 seconds from the last recorded position; for example, at
                // 65000 ms back seeks to 45000 and next seeks to 85000. The field changes right
                // away, so quick repeated taps add up before the next one-second refresh.
                mSeekPosition -= 20 * 1000;
                mMediaPlayer.seekTo(mSeekPosition);
                break;
            case R.id.audio_next:
                mSeekPosition += 20 * 1000;
                mMediaPlayer.seekTo(mSeekPosition);
                break;
            case R.id.audio_play:
                // Pausing shows the play icon. Resuming sets the pause background and calls
                // playMusic, which restarts the prepared player and loads the pause icon again.
                if (isPlay) {
                    mMediaPlayer.pause();
                    Glide.with(this).load(R.drawable.audio_play).into(audio_play);
                    isPlay = false;
                } else {
                    audio_play.setBackgroundResource(R.drawable.audio_pause);
                    isPlay = true;
                    playMusic(play_url);
                }

                break;
            case R.id.audio_timer:
                showTimerList();
                break;
            // Close is also handled here, but showProgramList gives the close button its own
            // listener as well.
            case R.id.audio_lis_close:
                if (dialogPList != null) {
                    dialogPList.dismiss();
                }
                break;
        }

    }

    /**
     * Wraps the inflated related-list view in a bottom-anchored, full-width dialog and stores it
     * in dialogPList. onClick calls this only while dialogPList is null, so the view becomes
     * content just once.
     */
    private void showProgramList(View view) {
        dialogPList = new Dialog(this, R.style.ActionSheetDialogStyle);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogPList.setContentView(view, layoutParams);

        Rect rect = new Rect();
        // The close button dismisses the stored dialog.
        View close_btn = view.findViewById(R.id.audio_lis_close);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPList.dismiss();
            }
        });

        Window dialogWindow = dialogPList.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 获取屏幕的宽和高
        Display display = getWindowManager().getDefaultDisplay();

        lp.y = 0;// 新位置Y坐标
        lp.width = display.getWidth(); // 宽度
        dialogWindow.setAttributes(lp);
        dialogPList.show();
    }

    /**
     * Builds a new timer dialog on each call. Its four options share one listener that first
     * cancels any pending sleep, so at most one timer is waiting at a time.
     */
    private void showTimerList() {
        final Dialog dialogTimer = new Dialog(this, R.style.ActionSheetDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.audio_program_timer_view, null);//获取自定义布局

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogTimer.setContentView(v, layoutParams);
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(sleep);
                // "End" waits out the remaining play time; for example, duration 300000 and
                // position 120000 give a 180000 ms delay. "Off" only cancels. Of the other two,
                // the 30 button waits 30*60*1000 = 1800000 ms and the 60 button 3600000 ms.
                if (view.getId() == R.id.audio_timer_end)
                    handler.postDelayed(sleep, mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition());
                else if (view.getId() != R.id.audio_timer_off)
                    handler.postDelayed(sleep, (view.getId() == R.id.audio_timer_30 ? 30 : 60) * 60 * 1000);
                dialogTimer.dismiss();
            }
        };
        for (int id : new int[]{R.id.audio_timer_off, R.id.audio_timer_end, R.id.audio_timer_30, R.id.audio_timer_60})
            v.findViewById(id).setOnClickListener(pick);

        Rect rect = new Rect();
        Window dialogWindow = dialogTimer.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 获取屏幕的宽和高
        Display display = getWindowManager().getDefaultDisplay();

        lp.y = 0;// 新位置Y坐标
        lp.width = display.getWidth(); // 宽度
        dialogWindow.setAttributes(lp);
        dialogTimer.show();
    }

    /**
     * Passes Jumper.CheckLogin a bundle that names this screen and the item id. The boolean result
     * decides whether comment, like, dislike and collect continue.
     */
    public boolean CheckLogin() {
        Bundle b = new Bundle();
        b.putString("from", "audiodetail");
        b.putString("objectId", current_newsId);
        return Jumper.CheckLogin(this, b);
    }

    /**
     * After login, it posts a signed like with type "1". On code 0 the label becomes the original
     * count plus one (for example "12" becomes "13"), so post_like must parse as an int. Any other
     * code shows the decoded message and resets the label to the original count in red. Both paths
     * set the pressed icon at bounds 1,1 to 80,80.
     */
    private void DoLike() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InteractiveService interactiveService = retrofit.create(InteractiveService.class);
            String ts = Md5Helper.getTimeStamp();
            Call<String> call = interactiveService.postDoLike(current_newsId, "1", Global.getToken(), Md5Helper.getSignedString(Global.getToken(), ts), ts);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!response.body().contains("{\"code\":0")) {
                            String error = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast toast = Toast.makeText(getApplicationContext(), StringUtils.getStrFromUniCode(error), Toast.LENGTH_SHORT);
                            toast.show();

                            button_like.setText(currentNewsDetail.getData().getPost_like());

                            button_like.setTextColor(Color.RED);
                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.like_pressed);
                            myImage.setBounds(1, 1, 80, 80);
                            button_like.setCompoundDrawables(myImage, null, null, null);
                        } else {
                            // The base comes from currentNewsDetail, which this never updates, so
                            // a second success still shows the original count plus one.
                            button_like.setText(String.valueOf(Integer.parseInt(currentNewsDetail.getData().getPost_like()) + 1));

                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.like_pressed);
                            myImage.setBounds(1, 1, 80, 80);
                            button_like.setCompoundDrawables(myImage, null, null, null);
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
     * Same flow as DoLike for dislike. Code 0 shows post_unlike plus one, so that string must
     * parse as an int. Other codes show the message and reset the label, with no color change.
     * Both set the pressed dislike icon.
     */
    private void DoDisLike() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InteractiveService interactiveService = retrofit.create(InteractiveService.class);
            String ts = Md5Helper.getTimeStamp();
            Call<String> call = interactiveService.postDoDisLike(current_newsId, "1", Global.getToken(), Md5Helper.getSignedString(Global.getToken(), ts), ts);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), "抱歉,不能不喜欢", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!response.body().contains("{\"code\":0")) {
                            String error = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast.makeText(getApplicationContext(), StringUtils.getStrFromUniCode(error), Toast.LENGTH_SHORT).show();

                            button_dislike.setText(currentNewsDetail.getData().getPost_unlike());

                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.dislike_pressed);
                            myImage.setBounds(1, 1, 80, 80);
                            button_dislike.setCompoundDrawables(myImage, null, null, null);
                        } else {
                            button_dislike.setText(String.valueOf(Integer.parseInt(currentNewsDetail.getData().getPost_unlike()) + 1));
                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.dislike_pressed);
                            myImage.setBounds(1, 1, 80, 80);
                            button_dislike.setCompoundDrawables(myImage, null, null, null);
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
     * After login, it posts a signed collect request for this item. On code 0 it swaps in the
     * collected icon and confirms; other codes show the decoded server message.
     */
    private void DoCollect() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.news.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            String token = Global.getToken();
            String ts = Md5Helper.getTimeStamp();
            AccountService accountService = retrofit.create(AccountService.class);
            Call<String> call = accountService.postAddCollect(current_newsId, token, Md5Helper.getSignedString(token, ts), ts);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (!response.isSuccessful()) {
                        Toast toast = Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        if (!response.body().contains("{\"code\":0")) {
                            String error = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(error), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Glide.with(context).load(R.drawable.news_detail_docollected).into((ImageView) findViewById(R.id.news_detail_docollect));
                            Toast toast = Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT);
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

    @Override
    protected void onDestroy() {
        // Both runnables are removed before the player is nulled, so no queued tick or sleep timer
        // runs against it afterwards.
        handler.removeCallbacks(run);
        handler.removeCallbacks(sleep);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer = null;
        }
        // Also releases any players from the video player library, whose view was bound as
        // videoView.
        JCVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }


    /**
     * While not yet prepared, it sets the music stream and the URL, prepares synchronously, marks
     * the player prepared, and attaches prepared and completion listeners. If anything throws, the
     * trace is printed and mPrepared stays false, so the next call enters this branch again. Once
     * prepared, a call only starts a player that is not already playing. Every call ends by
     * loading the pause icon.
     */
    public void playMusic(String play_url) {
        if (mMediaPlayer != null && !mPrepared) {
            try {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(play_url);
                mMediaPlayer.prepare();
                mPrepared = true;
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Starts playback, sets the bar's max to the duration in milliseconds and
                        // shows it as m:ss. It then restarts the progress ticker; the
                        // removeCallbacks before post keeps only one repeating chain alive.
                        mMediaPlayer.start();
                        seekBar.setMax(mp.getDuration());
                        audio_duration.setText(formatTime(mp.getDuration()));
                        handler.removeCallbacks(run);
                        handler.post(run);
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // played to the end: the play button shows play, and play starts it again
                        isPlay = false;
                        Glide.with(context).load(R.drawable.audio_play).into(audio_play);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
        Glide.with(context).load(R.drawable.audio_pause).into(audio_play);
    }

    /**
     * Converts milliseconds to minutes:seconds, padding seconds below 10 with a zero. For example,
     * 65000 gives "1:05" and 754000 gives "12:34". Minutes do not wrap into hours, so 3725000
     * gives "62:05".
     */
    public String formatTime(int time) {
        if (time / 1000 % 60 < 10) {
            return time / 1000 / 60 + ":" + "0" + time / 1000 % 60;
        } else {
            return time / 1000 / 60 + ":" + time / 1000 % 60;
        }

    }

    //音频流程绑定
    private TextView text;
    private int screenWidth;
    private float moveStep = 0;
    /**
     * Built during construction on the main thread, so both runnables run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Each run copies the player position into mSeekPosition, moves the bar and the label, and
     * reposts itself after 1000 ms. The chain stops once the player is null.
     */
    private Runnable run = new Runnable() {

        int currentPosition;
        int duration;
        int buffer;

        @Override
        public void run() {
            if (mMediaPlayer != null) {
                //每记录播放的位置赋给mSeekPosition
                mSeekPosition = mMediaPlayer.getCurrentPosition();

                seekBar.setProgress(mSeekPosition);

                audio_position.setText(formatTime(mSeekPosition));

                handler.postDelayed(run, 1000);
            }
        }
    };
    //定时关闭：正在播放时停止
    private Runnable sleep = new Runnable() {
        @Override
        public void run() {
            // The timer presses play only while playing, so it pauses through the same path as the
            // user. When already paused it does nothing.
            if (isPlay) audio_play.performClick();
        }
    };
    /**
     * Starts true because playback begins by itself once the player is prepared.
     */
    boolean isPlay = true;
    int currentVolume = 0;
    private TextView startTime;
    private TextView endTime;
    private ViewGroup.LayoutParams layoutParams;
    TextMoveLayout textMoveLayout;

    /**
     * Requests the related list by the item's navid and id, using only the Gson converter. A
     * non-empty answer is copied into totalList, and the list view is inflated and given its
     * adapter; otherwise nothing changes and the list button stays inert. Failures are ignored.
     */
    private void loadSameNewList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        NewsService newsService = retrofit.create(NewsService.class);

        Call<VodEntity> call = newsService.getVodList(currentNewsDetail.getData().getNavid(), current_newsId);
        call.enqueue(new Callback<VodEntity>() {
            @Override
            public void onResponse(Call<VodEntity> call, Response<VodEntity> response) {
                VodEntity entity = response.body();

                if (entity != null && entity.getData() != null && entity.getData().getList() != null && entity.getData().getList().size() > 0) {
                    ArrayList<VodEntity.DataBean.ItemEntity> newsSummaryList = (ArrayList<VodEntity.DataBean.ItemEntity>) entity.getData().getList();
                    totalList = new ArrayList<VodEntity.DataBean.ItemEntity>();
                    totalList.addAll(newsSummaryList);
                    audio_list_view = LayoutInflater.from(context).inflate(R.layout.audio_program_list_view, null);//获取自定义布局
                    ListView lv = (ListView) audio_list_view.findViewById(R.id.audio_listView);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opens the chosen item in a new instance of this screen, closes the
                            // list, then finishes this one, whose onDestroy stops the current
                            // audio.
                            Jumper.Goto(context, AudioDetailActivity.class, totalList.get(position).getPost_id());
                            dialogPList.dismiss();
                            finish();
                        }
                    });

                    // The adapter also receives the current item id alongside the list.
                    adapter = new AudioListAdpter(context, totalList, current_newsId);
                    lv.setAdapter(adapter);

                }


            }

            @Override
            public void onFailure(Call<VodEntity> call, Throwable t) {

            }
        });
    }

}
