/*
 * Shows an invite-code input window and submits the code to the server. Tapping OK with an empty
 * field shows a toast and sends nothing. Otherwise doWork posts a form to the invite endpoint
 * under Global.cd_url with the token, a signature built from the token and a timestamp, the
 * timestamp and the code. The reply is parsed as JSON and handed back to the UI thread: code 0
 * shows a toast and closes the activity, any other code shows the server's msg text, and a network
 * failure shows a toast while the window stays open.
 */
package com.cyredex.jynews.ChongDing;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.Md5Helper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CDInputCodeActivity extends Activity{

    Button bt_ok;
    Button bt_cancel;
    EditText ed_input;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Touching outside the window does not close the activity, so a stray tap cannot discard
        // the typed code.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.pop_input);

        ed_input = (EditText) findViewById(R.id.ed_cd_main_input);
        bt_cancel = (Button) findViewById(R.id.bt_cd_mian_input_cancel);
        bt_ok = (Button) findViewById(R.id.bt_cd_mian_input_ok);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ed_input.getText().toString() == null||ed_input.getText().toString().equals("")){
                    Toast.makeText(CDInputCodeActivity.this,"请输入邀请码",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    doWork(ed_input.getText().toString());
                }
            }
        });
    }

    private void doWork(String code) {
        // One timestamp feeds both the signature and the timestamp field, so the two values sent
        // always agree.
        String timestamp = Md5Helper.getTimeStamp();
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("token", Global.getToken())
                .add("sign", Md5Helper.getSignedString(Global.getToken(), timestamp))
                .add("timestamp", timestamp)
                .add("invitecode",code)
                .build();
        Request request = new Request.Builder()
                .url(Global.cd_url + "/index.php/api/win/invite")
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once and OkHttp calls back on a worker thread, which is why every
        // toast and finish below goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CDInputCodeActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole response body as one string; the body can be consumed only once.
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = (Integer) jsonObject.get("code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 0 is the only code treated as success; a reply of code 1 with a msg,
                            // for example, shows that msg and keeps the window open so another
                            // code can be tried.
                            if (code == 0){
                                Toast.makeText(CDInputCodeActivity.this,"邀请成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                try {
                                    Toast.makeText(CDInputCodeActivity.this,jsonObject.get("msg").toString(),Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A reply that is not JSON or has no code key is only logged; no toast appears
                    // and the activity stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
