/*
 * Shows the activity_his_collect layout only; no views, data or listeners are bound here.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyredex.jynews.R;

public class HisCollectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_collect);
    }
}
