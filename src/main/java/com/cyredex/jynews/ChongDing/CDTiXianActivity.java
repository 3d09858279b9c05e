/*
 * Withdrawal form shown as a window without a title, prefilled from the intent extras "name",
 * "ali", "id" and "num". Submitting runs two requests in a chain. doWork posts the account's
 * profile fields together with the edited aliaccount and truename values to the user change
 * endpoint. Only when that reply has a success HTTP status does postRequst send the withdrawal,
 * including the idcard field, to the cash endpoint. A code of 0 in that reply sets RESULT_OK and
 * closes the form; any other code shows the server's msg.
 */
package com.cyredex.jynews.ChongDing;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CDTiXianActivity extends Activity {
    private ImageView iv_quit;
    private EditText ed_name,ed_zfb,ed_admin;
    private TextView tv_num;
    private Button bt_commit;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not dismiss it, so only the quit icon or a successful
        // submit closes it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.pop_tixian);
        iv_quit = (ImageView) findViewById(R.id.iv_cd_tixian_quit);
        ed_name = (EditText) findViewById(R.id.ed_cd_tixian_name);
        ed_zfb = (EditText) findViewById(R.id.ed_cd_tixian_alipay);
        tv_num = (TextView) findViewById(R.id.tv_cd_tixian_num);
        bt_commit = (Button) findViewById(R.id.bt_cd_tixian_commit);
        ed_admin = (EditText) findViewById(R.id.ed_cd_tixian_admin);

        ed_name.setText(getIntent().getStringExtra("name"));
        ed_zfb.setText(getIntent().getStringExtra("ali"));
        ed_admin.setText(getIntent().getStringExtra("id"));
        // num is for display only; neither request sends it.
        tv_num.setText("¥ " + getIntent().getStringExtra("num"));

        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the idcard field is checked for emptiness; the name and account can be
                // submitted blank.
                if(ed_admin.getText().toString().length()==0){
                    Toast.makeText(CDTiXianActivity.this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                }
                else {
                    doWork();
                }
            }
        });

        iv_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void doWork() {


        OkHttpClient client = new OkHttpClient();
        // One timestamp feeds both the sign and the timestamp field, so the two always match
        // within a request.
        String timestamp = Md5Helper.getTimeStamp();
        FormBody.Builder builder=new FormBody.Builder()
                .add("token", Global.getToken())
                .add("sign", Md5Helper.getSignedString(Global.getToken(), timestamp))
                .add("timestamp", timestamp)
                .add("nickname",Global.getCurrentAccount().getNickname())
                .add("avatar",Global.getCurrentAccount().getAvatar());
        if(Global.getCurrentAccount().getSex().equals("男")){
        }
        FormBody formBody = builder.add("sex", "1")
                .add("birthday",Global.getCurrentAccount().getBirthday())
                .add("score",Global.getCurrentAccount().getScore())
                .add("coin","")
                .add("balance",Global.getCurrentAccount().getBalance())
                .add("user_signature",Global.getCurrentAccount().getUser_signature())
                .add("aliaccount",ed_zfb.getText().toString())
                .add("truename",ed_name.getText().toString())
                .build();

        Request request = new Request.Builder().url("https://api.news.example:5566/index.php/api/user/change").post(formBody).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CDTiXianActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(CDTiXianActivity.this, "网络异常");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and dropped, and only the HTTP status decides whether the
                // second request is sent. A non-success status ends the chain without any message.
                response.body().string();
                if (response.isSuccessful()) {
                    postRequst();
                }
            }
        });
    }

    private void postRequst() {
        // A fresh timestamp and signature are made here, independent of those used in doWork.
        String timestamp = Md5Helper.getTimeStamp();
        OkHttpClient client=new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("token", Global.getToken())
                .add("aliaccount", ed_zfb.getText().toString())
                .add("truename", ed_name.getText().toString())
                .add("idcard",ed_admin.getText().toString())
                .add("sign", Md5Helper.getSignedString(Global.getToken(), timestamp))
                .add("timestamp", timestamp)
                .build();
        Request request = new Request.Builder().url(Global.cd_url+"/index.php/api/win/cash").post(formBody).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CDTiXianActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(CDTiXianActivity.this, "网络异常");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject json=new JSONObject(result);
                    // code is cast to Integer, so it must be a JSON integer. json and code are
                    // final so the UI Runnable can read them.
                    final int code = (Integer)json.get("code");
                    CDTiXianActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(code==0){
                                Toast.makeText(CDTiXianActivity.this, "提现申请成功", Toast.LENGTH_SHORT).show();
                                // Tells the caller that the withdrawal request was accepted before
                                // the activity closes.
                                setResult(RESULT_OK);
                                finish();
                            }
                            else{
                                try {
                                    // Shows the server's msg field. If msg is missing, the
                                    // exception is only printed and no toast appears.
                                    Toast.makeText(CDTiXianActivity.this, json.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // An unparsable body is only printed, so the user sees nothing and the form
                    // stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
