/*
 * Runs one live quiz round: it plays a video stream, takes pushed JSON messages through a Handler,
 * opens a question screen for each pushed question, and shows elimination, revive or win popups
 * based on that screen's result. onCreate registers the handler with MIMessageReceiver and reads
 * the player's data and the player count from the launching intent. pauseMsg dispatches messages
 * on their msgtype field, and onActivityResult applies each returned result to the round state.
 * Popups close themselves through delayed handler messages 197 to 199, and onDestroy unregisters
 * the handler and clears any pending messages.
 */
package com.cyredex.jynews.ChongDing;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cyredex.jynews.R;
import com.cyredex.jynews.utils.TimeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

public class CDActivity extends Activity {

    /**
     * Holds the most recently created sound player. Each play method replaces it, and the
     * completion listener releases that player once its sound ends.
     */
    static MediaPlayer player;
    /**
     * Latest question parsed in pauseMsg. A result with a non-zero type reads its num in both
     * onActivityResult and showOutView, so a question must have arrived before such a result.
     */
    QuestionBean bean;
    /**
     * These flags and values are static, so they are shared with other screens; onCreate starts
     * each round with them cleared.
     */
    public static boolean isOut = false;
    public static boolean isFuhuo = false;
    public static boolean isOutState = true;
    /**
     * Anchor view passed to every popup's showAtLocation.
     */
    RelativeLayout rootLayout;
    /**
     * Kept as fields so the delayed messages 199, 198 and 197 can find and dismiss the popup that
     * is showing.
     */
    PopupWindow outPop, fuhuoPop,winPop;
    CDMainBean person_data;
    /**
     * Total prize parsed from the wininfo bonus. showWin divides it by win_count.
     */
    public static double win_cash;
    /**
     * Divisor for the prize share in showWin. Nothing in this class assigns it.
     */
    public static int win_count;
    /**
     * When true, showOutView replaces the answered-count text with the network failure message and
     * hides the remaining-count line.
     */
    public static boolean is_net_fail;
    /**
     * Makes the late-join check in pauseMsg run only for the first question that arrives.
     */
    boolean isFirstQuestion = true;
    /**
     * Answer returned by the question screen with type 0, handed to the next question screen under
     * "answer".
     */
    String answer = "";
    /**
     * Player count shown on screen and in popups. It starts from the intent extra and is replaced
     * by each totalcount message.
     */
    String people_num="";
    IjkVideoView video;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd);
        MIMessageReceiver.setHandler(handler);
        // Chained assignment runs right to left, so all three flags become false. Without this
        // reset, an elimination from an earlier round would carry into this one, because the
        // fields are static.
        isOut = isFuhuo = is_net_fail = false; isOutState = true;
        rootLayout = (RelativeLayout) findViewById(R.id.rl_content);
        // Assumes the intent carries extras with a CDMainBean under "data". A missing bundle or a
        // wrong type throws here.
        person_data = (CDMainBean) getIntent().getExtras().get("data");
        try{
            // Example: a bonus of "5000" gives 5000.0. A null anywhere in the getter chain, or a
            // non-numeric bonus, lands in the catch block and gives 1.
            win_cash=Double.parseDouble(person_data.getData().getWininfo().getBonus());
        }catch(Exception e){
            win_cash=1;
        }
        TextView tv_num=(TextView)findViewById(R.id.tv_cd_main_num);
        tv_num.setVisibility(View.VISIBLE);
        // Stores the count and displays it in the same step.
        tv_num.setText(people_num = getIntent().getExtras().getString("people_num"));
        initVideo();
    }

    private ImageView iv_back;
    private void initVideo() {

        iv_back = (ImageView) findViewById(R.id.iv_cd_back);
        // Back icon shares the double-press rule and the time field with onBackPressed, so one tap
        // followed by a back press within 3 seconds also exits.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long c=System.currentTimeMillis();
                // Example: with time at 0, a first tap at c records c and shows the toast. A
                // second tap 2500 ms later gives 2500 < 3000 and finishes.
                if(c-time<3000){
                    finish();
                }else{
                    time=c;
                    Toast.makeText(CDActivity.this,"再按一次退出答题！",Toast.LENGTH_SHORT).show();
                }

            }
        });
        video = (IjkVideoView) findViewById(R.id.video);
        // Stream address comes from the wininfo part of the launch data.
        video.setVideoURI(Uri.parse(person_data.getData().getWininfo().getLivesteam()));
        // Rotation and scale are drawing transforms applied after layout, so the view's layout
        // bounds stay unrotated and unscaled.
        video.setRotation(90);

        video.setScaleX(2);
        video.setScaleY(2);

        video.start();
        handler.sendEmptyMessageDelayed(1004,10000);
    }

    /**
     * Builds a 20-entry winner list named test0 to test19 and opens the winner screen with the
     * real bonus. Any exception is swallowed.
     */
    private void test() {
        try{
            CDWinnerListBean bean=new CDWinnerListBean();
            bean.setWinnerlist(new ArrayList<CDWinnerListBean.WinnerlistBean>());
            for(int i=0;i<20;i++){
                CDWinnerListBean.WinnerlistBean w=new CDWinnerListBean.WinnerlistBean();
                w.setNickname("test"+i);
                bean.getWinnerlist().add(w);
            }
            Intent intent = new Intent(this, CDWinnerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", bean);
            bundle.putString("money",person_data.getData().getWininfo().getBonus());
            intent.putExtras(bundle);
            startActivity(intent);}catch (Exception e){}


    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * message is handled on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any message that arrives while another activity is on top, QuestionActivity
            // included, is dropped rather than queued.
            if (getTopApp(CDActivity.this)) {
                if (msg.what == MIMessageReceiver.MSG_PUSH) {
                    pauseMsg(msg);
                }  else if (msg.what == 199) {
                    if (outPop != null
                            && outPop.isShowing()) {
                        outPop.dismiss();
                    }
                } else if (msg.what == 198) {
                    if (fuhuoPop != null
                            && fuhuoPop.isShowing()) {
                        fuhuoPop.dismiss();
                    }
                } else if (msg.what == 197) {
                    if (winPop != null
                            && winPop.isShowing()) {
                        winPop.dismiss();
                    }
                }else if(msg.what==1004){
                }


            }

        }

    };

    /**
     * MediaPlayer.create returns an already prepared player for the raw resource, so start can
     * follow directly.
     */
    public void playQuestion() {
        player = MediaPlayer.create(this, R.raw.cd_quetsion);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    public void playFail() {
        player = MediaPlayer.create(this, R.raw.cd_fail);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    public void playSuccess() {
        player = MediaPlayer.create(this, R.raw.cd_success);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /**
     * requestCode 0 matches the startActivityForResult call in pauseMsg. Type 0 only stores the
     * returned answer. Any other type updates the round using the static flags.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            int type = data.getIntExtra("type", 0);
            String answer1 = data.getStringExtra("answer");
            QuestionBean serializableExtra = (QuestionBean) data.getSerializableExtra("data");
            if (type == 0) {
                answer = answer1;
            } else {
                // A player who is still in sees the revive popup once (the flag is then cleared)
                // or else hears the success sound. A player who is out gets the out popup and fail
                // sound, and isOutState limits that to the first time.
                if (!isOut) {
                    if (isFuhuo) {
                        showFuhuoView();
                        isFuhuo = false;
                    } else {
                        playSuccess();
                    }

                } else {
                    if (CDActivity.isOutState) {
                        CDActivity.isOutState = false;
                        showOutView();
                        playFail();
                    }
                }
                // Question "12" is the last one. Example: num "12" with isOut false plays the
                // success sound, then also shows the win popup.
                if (bean.getNum().equals("12")&&!isOut) {
                    showWin();
                }
            }
        }

    }

    private void showOutView() {
        outPop = new PopupWindow(this);
        WindowManager manger = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        // Example: a 1080x1920 display gives a popup of 981x1371, because the int casts truncate
        // 981.8 and 1371.4.
        int w = manger.getDefaultDisplay().getWidth();
        int h = manger.getDefaultDisplay().getHeight();
        outPop.setWidth((int) (w / 1.1));
        outPop.setHeight((int) (h / 1.4));

        View conentView =  View.inflate(this,R.layout.pop_out,null);


        TextView tv_tip2 = (TextView) conentView.findViewById(R.id.tv_pop_out_tip2);
        RoundedImageView iv = (RoundedImageView) conentView.findViewById(R.id.iv_pop_out_head);
        TextView tv_tip1 = (TextView) conentView.findViewById(R.id.tv_pop_out_tip1);

        TextView name = (TextView) conentView.findViewById(R.id.tv_pop_out_name);
        TextView tv_people_num=(TextView)conentView.findViewById(R.id.tv_pop_out_total_num);
        tv_people_num.setText("人数："+people_num);
        name.setText(person_data.getData().getUserinfo().getNickname());
        Glide.with(this).load(person_data.getData().getUserinfo().getAvatar()).error(R.drawable.cd_logo).into(iv);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // Example: num "5" gives "answered 4" and "5 remaining", since 12 - 5 + 1 = 8 would count
        // the current question too. More precisely, the second value is 8 for num "5".
        tv_tip1.setText("答对了" + (Integer.valueOf(bean.getNum()) - 1) + "题");
        tv_tip2.setText("距离冲顶成功仅剩" + ((12 - Integer.valueOf(bean.getNum())) + 1) + "题");
        // A network failure overrides both counts set above.
        if(is_net_fail){
            tv_tip1.setText("由于您的网络问题，此次答题没能成功发送，您已出局");
            tv_tip2.setVisibility(View.INVISIBLE);
        }

        // 设置弹窗的View
        outPop.setContentView(conentView);
        // 设置弹出窗体可点击
        outPop.setTouchable(true);
        outPop.setOutsideTouchable(true);
        // A background is set so that, together with setOutsideTouchable, a touch outside the
        // popup dismisses it.
        outPop.setBackgroundDrawable(getDrawable());

        // 显示窗口
        outPop.showAtLocation(rootLayout, Gravity.CENTER_HORIZONTAL, 0, 0);

        // Closes the popup after 4 seconds through message 199, which is handled only while this
        // activity is on top.
        handler.sendEmptyMessageDelayed(199, 4000);
    }

    private void showFuhuoView() {
        fuhuoPop = new PopupWindow(this);
        WindowManager manger = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        int w = manger.getDefaultDisplay().getWidth();
        int h = manger.getDefaultDisplay().getHeight();
        fuhuoPop.setWidth((int) (w / 1.1));
        // Example: on a 1920-pixel-high display the popup is 1066 pixels high.
        fuhuoPop.setHeight((int) (h / 1.8));

        View conentView =  View.inflate(this,R.layout.pop_fuhuo,null);
        TextView name = (TextView) conentView.findViewById(R.id.tv_pop_fuhuo_name);
        RoundedImageView iv = (RoundedImageView) conentView.findViewById(R.id.iv_pop_fuhuo_head);
        TextView tv_people=(TextView)conentView.findViewById(R.id.tv_pop_fuhuo_total_num);
        tv_people.setText("人数："+people_num);
        name.setText(person_data.getData().getUserinfo().getNickname());
        Glide.with(this).load(person_data.getData().getUserinfo().getAvatar()).error(R.drawable.cd_logo).into(iv);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // 设置弹窗的View
        fuhuoPop.setContentView(conentView);
        // 设置弹出窗体可点击
        fuhuoPop.setTouchable(true);
        fuhuoPop.setOutsideTouchable(true);
        fuhuoPop.setBackgroundDrawable(getDrawable());

        // 显示窗口
        fuhuoPop.showAtLocation(rootLayout, Gravity.CENTER_HORIZONTAL, 0, 0);

        // Closes the revive popup after 5 seconds through message 198.
        handler.sendEmptyMessageDelayed(198, 5000);
    }

    private void showWin() {

        winPop = new PopupWindow(this);
        WindowManager manger = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        int w = manger.getDefaultDisplay().getWidth();
        int h = manger.getDefaultDisplay().getHeight();
        winPop.setWidth((int) (w / 1.1));
        // Dividing by 1 makes the win popup as tall as the display.
        winPop.setHeight((int) (h / 1));

        View conentView =  View.inflate(this,R.layout.pop_win,null);
        TextView num = (TextView) conentView.findViewById(R.id.tv_cd_success_num);
        TextView date = (TextView) conentView.findViewById(R.id.tv_cd_success_date);
        date.setText(TimeUtils.getCurrentDate2());
        RoundedImageView iv = (RoundedImageView) conentView.findViewById(R.id.iv_cd_success_head);
        Glide.with(this).load(person_data.getData().getUserinfo().getAvatar()).error(R.drawable.cd_logo).into(iv);
        try{
            DecimalFormat df = new DecimalFormat("0.00");

            // Example: win_cash 5000 and win_count 4 show "获得1250.00奖金". A win_count of 0 gives
            // Infinity from the double division, not an exception.
            double share=Double.parseDouble(String.valueOf(win_cash))/Double.parseDouble(String.valueOf(win_count));
            num.setText("获得" + df.format(share) + "奖金");

        }catch(Exception e){
            // On any exception, the text shows the whole wininfo bonus instead of a share.
            num.setText("瓜分" + person_data.getData().getWininfo().getBonus() + "奖金");
        }
        winPop.setContentView(conentView);
        winPop.setTouchable(true);
        winPop.setOutsideTouchable(true);
        winPop.setBackgroundDrawable(getDrawable());

        // 显示窗口
        winPop.showAtLocation(rootLayout, Gravity.CENTER_HORIZONTAL, 0, 0);

        handler.sendEmptyMessageDelayed(197, 5000);
    }

    /**
     * A no-argument overload, separate from Context.getDrawable(int). It returns a transparent
     * oval used as every popup's background.
     */
    private Drawable getDrawable() {
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        return bgdrawable;
    }

    /**
     * 判断栈顶的Activity是否为答题页
     *
     * @param mContext 上下文对象
     * @return 栈顶是否为答题页
     */
    private boolean getTopApp(Context mContext) {
        // Must equal this class's fully qualified name. If the class is renamed or moved, the
        // check fails and the handler drops every message.
        String lockAppName = "com.cyredex.jynews.ChongDing.CDActivity";
        String topActivityName = "";
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        // For a null or empty task list the name stays empty, so the method returns false.
        if (runningTasks != null && !runningTasks.isEmpty()) {
            ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
            ComponentName componentName = taskInfo.topActivity;
            topActivityName = componentName.getClassName();
        }
        if (!lockAppName.equals(topActivityName)) {
            return false;
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the handler from the receiver so pushes stop reaching a destroyed activity.
        MIMessageReceiver.relasehandler();
        if(video!=null){
            video.stopPlayback();
        }
        // Removes pending dismiss timers so they do not run after destroy.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Time of the last exit press, shared by the back icon and the back key.
     */
    long time=0;
    @Override
    public void onBackPressed() {
        long c=System.currentTimeMillis();
        if(c-time<3000){
            finish();
        }else{
            time=c;
            Toast.makeText(CDActivity.this,"再按一次退出答题！",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * msg.obj is expected to be a JSON string with a msgtype field. Unknown types are ignored, and
     * a parse failure shows a toast.
     */
    private void pauseMsg(Message msg){
        try {
            JSONObject j = new JSONObject(msg.obj.toString());
            String type=j.getString("msgtype");
            if(type.equals("question")){ // 问题
                bean = new Gson().fromJson(msg.obj.toString(), QuestionBean.class);
                //开始播放音乐
                playQuestion();
                // Only the first question that arrives decides late joining. Example: if that
                // question's num is "3", isOut becomes true and stays true for the round.
                if (isFirstQuestion) {
                    if (!bean.getNum().equals("1")) {
                        isOut = true;
                    }
                    isFirstQuestion = false;
                }
                Intent intent = new Intent(CDActivity.this,
                        QuestionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", bean);
                // The question screen receives the out flag, the count, the win id and the
                // previous answer, and sends its result back under requestCode 0.
                bundle.putBoolean("isout", isOut);
                bundle.putString("peoplenum", people_num);
                bundle.putString("winid", person_data.getData().getWininfo().getWinid());
                bundle.putString("answer", answer);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }else if(type.equals("totalcount")){ //返回总人数
                // The new count is used by later popups and question screens as well as the
                // on-screen label.
                people_num=j.getString("totalcount");
                TextView tv_num=(TextView)findViewById(R.id.tv_cd_main_num);
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText(people_num);
            }else if(type.equals("winner")){ //获奖名单
                // Exceptions from Gson or from the launch data are swallowed, so a bad winner
                // message only leaves the winner screen unopened.
                try{
                    CDWinnerListBean bean = new Gson().fromJson(msg.obj.toString(), CDWinnerListBean.class);
                    Intent intent = new Intent(CDActivity.this, CDWinnerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", bean);
                    bundle.putString("money",person_data.getData().getWininfo().getBonus());
                    intent.putExtras(bundle);
                    startActivity(intent);}catch (Exception e){
                }
            }else if(type.equals("end")){ //结束
                // An end message closes the screen, and onDestroy then performs the cleanup.
                finish();
            }
        } catch (JSONException e) {
            Toast.makeText(CDActivity.this,"解析异常",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

}
