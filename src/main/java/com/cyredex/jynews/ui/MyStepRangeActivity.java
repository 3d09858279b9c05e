/*
 * Shows the day's step ranking. initView fills the header from the signed-in user's name and
 * avatar and from the step count kept in Global. initData then requests today's ranking without
 * waiting for it. The response replaces the list and, when this device appears in it, also the
 * rank and step figures. initView must run first because the response callback writes into the
 * views it looks up.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.MyStepRangeAdapter;
import com.cyredex.jynews.entity.MyStepRangeBean;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.update.AppUtils;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyStepRangeActivity extends AppCompatActivity {
    private ImageView iv_mystep_range_head;
    private TextView tv_mystep_range_name;
    private ImageView iv_mystep_range_back;
    private TextView tv_item_mystep_range_num2;
    private TextView tv_item_mystep_range_num4;
    private ListView lv_mystep_range;
    private TextView tv_mystep_current_range;
    /**
     * Ranking entries from the last parsed response; null until a response with a data array
     * arrives.
     */
    private ArrayList<MyStepRangeBean> dataList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystep_range);
        initView();
        initData();
    }

    private void initView() {
        iv_mystep_range_head=(RoundedImageView)findViewById(R.id.iv_mystep_range_head);
        tv_mystep_range_name=(TextView)findViewById(R.id.tv_mystep_range_name);
        tv_mystep_current_range=(TextView)findViewById(R.id.tv_mystep_current_range);
        tv_item_mystep_range_num2=(TextView)findViewById(R.id.tv_item_mystep_range_num2);
        tv_item_mystep_range_num4=(TextView)findViewById(R.id.tv_item_mystep_range_num4);
        lv_mystep_range=(ListView)findViewById(R.id.lv_mystep_range);
        iv_mystep_range_head=(ImageView)findViewById(R.id.iv_mystep_range_head);
        iv_mystep_range_back=(ImageView)findViewById(R.id.iv_mystep_range_back);
        // Tapping the avatar closes the screen, the same as the back arrow below.
        iv_mystep_range_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_mystep_range_name.setText(AppUtils.getUserName(this));
        // Without a signed-in account no image is loaded and the avatar view is left as it is.
        if (Global.getCurrentAccount() != null)
            Glide.with(this).load(Global.getCurrentAccount().getAvatar()).into(iv_mystep_range_head);
        iv_mystep_range_back.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              finish();
          }
        });
        // Provisional figures shown until the ranking arrives; the empty-string prefix turns the
        // number into text so setText does not take it as a resource id.
        tv_item_mystep_range_num2.setText(""+Global.step_num);
        tv_item_mystep_range_num4.setText(""+Global.step_num/10000);
    }

    private void initData() {
        // The scalars converter hands the body back as a raw String, which the callback parses by
        // hand instead of letting Retrofit map it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);
        // The ranking is requested for today's date in the form TimeUtils produces.
        Call<String> call = appService.getMyStepRank(TimeUtils.getCurrentDate());
        // enqueue returns at once; on Android, Retrofit runs this callback on the main thread,
        // which is why it can update views directly.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An unsuccessful HTTP status gives a null body, so the provisional figures and
                // the empty list stay.
                if (response.body() == null) return;
                try {
                    // Expects a top-level object whose "data" key holds the array of ranking
                    // entries.
                    JSONArray data=(JSONArray) new JSONObject(response.body().toString()).get("data");
                    Gson gson=new Gson();
                    // The TypeToken keeps the generic element type so Gson builds MyStepRangeBean
                    // objects rather than maps.
                    dataList=gson.fromJson(data.toString(),new TypeToken<List<MyStepRangeBean>>(){}.getType());
                    lv_mystep_range.setAdapter(new MyStepRangeAdapter(MyStepRangeActivity.this,dataList));
                    // The list index gives the rank: the entry at index 0 is rank 1, so a match at
                    // index 4 shows 当前排名5 (current rank 5). The loop does not stop at a match, so
                    // if the device id appeared twice the later entry's figures would be the ones
                    // left shown.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (SettingHelper.getPhoneId(MyStepRangeActivity.this).equals(dataList.get(i).getDeviceid())){
                            tv_mystep_current_range.setText("当前排名"+(i+1));
                            tv_item_mystep_range_num2.setText(""+dataList.get(i).getStepcount());
                            // Integer division drops the remainder, so a step count of 25000 shows
                            // 2.
                            tv_item_mystep_range_num4.setText(""+Integer.valueOf(dataList.get(i).getStepcount())/10000);
                        }
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is only logged; the figures from initView
                    // remain.
                    e.printStackTrace();
                }
            }
            // Network failures are ignored, leaving the screen as initView filled it.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
