/*
 * Shows one video episode with its details, related episodes and a comment preview, and lets the
 * user comment, like and dislike. onCreate reads objectId and playId from the intent and requests
 * the detail; on a code 0 reply bindData fills the player, text, like buttons, episode list,
 * comment preview and footer, then swaps the loading GIF for the scroll body. Related episodes and
 * comments come from their own asynchronous Retrofit calls, whose callbacks update views on the UI
 * thread. Commenting, liking and disliking first pass CheckLogin, then post the token with a
 * signed string and a timestamp. Video playback is released on pause and before jumping to another
 * episode.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.adapter.CommentsAdpter;
import com.cyredex.jynews.entity.CommentEntity;
import com.cyredex.jynews.entity.PlayDetailEntity;
import com.cyredex.jynews.entity.SubPlayEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.NetUtils;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.widget.NoScrollListView;
import com.makeramen.roundedimageview.RoundedImageView;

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
 * Listens for clicks itself so the like, dislike and comment-count views can share one switch in
 * onClick.
 */
public class PlayDetailActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * 视频布局的高度
     */
    private int cachedHeight;
    /**
     * 是否为全屏状态
     */
    private boolean fullscreen;
    /**
     * 是否正在播放
     */
    private boolean isPlay;
    /**
     * 是否正在暂停
     */
    private boolean isPause;
    /**
     * 视频播放控制器实例
     */
    MediaPlayer mMediaPlayer;
    /**
     * 视频播放进度
     */
    private int mSeekPosition;
    View mVideoLayout;
    View mBottomLayout;
    /**
     * Anonymous callbacks below use this reference because their own this is the callback object,
     * not the activity.
     */
    final Activity context = this;
    String TAG = "VIDEO_ACTIVITY";

    /**
     * Filled by the detail request callback and read by bindData, bindNewsBody, bindFooter and the
     * like and dislike replies, so those must only run after a successful load.
     */
    PlayDetailEntity currentNewsDetail;

    GifImageView rotateLoading;
    NestedScrollView bodyScaolView;

    /**
     * The objectId extra; it keys the detail, comment, episode list, like and comment requests,
     * always with object type "3" where a type is sent.
     */
    String current_newsId;
    /**
     * The playId extra, sent with the detail request and passed back through CheckLogin's bundle.
     */
    String playId;

    String currentUrlLink;
    //资讯评论的List
    List<CommentEntity.DataBean.CommentItem> listComment;
    //评论列表的ListView
    ListView listView_Comments;
    /**
     * Created anew on each showCommentEditView call and dismissed by the comment reply on success.
     */
    Dialog dialogComment;
    Button button_like;
    Button button_dislike;
    ListView listView_RelatedNews;
    /**
     * Holds the same list instance as totalList, so refilling that list and notifying is enough to
     * refresh the episode rows.
     */
    public AbstractBaseAdapter<SubPlayEntity.DataBean.ItemBean> adapter;
    ArrayList<SubPlayEntity.DataBean.ItemBean> totalList;
    JCVideoPlayerStandard videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The body stays hidden until bindData runs, so the user sees only the loading GIF while
        // the detail request is in flight.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_detail);
        bodyScaolView=(NestedScrollView)findViewById(R.id.news_body_view);
        bodyScaolView.setFocusable(false);
        bodyScaolView.setVisibility(View.GONE);

        rotateLoading=(GifImageView)findViewById(R.id.rotateloading);

        // An intent without an objectId shows a toast and finishes; finish() does not return from
        // onCreate, so the request below is still issued.
        Bundle bundle=this.getIntent().getExtras();
        if (bundle!=null&&bundle.getString("objectId")!=null){
            current_newsId=bundle.getString("objectId");
            playId=bundle.getString("playId");
        }else{
            Toast.makeText(this,"未指定相关视频",Toast.LENGTH_SHORT).show();
            this.finish();
        }
        loadNewsDetailInfo();

        ImageView toolbar=(ImageView)findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });

    }


    //region 加载新闻详情
    private void loadNewsDetailInfo(){

        // Scalars is registered before Gson, so calls typed as String get the raw body while
        // entity types fall through to Gson.
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Global.getToken();
        Global.getEquipId();

        AppService newsService=retrofit.create(AppService.class);
        // Runs asynchronously; the result arrives in onResponse or onFailure on the main thread.
        Call<PlayDetailEntity> call = newsService.getPlayDetailInfo(current_newsId,playId);
        call.enqueue(new Callback<PlayDetailEntity>() {
            @Override
            public void onResponse(Call<PlayDetailEntity> call, Response<PlayDetailEntity> response) {
                // A non-2xx HTTP status only shows a toast and leaves the loading GIF in place.
                if(!response.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"获取剧集错误",Toast.LENGTH_SHORT).show();
                }else{
                    currentNewsDetail=response.body();
                    // The API signals success with code 0; any other code hands its msg to
                    // Jumper.checkLostToken with this activity.
                    if (currentNewsDetail.getCode()==0){
                        bindData();
                    }else{
                        Jumper.checkLostToken(currentNewsDetail.getMsg(),context);
                    }
                }
            }
            @Override
            public void onFailure(Call<PlayDetailEntity> call, Throwable t) {
                // String.valueOf turns a null failure message into the text "null" rather than
                // passing null to the toast.
                Toast.makeText(getApplicationContext(),String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only called after a code 0 reply; when data is null the view binding is skipped but the
     * loader is still hidden and the empty body shown.
     */
    private void bindData(){
        if (currentNewsDetail!=null){
            if(currentNewsDetail.getData()!=null){

                ImageView toolbar=(ImageView)findViewById(R.id.toolbar);
                toolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jumper.goBack();
                    }
                });
                // bindNewsBody runs first because it creates the like buttons that DoLike and
                // DoDisLike later update.
                bindNewsBody();
                bindRelatePlay();
                LoadCommentByNewsId();
                bindFooter();

            }
            rotateLoading.setVisibility(View.GONE);
            bodyScaolView.setVisibility(View.VISIBLE);
            // Scrolls back to the top, since filling the body can leave the scroll view offset.
            bodyScaolView.smoothScrollTo(0,0);
        }
    }

    //endregion

    //region 绑定本条资讯内容
    private void bindNewsBody(){
        videoView = (JCVideoPlayerStandard) findViewById(R.id.videoView);
        TextView news_src_name= (TextView)findViewById(R.id.video_detail_src);
        TextView video_detail_seetimes=(TextView)findViewById(R.id.video_detail_playtime);

        TextView news_title = (TextView)findViewById(R.id.text_video_detail_tilte);
        TextView text_video_detail_intro=(TextView)findViewById(R.id.text_video_detail_intro);
        TextView video_detail_duration=(TextView)findViewById(R.id.video_detail_duration);
        RoundedImageView iv_video_detail_src_logo=(RoundedImageView)findViewById(R.id.iv_video_detail_src_logo);
        // The view count is shown with a plays suffix; getViews is concatenated as is.
        video_detail_seetimes.setText(currentNewsDetail.getData().getViews()+"次播放");
        text_video_detail_intro.setText(currentNewsDetail.getData().getIntro());
        news_src_name.setText(currentNewsDetail.getData().getAuthor());
        news_title.setText(currentNewsDetail.getData().getName());
        video_detail_duration.setText(currentNewsDetail.getData().getDuration());

        // Hands the stream link and title to the player in its normal, non-fullscreen layout;
        // playback starts when the user taps it.
        videoView.setUp(currentNewsDetail.getData().getLink(), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL,currentNewsDetail.getData().getName());

        ImageView imageview=new ImageView(this);
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail URL is the fixed upload path plus the pic field, loaded straight into the
        // player's own thumb view.
        Glide.with(context).load("https://image.news-app.example/data/upload/" + currentNewsDetail.getData().getPic()).into(videoView.thumbImageView);

        //非wifi网络提示
        SharedPreferences preferences=getSharedPreferences("wifi_tag", MODE_PRIVATE);
        // wifi_msg defaults to "0". With "0", off Wi-Fi, the mobile data toast appears once per
        // process because Global.isWifiHint is then set; with "1" it appears on every episode
        // opened off Wi-Fi; any other value shows nothing.
        String strWifiTag= preferences.getString("wifi_msg", "0");
        if (strWifiTag.equals("0")&&!Global.isWifiHint&&!NetUtils.isWifiConnected(this)){
            Toast.makeText(context,"正在使用流量播放,本视频片长"+currentNewsDetail.getData().getDuration(),Toast.LENGTH_SHORT).show();
            Global.isWifiHint=true;
        }
        else if (strWifiTag.equals("1")&&!NetUtils.isWifiConnected(this)){
            Toast.makeText(context,"正在使用流量播放,本视频片长"+currentNewsDetail.getData().getDuration(),Toast.LENGTH_SHORT).show();
        }

        button_like = (Button) findViewById(R.id.button_detail_like);
        button_dislike = (Button) findViewById(R.id.button_detail_dislike);

        //赞或踩
        Resources res= this.getResources();
        // setCompoundDrawables draws nothing without bounds, so each icon is given bounds from 1
        // to 80, a 79 by 79 pixel box, before it is attached.
        Drawable myImage = res.getDrawable(R.drawable.like_normal);
        myImage.setBounds(1, 1, 80, 80);
        button_like.setCompoundDrawables(myImage, null, null, null);
        Drawable myImage1 = res.getDrawable(R.drawable.dislike_notmal);
        myImage1.setBounds(1, 1, 80, 80);
        button_dislike.setCompoundDrawables(myImage1, null, null, null);
        // Both buttons route to onClick, which checks the id and calls DoLike or DoDisLike.
        button_like.setOnClickListener(this);
        button_dislike.setOnClickListener(this);
    }
    //endregion

    //region 绑定底部
    private void bindFooter(){
        ImageView news_detail_writecomment=(ImageView)findViewById(R.id.news_detail_comment);
        ImageView news_detail_docollect=(ImageView)findViewById(R.id.news_detail_docollect);
        ImageView News_detail_share=(ImageView)findViewById(R.id.news_detail_share);
        RelativeLayout News_detail_comment=(RelativeLayout)findViewById(R.id.layout_news_detail_comment);
        TextView news_detail_comment_count=(TextView)findViewById(R.id.news_detail_comment_count);
        TextView news_detail_comment_text=(TextView)findViewById(R.id.news_detail_comment_text);
        // The count and the comment bar go to CommentActivity through onClick, while the text
        // prompt opens the write dialog.
        news_detail_comment_count.setOnClickListener(this);
        News_detail_comment.setOnClickListener(this);
        news_detail_comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentEditView();
            }
        });

        // Collecting and sharing are hidden on this screen.
        news_detail_docollect.setVisibility(View.GONE);
        News_detail_share.setVisibility(View.GONE);

        // The count is shown only when present and not "0"; otherwise the view keeps whatever
        // visibility the layout gives it.
        if (currentNewsDetail.getData().getComment_count()!=null&&!currentNewsDetail.getData().getComment_count().equals("0")) {
            news_detail_comment_count.setVisibility(View.VISIBLE);
            news_detail_comment_count.setText(currentNewsDetail.getData().getComment_count());
        }

    }
    //endregion

    //region 加载评论列表
    private void LoadCommentByNewsId(){
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService newsService=retrofit.create(InteractiveService.class);
        // Requests the comments for this object with type "3" and the further argument "1".
        Call<CommentEntity> call = newsService.getAllComments(current_newsId, "3","1");
        call.enqueue(new Callback<CommentEntity>() {
            @Override
            public void onResponse(Call<CommentEntity> call, Response<CommentEntity> response) {
                if(!response.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"获取评论出错",Toast.LENGTH_SHORT).show();
                }else{
                    CommentEntity commentEntity=response.body();
                    // Views change only for a code 0 reply with data; any other reply leaves the
                    // comment area as the layout defines it.
                    if (commentEntity.getCode()==0&&commentEntity.getData()!= null){
                        TextView nothingShow=(TextView)findViewById(R.id.comment_nothing_show);
                        TextView alllShow=(TextView)findViewById(R.id.comment_all_show);
                        TextView showAll=(TextView)findViewById(R.id.comment_show_all);
                        LinearLayout line_more=(LinearLayout)findViewById(R.id.news_comment_morecomments);
                        listView_Comments =(ListView)findViewById(R.id.listView_Comments);
                        listComment =commentEntity.getData().getItem();
                        // A null item list shows the empty message; an empty but non-null list
                        // takes the else branch instead.
                        if (listComment ==null){
                            listView_Comments.setVisibility(View.GONE);
                            nothingShow.setVisibility(View.VISIBLE);
                        }else{
                            // Fewer than 20 comments shows one label, 20 or more shows the other;
                            // for example 7 shows alllShow and 20 shows showAll.
                            if (listComment.size()<20){
                                alllShow.setVisibility(View.VISIBLE);
                            }else{
                                showAll.setVisibility(View.VISIBLE);
                            }
                            // The more row opens the full comment screen for this object with
                            // objectType "3".
                            line_more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent=new Intent(context,CommentActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putString("objectId",current_newsId);
                                    bundle.putString("objectType","3");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                            // The trailing arguments pass the object id, type "3" and true to the
                            // comment adapter.
                            CommentsAdpter adapter=new CommentsAdpter(context, listComment,R.layout.detail_comment_item,current_newsId,"3",true);
                            listView_Comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // A tapped comment is passed to the reply screen, with
                                    // objectType "6" stored through putSerializable.
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("commentobject", listComment.get(i));
                                    bundle.putSerializable("objectType","6");
                                    Jumper.Goto(context,ReplyActivity.class,bundle);
                                }
                            });
                            listView_Comments.setAdapter(adapter);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<CommentEntity> call, Throwable t) {
                Toast.makeText(getApplicationContext(),String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
            }
        });
    }
    //endregion

    //region 评论部分
    public void showCommentEditView() {

        // Without a login nothing is shown; CheckLogin decides and handles that case.
        if(!CheckLogin())
            return;
        dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
        // 填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.detail_comment_edit, null);
        // 初始化控件
        TextView comment_send = (TextView) view.findViewById(R.id.comment_send);
        TextView comment_cancel =(TextView) view.findViewById(R.id.comment_cancel);
        final EditText comment_edit=(EditText)view.findViewById(R.id.text_writecomment);
        comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty check comes first only to give its own message; "abcd" fails the
                // length rule and "abcde" is sent.
                if (comment_edit.getText().toString().equals("")){
                    Toast toast=Toast.makeText(context,"评论不能为空",Toast.LENGTH_SHORT);
                    toast.show();
                }else if (comment_edit.getText().toString().length()<5){
                    Toast toast=Toast.makeText(context,"评论不能少于五个字符",Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    // Empty toUid and parentId post a top-level comment on this object with type
                    // "3".
                    DoComment(current_newsId,"","","3",comment_edit.getText().toString());
                }
            }
        });
        comment_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogComment.dismiss();
            }
        });

        // 将布局设置给Dialog
        dialogComment.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        Rect frame = new Rect();

        // 设置Dialog从窗体底部弹出
        Window dialogWindow = dialogComment.getWindow();
        // Anchored to the bottom, with no vertical offset and the full display width, so it rises
        // as a sheet from the screen edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display display=getWindowManager().getDefaultDisplay();
        lp.y = 0;
        lp.width =display.getWidth();
        dialogWindow.setAttributes(lp);
        dialogComment.show();
    }

    /**
     * Posts one comment with the current token, a signed string built from that token and a fresh
     * timestamp, and the timestamp itself.
     */
    private void DoComment(String objectId,String toUid,String parentId,String type,String content)
    {
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService newsService=retrofit.create(InteractiveService.class);
        // The same timestamp must go both into the signature and into the request, so it is read
        // once.
        String currentTime= Md5Helper.getTimeStamp();
        String token= Global.getToken();
        Call<String> call = newsService.postDoComment(toUid,parentId,objectId,type,content,token, Md5Helper.getSignedString(token, currentTime), currentTime);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Success is detected by the body containing {"code":0, not by parsing JSON.
                if(!response.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"发布评论失败",Toast.LENGTH_SHORT).show();
                }else if (!response.body().contains("{\"code\":0")){

                    // The error text is cut out by string replacement: {"code":1000,"msg":"X"}
                    // becomes X, which is then unescaped. A body with any code other than 1000
                    // keeps its prefix and is shown whole.
                    String errorMsg=response.body().replace("{\"code\":1000,\"msg\":\"","").replace("\"}","");
                    String strUnicode= StringUtils.getStrFromUniCode(errorMsg);
                    Toast toast=Toast.makeText(context,strUnicode,Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    // The dialog closes only on success, so a rejected comment can be edited and
                    // resent.
                    dialogComment.dismiss();
                    // The one-second sleep runs on the callback thread before the success toast,
                    // and any exception it throws is swallowed.
                    try{
                        Thread.sleep(1000);
                    } catch (Exception e){

                    }
                    Toast toast=Toast.makeText(context,"评论发布成功，正在等待审核",Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context,String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
            }
        });
    }
    //endregion

    @Override
    public void onClick(View v) {
        // Clicks from views registered with this listener are dispatched here by view id.
        switch (v.getId()) {
            case R.id.layout_news_detail_comment:
            case R.id.news_detail_comment:
            case R.id.news_detail_comment_count:
                // This overload of Jumper.Goto takes the object id and type "3" directly instead
                // of a bundle.
                Jumper.Goto(context, CommentActivity.class, current_newsId, "3");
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
     * Builds a bundle with the same objectId and playId keys onCreate reads, plus from set to
     * playdetail, and returns whatever Jumper.CheckLogin decides.
     */
    public boolean CheckLogin(){
        Bundle bundle=new Bundle();
        bundle.putString("from", "playdetail");
        bundle.putString("objectId",current_newsId);
        bundle.putString("playId",playId);
        return Jumper.CheckLogin(this,bundle);
    }

    //region 点赞不赞操作部分
    private void DoLike(){
        // Like and dislike both stop here without a request when CheckLogin returns false.
        if(!CheckLogin())
            return;
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService newsService=retrofit.create(InteractiveService.class);
        String currentTime= Md5Helper.getTimeStamp();
        // Sends object type "3" with the token, a signature over the token and timestamp, and that
        // timestamp.
        Call<String> call = newsService.postDoLike(current_newsId,"3",Global.getToken(), Md5Helper.getSignedString(Global.getToken(), currentTime), currentTime);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(!response.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"点赞失败",Toast.LENGTH_SHORT).show();
                }else if (!response.body().contains("{\"code\":0")){

                    String errorMsg=response.body().replace("{\"code\":1000,\"msg\":\"","").replace("\"}","");
                    String strUnicode= StringUtils.getStrFromUniCode(errorMsg);
                    Toast toast=Toast.makeText(getApplicationContext(),strUnicode,Toast.LENGTH_SHORT);
                    toast.show();
                    button_like.setText(currentNewsDetail.getData().getPost_like());
                    button_like.setTextColor(Color.RED);
                    Resources res= PlayDetailActivity.this.getResources();
                    Drawable myImage = res.getDrawable(R.drawable.like_pressed);
                    myImage.setBounds(1, 1, 80, 80);
                    button_like.setCompoundDrawables(myImage, null, null, null);
                }else {
                    // On success the shown count is the loaded post_like plus one, for example
                    // "12" becomes "13"; post_like must be a decimal integer string for parseInt.
                    button_like.setText(String.valueOf((Integer.parseInt(currentNewsDetail.getData().getPost_like())+1)));
                    Resources res= PlayDetailActivity.this.getResources();
                    Drawable myImage = res.getDrawable(R.drawable.like_pressed);
                    myImage.setBounds(1, 1, 80, 80);
                    button_like.setCompoundDrawables(myImage, null, null, null);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(),String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void DoDisLike(){
        if(!CheckLogin())
            return;
        Retrofit retrofit =new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService newsService=retrofit.create(InteractiveService.class);
        String currentTime= Md5Helper.getTimeStamp();
        // Same request shape as DoLike, but through postDoDisLike.
        Call<String> call = newsService.postDoDisLike(current_newsId,"3", Global.getToken(), Md5Helper.getSignedString(Global.getToken(), currentTime), currentTime);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(!response.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"抱歉,不能不喜欢",Toast.LENGTH_SHORT).show();
                }else if (!response.body().contains("{\"code\":0")){

                    String errorMsg=response.body().replace("{\"code\":1000,\"msg\":\"","").replace("\"}","");
                    String strUnicode= StringUtils.getStrFromUniCode(errorMsg);
                    Toast.makeText(getApplicationContext(),strUnicode,Toast.LENGTH_SHORT).show();
                    button_dislike.setText(currentNewsDetail.getData().getPost_unlike());
                    Resources res= PlayDetailActivity.this.getResources();
                    Drawable myImage = res.getDrawable(R.drawable.dislike_pressed);
                    myImage.setBounds(1, 1, 80, 80);
                    button_dislike.setCompoundDrawables(myImage, null, null, null);
                }else {
                    // Shows the loaded post_unlike plus one, for example "4" becomes "5".
                    button_dislike.setText(String.valueOf((Integer.parseInt(currentNewsDetail.getData().getPost_unlike())+1)));
                    Resources res= PlayDetailActivity.this.getResources();
                    Drawable myImage = res.getDrawable(R.drawable.dislike_pressed);
                    myImage.setBounds(1, 1, 80, 80);
                    button_dislike.setCompoundDrawables(myImage, null, null, null);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(),String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
            }
        });
    }


    //endregion

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player instance whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }


    @Override
    public void onBackPressed(){
        // When the player library consumes the back press, for instance to leave its full-screen
        // mode, the activity stays open.
        if(JCVideoPlayer.backPress()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }
    //region 绑定相关视频列表，通过API获取
    private void bindRelatePlay(){
        // Starts with an empty list so the adapter can be attached at once; getPlayList fills it
        // later.
        totalList=new ArrayList<>();

        adapter = new AbstractBaseAdapter<SubPlayEntity.DataBean.ItemBean>(this,totalList,R.layout.news_content_layout1) {
            @Override
            public void bindData(int position, ViewHolder holder) {
                SubPlayEntity.DataBean.ItemBean itemEntity = totalList.get(position);
                try {

                    ImageView iv=(ImageView)holder.findViewById(R.id.news_lv1_iv);
                    if (!StringUtils.IsEmpty(itemEntity.getPic()))
                        Glide.with(context)
                                .load(itemEntity.getPic())
                                .into(iv);
                    //绑定标题
                    TextView tv_title = (TextView) holder.findViewById(R.id.news_lv1_title);
                    // Titles longer than 22 characters are cut to their first 22 plus "...", so a
                    // 30-character name becomes 25 characters; shorter names are shown whole.
                    if (itemEntity.getName().length()>22)
                        tv_title.setText(itemEntity.getName().substring(0,22)+"...");
                    else
                        tv_title.setText(itemEntity.getName());
                    // The item id is kept as the title view's tag.
                    tv_title.setTag(itemEntity.getId());
                    //绑定来源
                    TextView tv_source = (TextView) holder.findViewById(R.id.news_lv1_source);
                    String source=itemEntity.getSource();
                    TextView txt_tag=(TextView)holder.findViewById(R.id.news_lv1_tag);
                    // Only istop equal to "0" hides the tag; any other value leaves the view's
                    // current visibility.
                    if (itemEntity.getIstop().equals("0"))
                        txt_tag.setVisibility(View.GONE);
                    TextView tv_leixing= (TextView)holder.findViewById(R.id.news_tag_topic);
                    tv_leixing.setVisibility(View.GONE);
                    // Builds source, three spaces, view count with the watch suffix, three spaces,
                    // then comment count with the comment string resource.
                    tv_source.setText(source+ "   " + itemEntity.getView_count() + "观看   "+itemEntity.getComment_count()+ PlayDetailActivity.this.getResources().getString(R.string.news_item_comment));
                   // Shows the duration when present, otherwise hides the time view.
                   if (!StringUtils.IsEmpty(itemEntity.getDuration())){
                       TextView text_duration=(TextView)holder.findViewById(R.id.text_vv1_time);
                       text_duration.setText(itemEntity.getDuration());
                    }else{
                       holder.findViewById(R.id.text_vv1_time).setVisibility(View.GONE);
                    }

                }
                catch(Exception ex){
                    Toast.makeText(context,ex.getMessage(),Toast.LENGTH_LONG ).show();
                }
            }
        };

        NoScrollListView listView_RelatedPlay=(NoScrollListView)findViewById(R.id.listView_RelatedPlay);
        listView_RelatedPlay.setAdapter(adapter);
        listView_RelatedPlay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Releases the current player before opening another instance of this screen for
                // the tapped episode.
                JCVideoPlayer.releaseAllVideos();
                Bundle bundle=new Bundle();
                bundle.putString("objectId",current_newsId);
                // The new screen gets the same objectId and the item's episodes value as its
                // playId.
                bundle.putString("playId",totalList.get(position).getEpisodes());
                Jumper.Goto(context,PlayDetailActivity.class,bundle);
            }
        });
        getPlayList();
    }
    //endregion

    //获取相关剧集
    private void getPlayList(){
        // Only Gson is registered here, since this call always returns an entity.
        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl("https://api.news-app.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        AppService service=retrofit.create(AppService.class);
        Call<SubPlayEntity> call= service.getSubPlayList(current_newsId);
        call.enqueue(new Callback<SubPlayEntity>() {
            @Override
            public void onResponse(Call<SubPlayEntity> call, Response<SubPlayEntity> response) {
                if(!response.isSuccessful()){
                    Toast.makeText(context,"获取剧集列表出错",Toast.LENGTH_SHORT).show();
                } else {
                    SubPlayEntity entity=response.body();
                    // The list changes only for a reply with at least one item; empty or missing
                    // data keeps the current rows.
                    if (entity.getData()!=null&&entity.getData().getItem()!=null&&entity.getData().getItem().size()>0){
                        ArrayList<SubPlayEntity.DataBean.ItemBean> newsSummaryList = (ArrayList<SubPlayEntity.DataBean.ItemBean>) entity.getData().getItem();
                        // Clearing and refilling the shared list, then notifying, keeps the
                        // adapter's reference valid and shows the new rows.
                        totalList.clear();
                        totalList.addAll(newsSummaryList);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
            @Override
            public void onFailure(Call<SubPlayEntity> call, Throwable t) {
                // A network failure shows the same message as a non-2xx status.
                Toast.makeText(context,"获取剧集列表出错",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
