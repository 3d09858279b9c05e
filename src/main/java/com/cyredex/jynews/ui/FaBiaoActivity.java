/*
 * Builds a post to preview and publish: title and body come from the text fields, and each picked
 * image is copied to the cache, uploaded, and on success added through addPic. addPic is the only
 * writer of picList (local paths, for display) and upPicList (server urls), so the two stay
 * index-aligned. In edit mode the post is loaded first, its photos added with the url as both
 * entries, and a delete button is offered. The preview gets everything as extras; when it answers
 * 1111 this screen passes 1111 on and closes, as it also does after a delete.
 */
package com.cyredex.jynews.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.FileUploadResult;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.service.SettingService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 我的号-发表：新写（myFollow=false）或编辑（myFollow=true，id=文章id，可删除），再到预览页发表
 */
public class FaBiaoActivity extends AppCompatActivity implements View.OnClickListener {
    EditText editTitle, editContent;
    TextView textTip;
    LinearLayout layoutPics;
    boolean isMyFollow;
    /**
     * Location text and coordinates; empty until an edited post fills them, and passed unchanged
     * to the preview as address, locationx and locationy.
     */
    String address = "", lat = "", lng = "";
    ArrayList<String> picList = new ArrayList<>();    //预览显示的图片
    ArrayList<String> upPicList = new ArrayList<>();  //已上传的图片地址
    /**
     * One Retrofit instance serves all four calls of this screen; the scalars converter comes
     * first so Callback<String> receives the raw body for JSONObject parsing, while Gson maps the
     * upload reply.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://news.example:5566/index.php/api/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabiao);
        editTitle = (EditText) findViewById(R.id.fabiao_title);
        editContent = (EditText) findViewById(R.id.fabiao_content);
        textTip = (TextView) findViewById(R.id.fabiao_tip);
        layoutPics = (LinearLayout) findViewById(R.id.fabiao_pics);
        findViewById(R.id.fabiao_back).setOnClickListener(this);
        findViewById(R.id.fabiao_preview).setOnClickListener(this);
        findViewById(R.id.fabiao_add_pic).setOnClickListener(this);
        findViewById(R.id.fabiao_delete).setOnClickListener(this);

        // Edit mode comes from extra myFollow; only then is the delete button shown and the post
        // named by extra id loaded.
        isMyFollow = getIntent().getBooleanExtra("myFollow", false);
        findViewById(R.id.fabiao_delete).setVisibility(isMyFollow ? View.VISIBLE : View.GONE);
        // The tip is requested in both modes; both requests are asynchronous, so their replies may
        // arrive in either order.
        getTip();
        if (isMyFollow) getPost(getIntent().getStringExtra("id"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabiao_back:
                finish();
                break;
            case R.id.fabiao_add_pic:
                // Request code 100 marks the gallery pick that onActivityResult turns into an
                // upload.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 100);
                break;
            case R.id.fabiao_delete:
                new AlertDialog.Builder(this).setMessage("确定删除这篇文章吗？")
                        .setPositiveButton("删除", (dialog, which) -> deletePost())
                        .setNegativeButton("取消", null).show();
                break;
            case R.id.fabiao_preview:
                // Fields are checked trimmed, so whitespace alone counts as empty, but the
                // untrimmed text is what goes to the preview.
                if (editTitle.getText().toString().trim().equals("")) {
                    ToastUtils.show(this, "请输入标题");
                } else if (editContent.getText().toString().trim().equals("")) {
                    ToastUtils.show(this, "请输入正文");
                } else {
                    Intent intent = new Intent(this, GerenhaoPreviewActivity.class);
                    intent.putExtra("title", editTitle.getText().toString());
                    intent.putExtra("content", editContent.getText().toString());
                    intent.putStringArrayListExtra("piclist", picList);
                    intent.putStringArrayListExtra("uppiclist", upPicList);
                    intent.putExtra("address", address);
                    intent.putExtra("locationx", lat);
                    intent.putExtra("locationy", lng);
                    intent.putExtra("isMyFollow", isMyFollow);
                    // The id extra is forwarded as is; for a new post it is absent, so the preview
                    // receives null.
                    intent.putExtra("id", getIntent().getStringExtra("id"));
                    // Code 1111 ties this request to the 1111 result the preview returns once the
                    // post is published.
                    startActivityForResult(intent, 1111);
                }
                break;
        }
    }

    //发表须知
    private void getTip() {
        retrofit.create(AppService.class).getFabiaoTip().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Any parse problem, a null body or missing data included, hides the tip
                    // instead of leaving an empty box.
                    textTip.setText(new JSONObject(response.body()).getJSONObject("data").optString("tip"));
                } catch (Exception e) {
                    textTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                textTip.setVisibility(View.GONE);
            }
        });
    }

    //编辑时载入原文
    private void getPost(String id) {
        retrofit.create(AppService.class).getMpMy(id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject j = new JSONObject(response.body());
                    // code is read with getString and compared with "0", so a numeric 0 in the
                    // JSON also passes, since getString converts numbers to text.
                    if (!j.getString("code").equals("0")) {
                        ToastUtils.show(FaBiaoActivity.this, j.getString("msg"));
                        return;
                    }
                    JSONObject data = j.getJSONObject("data");
                    editTitle.setText(data.optString("post_title"));
                    editContent.setText(data.optString("post_content"));
                    address = data.optString("address");
                    lat = data.optString("lat");
                    lng = data.optString("lng");
                    JSONArray photos = data.optJSONArray("photos");
                    // The null check sits in the loop condition, so a post without photos skips
                    // the loop.
                    for (int i = 0; photos != null && i < photos.length(); i++) {
                        String url = photos.getJSONObject(i).getString("url");
                        // Existing photos are already on the server, so the url serves both as the
                        // display path and as the uploaded address.
                        addPic(url, url);
                    }
                } catch (Exception e) {
                    ToastUtils.show(FaBiaoActivity.this, "文章加载失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtils.show(FaBiaoActivity.this, "网络异常，请重试");
            }
        });
    }

    //删除正在编辑的文章
    private void deletePost() {
        String ts = Md5Helper.getTimeStamp();
        // The call is signed: Md5Helper signs the token with a fresh timestamp, and the token and
        // that same timestamp are sent beside the signature.
        retrofit.create(AppService.class).deleteMyFollow(getIntent().getStringExtra("id"), Md5Helper.getSignedString(Global.getToken(), ts), Global.getToken(), ts).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject j = new JSONObject(response.body());
                    if (!j.getString("code").equals("0")) {
                        ToastUtils.show(FaBiaoActivity.this, j.getString("msg"));
                        return;
                    }
                    ToastUtils.show(FaBiaoActivity.this, "删除成功");
                    // Result 1111 tells the opener the post is gone, the same code used after
                    // publishing.
                    setResult(1111);
                    finish();
                } catch (Exception e) {
                    ToastUtils.show(FaBiaoActivity.this, "删除失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ToastUtils.show(FaBiaoActivity.this, "网络异常，请重试");
            }
        });
    }

    private void addPic(String path, String url) {
        picList.add(path);
        upPicList.add(url);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each thumbnail is 72 dp wide, e.g. 216 px at density 3, and as tall as the strip; the
        // margins are raw pixels, not dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (72 * getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(8, 8, 8, 8);
        layoutPics.addView(iv, lp);
        Glide.with(this).load(path).into(iv);
    }

    //复制所选图片后上传
    private void sendPic(Uri uri) throws Exception {
        // The picked content Uri is copied into a cache file named by the current time, so it can
        // be sent as a File and later shown by its path.
        final File f = new File(getCacheDir(), "fabiao_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(f);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        out.close();

        Map<String, RequestBody> filesUpLoadList = new HashMap<>();
        // The map key carries the filename into the multipart part header, so the server receives
        // part "file" with this file's name.
        filesUpLoadList.put("file\"; filename=\"" + f.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), f));
        retrofit.create(SettingService.class).updaloadFile(filesUpLoadList).enqueue(new Callback<FileUploadResult>() {
            @Override
            public void onResponse(Call<FileUploadResult> call, Response<FileUploadResult> response) {
                FileUploadResult result = response.body();
                if (result != null && result.getCode() == 0) {
                    // Only a zero code adds the picture, with the local copy for display and the
                    // returned url for the post.
                    addPic(f.getAbsolutePath(), result.getData().getUrl());
                } else {
                    ToastUtils.show(FaBiaoActivity.this, "上传失败");
                }
            }

            @Override
            public void onFailure(Call<FileUploadResult> call, Throwable t) {
                ToastUtils.show(FaBiaoActivity.this, "上传失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no data and is ignored; any exception from copying or starting
        // the upload shows the unsupported-image toast.
        if (requestCode == 100 && data != null && data.getData() != null) {
            try {
                sendPic(data.getData());
            } catch (Exception e) {
                ToastUtils.show(this, "暂不支持此图片，请重新选择");
            }
        } else if (requestCode == 1111 && resultCode == 1111) { //已发表
            // A publish from the preview closes this screen too, passing 1111 on to the screen
            // that opened it.
            setResult(1111);
            finish();
        }
    }
}
