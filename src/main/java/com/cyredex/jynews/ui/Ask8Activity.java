/*
 * Hosts AskFragment in ask8_content and closes when the back button is tapped. The fragment is
 * added only on a fresh start, because after recreation the fragment manager restores the earlier
 * one and adding again would stack a second copy.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyredex.jynews.R;
import com.cyredex.jynews.fragment.AskFragment;

//咨询：问答话题列表
public class Ask8Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask8);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ask8_content, new AskFragment()).commit();
        }
        findViewById(R.id.ask8_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
