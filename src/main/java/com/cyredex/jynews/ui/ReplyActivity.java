/*
 * Shows one comment, or one question with its answer, together with its replies, and lets the user
 * reply to it and like it. onCreate reads objectType and a serialized "commentobject" from the
 * intent extras and fills the current_* fields. It then starts two asynchronous reply-list
 * requests, one for all replies and one for hot replies, and LoadComment binds the header views
 * and click listeners. Like clicks go to DoTopraise and the reply box opens showCommentEditView;
 * both pass through CheckLogin first. A sent reply goes through DoComment, whose callback
 * dismisses the dialog kept in dialogComment.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.ReplyAdpter;
import com.cyredex.jynews.entity.AllQaEntity;
import com.cyredex.jynews.entity.CommentEntity;
import com.cyredex.jynews.entity.ReplyEntity;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Branches throughout on current_ObjectType: "5" works with an AllQaEntity item and its answer
 * views, "6" with a CommentEntity comment and its comment views. Any other value leaves both
 * objects null, and only the shared listeners are bound.
 */
public class ReplyActivity extends AppCompatActivity {
    /**
     * Kept as a named reference so the anonymous listeners and Retrofit callbacks below can reach
     * the activity for Toasts, Glide and the adapters.
     */
    final Activity context = this;
    /**
     * Written by both reply-list callbacks, so once both have responded it holds whichever list
     * arrived last; each adapter keeps the list it was built with.
     */
    List<ReplyEntity.DataBean.ItemBean> listReply;
    ListView listView_Comments;

    /**
     * Set only when objectType is "6", otherwise null; LoadComment, CheckLogin,
     * showCommentEditView and DoTopraise read it only inside the matching type branch.
     */
    CommentEntity.DataBean.CommentItem currentComment;
    /**
     * Set only when objectType is "5", otherwise null, and read only inside the "5" branches.
     */
    AllQaEntity.DataBean.ItemBean currentAskObject;
    /**
     * Id of the shown comment or question entry; it is the target of both reply lists, of likes
     * and of new replies.
     */
    String current_ObjectId;
    String current_ObjectType;
    /**
     * Uid of the comment author for type "6" or of the answerer for type "5"; handed to each
     * ReplyAdpter and sent as the recipient of a new reply.
     */
    String current_ToUid;
    /**
     * Held in a field so the DoComment callback can dismiss the dialog after a successful post;
     * each tap on the reply box replaces it with a new Dialog.
     */
    Dialog dialogComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);


        // The extras must carry objectType, because it is dereferenced with equals right away, and
        // "commentobject" must be of the class matching that type for the casts below.
        Bundle bundle = getIntent().getExtras();
        current_ObjectType = bundle.getString("objectType");

        //  问答回复评论
        if (current_ObjectType.equals("5")) {
            currentAskObject = (AllQaEntity.DataBean.ItemBean) bundle.getSerializable("commentobject");
            findViewById(R.id.layout_ask_reply_comment).setVisibility(View.VISIBLE);
            current_ObjectId = currentAskObject.getId();
            current_ToUid = currentAskObject.getAnswer_uid();
            // Type "5" always requests both lists; the two calls run concurrently and may complete
            // in either order.
            LoadAllReplyByComment(current_ObjectId);
            LoadHotReplyByComment(current_ObjectId);
        }
        //  评论回复
        if (current_ObjectType.equals("6")) {
            currentComment = (CommentEntity.DataBean.CommentItem) bundle.getSerializable("commentobject");
            findViewById(R.id.layout_reply_comment).setVisibility(View.VISIBLE);
            current_ObjectId = currentComment.getId();
            current_ToUid = currentComment.getUid();
            // A comment without sub-comments skips both requests, so the reply sections keep their
            // layout defaults.
            if (currentComment.getSub_comments().size() > 0) {
                LoadAllReplyByComment(currentComment.getId());
                LoadHotReplyByComment(currentComment.getId());
            }
        }

        // Runs after the fields above are set, because it binds views straight from currentComment
        // or currentAskObject.
        LoadComment();

        ImageView toolbar = (ImageView) context.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });
    }


    /**
     * Binds the header for the current object and wires its click targets: the like image and
     * count call DoTopraise, and the bottom text box opens the reply dialog.
     */
    private void LoadComment() {
        TextView comments_content = (TextView) findViewById(R.id.comment_content);
        TextView comment_account_name = (TextView) findViewById(R.id.comment_account_name);
        RoundedImageView comment_account_head = (RoundedImageView) findViewById(R.id.comment_account_head);
        TextView comment_admire_count = (TextView) findViewById(R.id.comment_admire_count);
        ImageView comment_admire_image = (ImageView) findViewById(R.id.comment_admire_image);
        TextView comment_reply_button = (TextView) findViewById(R.id.comment_reply_button);
        TextView news_detail_comment_all_text = (TextView) findViewById(R.id.news_detail_comment_all_text);
        news_detail_comment_all_text.setHint("回复...");


        if (current_ObjectType.equals("6")) {
            comment_account_name.setText(currentComment.getNickname());
            comments_content.setText(currentComment.getContent());
            // post_like is kept as text, so it goes to setText unparsed; DoTopraise parses it only
            // when a like succeeds.
            comment_admire_count.setText(currentComment.getPost_like());
            if (currentComment.getAvatar() != null) {
                Glide.with(context).load(currentComment.getAvatar()).into(comment_account_head);
            }
        }


        if (current_ObjectType.equals("5")) {

            RoundedImageView question_account_head = (RoundedImageView) findViewById(R.id.question_account_head);
            RoundedImageView answer_account_head = (RoundedImageView) findViewById(R.id.answer_account_head);
            ImageView answer_dianzhan = (ImageView) findViewById(R.id.answer_dianzhan);
            TextView answer_dianzhan_count = (TextView) findViewById(R.id.answer_dianzhan_count);

            TextView question_account_name = (TextView) findViewById(R.id.question_account_name);
            TextView question_content = (TextView) findViewById(R.id.question_content);
            TextView answer_account_name = (TextView) findViewById(R.id.answer_account_name);
            TextView answer_content = (TextView) findViewById(R.id.answer_content);
            TextView answer_comments = (TextView) findViewById(R.id.answer_comments);
            RelativeLayout layout_answer = (RelativeLayout) findViewById(R.id.layout_answer);
            LinearLayout ask_item_split = (LinearLayout) findViewById(R.id.ask_item_split);

            question_content.setText(currentAskObject.getQuestion());
            question_account_name.setText(currentAskObject.getQuestion_author());

            // Avatars are loaded only when the URL is non-empty; otherwise the view keeps the
            // image its layout gives it.
            if (!StringUtils.IsEmpty(currentAskObject.getQuestion_avatar())) {
                Glide.with(context).load(currentAskObject.getQuestion_avatar()).into(question_account_head);
            }

            layout_answer.setVisibility(View.VISIBLE);
            ask_item_split.setVisibility(View.VISIBLE);
            // Without answer text the answer block is still made visible, but it stays unfilled
            // and its like controls get no listeners.
            if (!StringUtils.IsEmpty(currentAskObject.getAnswer())) {
                answer_content.setText(currentAskObject.getAnswer());
                answer_account_name.setText(currentAskObject.getAnswer_author());
                // Joins the answer time, a space and the reply count; with comment_count 3 the
                // text ends in "3条回复>>".
                answer_comments.setText(currentAskObject.getAnswer_time() + " " + currentAskObject.getComment_count() + "条回复>>");
                answer_dianzhan_count.setText(currentAskObject.getPost_like());
                if (!StringUtils.IsEmpty(currentAskObject.getAnswer_avatar()))
                    Glide.with(context).load(currentAskObject.getAnswer_avatar()).into(answer_account_head);

                answer_dianzhan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DoTopraise();
                    }
                });
                answer_dianzhan_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DoTopraise();
                    }
                });
            }

        }

        // These comment-header like controls are wired for both types, so in type "5" they also
        // call DoTopraise on the same object id.
        comment_admire_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DoTopraise();
            }
        });

        //   评论点赞按钮
        comment_admire_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoTopraise();
            }
        });
        // The per-item reply button is hidden because replies here are written through the bottom
        // text box instead.
        comment_reply_button.setVisibility(View.GONE);
        news_detail_comment_all_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCommentEditView();
            }
        });


    }


    //  加载所有回复
    private void LoadAllReplyByComment(String objectId) {

        // Scalars is registered before Gson, so calls typed as String get the raw body while
        // ReplyEntity bodies fall through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news-api.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String token = Global.getToken();
        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        String timestamp = Md5Helper.getTimeStamp();
        // Differs from LoadHotReplyByComment only in the third argument, "addtime" here versus
        // "like" there, and in which views the result fills.
        Call<ReplyEntity> call = interactiveService.getReplyList(objectId,current_ObjectType,"addtime","1");
        // Retrofit on Android delivers enqueue callbacks on the main thread, which is why views
        // and Toasts are touched directly inside.
        call.enqueue(new Callback<ReplyEntity>() {
            @Override
            public void onResponse(Call<ReplyEntity> call, Response<ReplyEntity> response) {

                if (!response.isSuccessful()) {
                    Toast.makeText(context, "获取回复信息错误", Toast.LENGTH_SHORT).show();
                } else {
                    ReplyEntity result = response.body();
                    // A non-zero code or null data leaves the section as it is and shows no
                    // message.
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {

                            TextView  nothingShow=(TextView) findViewById(R.id.reply_all_nothing_show);
                            TextView  allShow=(TextView) findViewById(R.id.reply_all_all_show);
                            TextView  showMore=(TextView) findViewById(R.id.reply_all_show_more);
                            LinearLayout layout= (LinearLayout) findViewById(R.id.layout_reply_all);
                            ListView listview_all_reply=(ListView) findViewById(R.id.listview_all_reply);
                            LinearLayout layoutMore= (LinearLayout) findViewById(R.id.news_comment_morereply_all);

                            listReply = result.getData().getItem();
                            // The empty placeholder is hidden first and shown again only when the
                            // item list is null or empty.
                            nothingShow.setVisibility(View.GONE);
                            if (listReply != null && listReply.size() != 0) {
                                // Fewer than 20 items shows the all-shown label, 20 or more the
                                // show-more label: 19 replies gives allShow, 20 gives showMore.
                                if (listReply.size() < 20)
                                    allShow.setVisibility(View.VISIBLE);
                                else
                                    showMore.setVisibility(View.VISIBLE);

                                ReplyAdpter adapter = new ReplyAdpter(context,
                                        listReply,
                                        R.layout.detail_comment_item,current_ToUid,current_ObjectType,current_ObjectId);
                                listview_all_reply.setAdapter(adapter);
                             } else {
                                nothingShow.setVisibility(View.VISIBLE);

                            }
                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<ReplyEntity> call, Throwable t) {
                // String.valueOf turns a null message into the text "null", so makeText always
                // receives a string.
                Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();

            }
        });


    }


    //  加载热门回复
    private void LoadHotReplyByComment(String objectId) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news-api.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        String token = Global.getToken();
        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        String timestamp = Md5Helper.getTimeStamp();
        // Same request as the full list but with the "like" argument; the result fills the hot
        // section instead.
        Call<ReplyEntity> call = interactiveService.getReplyList(objectId,current_ObjectType,"like","1");
        call.enqueue(new Callback<ReplyEntity>() {
            @Override
            public void onResponse(Call<ReplyEntity> call, Response<ReplyEntity> response) {

                if (!response.isSuccessful()) {
                    Toast.makeText(context, "获取回复信息错误", Toast.LENGTH_SHORT).show();
                } else {
                    ReplyEntity result = response.body();
                    if (result.getCode() == 0) {
                        if (result.getData() != null) {


                            TextView  nothingShow=(TextView) findViewById(R.id.reply_hot_nothing_show);
                            LinearLayout layout= (LinearLayout) findViewById(R.id.layout_reply_hot);
                            ListView listview_hot_reply=(ListView) findViewById(R.id.listview_hot_reply);
                            LinearLayout layoutMore= (LinearLayout) findViewById(R.id.news_comment_morereply_hot);

                            listReply = result.getData().getItem();

                            if (listReply != null && listReply.size() != 0) {
                                // A non-empty list shows the hot section and hides its
                                // more-replies row; an empty one hides the whole hot section.
                                layout.setVisibility(View.VISIBLE);
                                layoutMore.setVisibility(View.GONE);

                                ReplyAdpter adapter = new ReplyAdpter(context,
                                        listReply,
                                        R.layout.detail_comment_item,current_ToUid,current_ObjectType,current_ObjectId);
                                listview_hot_reply.setAdapter(adapter);
                             } else {
                                layout.setVisibility(View.GONE);

                            }
                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<ReplyEntity> call, Throwable t) {
                Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Packs the same keys onCreate reads, objectType and commentobject, plus from = "reply", and
     * lets Jumper.CheckLogin decide; callers go on only when it returns true.
     */
    public boolean CheckLogin() {

        Bundle bundle = new Bundle();
        bundle.putString("from", "reply");
        bundle.putSerializable("objectType", current_ObjectType);

        if (current_ObjectType.equals("6")) {

            bundle.putSerializable("commentobject", currentComment);
        }
        if (current_ObjectType.equals("5")) {

            bundle.putSerializable("commentobject", currentAskObject);
        }
        return Jumper.CheckLogin(context, bundle);

    }


    //  写评论
    public void showCommentEditView() {
        // Nothing opens when CheckLogin returns false.
        if (CheckLogin()) {

            // A fresh dialog and view are inflated on every call, so text typed into an earlier
            // dialog is not carried over.
            dialogComment = new Dialog(this,
                    R.style.ActionSheetDialogStyle);
            View startView = LayoutInflater.from(this).inflate(
                    R.layout.detail_comment_edit, null);


            TextView comment_tilte = (TextView) startView.findViewById(R.id.comment_title);
            TextView comment_send = (TextView) startView.findViewById(R.id.comment_send);
            TextView comment_cancel = (TextView) startView.findViewById(R.id.comment_cancel);
            final EditText comment_edit = (EditText) startView.findViewById(R.id.text_writecomment);

            comment_tilte.setText("回复");

            if (current_ObjectType.equals("5")) {
                comment_edit.setHint("回复 " + currentAskObject.getAnswer_author() + "...");

            }
            if (current_ObjectType.equals("6")) {
                comment_edit.setHint("回复 " + currentComment.getNickname() + "...");

            }
            //判断发布评论


            comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //提示消息
                    String key = "";
                    // The checks run on the untrimmed text: empty input gets one message and 1 to
                    // 4 characters another, so "abcd" is rejected and "abcde" is sent.
                    if (comment_edit.getText().toString().equals("")) {
                        key = "回复不能为空";
                        Toast toast = Toast.makeText(context, key, Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (comment_edit.getText().toString().length() < 5) {
                        key = "回复不能少于五个字符";
                        Toast toast = Toast.makeText(context, key, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // The object id is passed both as objectId and as assignCommentId; the
                        // dialog stays open until the post succeeds.
                        DoComment(current_ObjectId, current_ToUid, current_ObjectId, current_ObjectType, comment_edit.getText().toString());
                    }
                }
            });

            comment_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogComment.dismiss();

                }
            });

            // Parent width with wrapped height makes the edit view a full-width sheet.
            WindowManager.LayoutParams layout_params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            dialogComment.setContentView(startView, layout_params);
            Rect frame = new Rect();

            Window dialogWindow = dialogComment.getWindow();
            // Anchored to the bottom edge with no vertical offset and the display's width, so the
            // sheet sits flush at the bottom of the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Display d = getWindowManager().getDefaultDisplay();
            lp.y = 0;
            lp.width = d.getWidth();
            dialogWindow.setAttributes(lp);
            dialogComment.show();
        }


    }

    //  提交评论
    private void DoComment(String objectId, String toUid, String assignCommentId, String objectType, String content) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news-api.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        InteractiveService newsService = retrofit.create(InteractiveService.class);
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        // The token is signed with the same timestamp that is sent, and both come from a single
        // getTimeStamp call.
        Call<String> call = newsService.postDoComment(toUid, assignCommentId, assignCommentId, objectType, content, token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (!response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "发布评论失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Success is found by a text match on the raw body, since this call returns a
                    // String rather than a parsed entity.
                    if (response.body().contains("{\"code\":0")) {

                        dialogComment.dismiss();

                        Toast toast = Toast.makeText(context, "评论发布成功，正在等待审核", Toast.LENGTH_LONG);
                        toast.show();


                    } else {
                        // Pulls out the message by removing the code-1000 prefix and every closing
                        // quote-brace, then converts its escape sequences with
                        // StringUtils.getStrFromUniCode; parts of a body in any other shape are
                        // left in the shown text.
                        String msg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(msg), Toast.LENGTH_SHORT);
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


    //  点赞
    private void DoTopraise() {
        // A like is sent only when CheckLogin returns true, and it always targets current_ObjectId
        // with current_ObjectType.
        if (CheckLogin()) {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://news-api.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InteractiveService interactiveService = retrofit.create(InteractiveService.class);
            String token = Global.getToken();

            String timestamp = Md5Helper.getTimeStamp();
            Call<String> call = interactiveService.postDoLike(current_ObjectId, current_ObjectType, token, Md5Helper.getSignedString(token, timestamp), timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (!response.isSuccessful()) {
                        Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // Two checks apply: the body must contain a code-0 prefix, and then it
                        // must equal one exact success body before any view changes; a code-0 body
                        // of another form changes nothing.
                        if (response.body().contains("{\"code\":0")) {
                            if (response.body().equals("{\"code\":0,\"msg\":\"\\u6210\\u529f\"}")) {
                                // Type "5" marks the answer's like image, and any other type marks
                                // the comment's.
                                ImageView comment_admire_image = (ImageView) findViewById(current_ObjectType.equals("5") ? R.id.answer_dianzhan : R.id.comment_admire_image);

                                TextView comment_admire_count = (TextView) findViewById(R.id.comment_admire_count);
                                Glide.with(context).load(R.drawable.index_account_pressed).into(comment_admire_image);
                                int count;

                                if (current_ObjectType.equals("5")) {
                                    // A null or empty count is treated as 0, so the first like
                                    // shows 1 and a stored "12" shows 13; the increment is only
                                    // displayed, not stored, so a later success on the same object
                                    // shows 13 again.
                                    if (currentAskObject.getPost_like() == null || currentAskObject.getPost_like().equals("")) {
                                        currentAskObject.setPost_like("0");
                                    }
                                    // A count that is not a plain integer makes parseInt throw
                                    // NumberFormatException inside this callback.
                                    count = Integer.parseInt(currentAskObject.getPost_like()) + 1;
                                    ((TextView) findViewById(R.id.answer_dianzhan_count)).setText(String.valueOf(count));
                                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                }
                                if (current_ObjectType.equals("6")) {
                                    if (currentComment.getPost_like() == null || currentComment.getPost_like().equals("")) {
                                        currentComment.setPost_like("0");
                                    }
                                    count = Integer.parseInt(currentComment.getPost_like()) + 1;
                                    comment_admire_count.setText(String.valueOf(count));


                                    Toast toast = Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT);

                                    toast.show();
                                }
                            }
                        } else {
                            // Same message extraction as in DoComment's error branch.
                            String msg = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                            Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(msg), Toast.LENGTH_SHORT);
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
    }
}
