/*
 * Reads "title", "message" and "type" extras and pre-fills the edit field with the message. On
 * confirm, it returns the entered text under "data" with the caller's type as the result code.
 * Cancel closes without setting a result, and empty input shows a toast and keeps the screen open.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.utils.ToastUtils;

/**
 * 此Activity通用于各种二次输入框
 */
public class InputActivity extends Activity{

    String title="";
    String message="";

    private TextView tv_title;
    private EditText ed;
    private Button bt_cancel;
    private Button bt_sure;
    /**
     * Defaults to 0 when the caller passes no type. 0 is also the value of RESULT_CANCELED, the
     * code cancel leaves in place.
     */
    int type=0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);//false点击外部无法消失，true点击外部可以消失
        setContentView(R.layout.activity_input);
        tv_title = (TextView) findViewById(R.id.tv_activity_input_title);
        ed = (EditText) findViewById(R.id.ed_activity_input);
        bt_cancel = (Button) findViewById(R.id.bt_activity_input_cancel);
        bt_sure = (Button) findViewById(R.id.bt_activity_input_sure);
        initData();
    }

    private void initData() {
        title=getIntent().getStringExtra("title");
        message=getIntent().getStringExtra("message");
        tv_title.setText(title);
        ed.setText(message);
        type=getIntent().getIntExtra("type",0);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; whitespace-only input is accepted and
                // returned.
                if (ed.getText().toString().equals("")){
                     ToastUtils.show(InputActivity.this,"请输入信息");
                }else {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("data", ed.getText().toString());
                    // The result code is the caller's type, e.g. type 3 comes back as resultCode
                    // 3. One onActivityResult can therefore tell apart several inputs started from
                    // the same screen.
                    setResult(type, mIntent);
                    finish();
                }
            }
        });

    }


}
