/*
 * Binds a list of comment items into list rows and handles two row actions: opening a reply screen
 * and liking a comment. getView inflates or reuses a row, caches its child views in a ViewHolder,
 * rebinds click listeners to the current item, fills the text fields and, when reply previews are
 * enabled, shows up to three sub-comments plus a "view all" line. A like click goes through
 * CheckLogin, then LoadTopraise sends a signed Retrofit request and, on the exact success body,
 * increments the like count in both the item and the row. The adapter keeps the caller's list
 * reference rather than a copy.
 */
package com.cyredex.jynews.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.CommentEntity;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.ui.CommentActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.NewsDetailActivity;
import com.cyredex.jynews.ui.ReplyActivity;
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

public class CommentsAdpter  extends BaseAdapter {
    /**
     * Caller-owned comment list; the count, item lookup and row binding all index into it by
     * position.
     */
    private List<CommentEntity.DataBean.CommentItem> list;
    /**
     * Scratch holder shared across getView calls; it is reassigned on every bind, so click
     * callbacks use the per-row copy taken in getView rather than this field.
     */
    ViewHolder holder;
    /**
     * Held as an Activity because it is passed to Jumper for navigation and its exact class
     * decides the origin tag in CheckLogin.
     */
    private Activity context;
    /**
     * Object id and type are only forwarded in the login-check bundle; row binding does not use
     * them.
     */
    private String currentObjectId;
    private String currentObjectType;
    /**
     * Row layout resource inflated for each new row; it must contain every view id looked up in
     * getView.
     */
    private int layout;
    private LayoutInflater inflater;
    /**
     * When false, the sub-comment preview block is always hidden.
     */
    private boolean replyNeeded =false;
    CommentsAdpter thisAdpter;
    public CommentsAdpter(Activity context, List<CommentEntity.DataBean.CommentItem> list,int layout,String objectId,String objectType,boolean replyNeeded) {
        this.list = list;
        this.context = context;
        this.layout=layout;
        this.currentObjectId=objectId;
        this.currentObjectType=objectType;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.replyNeeded = replyNeeded;
        thisAdpter=this;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentEntity.DataBean.CommentItem currentComment;
        currentComment=this.list.get(position);
        // Only a null convertView gets a fresh inflation and view lookup; a recycled row carries
        // its ViewHolder in its tag.
        if (convertView == null) {
            //获得容器
            convertView = inflater.inflate(
                    this.layout, null);
            //初始化组件
            holder = new ViewHolder();
            holder.comments_content = convertView.findViewById(R.id.comment_content);
            holder.comment_account_name=convertView.findViewById(R.id.comment_account_name);
            holder.comment_account_head=convertView.findViewById(R.id.comment_account_head);
            holder.comment_admire_count=convertView.findViewById(R.id.comment_admire_count);
            holder.comment_admire_image=convertView.findViewById(R.id.comment_admire_image);
            holder.comment_reply_button=convertView.findViewById(R.id.comment_reply_button);
            holder.comment_reply_1=convertView.findViewById(R.id.comment_reply_1);
            holder.comment_reply_content_1=convertView.findViewById(R.id.comment_reply_content_1);
            holder.comment_reply_2=convertView.findViewById(R.id.comment_reply_2);
            holder.comment_reply_content_2=convertView.findViewById(R.id.comment_reply_content2);
            holder.comment_reply_3=convertView.findViewById(R.id.comment_reply_3);
            holder.comment_reply_content_3=convertView.findViewById(R.id.comment_reply_content_3);
            holder.comment_reply_more=convertView.findViewById(R.id.comment_reply_more);
            holder.comment_reply_list=convertView.findViewById(R.id.comment_reply_list);
            holder.comment_addtime=convertView.findViewById(R.id.comment_addtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            // Final local copy of this row's holder; the listeners below capture it so a later
            // bind of another row, which reassigns the holder field, cannot redirect their
            // updates.
            final ViewHolder rowHolder = holder;
            //添加按钮点击事件
            holder.comment_admire_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadTopraise(currentComment, rowHolder);
                }
            });
            holder.comment_admire_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadTopraise(currentComment, rowHolder);
                }
            });
            holder.comment_reply_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Opens the reply screen with the whole comment serialized and object type "6", the
            // same type code the like request sends.
            holder.comment_reply_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("commentobject",currentComment);
                    bundle.putSerializable("objectType","6");
                    Jumper.Goto(context,ReplyActivity.class,bundle);
                }
            });

        //给容器添加组件
        if(currentComment.getAvatar()!=null)
        {
            Glide.with(context).load(currentComment.getAvatar()).into(holder.comment_account_head);
        }
        // Nickname, like count, content and add time are dereferenced with toString, so each must
        // be non-null for the row to bind.
        holder.comment_account_name.setText(currentComment.getNickname().toString()+" : ");
        holder.comment_admire_count.setText(currentComment.getPost_like().toString());
        holder.comments_content.setText(currentComment.getContent().toString());
        holder.comment_addtime.setText(currentComment.getAddtime().toString());
        if(!replyNeeded)
        {
            holder.comment_reply_list.setVisibility(View.GONE);
        }else {
            // The preview block is hidden first and made visible again only when the comment has
            // at least one sub-comment, so a null or empty list leaves it hidden.
            holder.comment_reply_list.setVisibility(View.GONE);
            if (currentComment.getSub_comments() != null) {
                if (currentComment.getSub_comments().size() > 0) {
                    // The size checks for 1, 2 and at least 3 are mutually exclusive and each
                    // hides the unused slots; e.g. two sub-comments fill slots one and two and
                    // hide slot three, while any beyond the third are not shown.
                    if(currentComment.getSub_comments().size()==1)
                    {
                        holder.comment_reply_list.setVisibility(View.VISIBLE);
                        holder.comment_reply_2.setVisibility(View.GONE);
                        holder.comment_reply_content_2.setVisibility(View.GONE);
                        holder.comment_reply_3.setVisibility(View.GONE);
                        holder.comment_reply_content_3.setVisibility(View.GONE);
                        holder.comment_reply_1.setText(currentComment.getSub_comments().get(0).getNickname());
                        holder.comment_reply_content_1.setText(currentComment.getSub_comments().get(0).getContent());
                    }
                    if(currentComment.getSub_comments().size()==2)
                    {
                        holder.comment_reply_list.setVisibility(View.VISIBLE);
                        holder.comment_reply_2.setVisibility(View.VISIBLE);
                        holder.comment_reply_content_2.setVisibility(View.VISIBLE);
                        holder.comment_reply_3.setVisibility(View.GONE);
                        holder.comment_reply_content_3.setVisibility(View.GONE);
                        holder.comment_reply_1.setText(currentComment.getSub_comments().get(0).getNickname());
                        holder.comment_reply_content_1.setText(currentComment.getSub_comments().get(0).getContent());
                        holder.comment_reply_2.setText(currentComment.getSub_comments().get(1).getNickname());
                        holder.comment_reply_content_2.setText(currentComment.getSub_comments().get(1).getContent());
                    }
                    if(currentComment.getSub_comments().size()>=3){
                        holder.comment_reply_list.setVisibility(View.VISIBLE);
                        holder.comment_reply_2.setVisibility(View.VISIBLE);
                        holder.comment_reply_content_2.setVisibility(View.VISIBLE);
                        holder.comment_reply_3.setVisibility(View.VISIBLE);
                        holder.comment_reply_content_3.setVisibility(View.VISIBLE);
                        holder.comment_reply_1.setText(currentComment.getSub_comments().get(0).getNickname());
                        holder.comment_reply_content_1.setText(currentComment.getSub_comments().get(0).getContent());
                        holder.comment_reply_2.setText(currentComment.getSub_comments().get(1).getNickname());
                        holder.comment_reply_content_2.setText(currentComment.getSub_comments().get(1).getContent());
                        holder.comment_reply_3.setText(currentComment.getSub_comments().get(2).getNickname());
                        holder.comment_reply_content_3.setText(currentComment.getSub_comments().get(2).getContent());
                    }
                    // reply_count is parsed as an integer string independently of the sub-comment
                    // list size; e.g. "5" shows the more line with 5 in its text, while "3" hides
                    // it.
                    if(Integer.parseInt(currentComment.getReply_count())<=3){
                        holder.comment_reply_more.setVisibility(View.GONE);
                    }else{
                        holder.comment_reply_more.setVisibility(View.VISIBLE);
                        holder.comment_reply_more.setText("查看全部"+currentComment.getReply_count()+"回复");
                    }
                }
            }
        }
        //返回容器
        return convertView;
    }
    //Holder放置控件
    public final class ViewHolder {
        public RoundedImageView comment_account_head;
        public TextView comment_account_name;
        public TextView comments_content;
        public TextView comment_admire_count;
        public ImageView comment_admire_image;
        public TextView comment_reply_button;
        public LinearLayout comment_reply_list;
        public TextView comment_reply_1;
        public TextView comment_reply_content_1;
        public TextView comment_reply_2;
        public TextView comment_reply_content_2;
        public TextView comment_reply_3;
        public TextView comment_reply_content_3;
        public TextView comment_reply_more;
        public TextView comment_addtime;
    }

    /**
     * Returns Jumper.CheckLogin's answer for this activity, passing a bundle with the origin tag
     * and the current object id and type.
     */
    public boolean CheckLogin() {
        Bundle bundle = new Bundle();
        //判断发出请求用户是否登陆
        if(this.context.getClass()== CommentActivity.class)
        {
            bundle.putString("from","comment");
        }
        if(this.context.getClass()==NewsDetailActivity.class)
        {
            bundle.putString("from","newsdetail");
        }
        bundle.putString("objectId",currentObjectId);
        bundle.putString("objectType",currentObjectType);
        return Jumper.CheckLogin(this.context,bundle);
    }
    /**
     * Sends a like for one comment only when CheckLogin passes, and on success updates the given
     * row's icon and count; the holder is the per-row copy captured at bind time.
     */
    private void LoadTopraise(final CommentEntity.DataBean.CommentItem currentComment, final ViewHolder holder)
    {
        if (CheckLogin()) {
            // A new Retrofit client is built on every click; the scalars converter is registered
            // before Gson so the String response body arrives as raw text.
            Retrofit retrofit=new Retrofit.Builder()
                    .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InteractiveService service=retrofit.create(InteractiveService.class);
            // The signature is derived from the stored token and a fresh timestamp, and that same
            // timestamp is sent with the request alongside it.
            String oauthToken=Global.getToken();
            String timestamp= Md5Helper.getTimeStamp();
            Call<String> call = service.postDoLike(currentComment.getId(),"6",oauthToken,Md5Helper.getSignedString(oauthToken,timestamp),timestamp);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(!response.isSuccessful())
                    {
                        Toast.makeText(context,"点赞失败",Toast.LENGTH_SHORT).show();
                    }else{
                        // Any body lacking the code 0 prefix is treated as an error: the code 1000
                        // wrapper is stripped by text replacement and the remaining unicode
                        // escapes are converted before display.
                        if(!response.body().contains("{\"code\":0")){
                            String errorMsg  =response.body().replace ("{\"code\":1000,\"msg\":\"","").replace("\"}","");
                            Toast toast=Toast.makeText(context, StringUtils.getStrFromUniCode(errorMsg), Toast.LENGTH_SHORT);
                            toast.show();
                        }else if(response.body().equals("{\"code\":0,\"msg\":\"\\u6210\\u529f\"}")){
                            // A missing or empty count is treated as "0" so parseInt below does
                            // not fail.
                            if(currentComment.getPost_like()==null || currentComment.getPost_like().equals(""))
                            {
                                currentComment.setPost_like("0");
                            }
                            Glide.with(context).load(R.drawable.index_account_pressed).into(holder.comment_admire_image);
                            // The count is bumped locally, e.g. "12" becomes 13, and written back
                            // to the item so a later rebind of the row shows the new value.
                            int icount=Integer.parseInt(currentComment.getPost_like())+1;
                            currentComment.setPost_like(String.valueOf(icount));
                            holder.comment_admire_count.setText(String.valueOf(icount));
                            Toast toast=Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // String.valueOf turns a null exception message into the text "null".
                    Toast.makeText(context,String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
