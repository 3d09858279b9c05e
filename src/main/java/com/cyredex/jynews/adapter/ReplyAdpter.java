/*
 * Lists the replies to one piece of content and lets a logged-in user like a reply or answer it.
 * getView fills each row from a reply item and wires the like image, the like count and the reply
 * button to DoTopraise and showCommentEditView. Both of those first call CheckLogin, which casts
 * the context to ReplyActivity, so the adapter must be built with that activity. Liking and
 * replying each build a Retrofit client per call, sign the request with the global token and a
 * fresh timestamp, and handle the string reply on the main thread. A successful like updates the
 * reply item and its row in place, and a successful reply closes the dialog held in dialogComment.
 */
package com.cyredex.jynews.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.ReplyEntity;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.ui.Global;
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

public class ReplyAdpter extends BaseAdapter {
    private List<ReplyEntity.DataBean.ItemBean> list;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Shared across all getView calls and meaningful only during one call; click handlers capture
     * a per-row copy instead.
     */
    ViewHolder holder;
    private int layout;
    /**
     * The target user, object type and object id of the replied-to content are passed unchanged
     * into every reply request.
     */
    String toUid;
    String currentObjectType;
    String currentObjectId;
    /**
     * Holds the most recently opened reply dialog; the cancel button and DoComment's success path
     * dismiss whichever dialog this field points to at that moment.
     */
    Dialog dialogComment;
    ReplyAdpter thisAdpter;

    public ReplyAdpter(Activity context, List<ReplyEntity.DataBean.ItemBean> list, int layout, String toUid, String currentObjectType, String objectId) {
        this.list = list;
        this.context = context;
        this.layout = layout;
        this.toUid = toUid;
        this.thisAdpter = this;
        this.currentObjectType = currentObjectType;
        this.currentObjectId = objectId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the listeners created in this binding act on the item at this position.
        final ReplyEntity.DataBean.ItemBean currentReply = list.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
            holder = new ViewHolder();
            holder.comments_content = (TextView) convertView.findViewById(R.id.comment_content);
            holder.comment_account_name = (TextView) convertView.findViewById(R.id.comment_account_name);
            holder.comment_account_head = (RoundedImageView) convertView.findViewById(R.id.comment_account_head);
            holder.comment_admire_count = (TextView) convertView.findViewById(R.id.comment_admire_count);
            holder.comment_admire_image = (ImageView) convertView.findViewById(R.id.comment_admire_image);
            holder.comment_reply_button = (TextView) convertView.findViewById(R.id.comment_reply_button);
            holder.comment_addtime = (TextView) convertView.findViewById(R.id.comment_addtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            // Local copy of the shared holder field: the listeners run later, when holder may
            // already point at another row, so they must capture this row's holder.
            final ViewHolder rowHolder = holder;
            // Listeners are replaced on every bind, so a recycled row does not keep the previous
            // item's handlers.
            holder.comment_admire_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoTopraise(currentReply, rowHolder);
                }
            });
            holder.comment_admire_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoTopraise(currentReply, rowHolder);
                }
            });
            holder.comment_reply_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentEditView(currentReply);
                }
            });
        // The avatar is loaded only when the item has one.
        if (currentReply.getAvatar() != null)
            Glide.with(context).load(currentReply.getAvatar()).into(holder.comment_account_head);

        // These four fields must be non-null because toString is called on each; the like count is
        // expected as a numeric string, which DoTopraise later parses.
        holder.comment_account_name.setText(currentReply.getNickname().toString());
        holder.comment_admire_count.setText(currentReply.getPost_like().toString());
        holder.comments_content.setText(currentReply.getContent().toString());
        holder.comment_addtime.setText(currentReply.getAddtime().toString());

        return convertView;
    }

    public final class ViewHolder {
        public TextView comments_content;
        public TextView comment_account_name;
        public RoundedImageView comment_account_head;
        public TextView comment_admire_count;
        public ImageView comment_admire_image;
        public TextView comment_reply_button;
        public TextView comment_reply_more;
        public TextView comment_addtime;


    }

    /**
     * Delegates to the hosting ReplyActivity; with a context of any other Activity type the cast
     * throws ClassCastException.
     */
    public boolean CheckLogin() {
        return ((ReplyActivity) context).CheckLogin();
    }

    /**
     * Sends a like for one reply and, only on the exact success body, raises the local count by
     * one.
     */
    private void DoTopraise(final ReplyEntity.DataBean.ItemBean currentReply, final ViewHolder holder) {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            InteractiveService interactiveService = retrofit.create(InteractiveService.class);
            String token = Global.getToken();
            String timestamp = Md5Helper.getTimeStamp();
            // The literal "6" is passed as the second argument alongside the reply id; the
            // signature is computed from the same token and timestamp that are sent, so both must
            // come from this call.
            Call<String> call = interactiveService.postDoLike(currentReply.getId(), "6", token, Md5Helper.getSignedString(token, timestamp), timestamp);

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // There are three outcomes. An HTTP failure shows a fixed toast. A body
                    // without a code 0 prefix counts as an error, and its message is cut out of
                    // the code 1000 envelope and passed through StringUtils.getStrFromUniCode.
                    // Only a body equal to the exact success JSON updates the UI, so a code 0 body
                    // with any other message does nothing.
                    if (!response.isSuccessful()) {
                        Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                    } else if (!response.body().contains("{\"code\":0")) {
                        // For a body of {"code":1000,"msg":"X"}, the two replace calls leave just
                        // X.
                        String error = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                        Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(error), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (response.body().equals("{\"code\":0,\"msg\":\"\\u6210\\u529f\"}")) {
                        // A null or empty count is set to 0 so that parseInt succeeds; for
                        // example, "" becomes "0" and the row then shows 1.
                        if (currentReply.getPost_like() == null || currentReply.getPost_like().equals(""))
                            currentReply.setPost_like("0");
                        // The pressed drawable marks the like as done on the holder captured at
                        // click time.
                        Glide.with(context).load(R.drawable.index_account_pressed).into(holder.comment_admire_image);
                        int icount = Integer.parseInt(currentReply.getPost_like()) + 1;
                        currentReply.setPost_like(String.valueOf(icount));
                        holder.comment_admire_count.setText(String.valueOf(icount));
                        Toast toast = Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // String.valueOf turns a null exception message into the text null instead of
                    // throwing.
                    Toast.makeText(context, String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();

                }
            });
        }
    }


    /**
     * Opens a full-width dialog anchored to the bottom of the screen for replying to one reply;
     * nothing happens when the user is not logged in.
     */
    public void showCommentEditView(final ReplyEntity.DataBean.ItemBean currentReply) {
        if (CheckLogin()) {
            dialogComment = new Dialog(context, R.style.ActionSheetDialogStyle);
            //填充对话框的布局
            View inflate = LayoutInflater.from(context).inflate(R.layout.detail_comment_edit, null);
            //初始化控件
            TextView comment_tilte = (TextView) inflate.findViewById(R.id.comment_title);
            TextView comment_send = (TextView) inflate.findViewById(R.id.comment_send);
            TextView comment_cancel = (TextView) inflate.findViewById(R.id.comment_cancel);
            final EditText comment_edit = (EditText) inflate.findViewById(R.id.text_writecomment);

            comment_tilte.setText("回复");
            comment_edit.setHint("回复 " + currentReply.getNickname() + "...");

            comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty check runs first, then the minimum length: "abcd" is rejected and
                    // "abcde" is sent.
                    if (comment_edit.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(context, "回复不能为空", Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (comment_edit.getText().toString().length() < 5) {
                        Toast toast = Toast.makeText(context, "回复不能少于五个字符", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // The posted text quotes the original as typed text, then
                        // //@nickname:content. A reply of ok fine to user A's comment hi is sent
                        // as ok fine//@A:hi. currentObjectId fills both the id and the parent
                        // argument.
                        DoComment(currentObjectId, toUid, currentObjectId, currentObjectType, comment_edit.getText().toString() + "//@" + currentReply.getNickname() + ":" + currentReply.getContent());
                    }
                }
            });
            comment_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog; the typed text is discarded, and the next
                    // reply builds a new dialog.
                    dialogComment.dismiss();
                }
            });
            // MATCH_PARENT width and WRAP_CONTENT height, together with bottom gravity and the
            // screen width set on the window attributes, make the dialog a sheet along the bottom
            // edge.
            WindowManager.LayoutParams lp3 = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialogComment.setContentView(inflate, lp3);
            Rect frame = new Rect();
            Window dialogWindow = dialogComment.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            lp.y = 0; // 新位置Y坐标
            lp.width = d.getWidth(); // 宽度设置为屏幕宽度

            dialogWindow.setAttributes(lp);
            dialogComment.show();
        }
    }

    /**
     * Posts a reply using the same signing scheme as DoTopraise; note that postDoComment takes its
     * arguments in a different order from this method's parameters.
     */
    private void DoComment(String id, String touid, String parentId, String objectType, String content) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService newsService = retrofit.create(InteractiveService.class);
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();

        Call<String> call = newsService.postDoComment(touid, parentId, id, objectType, content, token, Md5Helper.getSignedString(token, timestamp), timestamp);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Errors are handled as in DoTopraise, but here any body containing the code 0
                // prefix counts as success, closes the dialog and shows a long toast.
                if (!response.isSuccessful()) {
                    Toast.makeText(context, "发布评论失败", Toast.LENGTH_SHORT).show();
                } else if (!response.body().contains("{\"code\":0")) {
                    String error = response.body().replace("{\"code\":1000,\"msg\":\"", "").replace("\"}", "");
                    Toast toast = Toast.makeText(context, StringUtils.getStrFromUniCode(error), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    dialogComment.dismiss();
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
}
