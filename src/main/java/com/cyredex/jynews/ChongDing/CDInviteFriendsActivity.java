/*
 * Shows the invite code passed in the starting Intent under the extra "code" and lets the player
 * share it through the OnekeyShare panel, while the back button only finishes the activity.
 */
package com.cyredex.jynews.ChongDing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyredex.jynews.R;

//邀请好友：显示并分享邀请码
public class CDInviteFriendsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cd_invite_friends);
        // The code is read once and captured by the share listener below, so the shared text
        // matches what is shown; a missing extra leaves the label blank and puts "null" into the
        // shared text.
        final String code = getIntent().getStringExtra("code");
        ((TextView) findViewById(R.id.cd_invite_code)).setText(code);

        findViewById(R.id.cd_invite_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cd_invite_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh share panel is built on every tap, so no share settings carry over from
                // one tap to the next.
                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                oks.setTitle("邀请好友");
                oks.setText("一起来答题赢奖金吧，我的邀请码：" + code);
                oks.setSite(getString(R.string.app_name));
                oks.show(CDInviteFriendsActivity.this);
            }
        });
    }
}
