/*
 * Shows a preview of a post built from Intent extras and sends it to the server when the send
 * button is tapped. onCreate binds the views and listeners, then initData fills in the title and
 * content and adds one Glide-loaded ImageView per "piclist" entry. doWork wraps each "uppiclist"
 * entry in a PicBean and serializes the list to JSON. It posts that JSON with the text, location,
 * token and a timestamp signature. A reply whose code is "0" sets result 1111 and closes the
 * screen; anything else stays open with a toast.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.PicBean;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 我的号-发表-预览页面
 */
public class GerenhaoPreviewActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView iv_back;
    private TextView tv_send;
    private LinearLayout ll_content;
    private TextView tv_title;
    private TextView tv_content;
    /**
     * picList holds the image addresses shown in the preview; upPicList holds the addresses sent
     * as attachments. Both come from extras and must be present, since their sizes are read
     * directly.
     */
    private List<String> picList;
    private ArrayList<String> upPicList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerenhao_yulan);

        iv_back = (ImageView) findViewById(R.id.iv_gerenhao_yulan_back);
        tv_send = (TextView) findViewById(R.id.fabiao_yulan_send);
        ll_content = (LinearLayout) findViewById(R.id.ll_fabiao_yulan);
        tv_title = (TextView) findViewById(R.id.tv_gerenhao_yulan_title);
        tv_content = (TextView) findViewById(R.id.tv_gerenhao_yulan_content);

        iv_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);

        initData();
    }

    private void initData() {
        // getExtras() must be non-null here, so this screen can only be started with a Bundle
        // holding these keys.
        tv_title.setText(this.getIntent().getExtras().getString("title"));
        tv_content.setText(this.getIntent().getExtras().getString("content"));
        // Bundle.get returns Object, so these casts are unchecked; an extra of another type fails
        // with ClassCastException at the cast or at first use.
        picList = (List<String>) this.getIntent().getExtras().get("piclist");
        upPicList = (ArrayList<String>) this.getIntent().getExtras().get("uppiclist");
        for (int i = 0; i < picList.size(); i++) {
            ImageView iv = new ImageView(this);
            Glide.with(this).load(picList.get(i)).into(iv);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels: 40 on each side, 1 above and 10 below, so stacked images get
            // a small gap between them.
            lp.setMargins(40, 1, 40, 10);
            iv.setLayoutParams(lp);
            ll_content.addView(iv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_gerenhao_yulan_back:
                this.finish();
                break;
            case R.id.fabiao_yulan_send:
                doWork();
                break;
        }
    }

    private void doWork() {
        // Scalars is registered before Gson, and Retrofit uses the first factory that accepts a
        // type. Call<String> therefore receives the raw body text, which onResponse parses itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        SettingService settingService = retrofit.create(SettingService.class);
        String x = this.getIntent().getExtras().getString("locationx");
        String y = this.getIntent().getExtras().getString("locationy");

        ArrayList<PicBean> list = new ArrayList<>();
        for (int i = 0; i < upPicList.size(); i++) {
            PicBean bean = new PicBean();
            bean.setUrl(upPicList.get(i));
            list.add(bean);
        }

        // The attachments go as one JSON array string, with one object per uploaded address, e.g.
        // two uploads give an array of two objects.
        String attachString = new Gson().toJson(list).toString();
        Call<String> call;
        // The same timestamp is sent as a parameter and fed into the signature, so the signature
        // and timestamp must come from this single value.
        String ts = Md5Helper.getTimeStamp();
        // The "id" extra is passed only when isMyFollow is true; otherwise null fills that
        // argument and the other arguments are identical.
        if (this.getIntent().getExtras().getBoolean("isMyFollow")) {
            call = settingService.postFaBiaoGerenhao(tv_title.getText().toString(), tv_content.getText().toString(), this.getIntent().getExtras().getString("address"), x, y, this.getIntent().getExtras().getString("id"), Global.getToken(), ts, Md5Helper.getSignedString(Global.getToken(), ts), attachString);
        } else {
            call = settingService.postFaBiaoGerenhao(tv_title.getText().toString(), tv_content.getText().toString(), this.getIntent().getExtras().getString("address"), x, y, null, Global.getToken(), ts, Md5Helper.getSignedString(Global.getToken(), ts), attachString);
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                JSONObject j = null;
                try {
                    // A missing or non-JSON body throws here and lands in the catch, which reports
                    // it through onFailure like a network error.
                    j = new JSONObject(response.body());
                    if (j.getString("code").equals("0")) {
                        ToastUtils.show(GerenhaoPreviewActivity.this, "发表成功，请等待审核");
                        // Result code 1111 tells the calling screen the post was accepted before
                        // this one closes.
                        GerenhaoPreviewActivity.this.setResult(1111);
                        GerenhaoPreviewActivity.this.finish();
                    } else {
                        ToastUtils.show(GerenhaoPreviewActivity.this, j.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtils.show(GerenhaoPreviewActivity.this, "网络异常，请重试");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly; other keys keep their default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
