/*
 * Shows the web page named by the JUMP_URL intent extra inside an AgentWeb view placed in the
 * layout's container. The page title received from the web view is copied into the toolbar text,
 * and the close icon finishes the activity. With an empty or missing URL only the bare layout is
 * shown: no web view is built and no listener is attached.
 */
package com.obrefen.jytvplay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.library.AgentWeb;
import com.just.library.ChromeClientCallbackManager;

public class CommonHtmlContainerActivity extends FragmentActivity {

    private LinearLayout mLinearLayout;
    private String url;
    private  AgentWeb mAgentWeb;
    /**
     * Intent extra key under which callers pass the URL to load.
     */
    public static final String JUMP_URL = "JUMP_URL";
    private static final String TAG = CommonHtmlContainerActivity.class.getSimpleName();
    private TextView mTitleTextView = null;
    private ImageView ivClose;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obrefen_webview);
        url = getIntent().getStringExtra(JUMP_URL);
        // Views are looked up only when a URL is present, so mTitleTextView and mAgentWeb stay
        // null otherwise.
        if(!TextUtils.isEmpty(url)){

            ivClose =(ImageView)findViewById(R.id.iv_close);
            mLinearLayout =(LinearLayout)findViewById(R.id.id_container);
            mTitleTextView = (TextView) findViewById(R.id.toolbar_title);
            // Fills the container at full size, shows the default progress indicator, registers
            // the title callback and starts loading the URL.
            mAgentWeb = AgentWeb.with (this)
                    .setAgentWebParent (mLinearLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator ()
                    .defaultProgressBarColor()
                    .setReceivedTitleCallback (mCallback)
                    .createAgentWeb ()
                    .ready ()
                    .go ( url );
            ivClose.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    finish ();
                }
            });
        }
    }

    /**
     * Created as a field initializer, so it is already non-null when onCreate passes it to
     * AgentWeb.
     */
    private ChromeClientCallbackManager.ReceivedTitleCallback mCallback = new ChromeClientCallbackManager.ReceivedTitleCallback (){
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(mTitleTextView!=null){
                mTitleTextView.setText (title);
            }
        }
    };

    /**
     * When AgentWeb reports the key as handled, true is returned and the activity's default
     * handling, such as finishing on back, is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // without a URL no web view was created
        if(mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode,event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
