/*
 * Lists the winners of one quiz round from the CDWinnerListBean in the Serializable extra "data"
 * and the prize text in the extra "money"; the header shows the prize and the winner count, and
 * the rows come from CDRankListAdapter.
 */
package com.cyredex.jynews.ChongDing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyredex.jynews.R;

//本场获奖名单
public class CDWinnerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd_winner);
        // Both extras must be set by the starter: without "data", or with a null winner list, the
        // size() call below throws.
        CDWinnerListBean bean = (CDWinnerListBean) getIntent().getSerializableExtra("data");
        String money = getIntent().getStringExtra("money");

        ((TextView) findViewById(R.id.cd_winner_money)).setText("本场奖金 ¥" + money + "，共" + bean.getWinnerlist().size() + "人获奖");
        ((ListView) findViewById(R.id.cd_winner_list)).setAdapter(new CDRankListAdapter(bean, this, money));
        findViewById(R.id.cd_winner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
