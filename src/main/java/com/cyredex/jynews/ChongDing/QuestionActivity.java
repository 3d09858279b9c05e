/*
 * Shows one quiz question as a dialog-style activity, built from the QuestionBean passed in the
 * intent's "data" extra. For question type 0 it shows tappable options under a 10-second
 * countdown. A tap or the timer running out records an answer, posts it to the server and returns
 * it to the caller. For any other type it shows the results instead: each option gets a bar sized
 * by its share of the votes and is coloured by whether it is correct or was picked. Delayed
 * Handler messages play the countdown sound (999) or close a result view (998), and server replies
 * update static flags on CDActivity that the rest of the game reads.
 */
package com.cyredex.jynews.ChongDing;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyredex.jynews.R;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.ToastUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QuestionActivity extends Activity {
    /**
     * Whole seconds since the countdown began, refreshed on every tick; with 3700 ms left it is
     * (10000 - 3700) / 1000 = 6. It is sent as "answertime" and returned in the result.
     */
    long answer_time;
    QuestionBean bean;
    /**
     * True when the user has been eliminated: options are greyed, the out button is shown, taps
     * are ignored and no sound plays.
     */
    boolean isout = false;
    /**
     * isCheck lets only the first tap count; isAnswer tells setAnswer the answer was already
     * posted, so it is not posted a second time.
     */
    boolean isCheck = false;
    /**
     * Text of the tapped option; it stays empty if the timer ends with no tap, and that empty
     * answer is what gets submitted.
     */
    String answer = "";
    boolean isAnswer = false;
    CountDownTimer time;
    MediaPlayer player;
    /**
     * The user's earlier answer, read from the "answer" extra in the result view so that option
     * can be shown in yellow.
     */
    String chooseAnswer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_question);
        setFinishOnTouchOutside(false);
        // The intent must carry the "data" extra, because every later step reads bean.
        bean = (QuestionBean) getIntent().getExtras().get("data");
        isout = getIntent().getBooleanExtra("isout", false);
        TextView tv_num = findViewById(R.id.tv_question_total_num);
        tv_num.setText("人数：" + getIntent().getExtras().get("peoplenum"));
        initView();
        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        // The window is sized from the screen: 65% of the height and 90% of the width, pinned to
        // the top. A 1920x1080 screen gives 1248 by 972.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) (dm.heightPixels * 0.65);
        p.width = (int) (dm.widthPixels * 0.9);
        p.gravity = Gravity.TOP;
        getWindow().setAttributes(p);
        // A question schedules message 999 (countdown sound) after 4.5 s. A result view schedules
        // 998 after 5.5 s, which closes it with an empty answer.
        if (bean.getQuestype() == 0) {
            handler.sendEmptyMessageDelayed(999, 4500);
        } else {
            handler.sendEmptyMessageDelayed(998, 5500);
        }
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_cd_pop_question_title);
        tv_title.setText("" + bean.getQuestion());
        final LinearLayout ll_question = findViewById(R.id.ll_pop_question);

        final CircleProgress pb_time = findViewById(R.id.pb_question_time);
        // Total vote count over all options; it is the divisor for the result bar widths.
        int answer_num = 0;
        for (int i = 0; i < bean.getOptions().size(); i++) {
            answer_num = answer_num + bean.getOptions().get(i).getCount();
        }
        for (int i = 0; i < bean.getOptions().size(); i++) {
            View answer_view = View.inflate(this, R.layout.view_question_item, null);
            final TextView tv_q = (TextView) answer_view.findViewById(R.id.tv_question_content);
            TextView tv_num = (TextView) answer_view.findViewById(R.id.tv_question_num);
            tv_q.setText(bean.getOptions().get(i).getText());
            ll_question.addView(answer_view);
            pb_time.setProgress(100 - i / 100);
            if (bean.getQuestype() == 0) {
                // The loop runs once per option, but the null check makes only one 10 s timer with
                // 10 ms ticks. Progress is the milliseconds left divided by 100, so it falls from
                // 100 to 0; 4300 ms left gives 43.
                if (time == null) time = new CountDownTimer(10000, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        answer_time = (10000 - millisUntilFinished) / 1000;
                        int millisLeft = (int) millisUntilFinished;
                        pb_time.setProgress(millisLeft / 100);
                    }

                    @Override
                    public void onFinish() {
                        // When time runs out, the progress ring is hidden and whatever answer
                        // holds is submitted, which is empty if nothing was tapped.
                        pb_time.setVisibility(View.INVISIBLE);
                        setAnswer(answer);
                    }
                }.start();
                final RelativeLayout rl_question_item = (RelativeLayout) answer_view.findViewById(R.id.rl_question_item);
                if (isout){
                    Button bt_out = findViewById(R.id.bt_pop_question_out);
                    rl_question_item.setBackgroundResource(R.drawable.gray_circle_bg);
                    bt_out.setVisibility(View.VISIBLE);
                }else {
                    pb_time.setVisibility(View.VISIBLE);
                }
                // Only the first tap by a user who is not out counts. The row turns green, its
                // text becomes the answer, and it is posted at once with the elapsed seconds.
                rl_question_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isout&&!isCheck){
                            rl_question_item.setBackgroundResource(R.drawable.green_circle_bg);
                            isCheck=true;
                            answer=tv_q.getText().toString();
                            isAnswer=true;
                            postAnswer(bean,tv_q.getText().toString(),answer_time);
                        }

                    }
                });
                tv_num.setVisibility(View.INVISIBLE);
            } else {
                // Result branch: it compares each option with the correct answer and with the
                // user's earlier pick.
                chooseAnswer=getIntent().getStringExtra("answer");
                ImageView iv_bg = answer_view.findViewById(R.id.iv_answer_item);
                // The colour is chosen in order: the correct option is green and its count is
                // stored in CDActivity.win_count, the user's wrong pick is yellow, and all others
                // are grey.
                if (bean.getOptions().get(i).getText().equals(bean.getAnswer())) {
                    CDActivity.win_count = bean.getOptions().get(i).getCount();
                    iv_bg.setBackgroundResource(R.drawable.green_circle_bg);
                }else if (chooseAnswer.equals(bean.getOptions().get(i).getText().toString())){
                    iv_bg.setBackgroundResource(R.drawable.circle_yellow);
                }else {
                    iv_bg.setBackgroundResource(R.drawable.gray_circle_bg);
                }
                WindowManager manger = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                int w = manger.getDefaultDisplay().getWidth();
                RelativeLayout.LayoutParams barParams;
                try {
                    // The bar width is the screen width times this option's share; 30 of 120 votes
                    // on a 1080-pixel screen gives 270. If no votes were cast, the integer
                    // division throws and the catch uses the full width.
                    barParams = new RelativeLayout.LayoutParams(w * bean.getOptions().get(i).getCount() / answer_num, RelativeLayout.LayoutParams.MATCH_PARENT);
                } catch (Exception e) {
                    barParams = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
                }

                barParams.setMargins(0, 0, 0, 0);
                iv_bg.setLayoutParams(barParams);
                iv_bg.setVisibility(View.VISIBLE);
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText("" + bean.getOptions().get(i).getCount());
                pb_time.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only users still in the game hear the countdown. A new player is created on each call, and
     * onDestroy releases the last one.
     */
    public void playMusic() {
        if (!isout){
            player = MediaPlayer.create(this, R.raw.cd_daojiishi);
            player.start();
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The sound is skipped if the activity is already closing.
            if (msg.what == 999) {
                if (!isFinishing()) {
                    playMusic();
                }

            }else if (msg.what==998){
                setAnswer("");
            }

        }
    };

    @Override
    public void onBackPressed() {
        // During a question, only an eliminated user can leave and the others get a toast. In the
        // result view, back closes at once with an empty answer.
        if (bean.getQuestype() == 0) {
            if (isout) {
                finish();
            }else {
                Toast.makeText(QuestionActivity.this, "回答完再退出吧", Toast.LENGTH_SHORT).show();
            }
        }else {
            setAnswer("");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onFinish from calling setAnswer after the activity is gone.
        // Clearing the handler drops any pending 999 or 998.
        if (time != null) {
            time.cancel();
        }
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        handler.removeCallbacksAndMessages(null);//清除所有callback
        System.gc();
    }

    /**
     * Returns the bean, the answer, the question type and the elapsed seconds as RESULT_OK, then
     * finishes. It posts the answer here only if no tap already posted it, the question is type 0
     * and CDActivity.isOut is false, which covers a timeout with no answer.
     */
    private void setAnswer(final String answer) {
        Intent intent = new Intent();
        intent.putExtra("data", bean);
        intent.putExtra("answer", answer);
        intent.putExtra("type", bean.getQuestype());
        intent.putExtra("answer_time",answer_time);
        setResult(RESULT_OK, intent);
        if (!isAnswer) {
            if (bean.getQuestype() == 0) {
                if (!CDActivity.isOut) {
                    postAnswer(bean,answer,answer_time);
                }
            }
        }
        finish();
    }


    /**
     * Sends an asynchronous form POST with the token, a signature made from the token and a
     * timestamp, the question id, the answer, the "winid" extra, the seconds and the bean's num.
     */
    private void postAnswer(final QuestionBean bean, String answer,long answer_time) {
        OkHttpClient client = new OkHttpClient();
        client.newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        String timestamp = Md5Helper.getTimeStamp();

        FormBody formBody = new FormBody.Builder()
                .add("token", Global.getToken())
                .add("sign", Md5Helper.getSignedString(Global.getToken(), timestamp))
                .add("timestamp", timestamp)
                .add("questionid",""+bean.getQuesid())
                .add("answer",answer)
                .add("winid", getIntent().getStringExtra("winid"))
                .add("answertime",String.valueOf(answer_time))
                .add("num",""+bean.getNum())
                .build();
        Request request;
        request = new Request.Builder()
                .url(Global.cd_url+"/index.php/api/win/answer")
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        // OkHttp calls back off the UI thread, so the failure toast is posted through
        // runOnUiThread.
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call,IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(QuestionActivity.this, "提交失败");
                    }
                });
                // A network failure marks the user as out and sets the network-failure flag.
                CDActivity.isOut=true;
                CDActivity.is_net_fail=true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result=response.body().string();
                    CDAnswerBean answerBean=new Gson().fromJson(result,CDAnswerBean.class);
                    // answerstatus 0 with userelive 1 sets isFuhuo, and answerstatus 0 with
                    // userelive 0 sets isOut. Other values change nothing, and any read or parse
                    // error sets isOut.
                    if (answerBean.getData().getAnswerstatus()==0&&answerBean.getData().getUserelive()==1){
                        CDActivity.isFuhuo=true;
                    }else if (answerBean.getData().getAnswerstatus()==0&&answerBean.getData().getUserelive()==0){
                        CDActivity.isOut=true;
                    }
                }catch (Exception e){
                    CDActivity.isOut=true;
                }
            }
        });


    }
}
