/*
 * Shows one image, given as the "image_path" extra, in a ZoomImageView and lets the user save it
 * to the gallery. initData loads the path twice with Glide: once into the view for display, and
 * once as a Bitmap whose ready callback arms the save button. A missing path shows a toast and
 * closes the screen.
 */
package com.cyredex.jynews.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyredex.jynews.R;
import com.cyredex.jynews.utils.FileHelper;

public class ImageDetailActivity extends AppCompatActivity {

    private ImageView iv_back;
    private TextView tv_save;
    private ZoomImageView iv_detail;
    private String image_path;
    private String pic_name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_imagedetail_back);
        tv_save = (TextView) findViewById(R.id.tv_imagedetail_save);
        iv_detail = (ZoomImageView) findViewById(R.id.iv_detail);
    }

    private void initData() {
        // get returns Object, so a non-String extra under this key would throw ClassCastException
        // here.
        image_path = (String) getIntent().getExtras().get("image_path");

        if (!(image_path == null)) {
            Glide.with(this).load(image_path)
                    .into(iv_detail);

            //图片加载完成后才启用保存
            Glide.with(this).load(image_path)
                    .asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The listener captures the decoded bitmap, so saving writes that in-memory
                    // image rather than copying the file at the path.
                    tv_save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileHelper.saveImageToGallery(ImageDetailActivity.this, resource);
                        }
                    });
                }
            });
        } else {
            Toast.makeText(ImageDetailActivity.this, "加载图片异常", Toast.LENGTH_SHORT).show();
            // finish() does not end this method, so the back listener below is still attached.
            finish();
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
