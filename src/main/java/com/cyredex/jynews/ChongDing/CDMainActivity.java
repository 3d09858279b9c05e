/*
 * Loads the player's and the current round's data, shows it, counts down to the round's start and
 * opens the related screens. initData shows a loading popup and fetches the init endpoint with a
 * signed query. The reply goes to the handler as message 100, which hides the popup, parses it
 * into data with Gson and calls reFreshView. reFreshView fills the views and starts message 101, a
 * one-second countdown that swaps the waiting layout for the start layout. Most clicks wait for
 * data, and the invite button saves a rendered share image to external storage before opening the
 * share panel on that file.
 */
package com.cyredex.jynews.ChongDing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cyredex.jynews.R;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.TimeUtils;
import com.cyredex.jynews.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CDMainActivity extends Activity implements View.OnClickListener{

    /**
     * Parsed init reply; null until message 100 parses it, and onClick relies on that to ignore
     * most buttons before loading ends.
     */
    CDMainBean data;
    RoundedImageView iv_head;
    TextView tv_name;
    TextView tv_lives;
    TextView tv_money_num;
    TextView tv_start;
    TextView tv_total_money;
    TextView tv_rank;
    TextView tv_getmore;
    ImageView iv_input;
    LinearLayout ll_state_start;
    LinearLayout ll_state_end;
    LinearLayout ll_shuoming;
    Button bt_watch;
    Button bt_rank;
    Button bt_invite;
    LinearLayout ll;
    RelativeLayout rl_tixian;
    /**
     * Milliseconds left until the round begins; set in reFreshView and lowered by 1000 on each
     * countdown tick.
     */
    long startTime;
    /**
     * showLoading toggles this popup, so its calls come in pairs: initData opens it and message
     * 100 closes it.
     */
    PopupWindow loading_pop;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd_main);
        // An empty base URL falls back to a fixed default host before initData builds its request
        // from it.
        if (Global.cd_url.equals("")){
            Global.cd_url = "https://win.newsapp.example:5566";
        }
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void reFreshView() {


        // Any exception in this block, such as a missing userinfo or wininfo object or one thrown
        // by TimeUtils, shows a toast and closes the screen.
        try {
            // The name comes from the current account in Global, not from the loaded userinfo.
            tv_name.setText(Global.getCurrentAccount().getNickname());
            tv_lives.setText(data.getData().getUserinfo().getLifevalue()+"");
            Glide.with(this)
                    .load(data.getData().getUserinfo().getAvatar()).asBitmap()
                    .error(R.drawable.cd_rocket)
                    .into(iv_head);
            iv_head.setScaleType(ImageView.ScaleType.CENTER_CROP);

            tv_money_num.setText("¥ "+data.getData().getUserinfo().getWinbalance());
            // Remaining time is the begin time stamp minus now; a begin time 90 minutes ahead, for
            // example, gives 5,400,000.
            startTime = TimeUtils.dateToStamp(data.getData().getWininfo().getBegintime()) - System.currentTimeMillis();
            // The first tick is sent at once, so 1000 is subtracted immediately and later ticks
            // follow every second.
            handler.sendEmptyMessage(101);
            tv_total_money.setText("¥ "+data.getData().getWininfo().getBonus()+" 奖金");
            tv_rank.setText(data.getData().getUserinfo().getWeekrank());
            TimeUtils.dateToStamp(data.getData().getWininfo().getBegintime());
        }catch (Exception e){
            ToastUtils.show(this,"初始化异常");
            finish();
        }
    }

    /**
     * Created on the main thread, so it runs there; the network callback posts here instead of
     * touching views, with 100 carrying the reply text and 101 driving the countdown.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    // Second call to showLoading: the popup opened by initData is showing, so this
                    // dismisses it and restores the window alpha.
                    showLoading();
                    try {
                        Gson gson = new Gson();
                        data = gson.fromJson(msg.obj.toString(),CDMainBean.class);
                    }catch (Exception e){
                        // A parse failure closes the screen; the null check below also covers an
                        // empty reply, which Gson turns into null.
                        Toast.makeText(CDMainActivity.this,"获取数据异常",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    if (data==null){
                        Toast.makeText(CDMainActivity.this,"获取数据异常",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    reFreshView();
                    break;
                case 101:
                    startTime = startTime - 1000;
                    // Under one second left ends the countdown: the start layout is shown and no
                    // further tick is scheduled.
                    if (startTime < 1000){
                        ll_state_end.setVisibility(View.GONE);
                        ll_state_start.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Example: 3,725,000 ms left gives hh 1, mm 2 and ss 5.
                    long hh=startTime/1000/60/60%60;
                    long mm=startTime/1000/60%60;
                    long ss=startTime/1000%60;

                    tv_start.setText(hh+"小时"+mm+"分"+ss+"秒");
                    // Each tick schedules the next one; onDestroy removes pending ticks so none
                    // arrive after the screen closes.
                    handler.sendEmptyMessageDelayed(101,1000);
                    break;
            }
        }
    };

    /**
     * Binds the views and routes each clickable one to onClick; must run before initData, whose
     * popup is posted to ll.
     */
    private void initView() {
        rl_tixian = (RelativeLayout) findViewById(R.id.rl_cd_main_tixian);
        ll = (LinearLayout) findViewById(R.id.ll_cd_main);
        iv_input = (ImageView) findViewById(R.id.iv_cd_main_input);
        tv_rank = (TextView) findViewById(R.id.tv_cd_main_rank_num);
        tv_total_money = (TextView) findViewById(R.id.tv_cd_main_money_num);
        tv_start = (TextView) findViewById(R.id.tv_cd_main_start_date);
        ll_state_end = (LinearLayout) findViewById(R.id.ll_cd_main_state_end);
        ll_state_start = (LinearLayout) findViewById(R.id.ll_cd_main_state_start);
        ll_shuoming = (LinearLayout) findViewById(R.id.ll_cd_main_shuoming);
        bt_watch = (Button) findViewById(R.id.bt_cd_main_watch);
        tv_name = (TextView) findViewById(R.id.tv_cd_main_name);
        tv_money_num = (TextView) findViewById(R.id.tv_cd_main_yue_num);
        tv_lives = (TextView) findViewById(R.id.tv_cd_main_lives);
        tv_getmore = (TextView) findViewById(R.id.tv_cd_main_getmore);
        bt_rank = (Button) findViewById(R.id.bt_cd_main_rank);
        iv_head = (RoundedImageView) findViewById(R.id.iv_cd_main_head);
        bt_invite = (Button) findViewById(R.id.bt_cd_main_friends);

        ll_shuoming.setOnClickListener(this);
        bt_watch.setOnClickListener(this);
        tv_getmore.setOnClickListener(this);
        bt_rank.setOnClickListener(this);
        bt_invite.setOnClickListener(this);
        iv_input.setOnClickListener(this);
        rl_tixian.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (data == null && view.getId() != R.id.ll_cd_main_shuoming && view.getId() != R.id.iv_cd_main_input) {
            return; // the round and the player are not loaded yet
        }
        switch (view.getId()){
            case R.id.ll_cd_main_shuoming:
                Intent shuoming = new Intent(CDMainActivity.this,CDShuomingActivity.class);
                startActivity(shuoming);
                break;
            // Passes the whole parsed bean, which is why CDMainBean and its nested classes are
            // Serializable, plus the total count as a string.
            case R.id.bt_cd_main_watch:
                Intent watch = new Intent(CDMainActivity.this,CDActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("people_num",data.getData().getWininfo().getTotalcount()+"");
                bundle.putSerializable("data",data);
                watch.putExtras(bundle);
                startActivity(watch);
                break;
            case R.id.iv_cd_main_input:
                Intent intent = new Intent(CDMainActivity.this,CDInputCodeActivity.class);
                startActivity(intent);
                break;
            // Request code 1007 is matched in onActivityResult to zero the shown balance when
            // CDTiXianActivity returns RESULT_OK.
            case R.id.rl_cd_main_tixian:
                Intent tixian = new Intent(CDMainActivity.this,CDTiXianActivity.class);
                tixian.putExtra("num",data.getData().getUserinfo().getWinbalance());
                tixian.putExtra("name",data.getData().getUserinfo().getTruename());
                tixian.putExtra("ali",data.getData().getUserinfo().getAliccount());
                tixian.putExtra("id",data.getData().getUserinfo().getIdcard());
                startActivityForResult(tixian,1007);
                break;
            case R.id.tv_cd_main_getmore:
                Intent share = new Intent(CDMainActivity.this,CDInviteFriendsActivity.class);
                share.putExtra("code",data.getData().getUserinfo().getInvitecode());
                startActivity(share);
                break;
            case R.id.bt_cd_main_rank:
                Intent rank = new Intent(CDMainActivity.this,CDRankActivity.class);
                rank.putExtra("name",data.getData().getUserinfo().getNickname());
                rank.putExtra("iv",data.getData().getUserinfo().getAvatar());
                startActivity(rank);
                break;
            // share must run first, because it writes the image file that showShare hands to the
            // share panel.
            case R.id.bt_cd_main_friends:
                share();
                showShare();
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the share layout off-screen, puts the invite code into it, lays it out 540 pixels
     * wide and saves its image for showShare.
     */
    private void share() {
        View v = LayoutInflater.from(this).inflate(R.layout.view_cd_share,null,false);
        TextView tv_code = (TextView) v.findViewById(R.id.tv_cd_share_code);
        tv_code.setText(data.getData().getUserinfo().getInvitecode());
        RoundedImageView view = (RoundedImageView) v.findViewById(R.id.iv_cd_share_head);
        layoutView(v,540,960);
        saveBitmap(loadBitmapFromView(v));
    }

    /**
     * A view that was never attached has no size, so this measures it at exactly the given width
     * and at most the given height, then lays it out at the measured size, which may be shorter
     * than DESIREDHEIGHT.
     */
    private void layoutView(View v, int DESIREDWIDTH, int DESIREDHEIGHT) {
        // 整个View的大小 参数是左上角 和右下角的坐标
        v.layout(0, 0, DESIREDWIDTH, DESIREDHEIGHT);
        /** 测量流程 */
        v.measure(View.MeasureSpec.makeMeasureSpec(DESIREDWIDTH,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(DESIREDHEIGHT,
                View.MeasureSpec.AT_MOST));

        /** 布局 */
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }
    /**
     * Replaces any earlier file of the same name in the external storage root with a JPEG at
     * quality 90; write errors are only logged.
     */
    public  void saveBitmap(Bitmap btImage) {
        File f = new File(Environment.getExternalStorageDirectory(), "cd_share_pic.jpg");
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            btImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view onto a white bitmap of its current size, so layoutView must run first; a zero
     * width or height makes createBitmap throw.
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }
    /**
     * Opens the share panel with a title, the app name as site and the image saveBitmap wrote at
     * the same fixed path.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(getString(R.string.share));
        // imagePath是图片的本地路径
        oks.setImagePath(Environment.getExternalStorageDirectory()+ File.separator+"cd_share_pic.jpg");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));

        // 启动分享
        oks.show(this);
    }

    /**
     * Shows the loading popup, then requests the init data with signature, token and timestamp as
     * query parameters, the signed timestamp being the one sent.
     */
    private void initData(){
        showLoading();
        String token = Global.getToken();
        String timestamp = Md5Helper.getTimeStamp();
        String urlString = Global.cd_url+"/index.php/api/win/init?sign="
                + Md5Helper.getSignedString(Global.getToken(), timestamp)+"&token="+token+"&timestamp="+timestamp;
        OkHttpClient mOkHttpClient = new OkHttpClient();
        try {
            Request.Builder requestBuilder = new Request.Builder().url(urlString);
            requestBuilder.method("GET",null);
            Request request = requestBuilder.build();
            Call mcall= mOkHttpClient.newCall(request);
            mcall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(CDMainActivity.this,"网络异常");
                        }
                    });
                    finish();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp worker thread, so the text goes to the handler as message
                    // 100 instead of being parsed here; this local data shadows the field.
                    String data = response.body().string();
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
            });
        }catch (Exception e){
            ToastUtils.show(this,"获取信息失败，请重试");
            finish();
        }
    }
    /**
     * If the popup is showing, it is dismissed and the window alpha restored; otherwise a new
     * popup that takes no touches is built. Showing it is posted to ll so it happens after the
     * layout is attached, since initData calls this from onCreate before the window exists.
     */
    public void showLoading() {
        if (loading_pop != null && loading_pop.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
            loading_pop.dismiss();
        } else {
            loading_pop = new PopupWindow(this);
            View conentView = View.inflate(this, R.layout.pop_loading, null);
            loading_pop.setContentView(conentView);
            loading_pop.setBackgroundDrawable(getDrawable());
            loading_pop.setTouchable(false);
            loading_pop.isOutsideTouchable();
            ll
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            loading_pop.showAtLocation(ll, Gravity.CENTER,
                                    0, 0);
                            WindowManager.LayoutParams lp = getWindow()
                                    .getAttributes();
                            lp.alpha = 0.5f;
                            getWindow().addFlags(
                                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            getWindow().setAttributes(lp);
                        }
                    });
        }
    }
    /**
     *
     * 设置pop background
     *
     */
    private Drawable getDrawable() {
        // Gives the popup a fully transparent background drawable.
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        return bgdrawable;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from request 1007 zeroes the shown balance; the rest of data
        // keeps its old values.
        if (requestCode == 1007){
            if (resultCode ==RESULT_OK){
                tv_money_num.setText("¥ 0.0");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and any unhandled reply so the handler does not update a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }
}
