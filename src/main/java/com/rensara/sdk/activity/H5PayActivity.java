/*
 * Shows the recharge web page for the logged-in user in a WebView whose scripts can call an
 * EGCenterPlugin bound to this activity as "eg_user". The address carries the user's uid and
 * token, plus device, app, locale, channel and language values and isCenter=no. onCreate also sets
 * the payment type in EGSDKMgr to "h5". Links off the center host go out through an ACTION_VIEW
 * intent, and certificate errors cancel the load. The on-screen back button walks page history and
 * closes only when none is left, while the hardware back key always closes.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;

@SuppressLint({"NewApi","SetJavaScriptEnabled"})
public class H5PayActivity extends Activity{
	private WebView mWebView;
	private ProgressBar pb;
	private RelativeLayout back;
	private H5PayActivity mInstance;
	private static String TAG = "H5PayActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		this.setContentView(this.getResources().getIdentifier("eg_new_h5pay", "layout", this.getPackageName()));
		
		mInstance = this;
		
		back = (RelativeLayout) this.findViewById(this.getResources()
				.getIdentifier("eg_new_h5pay_back", "id", this.getPackageName()));

		mWebView = (WebView) this.findViewById(this.getResources()
				.getIdentifier("eg_new_h5pay_webview", "id", this.getPackageName()));
		
		pb = (ProgressBar)this.findViewById(this.getResources()
				.getIdentifier("eg_new_h5pay_progress", "id", this.getPackageName()));
		
		WebSettings  websettings = mWebView.getSettings();
		websettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);

		websettings.setDomStorageEnabled(true);
		
		
		//缓存
		websettings.setAppCacheMaxSize(1024 * 1024 * 8); // 设置缓冲大小，8M
		
		// AppCache is capped at 1024 * 1024 * 8 = 8,388,608 bytes, four times Center's limit, in
		// the app cache directory.
		String appCachePathH5 = getApplicationContext().getCacheDir().getAbsolutePath();
		
		websettings.setAppCachePath(appCachePathH5);
		websettings.setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
		websettings.setAppCacheEnabled(true);// 允许缓存，设置缓存位置

		// The plugin receives this activity, wired the same way as in Center.
		mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "eg_user");
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With history it goes one step back; on the first page the activity closes.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}else{
					H5PayActivity.this.finish();
				}
			}
		});
		
		
		// Unlike Center there is no null check, so a user must be logged in before this activity
		// starts, or the reads on the next line throw NullPointerException.
		EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().getUserInfo();
		String webUrl = "https://center.example/index.php/recharge/index?uid=" + userInfo.longUid + "&token=" + userInfo.token + "&device_id=" + EGUtil.getDeviceId(H5PayActivity.this) + "&app_id=" + EGSDKImpl.getInstance().getAppId() + "&pay_phone_pattern=" + EGUtil.getLocalInfo() + "&app_platform_id=" + EGSDKImpl.getInstance().CHANNEL_ID + "&lang=" + EGUtil.getLanguage(this) + "&os=android"+"&isCenter=no";
		EGSDKMgr.getInstance().setPaymentType("h5");
		// log only the address, the query carries the session token
		EGUtil.log(TAG, "webUrl = " + webUrl.substring(0, webUrl.indexOf('?')));
		mWebView.loadUrl(webUrl);
		mWebView.setWebViewClient( new EGWebViewClient(pb)); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the activity even when the WebView has history; only the
			// on-screen button steps back.
			mInstance.finish();
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	private class EGWebViewClient extends WebViewClient {
		
		private ProgressBar mProgressBar = null;
		
		public EGWebViewClient(ProgressBar pb) {
			mProgressBar = pb;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(mProgressBar.getVisibility() != View.GONE){
				mProgressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Center-host URLs reload in this WebView, anything else goes to an ACTION_VIEW
			// intent, and true is returned either way.
			if (!url.startsWith("https://center.example/")) {
				// another site's page opens in the browser, away from the "eg_user" object
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError erro) {
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
