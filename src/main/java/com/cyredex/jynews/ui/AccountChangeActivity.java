/*
 * Edits one field of the current account, either the nickname or the signature, chosen by the
 * "title" extra. The field is prefilled from Global's account, and save writes the text back into
 * that object, then finishes with RESULT_OK and the starting intent.
 */
package com.cyredex.jynews.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyredex.jynews.R;

public class AccountChangeActivity extends AppCompatActivity {
    Activity context = this;
    TextView change_text;
    TextView change_tilte;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change);
        setUpView();
    }

    private void setUpView() {
        Bundle bundle = getIntent().getExtras();
        change_text = (EditText) findViewById(R.id.change_text);
        change_tilte = (TextView) findViewById(R.id.change_tilte);
        // Only the titles 用户名 and 个性签名 are handled; any other title leaves the field empty and
        // makes save do nothing.
        title = bundle.getString("title");
        change_tilte.setText(bundle.getString("title"));
        if (title.equals("用户名")) {
            change_text.setText(Global.getCurrentAccount().getNickname());
        }
        if (title.equals("个性签名")) {
            change_text.setText("" + Global.getCurrentAccount().getUser_signature().toString());
        }
        findViewById(R.id.change_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (title.equals("用户名")) {
                    // Save changes only the in-memory account in Global; this screen sends nothing
                    // to a server and saves nothing to settings.
                    Global.getCurrentAccount().setNickname(change_text.getText().toString());
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
                if (title.equals("个性签名")) {
                    Global.getCurrentAccount().setUser_signature(change_text.getText().toString());
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
        ImageView  toolbar = (ImageView) findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through Jumper.goBack, and this handler sets no result.
                Jumper.goBack();
            }
        });
    }

}
