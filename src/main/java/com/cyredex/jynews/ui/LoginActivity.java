/*
 * Logs in in two steps: postLogin sends either the phone form or a third-party profile and, on
 * code 0, hands the token to getAccountInfoBytoken, which fetches the account with a signed
 * request. Only that second success stores token and account in Global and the saved setting,
 * tells loginListener and calls goBack. Third-party login first runs ShareSDK authorization, whose
 * completion is moved onto the UI thread before taking the same postLogin path. Failures only show
 * a toast and leave the screen open.
 */
package com.cyredex.jynews.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.AccountResult;
import com.cyredex.jynews.entity.LoginResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.NetUtils;
import com.cyredex.jynews.utils.SettingHelper;
import com.obrefen.jytvplay.IJYThirdLoginListener;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 登录: phone and password, or a third-party account. On success it goes back to the screen
 * named by extra "from" (with the caller's bundle), else finishes with RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /** Set by the live-TV module (JyThirdApi.login); told once the login succeeds. */
    public static IJYThirdLoginListener loginListener;

    private AccountService accountService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // One listener serves all seven buttons; onClick branches on the view id.
        int[] ids = {R.id.login_back, R.id.login_button, R.id.login_regist, R.id.login_find,
                R.id.login_wechat, R.id.login_qq, R.id.login_weibo};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.newsapp.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        accountService = retrofit.create(AccountService.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static listener is cleared with this screen, so it only applies to logins made while
        // the screen is open and has to be set again for the next one.
        loginListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_regist:
                startActivity(new Intent(this, RegistActivity.class));
                break;
            case R.id.login_find:
                startActivity(new Intent(this, FindFinishActivity.class));
                break;
            case R.id.login_button:
                String phone = ((EditText) findViewById(R.id.login_phone)).getText().toString();
                String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
                // Only emptiness is checked; the format of the phone number is left to the server.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "请填写手机和密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Besides the credentials the request sends platform "android", the local IP, the
                // device id, the model and the channel id.
                postLogin(accountService.postLogin(phone, password, "android", NetUtils.getLocalIpAddress(),
                        Global.getEquipId(), Build.MODEL, Global.channelId));
                break;
            case R.id.login_wechat:
                thirdLogin(Wechat.NAME, "wechat");
                break;
            case R.id.login_qq:
                thirdLogin(QQ.NAME, "qq");
                break;
            case R.id.login_weibo:
                thirdLogin(SinaWeibo.NAME, "weibo");
                break;
            default:
                break;
        }
    }

    /**
     * platformName picks the ShareSDK platform and type is the name the server gets for it, e.g.
     * Wechat.NAME with "wechat".
     */
    private void thirdLogin(String platformName, final String type) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, HashMap<String, Object> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Gender "m" maps to "0" and any other value, an unknown gender included,
                        // to "1"; the remaining profile fields are read from the platform's stored
                        // data.
                        postLogin(accountService.postDoThirdLogin(type, platform.getDb().getUserId(),
                                platform.getDb().get("unionid"), platform.getDb().getUserName(),
                                platform.getDb().getUserIcon(), "m".equals(platform.getDb().getUserGender()) ? "0" : "1",
                                Build.MODEL, Global.channelId));
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, final Throwable throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "授权失败：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        // authorize starts the platform's own flow, and the result is reported only to the
        // listener set just above, so that listener has to be in place first.
        platform.authorize();
    }

    private void postLogin(Call<LoginResult> call) {
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                LoginResult result = response.body();
                // A null body means the reply could not be read as a LoginResult, which gets its
                // own message, apart from a message sent by the server.
                if (result == null) {
                    Toast.makeText(getApplicationContext(), "登录过程发生错误", Toast.LENGTH_SHORT).show();
                } else if (result.getCode() != 0) {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    // A code 0 login does not yet count as logged in: the token is only kept after
                    // the account lookup succeeds.
                    getAccountInfoBytoken(result.getData().getToken());
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "提交超时，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getAccountInfoBytoken(final String token) {
        // The signature is made from the token and this timestamp, and both are sent with it, so
        // they have to come from the same moment.
        String timestamp = Md5Helper.getTimeStamp();
        Call<AccountResult> call = accountService.getAccountBytoken(token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<AccountResult>() {
            @Override
            public void onResponse(Call<AccountResult> call, Response<AccountResult> response) {
                AccountResult result = response.body();
                if (result == null || result.getCode() != 0) {
                    // One toast covers both cases: a generic message for a null body, the server's
                    // msg otherwise.
                    Toast.makeText(getApplicationContext(), result == null ? "登录过程发生错误" : result.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Token and account go into Global first, then the token is written into the
                // current setting, which is saved through SettingHelper.
                Global.setToken(token);
                Global.setCurrentAccount(result.getData());
                Global.getCurrentSetting().setToken(token);
                SettingHelper.saveAppSetting(Global.getCurrentSetting());
                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                if (loginListener != null) {
                    // The module that asked for the login is told to connect its socket now that a
                    // token exists.
                    loginListener.connectWebsocket();
                }
                goBack();
            }

            @Override
            public void onFailure(Call<AccountResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "提交超时，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Reopens the screen that asked for the login, with the bundle it passed. */
    private void goBack() {
        // Extras are null when the screen was opened without any; from is then null and the result
        // path is taken.
        Bundle bundle = getIntent().getExtras();
        String from = bundle == null ? null : bundle.getString("from");
        // Each from value names one screen; an unknown value leaves target null, so the opener
        // just gets RESULT_OK.
        Class target = null;
        if (from != null) {
            switch (from) {
                case "account":
                    target = AccountActivity.class;
                    break;
                case "newsdetail":
                    target = NewsDetailActivity.class;
                    break;
                case "photo":
                    target = PhotoNewsDetailActivity.class;
                    break;
                case "playdetail":
                    target = PlayDetailActivity.class;
                    break;
                case "reply":
                    target = ReplyActivity.class;
                    break;
                case "topic":
                    target = TopicActivity.class;
                    break;
                case "videodetail":
                    target = VideoDetailActivity.class;
                    break;
                case "admire":
                    target = AdmireActivity.class;
                    // The admire screen reads its target under key target, so the value passed as
                    // admire_target is copied there; bundle is non-null here because from was read
                    // from it.
                    bundle.putString("target", bundle.getString("admire_target"));
                    break;
                default:
                    break;
            }
        }
        if (target != null) {
            Intent intent = new Intent(this, target);
            // The whole original bundle, from included, is handed back to the target.
            intent.putExtras(bundle);
            // the caller is still below: bring it back fresh instead of stacking a copy
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // With no target, the activity that started this one for a result gets RESULT_OK
            // without data.
            setResult(RESULT_OK);
        }
        // finish runs in both branches, so the login screen never stays above the screen it
        // returns to.
        finish();
    }
}
