/*
 * Shows the user center web page in a WebView whose scripts can call an EGCenterPlugin bound to
 * this activity as "eg_user". onCreate builds the page address from the logged-in user held by
 * EGSDKMgr, and closes the activity at once when there is none. After each page load the URL path
 * picks the toolbar mode: an index path shows the logo and close button, any other shows the back
 * button. The static isFirst flag set alongside the mode makes the hardware back key either close
 * the activity or step back in history. Links off the center host open through an ACTION_VIEW
 * intent, and certificate errors cancel the load.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

@SuppressLint({"NewApi","SetJavaScriptEnabled"})
public class Center extends Activity {

	private static final String TAG = "Center";
	private WebView mWebView;
	private ProgressBar pb;
	private ImageView logoImageView;
	private RelativeLayout backImageView,closeImageView;
	// Static, so it is shared by every Center instance. It starts true, so the back key closes the
	// activity until a non-index page finishes loading.
	private static Boolean isFirst = true;
	private Center mInstance;
	
	//数据数组
	private String[] indexArray = {"/user","/index.php/user","/user/index","/index.php/user/index"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(this.getResources().getIdentifier("eg_new_center",
				"layout", this.getPackageName()));

		mInstance = this;

		logoImageView = (ImageView) this.findViewById(this.getResources()
				.getIdentifier("eg_new_center_logo", "id", this.getPackageName()));

		backImageView = (RelativeLayout) this.findViewById(this.getResources()
				.getIdentifier("eg_new_center_back", "id", this.getPackageName()));
		
		closeImageView = (RelativeLayout)this.findViewById(this.getResources()
				.getIdentifier("eg_new_center_close", "id", this.getPackageName()));

		mWebView = (WebView) this.findViewById(this.getResources()
				.getIdentifier("eg_new_center_webview", "id", this.getPackageName()));
		
		pb = (ProgressBar)this.findViewById(this.getResources()
				.getIdentifier("eg_new_center_progress", "id", this.getPackageName()));
		
		WebSettings  websettings = mWebView.getSettings();
		websettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		websettings.setSupportZoom(true);
		websettings.setBuiltInZoomControls(true);
		
		websettings.setDomStorageEnabled(true);
		
		
		//缓存
		websettings.setAppCacheMaxSize(1024 * 1024 * 2); // 设置缓冲大小，2M
		
		// AppCache is capped at 1024 * 1024 * 2 = 2,097,152 bytes and kept in the app's cache
		// directory; file access lets the WebView read that cache.
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		
		websettings.setAppCachePath(appCachePath);
		websettings.setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
		websettings.setAppCacheEnabled(true);// 允许缓存，设置缓存位置

		// Page scripts reach the plugin as window.eg_user, and the plugin is handed this activity.
		mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "eg_user");

		closeImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mInstance!=null) {
					mInstance.finish();
				}
			}
		});
		
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back one page; when that empties the history, the toolbar switches to
				// index mode at once instead of waiting for onPageFinished.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					if(!mWebView.canGoBack()){
						isCenterIndex();
					}
				}
			}
		});
		
		TimeZone tz = TimeZone.getDefault();
	    String displayName = tz.getDisplayName(false,TimeZone.SHORT);
		
		String urlCenter = null;
		EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().mUserInfo;
		EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
		// Without a logged-in user the activity finishes, and no client or page is ever set on the
		// WebView.
		if (userInfo == null) {
			finish();
		} else {
			urlCenter = "https://center.example/index.php/user?uid=" + userInfo.longUid + "&token=" + userInfo.token + "&device_id=" + EGUtil.getDeviceId(this) + "&app_id=" + sdkImpl.getAppId() + "&pay_phone_pattern=" + EGUtil.getLocalInfo() + "&app_platform_id=" + sdkImpl.CHANNEL_ID + "&lang=" + EGUtil.getLanguage(this) + "&os=android"+"&displayName=" + displayName+"&isCenter=yes";
			// log only the address, the query carries the session token
			EGUtil.log(TAG, TAG + "-------->" + urlCenter.substring(0, urlCenter.indexOf('?')));
			// Records "center" in the shared EGSDKMgr; H5PayActivity records "h5", so the value
			// reflects whichever of the two opened last.
			EGSDKMgr.getInstance().setPaymentType("center");
			// The client is set before loading, so the first page's callbacks already drive the
			// progress bar and toolbar.
			mWebView.setWebViewClient(new EGWebViewClient(pb));
			mWebView.loadUrl(urlCenter);

		}

	}
	
	// Index mode: logo and close button visible, back hidden; isFirst = true makes the back key
	// close the activity.
	private void isCenterIndex(){
		logoImageView.setVisibility(View.VISIBLE);
		closeImageView.setVisibility(View.VISIBLE);
		backImageView.setVisibility(View.GONE);
		isFirst = true;
		Log.i(TAG, "isCenterIndex");
	}
	
	// Non-index mode: only the back button shows, and isFirst = false routes the back key to
	// WebView history.
	private void isCenterOtherPage(){
		logoImageView.setVisibility(View.GONE);
		closeImageView.setVisibility(View.GONE);
		backImageView.setVisibility(View.VISIBLE);
		isFirst = false;
		Log.i(TAG, "isCenterOtherPage");
	}
	
	private boolean isDirect(String url){
		boolean isDirect = false;
		String path = null;
		try {
			URL urlTemp = new URL(url);
			path = urlTemp.getPath();
			for (String indexTemp : indexArray) {
				if(indexTemp.equals(path)){
					return true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "isDirect");
		return isDirect;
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

			Log.i("Center", "onPageFinished");
			
			// Runs for each finished page, so the toolbar and isFirst follow the latest URL.
			if(isDirect(url)){
				isCenterIndex();
			}else{
				isCenterOtherPage();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError erro) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pages on the center host load in this WebView; returning true in both branches stops
			// WebView from handling the URL itself.
			if (!url.startsWith("https://center.example/")) {
				// another site's page opens in the browser, away from the "eg_user" object
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			view.loadUrl(url);
			return true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key follows isFirst: on a non-index page it goes back in history, and on an
			// index page it closes the activity. Other keys get the default handling.
			if (!isFirst) {
				mWebView.goBack();
				return result;
			}
			if (isFirst) {
				mInstance.finish();
				return result;
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	public boolean canGoBack() {
		return mWebView.canGoBack();
	}

	public void webViewGoBack() {
		mWebView.goBack();
	}

	public void webViewReload() {
		mWebView.reload();
	}
}
