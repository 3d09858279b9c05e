/*
 * Hosts a WebView that loads an address from the intent with signed token parameters and identity
 * cookies, and lets the page start a barcode scan through the a2js bridge. onCreate obtains the
 * device ID, asking for phone-state and storage permissions when it is missing, then runs init to
 * set cookies, configure the WebView and load the page. Scan results return to onActivityResult:
 * same-host results load here with a fresh signature, others open externally.
 */
package com.cyredex.jynews.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.cyredex.jynews.R;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.FileHelper;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.ToastUtils;

import hei.permission.PermissionActivity;

import java.security.NoSuchAlgorithmException;

public class ZxingWebViewActivity extends PermissionActivity{
	private String url = "https://api.news.example/index.php/api/coupon/photo/recordid/4";
    private WebView webView;
    String imei;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxingwebactivity);

		webView = (WebView)findViewById(R.id.web);
		// The intent extra replaces the default address; init and isSameHost both read this field.
		url = getIntent().getStringExtra("url");
		imei = FileHelper.getIMEI(this); 
		// init needs the ID, so it runs either from the permission callback after refetching it or
		// right away.
		if (imei == null){
			checkPermission(new CheckPermListener() {
				@Override
				public void superPermission() {
					imei = FileHelper.getIMEI(ZxingWebViewActivity.this);
					ZxingWebViewActivity.this.init();
				}
			}, R.string.message, Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}else{
			init();
		}
	}
	
	private void init(){
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();

		try {
	        // The MD5 is computed before any setCookie, so if it throws, none of the three cookies
	        // is set and loading continues.
	        String cookieSign = Md5Helper.getMD5(imei + "COOKIE_SIGN_SALT");
			cookieManager.setCookie(url, "device_id=" + imei);
	        CookieSyncManager.getInstance().sync();
	        cookieManager.setCookie(url, "cookieSign=" + cookieSign);
	        CookieSyncManager.getInstance().sync();
	        cookieManager.setCookie(url, "token=" + Global.getToken());
	        CookieSyncManager.getInstance().sync();
		} catch (NoSuchAlgorithmException e) {
		}
		
		webView.getSettings().setDomStorageEnabled(true);

		WebSettings webSettings=webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);//设置是否支持JS

	    webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
	    webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
	    webSettings.setBuiltInZoomControls(true);
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
	    	webSettings.setDisplayZoomControls(false);  
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {    
	    	WebView.setWebContentsDebuggingEnabled(true);    
	      }   

	    webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	// Non-web schemes go to whatever app handles them, and a missing handler is
	        	// ignored; web links stay here, and returning true stops the WebView from loading
	        	// them itself.
	        	if (!url.startsWith("http://") && !url.startsWith("https://")){
		            try {
		                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		                startActivity(intent);
		            }catch (Exception e) {}
	        	}else{
	        		view.loadUrl(url);
	        	}
	            return true;
	        }
	    });	    
	    
		webView.addJavascriptInterface(new AndroidtoJs(), "a2js");	
	    String timestamp = Md5Helper.getTimeStamp();
		// The field now carries the query string, which starts with '?', so the extra must have
		// had none.
		url += "?sign=" + Md5Helper.getSignedString(Global.getToken(), timestamp) 
				+ "&token=" + Global.getToken() 
				+ "&timestamp=" +timestamp;
	    webView.loadUrl(url);		
	}
	
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     // Null for requests that weren't a scan, and contents are null when the scan was
	     // cancelled; both do nothing.
	     IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
	     if (scanResult != null) {
	         String result = scanResult.getContents();
	         if (result != null) {
		 	   String timestamp = Md5Helper.getTimeStamp();
			   try{
				 if (isSameHost(result)) {
					 webView.loadUrl(result 
							 	+ "?sign=" + Md5Helper.getSignedString(Global.getToken(), timestamp) 
								+ "&token=" + Global.getToken() 
								+ "&timestamp=" +timestamp);
				 } else { // another site: the browser, not this page with its a2js bridge
					 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
				 }
			   }catch(Exception e){
				   // Any failure, such as no app for an external link, shows a toast and reloads
				   // the page with a new signature.
				   ToastUtils.show(this, "跳转异常，请重试");
				   webView.loadUrl(url 
						 	+ "?sign=" + Md5Helper.getSignedString(Global.getToken(), timestamp) 
							+ "&token=" + Global.getToken() 
							+ "&timestamp=" +timestamp);
			   }
	         }
	     }
	 }

	private boolean isSameHost(String target) {
		// Only hosts are compared, ignoring case; text with no parsable host gets null and is sent
		// to ACTION_VIEW.
		String host = Uri.parse(url).getHost();
		String targetHost = Uri.parse(target).getHost();
		return host != null && host.equalsIgnoreCase(targetHost);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}		
	class AndroidtoJs{
		/**
		 * Page script calls this on the WebView's bridge thread; the scan result arrives in
		 * onActivityResult.
		 */
		@JavascriptInterface
		public void showZXing(){
			IntentIntegrator integrator = new IntentIntegrator(ZxingWebViewActivity.this);
			integrator.addExtra("SCAN_ORIENTATION_LOCKED", true);
			integrator.initiateScan();
		}
	}	
}
