/*
 * Registers an account with a phone number, a password and an SMS code. The send-code button
 * starts TimeCount and asks the server to send a code. If the app holds RECEIVE_SMS, a receiver
 * registered at runtime writes incoming message text into the code field. The register button
 * checks the form and posts it; on result code 0 the returned token is stored in Global and used
 * in a signed request for the account. That account is saved in Global before AccountActivity
 * opens, and each request reports its outcome through toasts.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.AccountResult;
import com.cyredex.jynews.entity.RegistResult;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.SMSBroadcastReceiver;
import com.cyredex.jynews.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RegistActivity extends AppCompatActivity implements View.OnClickListener{
    Activity context=this;
    Button snedCodeButton;
    EditText text_regcode; //短信验证码内容
    /**
     * Non-null only when the SMS permission check passed; onDestroy relies on that to decide
     * whether to unregister.
     */
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    /**
     * Built with 100000, 1000 and the send button, and started on each send-code click.
     */
    private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        snedCodeButton = (Button) findViewById(R.id.button_send_sms_code);
        snedCodeButton.setOnClickListener(this);
        findViewById(R.id.button_regist).setOnClickListener(this);
        text_regcode=(EditText) findViewById(R.id.text_regcode);
        time=new TimeCount(100000,1000,snedCodeButton);

        ImageView toolbar = (ImageView) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });

        // Without RECEIVE_SMS granted, no receiver is registered and the user types the code by
        // hand.
        if(isGetSmsRole()) {
            //动态注册短信广播
            mSMSBroadcastReceiver = new SMSBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(ACTION);
            intentFilter.setPriority(Integer.MAX_VALUE);//设置最高优先级
            registerReceiver(mSMSBroadcastReceiver, intentFilter);
            mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
                @Override
                public void onReceived(String message) {
                    // Whatever string the receiver passes replaces the code field's text.
                    text_regcode.setText(message);
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister only what onCreate registered, because unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if(mSMSBroadcastReceiver!=null)
            unregisterReceiver(mSMSBroadcastReceiver);
    }
    /**
     * One handler serves both buttons, and the phone is checked first, so sending a code and
     * registering both need a non-empty phone that passes StringUtils.isMobilePhone.
     */
    @Override
    public void onClick(View view) {
        EditText text_phone = (EditText) findViewById(R.id.text_phone);
        EditText text_password = (EditText) findViewById(R.id.text_password);
        EditText text_password2 = (EditText) findViewById(R.id.text_password2);
        String phone = text_phone.getText().toString();
        if (TextUtils.isEmpty( phone)) {
            Toast.makeText(this,"请填写手机",Toast.LENGTH_SHORT).show();
            return ;
        }
        if (!StringUtils.isMobilePhone( phone)) {
            Toast.makeText(this,"请填写合法的手机",Toast.LENGTH_SHORT).show();
            return ;
        }
        switch (view.getId()) {
            case R.id.button_send_sms_code:
                // TimeCount is started before the request, whether or not the request later
                // succeeds.
                time.start();
                SendSMSCode(phone);
                break;

            case R.id.button_regist:
                // Checks run in order: code, password, repeated password, then match. The first
                // one that fails shows its toast and stops.
                if (TextUtils.isEmpty( text_regcode.getText())) {
                    Toast.makeText(this,"请填写验证码",Toast.LENGTH_SHORT).show();
                    return ;
                }
                if (TextUtils.isEmpty( text_password.getText())) {
                    Toast.makeText(this,"请填写密码",Toast.LENGTH_SHORT).show();
                    return ;
                }
                if (TextUtils.isEmpty( text_password2.getText())) {
                    Toast.makeText(this,"请再次填写密码",Toast.LENGTH_SHORT).show();
                    return ;
                }
                // The two entries must match exactly, so a trailing space in one counts as a
                // mismatch.
                if(! text_password2.getText().toString().contentEquals(text_password.getText().toString())){
                    Toast.makeText(this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
                    return ;
                }
                // The repeated password is sent; after the match check it equals the first.
                posRegistInfo(phone,text_password2.getText().toString(),text_regcode.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * The scalars converter is added before Gson, so plain string and primitive bodies are handled
     * as text, while SignResult bodies fall through to Gson.
     */
    public void  SendSMSCode(String userName){

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AccountService accountService = retrofit.create(AccountService.class);
        Call<SignResult> call = accountService.postSendSMS(userName);
        call.enqueue(new Callback<SignResult>() {
            @Override
            public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                final SignResult result = response.body();
                // A null body, such as on a non-2xx status, is routed to onFailure with the HTTP
                // message, which shows the generic retry toast.
                if (result == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // Code 0 means the code was sent; any other code shows the server's msg text.
                if(result.getCode() == 0){
                    Toast.makeText(getApplicationContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SignResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "提交超时，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Returns true as soon as the request is queued; the outcome arrives later in the callback.
     */
    public boolean posRegistInfo(String username,String password,String code){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AccountService accountService = retrofit.create(AccountService.class);
        Call<RegistResult> call = accountService.postRegist(username,password,code);
        call.enqueue(new Callback<RegistResult>() {
            @Override
            public void onResponse(Call<RegistResult> call, Response<RegistResult> response) {
                RegistResult result = response.body();
                // Success needs both a 2xx status and code 0; on that path the token from data is
                // passed on to fetch the account.
                if(response.isSuccessful()) {
                    if (result.getCode() == 0) {
                        Toast.makeText(getApplicationContext(), "注册成功",Toast.LENGTH_LONG).show();
                        String token=result.getData().getToken();
                        getAccountInfoBytoken(token);
                    } else {
                        Toast.makeText(getApplicationContext(), result.getMsg(),Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "注册过程发生错误",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RegistResult> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // to the toast.
                Toast.makeText(getApplicationContext(),String.valueOf(t.getMessage()),Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }
    /**
     * Checks RECEIVE_SMS for the package name given as a literal, and returns true only if it is
     * granted.
     */
    public boolean isGetSmsRole(){
        boolean granted = false;
        if (getPackageManager().checkPermission("android.permission.RECEIVE_SMS", "com.cyredex.jynews") == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        } else {
            granted = false;
        }

        if(granted)
            return true;
        else
            return false;
    }
    /**
     * The token goes into Global before the request. Md5Helper then gives a timestamp and a
     * signature built from token and timestamp, and all three are sent; the same timestamp value
     * is used for signing and for sending.
     */
    public void getAccountInfoBytoken(String token){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AccountService accountService = retrofit.create(AccountService.class);

        String timestamp= Md5Helper.getTimeStamp();
        Global.setToken(token);
        Call<AccountResult> call = accountService.getAccountBytoken(token,Md5Helper.getSignedString(token,timestamp),timestamp);
        call.enqueue(new Callback<AccountResult>() {
            @Override
            public void onResponse(Call<AccountResult> call, Response<AccountResult> response) {
                final AccountResult result = response.body();
                // A null body becomes a failure toast carrying the HTTP message.
                if (result == null) {
                    onFailure(call, new Throwable(response.message()));
                    return;
                }
                // Any nonzero code shows the server message and stays on this screen.
                if(result.getCode() != 0) {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();

                }else{
                    //保存当前用户
                    Global.setCurrentAccount(result.getData());
                    // The account is saved in Global before AccountActivity starts, so it is
                    // already set when that screen opens.
                    Intent intent = new Intent(getApplicationContext(), AccountActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<AccountResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Broadcast action for incoming SMS, used as the receiver's IntentFilter in onCreate; as a
     * static constant it is set before onCreate runs, even though it is declared last.
     */
    private final static String ACTION = "android.provider.Telephony.SMS_RECEIVED";
}
