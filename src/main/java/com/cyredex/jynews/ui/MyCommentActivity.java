/*
 * Shows the signed-in user's own comments in a list. Once the login check passes, the screen wires
 * up its back button and list and then fetches the comments once over Retrofit. Fetched items are
 * copied into totalList, which the anonymous adapter reads directly when it binds each row, so the
 * callback refreshes the screen by changing that list in place and calling notifyDataSetChanged.
 * The content area stays hidden behind a spinner until a response with a successful HTTP status
 * arrives.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.AbstractBaseAdapter;
import com.cyredex.jynews.entity.MyCommentListResult;
import com.cyredex.jynews.loading.rotate.RotateLoading;
import com.cyredex.jynews.service.InteractiveService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyCommentActivity extends AppCompatActivity {

    /**
     * Kept as a field so the anonymous adapter and the Retrofit callback can use the activity for
     * toasts, Glide and view lookups.
     */
    Activity context=this;
    RotateLoading rotateLoading;
    private ListView lv;
    public AbstractBaseAdapter<MyCommentListResult.DataBean.ItemBean> adapter;
    /**
     * Rows behind the list; created in initData, then emptied and refilled by each response.
     */
    ArrayList<MyCommentListResult.DataBean.ItemBean> totalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        // When the check returns false, none of the views below are wired and no request is made.
        if(CheckLogin()==true) {

            ImageView toolbar = (ImageView) context.findViewById(R.id.toolbar);
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Hidden here and shown again in onResponse, at the moment the spinner is removed.
            findViewById(R.id.layout_mycomment).setVisibility(View.GONE);
            rotateLoading = (RotateLoading) findViewById(R.id.rotateloading);
            // Must run before setAdapter, because it is what creates adapter and totalList.
            initData();
            lv = (ListView) findViewById(R.id.mycomment_listView);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            // Started last, so the adapter that the callback notifies is already attached to the
            // list.
            getMyCommentList();
        }
    }

    public boolean CheckLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "account");
        // The bundle tagged from=account is handed to Jumper along with this activity, and the
        // boolean it returns decides whether onCreate goes on.
        return Jumper.CheckLogin(this, bundle);
    }

    private void initData() {
        totalList = new ArrayList<>();
        adapter = new AbstractBaseAdapter<MyCommentListResult.DataBean.ItemBean>(this, totalList, R.layout.mycomment_item) {
            @Override
            public void bindData(final int position, ViewHolder holder) {
                final MyCommentListResult.DataBean.ItemBean bean = totalList.get(position);
                try {
                    TextView mycomment_content = (TextView) holder.findViewById(R.id.mycomment_content);
                    TextView mycomment_tilte = (TextView) holder.findViewById(R.id.mycomment_tilte);
                    TextView mycomment_nickname = (TextView) holder.findViewById(R.id.mycomment_nickname);
                    TextView mycomment_time = (TextView) holder.findViewById(R.id.mycomment_time);
                    ImageView mycomment_newsImage = (ImageView) holder.findViewById(R.id.mycomment_newsImage);
                    RoundedImageView mycomment_head = (RoundedImageView) holder.findViewById(R.id.mycomment_head);
                    mycomment_content.setText(totalList.get(position).getContent());
                    mycomment_tilte.setText(totalList.get(position).getTitle());
                    mycomment_nickname.setText(totalList.get(position).getNickname());
                    // The raw addtime value is turned into display text by TimeUtils.getAskTime.
                    mycomment_time.setText(TimeUtils.getAskTime(totalList.get(position).getAddtime()));
                    Glide.with(context).load(totalList.get(position).getPic()).into(mycomment_newsImage);
                    // The avatar is sent to Glide only when it is non-empty; otherwise the head
                    // view is left as it is.
                    if(!StringUtils.IsEmpty(totalList.get(position).getAvatar())){
                        Glide.with(context).load(totalList.get(position).getAvatar()).into(mycomment_head);
                    }
                } catch (Exception ex) {
                    // Any exception while binding a row shows up as a long toast with its message
                    // instead of stopping the list.
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private void getMyCommentList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.news.example:5566/index.php/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        InteractiveService interactiveService = retrofit.create(InteractiveService.class);
        // The same timestamp is sent with the request and signed together with the token, so both
        // must come from this one call.
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<MyCommentListResult> call = interactiveService.getMyCommentList(token,Md5Helper.getSignedString(token,timestamp),timestamp);
        call.enqueue(new Callback<MyCommentListResult>() {
            @Override
            public void onResponse(Call<MyCommentListResult> call, Response<MyCommentListResult> response) {
                // A non-2xx status only shows a toast, and the spinner stays up with the content
                // hidden, just as in onFailure.
                if(!response.isSuccessful()){
                    Toast.makeText(context,"获取反馈信息列表错误",Toast.LENGTH_SHORT).show();
                }else {
                    MyCommentListResult result = response.body();
                    // Code 0 means the body carries data; any other code hands the server's
                    // message to Jumper.checkLostToken.
                    if(result.getCode()==0){
                        if(result.getData()!=null && result.getData().getItem()!=null && result.getData().getItem().size()>0){
                            // Clearing before addAll replaces the previous rows rather than
                            // appending to them, so repeating the request never duplicates
                            // comments.
                            totalList.clear();
                            totalList.addAll(result.getData().getItem());
                            adapter.notifyDataSetChanged();
                        }else{
                            // A null data block, a null item list and an empty list all land here:
                            // layout_unlogin is shown and the rows are cleared.
                            findViewById(R.id.layout_unlogin).setVisibility(View.VISIBLE);
                            totalList.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        Jumper.checkLostToken(result.getMsg(),context);
                    }
                    // The visibility test makes the switch from spinner to content happen only
                    // once; later responses leave these views alone.
                    if(rotateLoading.getVisibility()==View.VISIBLE){
                        rotateLoading.setVisibility(View.GONE);
                        findViewById(R.id.layout_mycomment).setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onFailure(Call<MyCommentListResult> call, Throwable t) {
                Toast.makeText(context,"获取反馈信息列表错误",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
