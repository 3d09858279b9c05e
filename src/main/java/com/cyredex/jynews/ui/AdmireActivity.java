/*
 * Lets a logged-in user tip a target with coins from their balance, and top that balance up
 * through WeChat Pay or Alipay. onCreate reads the tip type and target from the launching intent
 * and sends users without an account to LoginActivity; otherwise it wires the preset amount
 * buttons, the custom-amount entry and the pay and recharge buttons to onClick. A tip goes through
 * doAdmire, which checks the local balance and posts a negative balance change to the server; on
 * success it lowers the balance and shows a popup that a timer closes after three seconds.
 * Recharging opens a bottom dialog whose chosen method and amount are kept in admire_pay_type and
 * payNumber. Alipay results arrive through a callback, WeChat results are read from Global in
 * onResume, and both paths raise the stored balance through UpdateMoeny.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.alipay.Alipay;
import com.cyredex.jynews.entity.AliResult;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.entity.WeiXinResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.service.PayService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The eight main buttons all report to this class's own onClick, while the toolbar and the
 * recharge dialog's buttons use anonymous listeners instead.
 */
public class AdmireActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "AdmireActivity";
    /**
     * Kept as the Activity so the anonymous callbacks below can show toasts and, in UpdateMoeny,
     * look up views; onCreate sets it to this.
     */
    Activity context;

    Button button_ok, button_recharge;
    Button button_one, button_five, button_ten, button_fif, button_nini, button_any;
    TextView text_admire_balance, text_admire_name;
    RoundedImageView iv_admire_head;

    EditText text_admire_any;
    private IWXAPI apiWeixin;
    /**
     * Coin amount of the pending tip, where 0 means nothing is chosen and doAdmire rejects it.
     * Preset buttons set it directly, ClearCoinSelected resets it, and the custom field overwrites
     * it only at pay time.
     */
    private int admire_number = 0;
    /**
     * Filled from the launching intent's "target" extra. It is sent unchanged with the tip request
     * and, when redirecting to login, passed on to LoginActivity.
     */
    private String admire_target = "";
    /**
     * Filled from the "admire_type" extra and sent alongside the target in the tip request.
     */
    private String admire_type = "";
    PopupWindow mPopupWindow;
    /**
     * Closes the result popup three seconds after showResultWindow starts it; the 10 ms ticks do
     * nothing, and only onFinish has an effect.
     */
    CountDownTimer timer = new CountDownTimer(3 * 1000, 10) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            mPopupWindow.dismiss();
        }
    };

    /**
     * Recharge method chosen in the dialog, either "weixinPay" or "aliPay". It keeps its last
     * value across dialog openings, and the confirm button dispatches on it.
     */
    String admire_pay_type = "weixinPay";

    Button button_admire_pay_weixin;
    Button button_admire_pay_alipay;
    Button button_admire_pay_1;
    Button button_admire_pay_6;
    Button button_admire_pay_30;
    Button button_admire_pay_98;
    Button button_admire_pay_298;

    Button button_admire_recharge_ok;
    /**
     * Recharge amount for the next order. showRechargeView resets it to 1, the amount buttons set
     * 1, 6, 30, 98 or 298, and UpdateMoeny sets it to 0 once a payment is credited.
     */
    int payNumber = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admire);

        context = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras both fields keep their empty-string defaults; a missing key in a present
        // bundle makes getString return null instead.
        if (bundle != null) {
            admire_type = bundle.getString("admire_type");
            admire_target = bundle.getString("target");
        }

        // No logged-in account: forward from=admire together with the tip type and target (under
        // the key admire_target) to LoginActivity, then finish this screen. None of the views
        // below are set up in that case.
        if (Global.getCurrentAccount() == null) {
            Intent intent_login = new Intent(getApplicationContext(), LoginActivity.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString("from", "admire");
            bundle1.putString("admire_type", admire_type);
            bundle1.putString("admire_target", admire_target);
            intent_login.putExtras(bundle1);
            startActivity(intent_login);
            finish();
        } else {
            // Start in preset mode, with the custom-amount row hidden and both rows of preset
            // buttons shown; onClick and onKeyDown switch between these two states.
            findViewById(R.id.line_admire_any).setVisibility(View.GONE);
            findViewById(R.id.line_admire_selector1).setVisibility(View.VISIBLE);
            findViewById(R.id.line_admire_selector2).setVisibility(View.VISIBLE);

            button_ok = (Button) findViewById(R.id.button_pay_ok);
            button_ok.setOnClickListener(this);

            button_recharge = (Button) findViewById(R.id.button_pay_inmoney);
            button_recharge.setOnClickListener(this);

            button_one = (Button) findViewById(R.id.button_admire_one);
            button_one.setOnClickListener(this);

            button_five = (Button) findViewById(R.id.button_admire_five);
            button_five.setOnClickListener(this);

            button_ten = (Button) findViewById(R.id.button_admire_ten);
            button_ten.setOnClickListener(this);

            button_fif = (Button) findViewById(R.id.button_admire_fif);
            button_fif.setOnClickListener(this);

            button_nini = (Button) findViewById(R.id.button_admire_nini);
            button_nini.setOnClickListener(this);

            button_any = (Button) findViewById(R.id.button_admire_any);
            button_any.setOnClickListener(this);

            text_admire_balance = (TextView) findViewById(R.id.text_admire_balance);
            // The balance is held on the account as a string; doAdmire and UpdateMoeny parse it as
            // a double whenever they need the number.
            text_admire_balance.setText(Global.getCurrentAccount().getBalance());

            iv_admire_head = (RoundedImageView) findViewById(R.id.iv_admire_head);
            // The avatar is only loaded when the account has one; otherwise the image view keeps
            // its layout default.
            if (!StringUtils.IsEmpty(Global.getCurrentAccount().getAvatar()))
                Glide.with(this)
                        .load(Global.getCurrentAccount().getAvatar())
                        .into(iv_admire_head);

            text_admire_name = (TextView) findViewById(R.id.text_admire_name);
            // Shows the nickname, falling back to the username when the nickname is empty.
            text_admire_name.setText(TextUtils.isEmpty(Global.getCurrentAccount().getNickname()) ? Global.getCurrentAccount().getUsername() : Global.getCurrentAccount().getNickname());

            text_admire_any = (EditText) findViewById(R.id.text_admire_any);

            // The WeChat API object is created once here and reused by DoWechatPay, which
            // registers the app id before each payment request.
            apiWeixin = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

            ImageView toolbar = (ImageView) findViewById(R.id.toolbar);
            toolbar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Jumper.goBack();
                }
            });
        }

    }

    /**
     * Puts the tip screen back in its neutral state: admire_number becomes 0, and all eight main
     * buttons, pay and recharge included, get the unselected background and red text. Each amount
     * case in onClick calls it first so that only one button looks selected.
     */
    private void ClearCoinSelected() {
        admire_number = 0;
        button_ok.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
        button_ok.setTextColor(this.getResources().getColor(R.color.colorred1));

        button_recharge.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
        button_recharge.setTextColor(this.getResources().getColor(R.color.colorred1));

        button_one.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
        button_one.setTextColor(this.getResources().getColor(R.color.colorred1));

        button_five.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
        button_five.setTextColor(this.getResources().getColor(R.color.colorred1));

        button_ten.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
        button_ten.setTextColor(this.getResources().getColor(R.color.colorred1));

        button_fif.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
        button_fif.setTextColor(this.getResources().getColor(R.color.colorred1));

        button_nini.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
        button_nini.setTextColor(this.getResources().getColor(R.color.colorred1));

        button_any.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
        button_any.setTextColor(this.getResources().getColor(R.color.colorred1));
    }

    /**
     * Recharge dialog. Each showRechargeView call creates a new one, and the payment callbacks and
     * onResume dismiss it.
     */
    Dialog dialog;

    public void onClick(View v) {
        switch (v.getId()) {
            // Preset amounts map each button to coins: one gives 1, five 5, ten 10, fif 50 and
            // nini 99. The value is stored immediately.
            case R.id.button_admire_one:
                ClearCoinSelected();
                button_one.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_one.setTextColor(this.getResources().getColor(R.color.white));
                admire_number = 1;
                break;
            case R.id.button_admire_five:
                ClearCoinSelected();
                button_five.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_five.setTextColor(this.getResources().getColor(R.color.white));
                admire_number = 5;
                break;
            case R.id.button_admire_ten:
                ClearCoinSelected();
                button_ten.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_ten.setTextColor(this.getResources().getColor(R.color.white));
                admire_number = 10;
                break;
            case R.id.button_admire_fif:
                ClearCoinSelected();
                button_fif.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_fif.setTextColor(this.getResources().getColor(R.color.white));
                admire_number = 50;
                break;
            case R.id.button_admire_nini:
                ClearCoinSelected();
                button_nini.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_nini.setTextColor(this.getResources().getColor(R.color.white));
                admire_number = 99;
                break;
            // Switches to custom mode, where the entry row replaces the preset rows. admire_number
            // stays 0 from ClearCoinSelected, so the amount is read from the text field only when
            // pay is pressed.
            case R.id.button_admire_any:
                ClearCoinSelected();
                button_any.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_any.setTextColor(this.getResources().getColor(R.color.white));
                findViewById(R.id.line_admire_any).setVisibility(View.VISIBLE);

                findViewById(R.id.line_admire_selector1).setVisibility(View.GONE);
                findViewById(R.id.line_admire_selector2).setVisibility(View.GONE);
                break;
            // Pay and recharge highlight only themselves and leave admire_number alone, so the
            // chosen amount survives until doAdmire reads it.
            case R.id.button_pay_ok:
                button_ok.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_ok.setTextColor(this.getResources().getColor(R.color.white));

                button_recharge.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_recharge.setTextColor(this.getResources().getColor(R.color.colorred1));


                doAdmire();
                break;
            case R.id.button_pay_inmoney:
                button_ok.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_ok.setTextColor(this.getResources().getColor(R.color.colorred1));

                button_recharge.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_recharge.setTextColor(this.getResources().getColor(R.color.white));

                showRechargeView();
                break;
        }
    }



    /**
     * Builds a fresh popup from layer_admire_result on each call, centres it over the container
     * view and starts the timer that closes it. mPopupWindow always points to the newest popup,
     * and that is the one the touch, back-key and timer code dismiss.
     */
    public void showResultWindow() {
        if (mPopupWindow == null) {
        }
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View topWindow = layoutInflater.inflate(R.layout.layer_admire_result, null);
        mPopupWindow = new PopupWindow(topWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.showAtLocation((View) findViewById(R.id.line_admire_container), Gravity.CENTER, 0, 0);

        timer.start();
    }


    /**
     * On each ACTION_DOWN reaching the activity's window, the result popup is dismissed before the
     * event is dispatched as usual, so the touch still reaches its normal target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getCurrentFocus();
            if (mPopupWindow != null) {// 点击任意处关闭 popupWindow
                mPopupWindow.dismiss();
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            getCurrentFocus();
            if (mPopupWindow != null) {// 点击任意处关闭popupWindow
                mPopupWindow.dismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back first closes a showing popup, then leaves custom mode by restoring the preset rows and
     * clearing the selection, and either case consumes the key. Otherwise back falls through to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){

            if(mPopupWindow!=null&&mPopupWindow.isShowing())
            {
                mPopupWindow.dismiss();
                return true;
            }

            if (findViewById(R.id.line_admire_any).getVisibility() == View.VISIBLE) {
                findViewById(R.id.line_admire_selector1).setVisibility(View.VISIBLE);
                findViewById(R.id.line_admire_selector2).setVisibility(View.VISIBLE);
                findViewById(R.id.line_admire_any).setVisibility(View.GONE);
                ClearCoinSelected();
                return true;
            } else {
                if(mPopupWindow!=null&&mPopupWindow.isShowing())
                {
                    mPopupWindow.dismiss();
                    return true;
                }
            }

        }


        // Enter in custom mode with some text acts like pressing pay, so doAdmire runs with the
        // typed amount; the key event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (findViewById(R.id.line_admire_any).getVisibility() == View.VISIBLE){
                if(!TextUtils.isEmpty(text_admire_any.getText()))
                {
                    findViewById(R.id.button_pay_ok).setFocusable(true);
                    onClick(findViewById(R.id.button_pay_ok));
                }
            }

        }
            return super.onKeyDown(keyCode, event);
        }

    /**
     * Sends a tip of admire_number coins. In custom mode a non-empty field replaces admire_number,
     * and a value that does not parse as an int, such as "5.5" or "abc", shows a toast and stops.
     * An empty field leaves the 0 from ClearCoinSelected, which the zero check then rejects.
     */
    private void doAdmire() {
        if (findViewById(R.id.line_admire_any).getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(text_admire_any.getText()))
                try {
                    admire_number = Integer.parseInt(text_admire_any.getText().toString());
                } catch (Exception ex) {
                    Toast.makeText(this, "请填写数字", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
        if (admire_number == 0) {
            Toast.makeText(this, "赞赏金额不能为0", Toast.LENGTH_SHORT).show();
        } else {
            // The balance check is local only. With a balance of "12.7", a tip of 5 passes because
            // 12.7 >= 5; a tip of 13 shows the recharge toast and nothing is sent.
            if (Double.parseDouble(Global.getCurrentAccount().getBalance()) >= admire_number) {
                // The same timestamp goes both to the signing helper and into the request as a
                // field, so the signature and the timestamp sent with it match.
                String timestamp = Md5Helper.getTimeStamp();
                // Scalars is registered before Gson, and Retrofit uses the first converter that
                // accepts a type, so String values go through scalars and entity types such as
                // SignResult go through Gson.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.news.example:5566/index.php/api/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                AccountService payService = retrofit.create(AccountService.class);
                // The balance change is sent as a negative amount, so a 5-coin tip posts -5 along
                // with the tip type, target, token, signature and timestamp.
                Call<SignResult> call = payService.postDoBalance(0 - admire_number, admire_type, admire_target, Global.getToken(), Md5Helper.getSignedString(Global.getToken(), timestamp), timestamp);
                call.enqueue(new Callback<SignResult>() {
                    @Override
                    public void onResponse(Call<SignResult> call, Response<SignResult> response) {
                        SignResult result = response.body();

                        // On code 0 the local balance is reduced to match. The cast binds to the
                        // parsed double before the subtraction, so "12.7" with a tip of 5 becomes
                        // 12 - 5 = 7 and is stored as "7".
                        if (result.getCode() == 0) {
                            Global.getCurrentAccount().setBalance(String.valueOf((int) Double.parseDouble(Global.getCurrentAccount().getBalance()) - admire_number));
                            text_admire_balance.setText(Global.getCurrentAccount().getBalance());
                            showResultWindow();
                        } else {
                            // Any other code passes the server message and this activity to
                            // Jumper.checkLostToken.
                            Jumper.checkLostToken(result.getMsg(), context);
                        }
                    }

                    @Override
                    public void onFailure(Call<SignResult> call, Throwable t) {
                        // Network or conversion failures are shown as a short toast carrying the
                        // exception message.
                        Toast.makeText(getApplicationContext(), t.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Toast.makeText(this, "金币余额不够,请充值", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the recharge bottom sheet. Each call inflates a new layout, binds the method and
     * amount buttons to the fields, preselects the 1 amount and resets payNumber to 1.
     * admire_pay_type is not reset, so the last chosen method stays in effect.
     */
    public void showRechargeView() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(
                R.layout.layer_admire_recharge, null);

        button_admire_pay_weixin = (Button) inflate.findViewById(R.id.button_admire_pay_weixin);
        button_admire_pay_alipay = (Button) inflate.findViewById(R.id.button_admire_pay_alipay);
        button_admire_pay_1 = (Button) inflate.findViewById(R.id.button_admire_pay_1);
        button_admire_pay_6 = (Button) inflate.findViewById(R.id.button_admire_pay_6);
        button_admire_pay_30 = (Button) inflate.findViewById(R.id.button_admire_pay_30);
        button_admire_pay_98 = (Button) inflate.findViewById(R.id.button_admire_pay_980);
        button_admire_pay_298 = (Button) inflate.findViewById(R.id.button_admire_pay_2980);

        // The Alipay button starts without a compound drawable; the method listeners add the check
        // icon to the picked button and clear it from the other.
        button_admire_pay_alipay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        button_admire_recharge_ok = (Button) inflate.findViewById(R.id.button_admire_recharge_ok);

        button_admire_pay_1.setBackground(this.getResources().getDrawable(R.drawable.background_admire_money_selected));
        button_admire_pay_1.setTextColor(this.getResources().getColor(R.color.white));
        payNumber = 1;


        (inflate.findViewById(R.id.iv_admire_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The two method buttons toggle each other. The picked one gets the selected background,
        // white text and a check icon on the right; the other loses its icon and is restyled as
        // unselected.
        button_admire_pay_weixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Drawable drawable_n = getResources().getDrawable(R.drawable.admire_recharge_selected);
                // setCompoundDrawables draws nothing sensible without explicit bounds, unlike the
                // WithIntrinsicBounds variant used to clear the icon, so the bounds are set to the
                // drawable's minimum size.
                drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                button_admire_pay_weixin.setCompoundDrawables(null, null, drawable_n, null);
                button_admire_pay_weixin.setBackground(getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_admire_pay_weixin.setTextColor(getResources().getColor(R.color.white));

                button_admire_pay_alipay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button_admire_pay_alipay.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_alipay.setTextColor(getResources().getColor(R.color.colorred1));
                admire_pay_type = "weixinPay";
            }
        });

        button_admire_pay_alipay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Drawable drawable_n = getResources().getDrawable(R.drawable.admire_recharge_selected);
                drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                button_admire_pay_alipay.setCompoundDrawables(null, null, drawable_n, null);
                button_admire_pay_alipay.setBackground(getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_admire_pay_alipay.setTextColor(getResources().getColor(R.color.white));


                button_admire_pay_weixin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                button_admire_pay_weixin.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_weixin.setTextColor(getResources().getColor(R.color.colorred1));
                admire_pay_type = "aliPay";
            }
        });

        // Confirm starts an order for the chosen method. The two strings are exclusive, so at most
        // one order is created per press.
        button_admire_recharge_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (admire_pay_type.equals("weixinPay")) {
                    DoWeixinPayOrder();
                }
                if (admire_pay_type.equals("aliPay")) {
                    DoAliPayOrder();
                }
            }
        });

        // The five amount buttons act as a radio group: each selects itself, restyles the other
        // four as unselected and stores its value in payNumber.
        button_admire_pay_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button_admire_pay_1.setTextColor(Color.rgb(255, 255, 255));

                button_admire_pay_1.setBackground(getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_admire_pay_6.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_30.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_98.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_298.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));

                button_admire_pay_6.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_30.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_98.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_298.setTextColor(getResources().getColor(R.color.colorred1));

                payNumber = 1;
            }
        });
        button_admire_pay_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button_admire_pay_6.setTextColor(Color.rgb(255, 255, 255));

                button_admire_pay_1.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_6.setBackground(getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_admire_pay_30.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_98.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_298.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));

                button_admire_pay_1.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_30.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_98.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_298.setTextColor(getResources().getColor(R.color.colorred1));

                payNumber = 6;
            }
        });
        button_admire_pay_30.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button_admire_pay_30.setTextColor(Color.rgb(255, 255, 255));

                button_admire_pay_1.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_6.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_30.setBackground(getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_admire_pay_98.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_298.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));

                button_admire_pay_1.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_6.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_98.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_298.setTextColor(getResources().getColor(R.color.colorred1));

                payNumber = 30;
            }
        });
        button_admire_pay_98.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button_admire_pay_98.setTextColor(Color.rgb(255, 255, 255));

                button_admire_pay_1.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_6.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_30.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_98.setBackground(getResources().getDrawable(R.drawable.background_admire_money_selected));
                button_admire_pay_298.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));

                button_admire_pay_1.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_6.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_30.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_298.setTextColor(getResources().getColor(R.color.colorred1));

                payNumber = 98;
            }
        });
        button_admire_pay_298.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button_admire_pay_298.setTextColor(Color.rgb(255, 255, 255));

                button_admire_pay_1.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_6.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_30.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_98.setBackground(getResources().getDrawable(R.drawable.background_admire_money_unselected));
                button_admire_pay_298.setBackground(getResources().getDrawable(R.drawable.background_admire_money_selected));


                button_admire_pay_1.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_6.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_30.setTextColor(getResources().getColor(R.color.colorred1));
                button_admire_pay_98.setTextColor(getResources().getColor(R.color.colorred1));


                payNumber = 298;
            }
        });

        // The content is laid out full width with wrapped height. The window is then pinned to the
        // bottom edge at y 0, and its width is set to the display width.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setContentView(inflate, layoutParams);
        Rect r = new Rect();

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        lp.y = 0;
        lp.width = d.getWidth();

        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Asks the server for a WeChat prepay order for payNumber, with an empty second argument and
     * the user token. Only errcode 0 with data present launches WeChat through DoWechatPay; any
     * other response ends without a message.
     */
    private void DoWeixinPayOrder() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PayService payService = retrofit.create(PayService.class);
        Call<WeiXinResult> call = payService.postWeixinOrder(payNumber, "", Global.getToken());
        call.enqueue(new Callback<WeiXinResult>() {
            @Override
            public void onResponse(Call<WeiXinResult> call, Response<WeiXinResult> response) {
                WeiXinResult result = response.body();
                if (result.getErrcode() == 0 && result.getData() != null) {
                    // The server's timestamp is converted to a string because PayReq holds it as
                    // text.
                    DoWechatPay("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_PARTNER_ID", result.getData().getPrepayid(), result.getData().getNonce_str(), String.valueOf(result.getData().getTimestamp()), result.getData().getSign());
                }
            }

            @Override
            public void onFailure(Call<WeiXinResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills a PayReq from the server's prepay data and hands it to the WeChat app. The outcome is
     * not returned here; onResume later reads it through Global.getWeixinPayResult.
     */
    public void DoWechatPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        // registerApp runs before sendReq so the request is tied to the given app id.
        apiWeixin.registerApp(appid);
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        // Fixed package value that the WeChat SDK expects for app payments.
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        apiWeixin.sendReq(req);
    }

    /**
     * Requests an Alipay order string for payNumber from the server and passes the data's string
     * straight to DoAlipay.
     */
    public void DoAliPayOrder() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PayService payService = retrofit.create(PayService.class);
        Call<AliResult> call = payService.postAliPayOrder(payNumber, "", Global.getToken());
        call.enqueue(new Callback<AliResult>() {
            @Override
            public void onResponse(Call<AliResult> call, Response<AliResult> response) {
                AliResult result = response.body();
                DoAlipay(result.getData().getStr());
            }

            @Override
            public void onFailure(Call<AliResult> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the Alipay flow with the order string from the server. Success closes the dialog and
     * credits payNumber through UpdateMoeny, error and cancel close the dialog with a toast, and
     * the pending state only logs.
     */
    public void DoAlipay(String payorderInfo) {
        Alipay alipay = new Alipay(this, payorderInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                UpdateMoeny();
            }

            @Override
            public void onDealing() {
                Log.d(TAG, "支付中");
            }

            @Override
            public void onError(int error_code) {
                Log.d(TAG, "支付错误" + error_code);
                Toast.makeText(context, "支付错误" + error_code, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "支付取消");
                dialog.dismiss();
            }
        });
        alipay.doPay();
    }

    /**
     * Credits the just-paid amount to the local balance and shows it. The cast applies after the
     * addition, so "12.7" plus 6 gives (int) 18.7 = 18, stored as "18". payNumber is then set to
     * 0, so a second call without a new selection adds nothing.
     */
    private void UpdateMoeny() {
        Global.getCurrentAccount().setBalance(String.valueOf((int) (Double.parseDouble(Global.getCurrentAccount().getBalance()) + payNumber)));
        // Looked up by id through context, which is this activity, and updated with the new
        // balance.
        TextView text_admire_balance = (TextView) context.findViewById(R.id.text_admire_balance);
        text_admire_balance.setText(Global.getCurrentAccount().getBalance());
        Toast.makeText(context, "充值成功", Toast.LENGTH_LONG).show();

        payNumber = 0;
    }

    /**
     * Lets onResume skip the resume that follows onCreate, so only later returns to this screen
     * check the WeChat result.
     */
    boolean isFirst = true;

    /**
     * Global.getWeixinPayResult is read as a status: 1 means nothing to handle, 0 success, -1
     * failure and -2 cancel. A result is handled only while the recharge dialog is showing. The
     * dialog then closes, the matching action runs, and the status is set back to 1 so it is not
     * handled twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            if (Global.getWeixinPayResult() != 1 && dialog.isShowing()) {
                dialog.dismiss();
                switch (Global.getWeixinPayResult()) {
                    case 0:
                        // Success credits payNumber, which still holds the amount chosen before
                        // WeChat opened.
                        UpdateMoeny();
                        break;
                    case -1:
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                        break;
                    case -2:
                        Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
                        break;
                }
                Global.setWeixinPayResult(1);
            }
        } else {
            isFirst = false;
        }
    }

}
