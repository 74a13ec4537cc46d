/*
 * Shows a server page chosen by the app language in a WebView with JavaScript and zoom enabled,
 * plus a back button that closes the activity. onCreate looks views up by resource name, attaches
 * the listener, then sets the client and loads the page. Every link, on any host, stays in this
 * WebView.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rensara.utils.EGUtil;

@SuppressLint({"NewApi","SetJavaScriptEnabled"})
public class DisclaimersNewActivity extends Activity {
	private static String TAG = "DisclaimersNewActivity";
	private WebView mWebView;
	private RelativeLayout mBack;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getResources().getIdentifier("eg_new_user_disclaimers", "layout", this.getPackageName()));

		// initViews must run first, because the listener, settings and client below all use the
		// views it finds.
		initViews();
		initListeners();
		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置支持缩放
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new EGWebViewClient(pb));
		// Plain http address; only lang, from EGUtil.getLanguage, is sent, so no logged-in user is
		// needed here.
		String urlService ="http://center.example/index.php/html?lang="+ EGUtil.getLanguage(this);
		EGUtil.log(TAG, "" + TAG+"-------->"+urlService);
		mWebView.loadUrl(urlService);
	}

	private void initListeners() {
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EGUtil.log(TAG, "" + TAG+"---------> back btn");
				DisclaimersNewActivity.this.finish();
			}
		});
		
	}

	private void initViews() {
		// Ids are resolved by name at runtime. An unknown name gives id 0, findViewById then
		// returns null, and the calls on these views throw NullPointerException.
		mBack = (RelativeLayout)findViewById(getResources().getIdentifier("eg_new_disclaimers_back", "id", this.getPackageName()));
		mWebView = (WebView)findViewById(getResources().getIdentifier("eg_new_service_webview", "id", this.getPackageName()));
		pb = (ProgressBar)this.findViewById(this.getResources()
				.getIdentifier("eg_new_service_progress", "id", this.getPackageName()));
			
	}

	private class EGWebViewClient extends WebViewClient {
		
		private ProgressBar mProgressBar = null;
		
		public EGWebViewClient(ProgressBar pb) {
			mProgressBar = pb;
		}
		

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the progress bar that onPageStarted showed once the page completes.
			if(mProgressBar.getVisibility() != View.GONE){
				mProgressBar.setVisibility(View.GONE);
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
			// A certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every clicked URL here, so links never leave this activity.
			view.loadUrl(url);
			return true;
		}

	}
}
