/*
 * Hosts a WebView with JavaScript and DOM storage on, whose page title fills the header. Links
 * open inside the view because a plain WebViewClient is set, and the back key walks the view's
 * history before leaving the screen.
 */
package com.cyredex.jynews.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyredex.jynews.R;
import com.cyredex.jynews.utils.ManagerApi;
import com.cyredex.jynews.utils.StringUtils;

/**
 * Shows the page of extra "url", else the post page of extra "objectId".
 */
public class WebActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        final TextView title = (TextView) findViewById(R.id.web_title);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without a client, followed links would open in an outside browser instead of here.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });

        String url = getIntent().getStringExtra("url");
        // Example: no url extra and objectId 123 loads news_detail_Url followed by 123.
        if (StringUtils.IsEmpty(url)) {
            url = ManagerApi.news_detail_Url + getIntent().getStringExtra("objectId");
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The activity is only left once the page history is used up.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
