/*
 * Shows a win ranking fetched from the server and highlights the current user's place in it.
 * initData posts a ranktype to the rank endpoint and enqueues the call, so the reply arrives on
 * OkHttp's background thread. The reply text is handed to the main-thread handler as message 100,
 * which parses it with Gson into the shared data field and calls reFreshView. reFreshView fills
 * the three podium slots and the user's own amount and position, and gives every entry after the
 * third to CDRankAdapter. The two tab buttons repeat the request with another ranktype and swap
 * their styles, and onCreate starts with ranktype "1".
 */
package com.cyredex.jynews.ChongDing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyredex.jynews.R;
import com.cyredex.jynews.ui.Global;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CDRankActivity extends Activity{

    /**
     * Rebuilt on every refresh, so the list only ever shows the latest response.
     */
    private CDRankAdapter adapter;
    ImageView iv_back;
    Button bt_weekrank,bt_allrank;
    TextView tv_money1,tv_money2,tv_money3,tv_name1,tv_name2,tv_name3,tv_myname,tv_myrank,tv_myrank1;
    ListView lv;
    RoundedImageView iv_head1;
    RoundedImageView iv_head2,iv_head3;
    RoundedImageView iv_myhead;
    /**
     * Last parsed response. Only the handler writes it, on the main thread, and reFreshView reads
     * it. It is null after a parse failure.
     */
    CDRankBean data;
    /**
     * Nickname matched against the ranking entries. initView replaces it with the "name" extra,
     * which is null if the caller did not supply it.
     */
    private String nickName="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd_rank);
        initView();
        initData("1");
    }

    private void initView() {
        tv_myrank1 = (TextView)findViewById(R.id.tv_cd_rank_myrank1);
        iv_back = (ImageView)findViewById(R.id.iv_cd_rank_back);
        bt_weekrank = (Button)findViewById(R.id.bt_cd_rank_thisweekend);
        bt_allrank = (Button)findViewById(R.id.bt_cd_rank_total);
        iv_head1 = (RoundedImageView)findViewById(R.id.iv_cd_rank_head1);
        iv_head2 = (RoundedImageView)findViewById(R.id.iv_cd_rank_head2);
        iv_head3 = (RoundedImageView)findViewById(R.id.iv_cd_rank_head3);
        tv_name1 = (TextView)findViewById(R.id.tv_cd_rank_head1);
        tv_name2 = (TextView)findViewById(R.id.tv_cd_rank_head2);
        tv_name3 = (TextView)findViewById(R.id.tv_cd_rank_head3);
        tv_money1 = (TextView)findViewById(R.id.tv_cd_rank_num1);
        tv_money2 = (TextView)findViewById(R.id.tv_cd_rank_num2);
        tv_money3 = (TextView)findViewById(R.id.tv_cd_rank_num3);
        lv = (ListView)findViewById(R.id.lv_cd_rank);
        iv_myhead = (RoundedImageView)findViewById(R.id.iv_cd_rank_myhead);
        tv_myname = (TextView)findViewById(R.id.tv_cd_rank_myname);
        tv_myrank = (TextView)findViewById(R.id.tv_cd_rank_myrank);
        // The default shown name comes from the logged-in account; reFreshView may overwrite it
        // with the nickname of a matching ranking entry.
        tv_myname.setText(Global.getCurrentAccount().getNickname());

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bt_weekrank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button sends ranktype "1" and the other sends "0". The request is fired
                // before the styles change, so the tabs switch at once while the data arrives
                // later.
                initData("1");
                bt_weekrank.setBackgroundResource(R.drawable.white_circle_bg);
                bt_weekrank.setTextColor(getResources().getColor(R.color.orange));
                bt_allrank.setBackgroundResource(R.drawable.white_line_circle_no_bg);
                bt_allrank.setTextColor(getResources().getColor(R.color.white));
            }
        });

        bt_allrank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData("0");
                bt_allrank.setBackgroundResource(R.drawable.white_circle_bg);
                bt_allrank.setTextColor(getResources().getColor(R.color.orange));
                bt_weekrank.setBackgroundResource(R.drawable.white_line_circle_no_bg);
                bt_weekrank.setTextColor(getResources().getColor(R.color.white));
            }
        });
        // Must be set before any response is handled, since reFreshView compares every entry to
        // nickName. A null extra makes that comparison throw, and the whole view falls back to its
        // empty state.
        nickName = getIntent().getStringExtra("name");
        // The avatar URL comes from the "iv" extra and is cropped to fill the round view.
        Glide.with(CDRankActivity.this).load(getIntent().getStringExtra("iv")).into(iv_myhead);
        iv_myhead.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private void initData(String type) {
        // A new client is created per request, and each tab tap enqueues its own call. Two quick
        // taps can therefore both complete, and the later reply wins.
        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add("ranktype", type)
                .build();
        Request request = new Request.Builder().url(Global.cd_url+"/index.php/api/win/rank").post(formBody).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the body is read here and passed as a String
                // to the handler instead of touching views.
                String result = response.body().string();
                Message msg = Message.obtain();
                msg.what = 100;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Built with no Looper argument during activity construction, so it is tied to the main
     * thread's looper and may update views.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    try {
                        // Malformed JSON is turned into null so the toast path covers it. Valid
                        // JSON that yields an object without a list still reaches reFreshView.
                        data = new Gson().fromJson(msg.obj.toString(), CDRankBean.class);
                    } catch (JsonSyntaxException e) {
                        data = null;
                    }
                    if (data==null){
                        Toast.makeText(CDRankActivity.this,"获取数据异常",Toast.LENGTH_SHORT).show();
                    }else {
                        reFreshView();
                    }
                    break;
            }
        }
    };

    private void reFreshView() {
        // Collects the entries from index 3 onward, the rows below the podium.
        ArrayList<CDRankBean.DataBean> list = new ArrayList<>();
        // Any exception while filling the views lands in the catch below and resets the screen.
        // Examples are fewer than three entries, where get(2) throws, or a missing list.
        try {
            tv_money1.setText(data.getData().get(0).getWincash());
            tv_money2.setText(data.getData().get(1).getWincash());
            tv_money3.setText(data.getData().get(2).getWincash());
            tv_name1.setText(data.getData().get(0).getNickname());
            tv_name2.setText(data.getData().get(1).getNickname());
            tv_name3.setText(data.getData().get(2).getNickname());
            Glide.with(this).load(data.getData().get(0).getAvatar()).error(R.drawable.user_unlogined_head).into(iv_head1);
            Glide.with(this).load(data.getData().get(1).getAvatar()).error(R.drawable.user_unlogined_head).into(iv_head2);
            Glide.with(this).load(data.getData().get(2).getAvatar()).error(R.drawable.user_unlogined_head).into(iv_head3);
            for (int i=0;i<data.getData().size();i++){
                //判断是否是当前用户
                if (nickName.equals(data.getData().get(i).getNickname())){
                    // The position is the index plus one, e.g. a match at index 6 shows "7". If
                    // the user is not in the list, the previous text stays.
                    tv_myrank.setText(data.getData().get(i).getWincash());
                    tv_myrank1.setText(""+(i+1));
                }

                // Example: with 5 entries, indices 3 and 4 go to the adapter, which labels them 4
                // and 5.
                if(i>2){
                    list.add(data.getData().get(i));
                }
                try {
                    if (getIntent().getStringExtra("name").equals(data.getData().get(i).getNickname())) {
                        tv_myname.setText(data.getData().get(i).getNickname());
                    }
                }catch (Exception e){

                }
            }
            adapter = new CDRankAdapter(this,list);
            lv.setAdapter(adapter);
        }catch (Exception e){
            // Fallback state: the list is emptied, the podium text is cleared and the user's
            // position shows "-". The podium images keep whatever they last showed.
            ArrayList<CDRankBean.DataBean> emptyList = new ArrayList<>();
            adapter = new CDRankAdapter(this,emptyList);
            lv.setAdapter(adapter);
            tv_money1.setText("");
            tv_money2.setText("");
            tv_money3.setText("");
            tv_name1.setText("");
            tv_name2.setText("");
            tv_name3.setText("");
            tv_myrank1.setText("-");
        }




    }

}
