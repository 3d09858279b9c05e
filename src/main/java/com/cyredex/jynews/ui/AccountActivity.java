/*
 * Runs the personal center screen for the current user. On creation it either fetches the account
 * for a stored token first, with view setup deferred to that request's callback, or wires the
 * views and fills in the account right away. Shared state is read from Global throughout: the
 * token, the current account and the signed-in-today flag. DoSign, getAccountInfoBytoken and
 * getMyFollowMPList each build a Retrofit client and sign their request with a timestamp and
 * Md5Helper. One onClick switch sends every row's taps to other screens, and the followed-accounts
 * strip is filled in asynchronously and cached in mpList.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.entity.AccountResult;
import com.cyredex.jynews.entity.MyFollowMPListResult;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.FollowService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.SettingHelper;
import com.cyredex.jynews.utils.StringUtils;
import com.cyredex.jynews.utils.ToastUtils;
import com.cyredex.jynews.zxing.ZxingWebViewActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 个人中心首页
 */
public class AccountActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds this activity so anonymous callbacks, where this is the callback object, can still
     * start screens from it.
     */
    Activity context = this;
    HorizontalScrollView mHorizontalScrollView;
    LinearLayout mLinearLayout;
    TextView tv_card;
    LinearLayout ll_card_item;
    TextView text_coin;
    RoundedImageView iv_head;
    TextView text_accountName;
    TextView tv_gerenhao;
    TextView account_sign;
    /**
     * Data from the last successful followed-accounts request; it stays null until such a response
     * arrives with at least one item.
     */
    MyFollowMPListResult.DataBean mpList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // With a token but no loaded account, the account is fetched first and view setup waits
        // for the callback, because setupActivity reads the current account's merchant and
        // personal-number flags.
        if (StringUtils.IsEmpty(Global.getToken()) == false && Global.getCurrentAccount() == null) {
            getAccountInfoBytoken(Global.getToken());
        } else {
            setupActivity();
            loadAccountInfo();
        }
    }

    /**
     * Finds views and registers this activity as the click listener; several rows register the
     * container, image, title and arrow separately so a tap anywhere on the row reaches the same
     * onClick case.
     */
    private void setupActivity() {
        iv_head = (RoundedImageView) findViewById(R.id.iv_account_head);
        text_accountName = (TextView) findViewById(R.id.account_username);
        iv_head.setOnClickListener(this);
        text_accountName.setOnClickListener(this);
        tv_card = (TextView) findViewById(R.id.account_card);
        tv_card.setOnClickListener(this);
        findViewById(R.id.account_activities_title).setOnClickListener(this);
        findViewById(R.id.account_activities_next).setOnClickListener(this);
        findViewById(R.id.account_activities_image).setOnClickListener(this);
        findViewById(R.id.account_activities).setOnClickListener(this);
        ll_card_item = (LinearLayout) findViewById(R.id.ll_item_acount_card);
        ll_card_item.setOnClickListener(this);
        // The card entry starts hidden and is shown only when the merchant flag equals "1"; the
        // catch covers a null account or null flag, which leaves it hidden.
        ll_card_item.setVisibility(View.GONE);
        try {
            if (Global.getCurrentAccount().getIsMerchant().equals("1")) {
                ll_card_item.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

        }
        //咨询区域的监听
        findViewById(R.id.account_ask).setOnClickListener(this);
        findViewById(R.id.account_ask_image).setOnClickListener(this);
        findViewById(R.id.account_ask_next).setOnClickListener(this);
        findViewById(R.id.account_ask_title).setOnClickListener(this);
        //爆料
        findViewById(R.id.account_baoliao).setOnClickListener(this);
        findViewById(R.id.account_baoliao_image).setOnClickListener(this);
        findViewById(R.id.account_baoliao_next).setOnClickListener(this);
        findViewById(R.id.account_baoliao_text).setOnClickListener(this);
        //投诉反馈
        findViewById(R.id.account_feedback).setOnClickListener(this);
        findViewById(R.id.account_feedback_image).setOnClickListener(this);
        findViewById(R.id.account_feedback_next).setOnClickListener(this);
        findViewById(R.id.account_feedback_text).setOnClickListener(this);

        //个人号
        tv_gerenhao = (TextView) findViewById(R.id.account_gerenhao_text);
        findViewById(R.id.account_gerenhao).setOnClickListener(this);
        if (Global.getCurrentAccount() != null) {
            // A nonzero ismp means the user already owns a personal number, so the label switches
            // to the owned wording.
            if (Global.getCurrentAccount().getIsmp() != 0) {
                tv_gerenhao.setText("我的个人号");
            }
        }
        //我的积分
        findViewById(R.id.account_point).setOnClickListener(this);
        //签到
        account_sign = (TextView) findViewById(R.id.account_signin);
        account_sign.setOnClickListener(this);
        //个性通知
        findViewById(R.id.acount_note).setOnClickListener(this);
        findViewById(R.id.acount_note_image).setOnClickListener(this);
        findViewById(R.id.acount_note_text).setOnClickListener(this);
        findViewById(R.id.acount_note_next).setOnClickListener(this);
        //我关注的最江阴
        findViewById(R.id.acount_follow).setOnClickListener(this);
        findViewById(R.id.acount_follow_image).setOnClickListener(this);
        findViewById(R.id.acount_follow_text).setOnClickListener(this);
        findViewById(R.id.acount_follow_next).setOnClickListener(this);
        //我的评论
        findViewById(R.id.account_comment).setOnClickListener(this);
        //浏览记录
        findViewById(R.id.account_history).setOnClickListener(this);
        //收藏夹
        findViewById(R.id.account_collection).setOnClickListener(this);
        //设置
        findViewById(R.id.account_setting).setOnClickListener(this);
        // Restores the signed state from Global; setCompoundDrawables draws only within the bounds
        // set, here (1,1) to (25,25), a 24-pixel square, while DoSign uses 34 pixels.
        if (Global.getIsSigned() == 1) {
            account_sign.setText("已签到");
            Drawable myImage = getResources().getDrawable(R.drawable.sign_ok);
            myImage.setBounds(1, 1, 25, 25);
            account_sign.setCompoundDrawables(myImage, null, null, null);
        }
        //我关注的最江阴
        mLinearLayout = (LinearLayout) findViewById(R.id.id_gallery);
        // The followed-accounts request is signed with the token, so it is made only when a token
        // exists.
        if (!StringUtils.IsEmpty(Global.getToken()))
            getMyFollowMPList();


    }


    @Override
    public void onClick(View v) {
        // Cases listed together share one action; branches wrapped in CheckLogin act only when it
        // returns true.
        switch (v.getId()) {
            //我关注的最江阴
            case R.id.acount_follow:
            case R.id.acount_follow_image:
            case R.id.acount_follow_text:
            case R.id.acount_follow_next:
                if (CheckLogin()) {
                    Bundle myfollowBundle = new Bundle();
                    // Passes the cached followed list, which is still null if the list request has
                    // not succeeded yet.
                    myfollowBundle.putSerializable("mplist", mpList);
                    Jumper.Goto(AccountActivity.this, MyFollowActivity.class, myfollowBundle);
                }
                break;
            //个性通知
            case R.id.acount_note:
            case R.id.acount_note_image:
            case R.id.acount_note_text:
            case R.id.acount_note_next:
                Jumper.Goto(AccountActivity.this, NoticeActivity.class, "");
                break;
            //一卡通
            case R.id.ll_item_acount_card:
                // Both card entries open the scanner web view with different URLs in the "url"
                // extra; the account_card case reuses this intent variable because all switch
                // cases share one scope.
                Intent intent = new Intent(this, ZxingWebViewActivity.class);
                intent.putExtra("url", "https://api.newsportal.example/index.php/api/coupon/admin");
                startActivity(intent);
                break;

            //咨询
            case R.id.account_ask:
            case R.id.account_ask_image:
            case R.id.account_ask_title:
            case R.id.account_ask_next:
                // The ask and tip-off rows open their screens with empty bundles and no login
                // check.
                Class<?> c = Ask8Activity.class;
                Bundle ASKbundle = new Bundle();
                Jumper.Goto(AccountActivity.this, c, ASKbundle);
                break;

            case R.id.account_activities:
            case R.id.account_activities_image:
            case R.id.account_activities_title:
            case R.id.account_activities_next:
                Bundle bundle = new Bundle();
                // The token is appended as a query parameter; when none is held, string
                // concatenation writes the text null instead.
                bundle.putString("url", "https://api.newsportal.example/index.php/api/set/activity?token=" + Global.getToken());
                Jumper.Goto(this, WebActivity.class, bundle);
                break;


            //爆料
            case R.id.account_baoliao:
            case R.id.account_baoliao_image:
            case R.id.account_baoliao_text:
            case R.id.account_baoliao_next:
                Class<?> cbao = BaoLiaoActivity.class;
                Bundle bbundle = new Bundle();
                Jumper.Goto(AccountActivity.this, cbao, bbundle);
                break;
            //个人号
            case R.id.account_gerenhao:
                // With no account a toast asks the user to log in; with ismp 0 the registration
                // screen opens; otherwise the user's own profile opens, with the intro taken from
                // the username and the follower count fixed at "0".
                if (Global.getCurrentAccount() == null) {
                    ToastUtils.show(AccountActivity.this, "请先登陆");
                } else {
                    if (Global.getCurrentAccount().getIsmp() == 0) {
                        Jumper.Goto(AccountActivity.this, GeRenHaoRegisterActivity.class, "");
                    } else {
                        Bundle mpBundle = new Bundle();
                        mpBundle.putString("objectId", Global.getCurrentAccount().getUserid());
                        mpBundle.putString("mpName", Global.getCurrentAccount().getNickname());
                        mpBundle.putString("mpIntro", Global.getCurrentAccount().getUsername());
                        mpBundle.putString("mpAvatar", Global.getCurrentAccount().getAvatar());
                        mpBundle.putString("mpFcount", "0");
                        mpBundle.putBoolean("myFollow", true);
                        Jumper.Goto(context, MpInfoActivity.class, mpBundle);
                    }
                }

                break;
            case R.id.account_setting:
                Jumper.Goto(AccountActivity.this, SettingActivity.class, "");
                break;
            //投诉反馈
            case R.id.account_feedback:
            case R.id.account_feedback_image:
            case R.id.account_feedback_text:
            case R.id.account_feedback_next:
                if (CheckLogin()) {
                    Class<?> cf = MyAdviceActivity.class;
                    Bundle abundle = new Bundle();
                    Jumper.Goto(AccountActivity.this, cf, abundle);
                }


                break;
            case R.id.iv_account_head:
            case R.id.account_username:
                if (CheckLogin()) {
                    Jumper.Goto(AccountActivity.this, AccountInfoActivity.class, "");
                }
                break;

            case R.id.account_signin:
                DoSign();
                break;
            //收藏夹
            case R.id.account_collection:
                // Favourites and history share CollectActivity; the "page" extra, "collect" or
                // "his", tells it which list to show.
                Bundle cBundle = new Bundle();
                cBundle.putString("page", "collect");
                Jumper.Goto(this, CollectActivity.class, cBundle);
                break;
            //浏览记录
            case R.id.account_history:
                Bundle hBundle = new Bundle();
                hBundle.putString("page", "his");
                Jumper.Goto(this, CollectActivity.class, hBundle);
                break;

            //我的评论
            case R.id.account_comment:
                Jumper.Goto(AccountActivity.this, MyCommentActivity.class, "");
                break;

            case R.id.account_point:
                if (CheckLogin()) {
                    // The points page opens in a browser with the token in its query string, and
                    // only after the login check passes.
                    Jumper.goBrowser(this, "https://api.newsportal.example/index.php/portal/news/score?token=" + Global.getToken(), "");
                }
                break;
            case R.id.account_card:
                intent = new Intent(this, ZxingWebViewActivity.class);
                intent.putExtra("url", "https://api.newsportal.example/index.php/api/coupon/index");
                startActivity(intent);
                break;
        }
    }

    /**
     * Delegates to Jumper.CheckLogin, tagging the bundle with from=account, and returns its
     * verdict.
     */
    public boolean CheckLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "account");
        return Jumper.CheckLogin(this, bundle);
    }

    /**
     * 加载基本信息
     */
    private void loadAccountInfo() {
        // Shows the nickname when it is non-empty, otherwise the username; the avatar loads
        // through Glide only for a non-empty URL, so a missing one keeps the layout's default
        // image.
        if (Global.getCurrentAccount() != null) {
            if (Global.getCurrentAccount().getNickname() != null && TextUtils.isEmpty(Global.getCurrentAccount().getNickname()) == false) {
                text_accountName.setText(Global.getCurrentAccount().getNickname());
            } else {
                text_accountName.setText(Global.getCurrentAccount().getUsername());
            }
        }
        if (Global.getCurrentAccount() != null && Global.getCurrentAccount().getAvatar() != null && TextUtils.isEmpty(Global.getCurrentAccount().getAvatar()) == false) {
            Glide.with(this).load(Global.getCurrentAccount().getAvatar()).into(iv_head);
        }

    }



    /**
     * Refreshes the name and avatar each time the screen returns, so edits written into the Global
     * account elsewhere appear. On a first launch with only a token, the views are not found yet,
     * but the account is still null then, so both guards skip them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Global.getCurrentAccount() != null) {
            loadAccountInfo();
        }

        if (Global.getCurrentAccount() != null) {
            if (Global.getCurrentAccount().getNickname() != null && TextUtils.isEmpty(Global.getCurrentAccount().getNickname()) == false) {
                text_accountName.setText(Global.getCurrentAccount().getNickname());
            } else {
                text_accountName.setText(Global.getCurrentAccount().getUsername());
            }
        }
    }

    /**
     * After the login check, posts a sign-in with the token, its signature and the timestamp. Code
     * 0 marks Global as signed; code 1000 means already signed today; both switch the label to
     * signed and open SignResultActivity with the message under "sign". Any other code goes to
     * Jumper.checkLostToken with the server message and returns without the result screen.
     * Unsuccessful HTTP statuses and network failures do nothing.
     */
    private void DoSign() {
        if (CheckLogin()) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://a.newsportal.example:5566/index.php/api/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
            AccountService accountService = retrofit.create(AccountService.class);
            // One timestamp is used for both the signature and the parameter, so both refer to the
            // same moment.
            String timestamp = Md5Helper.getTimeStamp();
            Call<SignResult> call = accountService.postDoSign(Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp);
            call.enqueue(new Callback<SignResult>() {
                @Override
                public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                    Bundle bundle;
                    if (response.isSuccessful()) {
                        SignResult result = response.body();
                        bundle = new Bundle();
                        if (result.getCode() == 0) {
                            // Only a fresh sign-in sets the Global flag; code 1000 updates the
                            // view but leaves the flag as it was.
                            Global.setIsSigned(1);
                            bundle.putString("sign", "今日签到成功");
                            account_sign.setText("已签到");
                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.sign_ok);
                            // Bounds (1,1) to (35,35) give a 34-pixel icon; without bounds
                            // setCompoundDrawables would draw nothing visible.
                            myImage.setBounds(1, 1, 35, 35);
                            account_sign.setCompoundDrawables(myImage, null, null, null);
                        } else if (result.getCode() == 1000) {
                            bundle.putString("sign", "今天您已经签到过了");
                            account_sign.setText("已签到");
                            Resources res = getResources();
                            Drawable myImage = res.getDrawable(R.drawable.sign_ok);
                            myImage.setBounds(1, 1, 35, 35);
                            account_sign.setCompoundDrawables(myImage, null, null, null);
                        } else {
                            Jumper.checkLostToken(result.getMsg(), AccountActivity.this.context);
                            return;
                        }
                        Jumper.Goto(AccountActivity.this.context, SignResultActivity.class, bundle);
                    }
                }

                @Override
                public void onFailure(Call<SignResult> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Stores the token in Global before the request, then loads its account. A nonzero code clears
     * the account and token in memory and in the saved settings, finishes this screen and opens
     * login. Code 0 stores the account and persists the token. Afterwards, unless finishing, the
     * views are wired and filled; a non-2xx status skips both branches but still wires them, and a
     * network failure shows a toast and wires them too.
     */
    public void getAccountInfoBytoken(final String token) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://a.newsportal.example:5566/index.php/api/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        AccountService accountService = retrofit.create(AccountService.class);
        String timestamp = Md5Helper.getTimeStamp();
        Global.setToken(token);
        Call<AccountResult> call = accountService.getAccountBytoken(token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<AccountResult>() {
            @Override
            public void onResponse(final Call<AccountResult> call, Response<AccountResult> response) {
                // The body is read before the status check; it is used only inside the successful
                // branch.
                final AccountResult result = response.body();
                if (response.isSuccessful() != true) {
                } else {
                    if (result.getCode() != 0) {
                        Global.setCurrentAccount(null);
                        Global.setToken(null);
                        Global.getCurrentSetting().setToken(null);
                        SettingHelper.saveAppSetting(Global.getCurrentSetting());
                        AccountActivity.this.finish();
                        Jumper.Goto(AccountActivity.this.context, LoginActivity.class, "");
                    } else {
                        Global.setCurrentAccount(result.getData());
                        Global.getCurrentSetting().setToken(token);
                        Global.setToken(token);
                        SettingHelper.saveAppSetting(Global.getCurrentSetting());
                    }
                }
                // After a rejected token finish() has run, so isFinishing is true and setup is
                // skipped for the closing screen.
                if (isFinishing()) return;
                setupActivity();
                loadAccountInfo();
            }

            @Override
            public void onFailure(final Call<AccountResult> call, final Throwable t) {
                // String.valueOf turns a null exception message into the text null.
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
                setupActivity();
                loadAccountInfo();
            }
        });
    }

    /**
     * Requests the accounts the user follows. On code 0 with a non-empty item list it caches the
     * data in mpList and inflates one item view per account, with avatar and name, appended to the
     * gallery strip. A nonzero code, an HTTP error or a network failure each show a toast.
     */
    public void getMyFollowMPList() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://a.newsportal.example:5566/index.php/api/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        FollowService followService = retrofit.create(FollowService.class);
        String timestamp = Md5Helper.getTimeStamp();
        String token = Global.getToken();
        Call<MyFollowMPListResult> call = followService.getMyMPList(token, Md5Helper.getSignedString(token, timestamp), timestamp);
        call.enqueue(new Callback<MyFollowMPListResult>() {
            @Override
            public void onResponse(Call<MyFollowMPListResult> call, Response<MyFollowMPListResult> response) {
                // Stops before touching views when the screen is already closing.
                if (isFinishing()) return;
                if (response.isSuccessful()) {
                    MyFollowMPListResult result = response.body();
                    if (result.getCode() == 0) {


                        if (result.getData() != null && result.getData().getItem() != null && result.getData().getItem().size() > 0) {
                            mpList = result.getData();
                            final List<MyFollowMPListResult.DataBean.ItemBean> listMpItem = result.getData().getItem();
                            for (int i = 0; i < listMpItem.size(); i++) {
                                View view = LayoutInflater.from(context).inflate(R.layout.account_follow_item, null);

                                RoundedImageView iv = (RoundedImageView) view.findViewById(R.id.id_index_gallery_item_image);
                                Glide.with(context).load(listMpItem.get(i).getAvatar()).into(iv);

                                TextView tv = (TextView) view.findViewById(R.id.id_index_gallery_item_text);
                                tv.setText(listMpItem.get(i).getMpname());
                                // The numeric account id becomes the view id so the click handler
                                // can find its item again; for example id "42" gives view id 42,
                                // and a click compares "42" with String.valueOf(42).
                                // Integer.parseInt throws on a non-numeric id.
                                view.setId(Integer.parseInt(listMpItem.get(i).getId()));
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Linear search over the same list captured by every
                                        // item's listener; the first matching id opens its
                                        // profile.
                                        for (int i = 0; i < listMpItem.size(); i++) {
                                            if (listMpItem.get(i).getId().equals(String.valueOf(view.getId()))) {
                                                MyFollowMPListResult.DataBean.ItemBean itemEntity = listMpItem.get(i);
                                                Bundle mpBundle = new Bundle();
                                                mpBundle.putString("objectId", itemEntity.getId());
                                                mpBundle.putString("mpName", itemEntity.getMpname());
                                                // A null intro is replaced by an empty string; the
                                                // other fields pass through unchanged.
                                                mpBundle.putString("mpIntro", itemEntity.getIntro() == null ? "" : itemEntity.getIntro());
                                                mpBundle.putString("mpAvatar", itemEntity.getAvatar());
                                                mpBundle.putString("mpFcount", itemEntity.getFollower_count());
                                                Jumper.Goto(context, MpInfoActivity.class, mpBundle);
                                                break;
                                            }
                                        }
                                    }
                                });
                                mLinearLayout.addView(view);
                            }
                        }
                    } else {
                        Toast.makeText(AccountActivity.this.getApplicationContext(), "获取您所关注最江阴号发生错误：" + result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AccountActivity.this.getApplicationContext(), "获取您所关注最江阴号错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MyFollowMPListResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), String.valueOf(t.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
