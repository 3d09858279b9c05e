/*
 * Shows a step summary screen fed by two independent server calls. One fills the list from
 * getMyStepTotal; the other fills the headline date, the total step count and a derived figure
 * from getMyStepTotalAll. initData enqueues the two requests back to back, so they run at the same
 * time and either may finish first. Each callback touches only its own views, so the order in
 * which they finish does not matter.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyredex.jynews.R;
import com.cyredex.jynews.adapter.MyStepTotalAdapter;
import com.cyredex.jynews.entity.MyStepTotalBean;
import com.cyredex.jynews.entity.StepTotalBean;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyStepTotalActivity extends AppCompatActivity {
    private ImageView iv_mystep_range_back;
    private TextView tv_mystep_total_date;
    /**
     * Total step count exactly as the summary response gives it.
     */
    private TextView tv_mystep_total_stepnum;
    /**
     * Total step count divided by 10000.
     */
    private TextView tv_mystep_total_moneynum;
    private ListView lv;
    private ArrayList<MyStepTotalBean> dataList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystep_total);
        initView();
        initData();
    }

    private void initView() {
        // The back arrow's id is iv_mystep_range_back; tapping it closes the screen.
        iv_mystep_range_back=(ImageView)findViewById(R.id.iv_mystep_range_back);
        tv_mystep_total_date=(TextView)findViewById(R.id.tv_mystep_total_date);
        tv_mystep_total_stepnum=(TextView)findViewById(R.id.tv_mystep_total_stepnum);
        tv_mystep_total_moneynum=(TextView)findViewById(R.id.tv_mystep_total_moneynum);
        lv=(ListView)findViewById(R.id.lv_mystep_total);
        iv_mystep_range_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // The raw-string converter leaves JSON parsing to the callback.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);
        // This call takes no date or device id, unlike the ranking and record screens.
        Call<String> call = appService.getMyStepTotal();
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body from an unsuccessful status leaves the list empty.
                if (response.body() == null) return;
                try {
                    // Requires an object whose "data" key is the array of entries.
                    JSONArray data=(JSONArray) new JSONObject(response.body().toString()).get("data");
                    Gson gson=new Gson();
                    // The TypeToken keeps the element type so Gson yields MyStepTotalBean
                    // instances.
                    dataList=gson.fromJson(data.toString(),new TypeToken<List<MyStepTotalBean>>(){}.getType());
                    lv.setAdapter(new MyStepTotalAdapter(MyStepTotalActivity.this,dataList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
        // Called right after the list request is enqueued, not after it completes, so the two
        // requests overlap.
        getTotalData();
    }

    private void getTotalData() {
        // A separate Retrofit instance with the same base URL and converter; the two methods share
        // no state.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        AppService appService = retrofit.create(AppService.class);
        Call<String> call = appService.getMyStepTotalAll();
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() == null) return;
                Gson gson=new Gson();
                // Unlike the list call, the whole body is mapped straight onto StepTotalBean by
                // Gson, with no JSONObject step.
                String result=response.body().toString();
                StepTotalBean bean=gson.fromJson(result,StepTotalBean.class);
                // The "截至" (as of) label uses the device's current date, not a date from the
                // response.
                tv_mystep_total_date.setText("截至" + TimeUtils.getCurrentDate());
                tv_mystep_total_stepnum.setText(bean.getData().getTotalstepcount());
                // Integer division drops the remainder: a total of 123456 gives 12.
                tv_mystep_total_moneynum.setText(""+Integer.valueOf(bean.getData().getTotalstepcount())/10000);
            }

            // On failure the summary labels are left untouched.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
