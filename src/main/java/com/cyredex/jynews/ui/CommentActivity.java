/*
 * Lists the comments on one object and lets a logged-in user post a new one. The object's id and
 * type come from the launching intent. onCreate starts an asynchronous fetch through Retrofit, and
 * its callback fills the ListView through CommentsAdpter. Tapping a row opens ReplyActivity with
 * that comment. Posting goes through a bottom-anchored dialog that checks the text length. It
 * sends a request signed from the login token and a timestamp, then decides success by reading the
 * raw response text. The object id and type, the loaded list and the open dialog are shared
 * between these steps.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.CommentsAdpter;
import com.cyredex.jynews.entity.CommentEntity;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CommentActivity extends AppCompatActivity  {
     /**
      * Read once from the extras and reused for loading, for the login bundle and for posting.
      */
     String current_ObjectId;
     String current_ObjectType;
     /**
      * Created in showCommentEditView and dismissed by DoComment's success callback, so a post can
      * only succeed after the dialog exists.
      */
     Dialog dialogComment;
    final Activity context = this;
    /**
     * Replaced by each successful load. Row taps index into it by position.
     */
    List<CommentEntity.DataBean.CommentItem> listComment;
    ListView listView_Comments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        //get info passed in
         Bundle bundle =  this.getIntent().getExtras() ;
         current_ObjectId = bundle.getString("objectId") ;
         current_ObjectType = bundle.getString("objectType") ;
         listView_Comments = (ListView)findViewById(R.id.listView_Comments);

        // Only enqueues the request and returns at once. The list is filled later in the callback.
        LoadCommentByNewsId();
        bindFooter();

        ImageView toolbar = (ImageView)findViewById(R.id.toolbar) ;
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });

    }

    private void bindFooter() {
        TextView news_detail_comment_text = (TextView)findViewById(R.id.news_detail_comment_all_text);

        //添加评论
        news_detail_comment_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The edit dialog opens only if the login check passes.
                showCommentEditView();
            }
        });

    }

    private void LoadCommentByNewsId(){

        // Retrofit tries converters in order. Scalars handles the String body that postDoComment
        // returns, and Gson handles the CommentEntity body.
        Retrofit retrofit  = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        Call<CommentEntity> call = interactiveService.getAllComments(current_ObjectId,current_ObjectType,"1");
        call.enqueue(new Callback<CommentEntity>() {
            @Override
            public void onResponse(Call<CommentEntity> call, Response<CommentEntity> response) {
                // A non-2xx HTTP status shows an error toast and leaves the list empty.
                if(!response.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"获取评论出错",Toast.LENGTH_SHORT).show();
                }
                else {
                    CommentEntity commentList = response.body();
                    // Only code 0 with non-null data is shown. Any other code falls through
                    // without a message.
                    if(commentList.getCode() == 0 && commentList.getData()!=null) {
                        //没有相关评论显示
                        TextView nothingShow = (TextView) findViewById(R.id.comment_nothing_show);
                        TextView allShow = (TextView)findViewById(R.id.comment_all_show) ;
                        TextView showAll = (TextView)findViewById(R.id.comment_show_all) ;
                        LinearLayout lineMore = (LinearLayout) findViewById(R.id.news_comment_morecomments);
                        listView_Comments = (ListView) findViewById(R.id.listView_Comments);
                        listComment = commentList.getData().getItem();
                        // A null item list hides the ListView and shows the empty message. An
                        // empty but non-null list takes the else branch instead.
                        if (listComment == null) {
                            listView_Comments.setVisibility(View.GONE);
                            nothingShow.setVisibility(View.VISIBLE);
                        } else
                        {
                            // The count picks which footer label appears. For example, 7 comments
                            // show allShow, while 20 or more show showAll.
                            if(listComment.size() < 20) {
                                allShow.setVisibility(View.VISIBLE);
                            } else {
                                showAll.setVisibility(View.VISIBLE) ;
                            }
                            lineMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                            CommentsAdpter adapter = new CommentsAdpter(context, listComment, R.layout.detail_comment_item, current_ObjectId, current_ObjectType, true);
                            listView_Comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    // position indexes listComment, the same list the adapter
                                    // displays, so the tapped row and the passed comment match.
                                    bundle.putSerializable("commentobject",listComment.get(position));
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
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the toast.
                Toast.makeText(context,String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The bundle records that the request came from this screen, together with the object id and
     * type. A true result lets showCommentEditView go on.
     */
    public boolean CheckLogin(){
        Bundle bundle = new Bundle() ;
        bundle.putString("from", "comment");
        bundle.putString("objectId", current_ObjectId);
        bundle.putString("objectType", current_ObjectType);
        return Jumper.CheckLogin(this,bundle);
    }

    public void showCommentEditView(){
        if(CheckLogin()){
            dialogComment = new Dialog(this, R.style.ActionSheetDialogStyle);
            View inflate = LayoutInflater.from(this).inflate(R.layout.detail_comment_edit,null);
            TextView comment_send = (TextView)inflate.findViewById(R.id.comment_send);
            TextView comment_cancel = (TextView)inflate.findViewById(R.id.comment_cancel);
            final EditText comment_edit = (EditText)inflate.findViewById(R.id.text_writecomment);

            comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text gets one message and 1 to 4 characters get another. For example,
                    // "abcd" (length 4) is rejected and "abcde" is sent. length counts UTF-16
                    // units.
                    if(comment_edit.getText().toString().equals("")){
                        Toast toast = Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                    }else if(comment_edit.getText().toString().length()<5) {
                        Toast toast = Toast.makeText(context, "评论不能少于五个字符", Toast.LENGTH_SHORT);
                        toast.show();
                    }else {
                        // touid and replyid are sent as empty strings from this dialog.
                        String touid = "";
                        String replyid = "";
                        String content = comment_edit.getText().toString();
                        DoComment(current_ObjectId,touid,replyid,current_ObjectType,content);
                    }
                }
            });

            comment_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogComment.dismiss();
                }
            });

            // Full width and content height for the dialog's view.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT
            );

            dialogComment.setContentView(inflate,layoutParams);
            Rect frame = new Rect();
            Window dialogWindow = dialogComment.getWindow();
            // Bottom gravity with lp.y set to 0 puts the dialog flush against the bottom edge.
            // Setting its width to the display width makes it span the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); /*获取对话框当前的参数值*/
            Display display = getWindowManager().getDefaultDisplay();

            lp.y = 0; /*新位置Y坐标*/

            lp.width = display.getWidth(); //设置宽度
            dialogWindow.setAttributes(lp);
            dialogComment.show();
        }
    }

    private void DoComment(String objectId,String toUid,String parentId,String type,String content) {
        Retrofit retrofit  = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        // One timestamp is used both as a parameter and inside the signature, so the two values
        // always agree.
        String timeStamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<String> call = interactiveService.postDoComment(toUid,parentId,objectId,type,content,token,
                Md5Helper.getSignedString(token,timeStamp),timeStamp);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(!response.isSuccessful()){
                    Toast.makeText(getApplicationContext(),"发布评论失败",Toast.LENGTH_SHORT).show();
                }else {
                    // The raw text is searched instead of parsed, so any body without the
                    // success-code prefix counts as an error. Only the code-1000 wrapper is
                    // stripped: {"code":1000,"msg":"abc"} becomes abc, and any escaped characters
                    // are then converted by getStrFromUniCode.
                    if(!response.body().contains("{\"code\":0")){
                        String errorMsg = response.body().replace("{\"code\":1000,\"msg\":\"","").replace("\"}","");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                        toast.show();
                    }else {
                        // The dialog closes only on success, so the typed text stays after a
                        // failure.
                        dialogComment.dismiss();
                        Toast toast = Toast.makeText(context,"发布成功",Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context,String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
