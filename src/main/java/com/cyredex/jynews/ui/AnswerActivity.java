/*
 * Shows a question received through the launching intent's extras and lets the user type an answer
 * to it. The send button checks the input, then DoAnswer posts it over HTTP with Retrofit along
 * with the session token, a signature and a timestamp. On a reply with code 0 the screen shows a
 * toast and closes; otherwise the server's message or an error is shown as a toast.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyredex.jynews.R;
import com.cyredex.jynews.service.AppService;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AnswerActivity extends AppCompatActivity {

    EditText myanswer_text_answer;

    /**
     * Filled once in onCreate from the extras and read later when the answer is sent.
     */
    String questionId;
    String topicId;
    String question;

    /**
     * Kept as a field so the anonymous click listeners and Retrofit callbacks can use the activity
     * as the toast context.
     */
    Activity context =this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answer);
        Bundle bundle = getIntent().getExtras();

        topicId=bundle.getString("topicId");
        question=bundle.getString("question");
        questionId=bundle.getString("questionId");
        TextView myanswer_text_ask = (TextView)findViewById(R.id.myanswer_text_ask);
        myanswer_text_answer  =(EditText) findViewById(R.id.myanswer_text_answer);
        TextView answer_send =(TextView) findViewById(R.id.answer_send);
        myanswer_text_ask.setText(question);
        answer_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input gets its own message first; otherwise anything under five
                // characters, such as "abcd" with length 4, is rejected, so only five or more
                // characters reach DoAnswer.
                if(myanswer_text_answer.getText().toString().equals("")) {
                    Toast toast=Toast. makeText(context, "回答内容不能为空",Toast. LENGTH_SHORT);
                    toast.show();
                }
                else if ( myanswer_text_answer.getText().toString().length()<5) {
                    Toast toast=Toast. makeText(context, "回答内容不能少于五个字符",Toast. LENGTH_SHORT);
                    toast.show();
                }else{
                    DoAnswer(topicId,questionId,myanswer_text_answer.getText().toString());
                }
            }
        });

        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jumper.goBack();
            }
        });


    }

    private void DoAnswer(String topicId, String questionId, String content) {

        // The scalars converter is registered before Gson so that a Call<String> gets the raw
        // response text, since Retrofit uses the first factory that accepts the type.
        final Retrofit retrofit = new Retrofit.Builder()
                // 设置网络请求的Url地址
                .baseUrl("https://api.news.example:5566/index.php/api/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final AppService appService = retrofit.create(AppService.class);
        // One timestamp is both signed and sent, so the signature and the timestamp parameter
        // match.
        String timestamp = Md5Helper.getTimeStamp();
        final Call<String> call = appService.postDoAnswer(content,
                topicId, questionId, Global.getToken(),Md5Helper.getSignedString(Global.getToken(),timestamp),timestamp);
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so toasts and finish can be called directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(context, "回答过程出现问题", Toast.LENGTH_SHORT).show();
                }else{
                    // Success is found by a substring match on the raw JSON rather than by parsing
                    // it.
                    if (response.body().contains("{\"code\":0")) {
                        Toast.makeText(context, "回答成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else
                    {
                        // Stripping the code 1000 prefix and the closing quote and brace turns
                        // {"code":1000,"msg":"X"} into X, which is then converted from unicode
                        // escapes.
                        String errMsg=response.body().replace("{\"code\":1000,\"msg\":\"","").replace("\"}","");
                        Toast.makeText(context, StringUtils.getStrFromUniCode(errMsg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network and conversion errors arrive here instead of in onResponse.
                Toast.makeText(context, t.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
