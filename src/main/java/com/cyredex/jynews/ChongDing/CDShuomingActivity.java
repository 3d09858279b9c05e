/*
 * Shows a static layout whose back area closes the activity; it loads no data.
 */
package com.cyredex.jynews.ChongDing;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyredex.jynews.R;

public class CDShuomingActivity extends Activity {
    RelativeLayout rl_back;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd_shuoming);
        rl_back = (RelativeLayout)findViewById(R.id.rl_cd_shuoming_back);
        // Tapping the back row finishes the activity, returning to the screen that opened it.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
