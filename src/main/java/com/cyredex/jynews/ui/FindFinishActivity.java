/*
 * Lets a user reset a forgotten password with a phone number and an SMS code. onClick reads all
 * four input fields, then does one of three things: it closes the screen, requests an SMS code, or
 * validates the form and posts the reset. Both network methods build their own Retrofit client
 * against the same base URL. They run asynchronously through enqueue and report results as toasts
 * on the application context. A successful reset closes this screen and opens LoginActivity; a
 * nonzero result code is passed with the server message to Jumper.checkLostToken.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class FindFinishActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this activity in the constructor so the anonymous Retrofit callbacks can hand the
     * activity to Jumper.
     */
    Activity context;
    EditText text_phone;
    EditText text_regcode;
    EditText text_password;
    EditText text_password2;

    Button btn_sendcode;
    Button btn_modify;


    public FindFinishActivity() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_finish);
        findViewById(R.id.imageButton).setOnClickListener(this);

        text_phone = (EditText) findViewById(R.id.text_find_phone);
        text_regcode = (EditText) findViewById(R.id.text_find_regcode);
        text_password = (EditText) findViewById(R.id.text_password);
        text_password2 = (EditText) findViewById(R.id.text_newpassword);
        btn_sendcode = (Button) findViewById(R.id.button_find_send_sms_code);
        btn_modify = (Button) findViewById(R.id.button_modifypassword);

        btn_sendcode.setOnClickListener(this);
        btn_modify.setOnClickListener(this);

        // Created once per activity instance and bound to btn_sendcode, so every valid send
        // request calls start on this same object rather than on a new one.
        time = new TimeCount(100000, 1000, btn_sendcode);
    }

    private TimeCount time;

    @Override
    public void onClick(View v) {
        // All four fields are read before the switch, even for the back button; only the two
        // button cases use the values.
        String phone = text_phone.getText().toString();
        String regcode = text_regcode.getText().toString();
        String password1 = text_password.getText().toString();
        String password2 = text_password2.getText().toString();


        switch (v.getId()) {
            case R.id.imageButton:
                finish();
                break;
            case R.id.button_find_send_sms_code:
                // The empty check runs before the format check so a blank field gets its own
                // message. time.start() runs before the request is queued, so the countdown begins
                // even if the send later fails.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请填写手机", Toast.LENGTH_SHORT).show();
                }
                else if (!StringUtils.isMobilePhone(phone)) {
                    Toast.makeText(this, "请填写合法的手机", Toast.LENGTH_SHORT).show();
                }
                else {
                    time.start();
                    SendSMSCode(phone);
                }
                break;
            case R.id.button_modifypassword:

                // Checks run in this fixed order and stop at the first failure with a single
                // toast. For example, a valid phone with an empty code shows only the
                // verification-code message, and the passwords are never checked. contentEquals
                // compares the exact text, so "abc" and "abc " count as different.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请填写手机", Toast.LENGTH_SHORT).show();
                }
                else if (!StringUtils.isMobilePhone(phone)) {
                    Toast.makeText(this, "请填写合法的手机", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(regcode)) {
                    Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(password1)) {
                    Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(password2)) {
                    Toast.makeText(this, "请再次填写密码", Toast.LENGTH_SHORT).show();
                }
                else if (!password2.contentEquals(password1)) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }
                else {
                    postResetPassword(phone,regcode,password1);
                }
                break;
        }
    }

    /**
     * The userName parameter is the phone number typed on this screen, posted as-is to
     * postSendSMS.
     */
    public void SendSMSCode(String userName){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AccountService accountService = retrofit.create(AccountService.class);
        Call<SignResult> call = accountService.postSendSMS(userName);
        call.enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                // Retrofit's body() is null for non-2xx responses and for empty bodies. That case
                // is routed into onFailure, so the HTTP status message is what gets toasted.
                SignResult result = response.body();
                if (result == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // Only code 0 counts as sent; any other code shows the server's msg text.
                if (result.getCode() == 0) {
                    Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the toast.
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void postResetPassword(String phone,String identifyingCode,String userPassword){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://a.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AccountService accountService = retrofit.create(AccountService.class);
        // One timestamp is read and used both inside the signature and as its own argument;
        // reading it twice could make the two values differ.
        String timestamp = Md5Helper.getTimeStamp();
        // Argument order is token, signed string, timestamp, phone, new password, code. Password
        // comes before code here, unlike this method's own parameter order.
        Call<SignResult> call = accountService.postResetPassword(Global.getToken(),
                Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp,
                phone,userPassword,identifyingCode);
        call.enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                SignResult result = response.body();
                if (result == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                if (result.getCode() == 0){
                    Toast.makeText(getApplicationContext(), "密码重置成功", Toast.LENGTH_LONG).show();
                    // On success this screen is closed and LoginActivity is opened through Jumper
                    // with an empty string as the third argument.
                    finish();
                    Jumper.Goto(context, LoginActivity.class,"");
                } else {
                    // A nonzero code is not toasted here; its message goes to
                    // Jumper.checkLostToken together with this activity.
                    Jumper.checkLostToken(result.getMsg(), context);
                }
            }
            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
