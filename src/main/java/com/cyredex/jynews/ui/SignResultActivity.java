/*
 * Shows the sign-in message passed in extra "sign", then loads the user's sign-in record.
 * getSignList requests the list with the token, a signature made by Md5Helper from token and
 * timestamp, and the timestamp itself; on success it shows the number of days and lists them, and
 * on a non-zero code hands the message to Jumper.checkLostToken.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.SignListEntity;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.utils.Md5Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

//签到结果与签到记录
public class SignResultActivity extends AppCompatActivity {
    /**
     * Set in onCreate before getSignList runs, since the callbacks write into them.
     */
    TextView textCount;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_result);
        textCount = (TextView) findViewById(R.id.sign_result_count);
        listView = (ListView) findViewById(R.id.sign_result_list);
        // Opened without extras, the result text keeps the layout's own text.
        if (getIntent().getExtras() != null) {
            ((TextView) findViewById(R.id.sign_result_text)).setText(getIntent().getExtras().getString("sign"));
        }
        findViewById(R.id.sign_result_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSignList();
    }

    private void getSignList() {
        // The Gson converter decodes SignListEntity; the scalars one only handles plain string
        // types.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://a.newsportal.example:5566/index.php/api/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        AccountService accountService = retrofit.create(AccountService.class);
        // The same timestamp goes into the signature and into the request so the two agree.
        String timestamp = Md5Helper.getTimeStamp();
        Call<SignListEntity> call = accountService.getSignList(Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp);
        call.enqueue(new Callback<SignListEntity>() {
            @Override
            public void onResponse(Call<SignListEntity> call, Response<SignListEntity> response) {
                SignListEntity result = response.body();
                // An empty body, such as on an HTTP error, leaves the screen unchanged.
                if (result == null) return;
                if (result.getCode() != 0) {
                    Jumper.checkLostToken(result.getMsg(), SignResultActivity.this);
                    return;
                }
                // data: the days signed, newest first
                textCount.setText("已累计签到 " + result.getData().size() + " 天");
                // Each entry is shown through its toString in the stock one-line row.
                listView.setAdapter(new ArrayAdapter<>(SignResultActivity.this, android.R.layout.simple_list_item_1, result.getData()));
            }

            @Override
            public void onFailure(Call<SignListEntity> call, Throwable t) {
                textCount.setText("签到记录加载失败");
            }
        });
    }
}
