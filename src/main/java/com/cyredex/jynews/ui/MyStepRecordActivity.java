/*
 * Lists this device's step history. It shows the user's name and avatar, then asks the server for
 * the records tied to this phone's id and hands the parsed list to MyStepRecordAdapter. The
 * request runs in the background, so the list stays empty until a response arrives. It also stays
 * empty after a failed call or a body that cannot be parsed.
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
import com.cyredex.jynews.adapter.MyStepRecordAdapter;
import com.cyredex.jynews.entity.MyStepRecordBean;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.update.AppUtils;
import com.cyredex.jynews.utils.SettingHelper;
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

public class MyStepRecordActivity extends AppCompatActivity {
    private RoundedImageView iv_head;
    private ImageView iv_back;
    private ListView lv;
    private TextView tv_name;
    /**
     * Records from the last parsed response, handed to the adapter; null until then.
     */
    private ArrayList<MyStepRecordBean> dataList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystep_record);
        initView();
       initData();
    }

    private void initView() {
        iv_head=(RoundedImageView)findViewById(R.id.iv_mystep_record_head);
        iv_back=(ImageView)findViewById(R.id.iv_mystep_reocrd_back);
        lv=(ListView)findViewById(R.id.lv_mystep_record);
        tv_name=(TextView)findViewById(R.id.tv_mystep_record_num);
        // The back arrow simply closes this screen.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_name=(TextView)findViewById(R.id.tv_mystep_record_num);
        // This view shows the user name, although its id is tv_mystep_record_num.
        tv_name.setText(AppUtils.getUserName(this));
        // Without a signed-in account no avatar is loaded.
        if (Global.getCurrentAccount() != null)
            Glide.with(this).load(Global.getCurrentAccount().getAvatar()).into(iv_head);
    }

    private void initData() {
        // The scalars converter returns the body as raw text, which is parsed manually in the
        // callback.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);
        // Records are looked up by the id SettingHelper keeps for this phone, not by the account
        // name shown above.
        Call<String> call = appService.getMyStepRecord(SettingHelper.getPhoneId(this));
        // The callback runs on the main thread on Android, so it may set the list adapter
        // directly.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-success response has a null body, and returning here leaves the list
                // empty.
                if (response.body() == null) return;
                try {
                    // The payload must be an object whose "data" key is the array of records.
                    JSONArray data=(JSONArray) new JSONObject(response.body().toString()).get("data");
                    Gson gson=new Gson();
                    // The TypeToken preserves List<MyStepRecordBean> so Gson builds beans, not
                    // maps; setting a new adapter replaces whatever the list showed.
                    dataList=gson.fromJson(data.toString(),new TypeToken<List<MyStepRecordBean>>(){}.getType());
                    lv.setAdapter(new MyStepRecordAdapter(MyStepRecordActivity.this,dataList));
                } catch (JSONException e) {
                    // Malformed JSON is only logged and the list keeps its previous content.
                    e.printStackTrace();
                }
            }

            // Transport failures are dropped without any message to the user.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
