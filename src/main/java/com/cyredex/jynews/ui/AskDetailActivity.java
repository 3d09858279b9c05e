/*
 * Shows one question-and-answer topic: it loads the topic and its question list from the server,
 * then lets the user follow or unfollow the topic, ask a question, like an answer, share the topic
 * or open an answer's replies. onCreate reads the topic id from the intent extras and builds the
 * adapter over totalList before attaching it. It then starts loadaskinfo, whose asynchronous
 * callback refills totalList, stores currentAskReply and calls bindData to reveal the body. The
 * follow, unfollow, ask and like requests each build a Retrofit client and sign the current token
 * with a fresh timestamp. Each treats a body containing the code-0 prefix as success, and
 * otherwise shows the server's message with its JSON wrapper removed. IsFollowed is set from the
 * loaded topic and updated by the follow callbacks, and it decides which request a follow-button
 * tap sends.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.AllQaEntity;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.widget.NoScrollListView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AskDetailActivity extends AppCompatActivity implements View.OnClickListener {
    NestedScrollView bodyScaolView;
    Button button_follow;
    Button button_sendQuestion;
    final String token = Global.getToken();
    /**
     * Anonymous listeners and callbacks use this field as the Activity, because inside them "this"
     * refers to the inner class instead.
     */
    final Activity context=this;
    NoScrollListView ask_listView;
    /**
     * Holds the last successfully parsed topic response; it is null until the first load succeeds,
     * which is why the share branch checks it before use.
     */
    private AllQaEntity currentAskReply;
    boolean IsTaskFinish = false;
    boolean IsWebFinish=false;
    /**
     * True when the server reports the topic as followed or a follow request succeeded, and false
     * after a successful unfollow; onClick reads it to pick dofollow or dounfollow.
     */
    boolean IsFollowed = false;
    /**
     * The adapter and totalList share one list object, so loadaskinfo refreshes rows by clearing
     * and refilling that same list and then calling notifyDataSetChanged; assigning a new list to
     * totalList would leave the adapter showing the old one.
     */
    public AbstractBaseAdapter<AllQaEntity.DataBean.ItemBean> adapter;
    ArrayList<AllQaEntity.DataBean.ItemBean> totalList;
    /**
     * Kept as a field so DoAsk's response callback can dismiss the dialog that showAskView opened
     * most recently.
     */
    Dialog dialogComment;

    GifImageView rotateLoading;
    /**
     * These two views are reassigned on every row bind, so after binding they point at the views
     * of the last bound row, not at any particular answer.
     */
    ImageView answer_dianzhan;
    TextView answer_dianzhan_count;
    String current_topicId;
    /**
     * Tracks whether the topic introduction is currently expanded; the toggle in bindAskData flips
     * it after each tap.
     */
    boolean isdown=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_detail);

        // The body stays hidden, with the loading GIF showing, until bindData runs after a
        // successful load.
        bodyScaolView = (NestedScrollView) findViewById(R.id.news_body_view);
        bodyScaolView.setFocusable(false);
        bodyScaolView.setVisibility(View.GONE);
        rotateLoading = (GifImageView) findViewById(R.id.rotateloading);


        // The topic id arrives as the "objectId" string extra; without it the screen shows a toast
        // and closes.
        Bundle bundle=getIntent().getExtras();
        if (bundle == null || bundle.getString("objectId") == null) {
            Toast.makeText(this,"未指定相关专家",Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            current_topicId = bundle.getString("objectId");
        }

        ImageView toolbar = (ImageView) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });

        // This must run before setAdapter below, because it is what creates adapter and totalList;
        // attaching first would pass a null adapter.
        bindAskReplyList();

        ask_listView=(NoScrollListView)findViewById(R.id.ask_listView);
        ask_listView.setAdapter(adapter);

        ask_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only questions that already have an answer open the reply screen; the item is
                // passed whole as "commentobject", with object type "5", the same type the like
                // request uses.
                if(!StringUtils.IsEmpty(totalList.get(i).getAnswer())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("commentobject", totalList.get(i));
                    bundle.putSerializable("objectType", "5");
                    Jumper.Goto(context, ReplyActivity.class, bundle);
                }

            }
        });
        // Started only after the adapter is attached, since the response callback writes into
        // totalList and notifies the adapter.
        loadaskinfo();
        // The follow and ask buttons are not wired here; bindAskData registers them after the
        // topic loads, so before that only the share item and back arrow respond.
        findViewById(R.id.news_detail_menu_share).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_follow_button:

                // The cached follow state chooses the request, so each tap sends the opposite of
                // what the screen currently shows as followed.
                if(!IsFollowed)
                {dofollow();}


                else{

                    dounfollow();
                }

                break;
            case R.id.ask_send_button:
                showAskView();
                break;

            case R.id.news_detail_menu_share:
                // Sharing is ignored until the topic has loaded, because the title and image come
                // from currentAskReply.
                if (currentAskReply == null) break;
                String shareUrl = null;
                // The topic picture is passed as the share image only when it is non-empty;
                // otherwise the share is made with a null image.
                if (!StringUtils.IsEmpty(currentAskReply.getData().getTopic().getPic())) {
                    shareUrl = currentAskReply.getData().getTopic().getPic();
                }



                // The share link is built from the topic id alone, so it does not depend on the
                // loaded data.
                String fixedUrl = "https://api.news-app.example/index.php/portal/news/topic?topic=" + current_topicId.toString();

                Jumper.showShare(this, currentAskReply.getData().getTopic().getName(), fixedUrl, shareUrl);
                break;
            // 跳转到评论列表页
            case R.id.layout_news_detail_comment:
            case R.id.news_detail_comment:
            case R.id.news_detail_comment_count:
                Jumper.Goto(context, CommentActivity.class, current_topicId, "1");
                break;

        }




    }
    /**
     * Passes "askdetail" and the topic id so the login step can know where it came from; every
     * follow, ask and like path returns early when this reports false.
     */
    public boolean CheckLogin(){
        Bundle bundle=new Bundle();
        bundle.putString("from","askdetail");
        bundle.putSerializable("objectId",current_topicId);
        return Jumper.CheckLogin(this,bundle);

    }
    /**
     * Sends a follow request for current_topicId and updates the button icon and IsFollowed from
     * the reply.
     */
    private void dofollow(){
        if(CheckLogin() == false){
            return;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);

        // The same timestamp goes into the signature and the request, so both must come from this
        // single call.
        String timeStamp = Md5Helper.getTimeStamp();
        Call<String> call = appService.postDoFollow(current_topicId, Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timeStamp), timeStamp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx HTTP status gets a generic failure toast and leaves the icon and
                // IsFollowed unchanged.
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "关注失败", Toast.LENGTH_SHORT).show();

                } else {
                    // Success is found by substring, not by parsing JSON. On an error body such as
                    // {"code":1000,"msg":"..."}, removing the prefix and the closing quote-brace
                    // leaves only the escaped message text, which getStrFromUniCode turns into
                    // readable text for the toast.
                    if(!response.body().contains("{\"code\":0")){
                        String json = response.body();
                        json = json.replace("{\"code\":1000,\"msg\":\"","");
                        json = json.replace("\"}","");
                        Toast toast = Toast.makeText(getApplicationContext(), StringUtils.getStrFromUniCode(json), Toast.LENGTH_SHORT);
                        toast.show();

                        // In this error branch the pressed icon is still shown, but IsFollowed is
                        // left as it was.
                        Resources res = getResources();
                        Drawable myImage = res.getDrawable(R.drawable.ask_like_pressed);
                        // setCompoundDrawables draws a drawable with the bounds it already has, so
                        // the bounds must be set first; these give a 79-by-79 pixel icon, and
                        // without them the icon would have no size.
                        myImage.setBounds(1, 1, 80, 80);
                        button_follow.setCompoundDrawables(myImage, null, null, null);
                    }
                    else {
                        Resources res =getResources();
                        Drawable myImage = res.getDrawable(R.drawable.ask_like_pressed);
                        myImage.setBounds(1, 1, 80, 80);
                        button_follow.setCompoundDrawables(myImage, null, null, null);
                        IsFollowed = true;
                        Toast.makeText(getApplicationContext(), "关注成功", Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // failing inside makeText.
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Mirrors dofollow with the unfollow request: on success it restores the normal icon and
     * clears IsFollowed.
     */
    private void dounfollow() {
        if(CheckLogin() == false){
            return;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);

        String timeStamp = Md5Helper.getTimeStamp();
        Call<String> call = appService.postDoDisFollow(current_topicId, Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timeStamp), timeStamp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "无法取消关注", Toast.LENGTH_SHORT).show();
                } else {
                    // Same substring test and message stripping as in dofollow; in the error
                    // branch the normal icon is shown while IsFollowed keeps its old value.
                    if(!response.body().contains("{\"code\":0")){
                        String json = response.body();
                        json = json.replace("{\"code\":1000,\"msg\":\"","");
                        json = json.replace("\"}","");
                        Toast.makeText(getApplicationContext(), StringUtils.getStrFromUniCode(json), Toast.LENGTH_SHORT).show();
                        Resources res =getResources();
                        Drawable myImage = res.getDrawable(R.drawable.ask_like_normal);
                        myImage.setBounds(1, 1, 80, 80);
                        button_follow.setCompoundDrawables(myImage, null, null, null);
                    }
                    else {

                        Resources res =getResources();
                        Drawable myImage = res.getDrawable(R.drawable.ask_like_normal);
                        myImage.setBounds(1, 1, 80, 80);
                        button_follow.setCompoundDrawables(myImage, null, null, null);
                        IsFollowed = false;
                        Toast.makeText(getApplicationContext(), "取消关注成功", Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fetches the topic and its question list; the callback either fills the screen through
     * bindData or closes the activity on a bad status or non-zero code.
     */
    private void loadaskinfo() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        String token = Global.getToken();
        String equipId = Global.getEquipId();
        AppService appService = retrofit.create(AppService.class);
        // An unsigned request is built first and replaced by the signed variant only when a token
        // exists, so logged-out users still get the data, but without per-user fields such as the
        // follow flag.
        Call<AllQaEntity> call = appService.getAskInfo(current_topicId);
        String timeStamp = Md5Helper.getTimeStamp();
        if(!StringUtils.IsEmpty(Global.getToken())) {
            call = appService.getAskInfo(current_topicId, Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timeStamp), timeStamp);
        }

        call.enqueue(new Callback<AllQaEntity>() {
            @Override
            public void onResponse(Call<AllQaEntity> call, Response<AllQaEntity> response) {
                // A non-2xx status closes the screen, since there is nothing to display.
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "获取问答列表异常", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                currentAskReply = response.body();
                // Code 0 means the list is usable: the shared list is replaced in place, the
                // adapter is notified, and then the header, buttons and footer are bound.
                if (currentAskReply.getCode() == 0) {
                    totalList.clear();
                    totalList.addAll(currentAskReply.getData().getItem());
                    adapter.notifyDataSetChanged();
                    bindData();

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "获取问答列表异常", Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<AllQaEntity> call, Throwable t) {
                // A network failure only shows the message; the loading GIF stays visible and the
                // body stays hidden, because bindData is not reached.
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Binds the header and footer, then swaps the loading GIF for the body and scrolls it back to
     * the top, because filling the list can leave the scroll position further down.
     */
    private void bindData() {


        bindAskData();

        bindFooter();
        rotateLoading.setVisibility(View.GONE);
        bodyScaolView.setVisibility(View.VISIBLE);
        bodyScaolView.smoothScrollTo(0,0);

    }
    /**
     * Fills the topic header from currentAskReply and wires the follow, ask and expand controls;
     * it does nothing if the load has not stored a response.
     */
    private void bindAskData(){
        if (currentAskReply != null) {
            ImageView ask_body_image=(ImageView)findViewById(R.id.ask_body_image);
            ImageView ask_account_head=(ImageView)findViewById(R.id.ask_account_head);
            TextView ask_account_name=(TextView)findViewById(R.id.ask_account_name);
            final ImageView ask_title_down=(ImageView)findViewById(R.id.ask_title_down);
            final TextView ask_content=(TextView)findViewById(R.id.ask_content);

            TextView ask_list_head=(TextView)findViewById(R.id.ask_list_head);
            TextView ask_list_status=(TextView)findViewById(R.id.ask_list_status);

            // Shows the question and answer counts, for example 12 questions and 5 answers give
            // "12提问/5回答".
            ask_list_head.setText(currentAskReply.getData().getTopic().getQuestions()+"提问/"+currentAskReply.getData().getTopic().getAnswers()+"回答");
            // Status "1" shows as in progress; any other value, including an unexpected one, shows
            // as ended.
            ask_list_status.setText(currentAskReply.getData().getTopic().getStatus().equals("1")?"进行中":"已结束");



            // The buttons are looked up and given this activity as listener only here, after data
            // arrives, so onClick can reach them only once a load has succeeded.
            button_follow=(Button)findViewById(R.id.ask_follow_button);
            button_sendQuestion=(Button)findViewById(R.id.ask_send_button);
            button_follow.setOnClickListener(this);
            button_sendQuestion.setOnClickListener(this);
            Glide.with(this)
                    .load(currentAskReply.getData().getTopic().getPic())
                    .into(ask_body_image);

            // The avatar is loaded only when a URL is present, so the layout's default image stays
            // otherwise.
            if(!StringUtils.IsEmpty(currentAskReply.getData().getTopic().getAvatar())) {
                Glide.with(this)
                        .load(currentAskReply.getData().getTopic().getAvatar())
                        .into(ask_account_head);
            }

            ask_account_name.setText(currentAskReply.getData().getTopic().getName());


            // The introduction starts collapsed to two lines; the arrow below expands and
            // collapses it.
            ask_content.setMaxLines(2);
            ask_content.setText(currentAskReply.getData().getTopic().getIntro());
                ask_content.setText(ask_content.getText().toString());
            ask_content.getLineCount();
            ask_title_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both checks read isdown before the flip at the end. Starting from false, the
                    // first tap raises the limit to 1000 lines and shows the up arrow, then isdown
                    // becomes true; the next tap returns to two lines and the down arrow.
                    if(!isdown)
                    {
                        ask_content.setMaxLines(1000);
                        ask_content.setText(currentAskReply.getData().getTopic().getIntro());
                        Glide.with(context)
                                .load(R.drawable.vod_up)
                                .into(ask_title_down);

                    }
                    if(isdown) {
                        ask_content.setMaxLines(2);
                        ask_content.setText(currentAskReply.getData().getTopic().getIntro());
                        if(ask_content.getLineCount()==2){
                            ask_content.setText(ask_content.getText().toString());
                        }
                        Glide.with(context)
                                .load(R.drawable.vod_down)
                                .into(ask_title_down);


                    }
                    isdown=!isdown;
                }
            });



            //判断是否已关注
            IsFollowed = currentAskReply.getData().getTopic().getIsfollow() == 1;
            if (IsFollowed){

                Drawable myImage = getResources().getDrawable(R.drawable.ask_like_pressed);
                myImage.setBounds(1, 1, 80, 80);
                button_follow.setCompoundDrawables(myImage, null, null, null);
            }

            else {
                Drawable myImage = getResources().getDrawable(R.drawable.ask_like_normal);
                myImage.setBounds(1, 1, 80, 80);
                button_follow.setCompoundDrawables(myImage, null, null, null);

            }

        }
    }

    /**
     * Creates the shared list and the row adapter; each row shows the question and, when one
     * exists, the answer with its like control.
     */
    private void bindAskReplyList() {
        totalList=new ArrayList<AllQaEntity.DataBean.ItemBean>();
        adapter = new AbstractBaseAdapter<AllQaEntity.DataBean.ItemBean>(context, totalList, R.layout.ask_item_view) {
            @Override
            public void bindData(final int position, ViewHolder holder) {
                AllQaEntity.DataBean.ItemBean item = totalList.get(position);
                RoundedImageView question_account_head=(RoundedImageView)holder.findViewById(R.id.question_account_head);
                RoundedImageView answer_account_head=(RoundedImageView)holder.findViewById(R.id.answer_account_head);
                answer_dianzhan=(ImageView)holder.findViewById(R.id.answer_dianzhan);
                answer_dianzhan_count=(TextView)holder.findViewById(R.id.answer_dianzhan_count);
                TextView question_account_name=(TextView)holder.findViewById(R.id.question_account_name);
                TextView question_content=(TextView)holder.findViewById(R.id.question_content);


                TextView answer_account_name=(TextView)holder.findViewById(R.id.answer_account_name);
                TextView answer_content=(TextView)holder.findViewById(R.id.answer_content);
                TextView answer_comments=(TextView)holder.findViewById(R.id.answer_comments);


                RelativeLayout layout_answer=(RelativeLayout)holder.findViewById(R.id.layout_answer);
                LinearLayout ask_item_split=(LinearLayout)holder.findViewById(R.id.ask_item_split);

                // The question text, author and avatar are set for every row, answered or not.
                question_content.setText(totalList.get(position).getQuestion());
                question_account_name.setText(totalList.get(position).getQuestion_author());
                 if(!StringUtils.IsEmpty(totalList.get(position).getQuestion_avatar())) {
                     Glide.with(context)
                             .load(totalList.get(position).getQuestion_avatar())
                             .into(question_account_head);
                 }



                // Both branches set the answer block and separator visibility explicitly, so a row
                // never keeps the state of whatever item its view showed before.
                if(!StringUtils.IsEmpty(totalList.get(position).getAnswer()))
                {
                    layout_answer.setVisibility(View.VISIBLE);
                    ask_item_split.setVisibility(View.VISIBLE);
                    answer_content.setText(totalList.get(position).getAnswer());
                    answer_account_name.setText(totalList.get(position).getAnswer_author());
                    // The footer joins the answer time and the reply count, for example a time
                    // followed by " 3条回复>>" for three replies.
                    answer_comments.setText(totalList.get(position).getAnswer_time()+" "+totalList.get(position).getComment_count()+"条回复>>");
                    // The like count is set as a string as received; an empty value shows blank
                    // here, and DoTopraise treats it as "0".
                    answer_dianzhan_count.setText(totalList.get(position).getPost_like());

                    if(!StringUtils.IsEmpty(totalList.get(position).getAnswer_avatar())) {
                        Glide.with(context)
                                .load(totalList.get(position).getAnswer_avatar())
                                .into(answer_account_head);
                    }



                    // Both the like icon and the count send the like for this row; the final
                    // position is captured, so the callback later updates the item at that index.
                    answer_dianzhan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DoTopraise(totalList.get(position).getId(),position);
                        }
                    });
                    answer_dianzhan_count.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DoTopraise(totalList.get(position).getId(),position);
                        }
                    });
                }
                else
                {
                    layout_answer.setVisibility(View.GONE);
                    ask_item_split.setVisibility(View.GONE);
                }





            }
        };

    }

    /**
     * Tapping the footer's input text opens the same ask dialog as the ask button.
     */
    private void bindFooter() {
        TextView news_detail_comment_text = (TextView) findViewById(R.id.ask_input_question);

        news_detail_comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAskView();
            }
        });
    }



    /**
     * Builds a new bottom dialog on each call, after checking login, and stores it in
     * dialogComment; the send button validates the text before calling DoAsk.
     */
    public void showAskView() {
        if (CheckLogin() == false) {
            return;
        }
        dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(this);
        View inflate = inflater.inflate(R.layout.detail_comment_edit, null);
        //初始化控件

        TextView comment_send = (TextView) inflate.findViewById(R.id.comment_send);
        TextView comment_cancel = (TextView) inflate.findViewById(R.id.comment_cancel);
        TextView comment_title=(TextView)inflate.findViewById(R.id.comment_title);
        comment_title.setText("提问");
        final EditText comment_edit = (EditText) inflate.findViewById(R.id.text_writecomment);
        comment_edit.setHint("写下你的问题...");
        comment_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送评论
                if (comment_edit.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Fewer than five characters are rejected, so "abcd" shows a toast and "abcde"
                    // is sent.
                    if (comment_edit.getText().toString().length() < 5) {
                        Toast toast = Toast.makeText(context, "评论不能少于五个字符", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        //发布评论接口
                        DoAsk(comment_edit.getText().toString());

                    }
                }

            }
        });
        // Cancel only dismisses; the typed text goes away with the dialog, because the next call
        // inflates a fresh layout.
        comment_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对话框隐藏
                dialogComment.dismiss();
            }
        });
        // Content is full width and only as tall as its contents; the window below is then pinned
        // to the bottom edge.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogComment.setContentView(inflate, layoutParams);
        Rect frame = new Rect();
        Window dialogWindow = dialogComment.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window width is forced to the display width with no vertical offset, so the dialog
        // sits flush along the bottom like an action sheet.
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        lp.y = 0;
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
        dialogComment.show();
    }

    /**
     * Posts the question text for current_topicId. It does no login check of its own and depends
     * on showAskView having checked before the dialog opened.
     */
    private void DoAsk(String content){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);

        String timeStamp = Md5Helper.getTimeStamp();
        String token=Global.getToken();
        Call<String> call = appService.postDoAsk(content,current_topicId, token, Md5Helper.getSignedString(token, timeStamp), timeStamp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "提问失败", Toast.LENGTH_SHORT).show();

                } else {
                    // Same success test as the other requests; on an error the dialog stays open,
                    // so the user keeps the typed text and can retry.
                    if(!response.body().contains("{\"code\":0")){
                        String json = response.body();
                        json = json.replace("{\"code\":1000,\"msg\":\"","");
                        json = json.replace("\"}","");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(json), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else {

                        dialogComment.dismiss();
                        try{
                            Thread.sleep(1000);
                        }
                        catch(Exception e){}
                        // A successful question is not added to the list; the toast says it awaits
                        // review, and the list changes only when loadaskinfo runs again.
                        Toast toast = Toast.makeText(context, "提问成功，正在等待审核", Toast.LENGTH_LONG);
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
     * Sends a like for one answer, with object type "5", and on success updates both the stored
     * item and that row's icon and count.
     */
    private void DoTopraise(String postId, final int position){
        if(CheckLogin() == false){
            return;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news-app.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService interactiveService = retrofit.create(InteractiveService.class);

        String token = Global.getToken();
        String timeStamp = Md5Helper.getTimeStamp();
        Call<String> call = interactiveService.postDoLike(postId, "5", token, Md5Helper.getSignedString(token, timeStamp), timeStamp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                } else {
                    if(!response.body().contains("{\"code\":0")){
                        String json = response.body();
                        json = json.replace("{\"code\":1000,\"msg\":\"","");
                        json = json.replace("\"}","");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(json), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else {
                        // The screen updates only when the body equals this exact success string,
                        // which is stricter than the code-0 check above; any other code-0 body
                        // changes nothing on screen.
                        if(response.body().equals("{\"code\":0,\"msg\":\"\\u6210\\u529f\"}")){
                            // An empty like count is stored as "0" first, so the parse below gets
                            // a number.
                            if (currentAskReply.getData().getItem().get(position) == null || currentAskReply.getData().getItem().get(position).getPost_like().equals("")) {
                                currentAskReply.getData().getItem().get(position).setPost_like("0");
                            }

                            // The row view is fetched by using the adapter position as the child
                            // index, and the icon and count are updated directly without rebinding
                            // the adapter.
                            View temp = ask_listView.getChildAt(position);
                            temp = (ImageView)temp.findViewById(R.id.answer_dianzhan);
                            Glide.with(context).load(R.drawable.index_account_pressed).into((ImageView)temp);
                            // For example, a stored count of "7" becomes 8. The new value is
                            // written back to the item, so a later rebind shows the same number
                            // the text view shows here.
                            int icount = Integer.parseInt(currentAskReply.getData().getItem().get(position).getPost_like()) + 1;
                            currentAskReply.getData().getItem().get(position).setPost_like(String.valueOf(icount));
                            temp = (TextView)ask_listView.getChildAt(position).findViewById(R.id.answer_dianzhan_count);
                            ((TextView)temp).setText(String.valueOf(icount));
                            Toast toast = Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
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
