/*
 * Displays a help page in a WebView inside this fragment. onCreateView inflates the layout, sets
 * scrollbar options and a client that makes the WebView visible once loading finishes, then loads
 * the fixed page and adjusts its settings.
 */
package com.cyredex.jynews.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyredex.jynews.R;

/**
 * 常见问题 Fragment
 */

public class CommonQuestionFragment extends Fragment {
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_common_question, container, false);

        webView = (WebView) v.findViewById(R.id.commonq_webview);

        WebViewClient myClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This is the only place where the WebView is set visible, after the page has
                // finished loading.
                webView.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        };

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // This second call replaces the style set on the line above, so the inside-overlay style
        // is the one in effect.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(myClient);

        String url = "https://api.portal.example/index.php/portal/news/commonproblem";
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        // Fits the content into one column, hides the on-screen zoom buttons and lets the page run
        // JavaScript.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

    }

}
