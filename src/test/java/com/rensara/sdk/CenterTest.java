/*
 * Robolectric tests for the user-center WebView activity and the script object it exposes. A guest
 * is logged in through loginFastDevice and the center is opened with openUCenter. The tests read
 * the WebView through its shadow: loaded URL, history, and back and reload counts. The
 * EGCenterPlugin methods are called directly, as the page's script would call them.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 4 (user center) and job 20 (the center page's own calls). */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {

	/** A guest logged in on a fresh game. */
	static Activity loginGuest() {
		Activity game = TestSupport.startGame();
		EGSDKImpl.getInstance().loginFastDevice();
		// Guest login finishes on another thread, so the helper polls until the manager holds a
		// user.
		TestSupport.waitFor(() -> EGSDKMgr.getInstance().mUserInfo != null);
		assertTrue(EGSDKMgr.getInstance().mUserInfo.isLogined());
		return game;
	}

	static Center openCenter(Activity game) {
		EGSDK.getInstance().openUCenter();
		return TestSupport.launchNext(game);
	}

	/** The "eg_user" object the activity gave its WebView, as the page's script sees it. */
	static EGCenterPlugin page(Activity activity, String webViewId) {
		WebView web = TestSupport.view(activity, webViewId);
		// Robolectric's WebView shadow keeps each object passed to addJavascriptInterface under
		// its name. This returns the same object the page would call.
		return (EGCenterPlugin) shadowOf(web).getJavascriptInterface("eg_user");
	}

	static ShadowWebView web(Center center) {
		return shadowOf(TestSupport.<WebView>view(center, "eg_new_center_webview"));
	}

	@Test
	public void openUCenterNeedsALoginThenLoadsTheUserPage() {
		Activity game = TestSupport.startGame();
		EGSDK.getInstance().openUCenter();
		// Without a logged-in user the call only shows a toast and starts no activity.
		assertEquals("Not logined yet", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());

		EGSDKImpl.getInstance().loginFastDevice();
		TestSupport.waitFor(() -> EGSDKMgr.getInstance().mUserInfo != null);
		EGSDK.UserInfo user = EGSDKMgr.getInstance().mUserInfo;
		Center center = openCenter(game);
		String url = web(center).getLastLoadedUrl();
		// The URL must carry longUid and token first and end with isCenter=yes; the parameters
		// between them are not checked.
		assertTrue(url, url.startsWith("https://center.example/index.php/user?uid=" + user.longUid + "&token=" + user.token + "&"));
		assertTrue(url, url.endsWith("&isCenter=yes"));
		// Opening the center also records "center" as the payment type in EGSDKMgr.
		assertEquals("center", EGSDKMgr.getInstance().getPaymentType());
		assertTrue(page(center, "eg_new_center_webview") instanceof EGCenterPlugin);

		// the page follows a link: back shows, close hides; back returns to the index page
		View back = TestSupport.view(center, "eg_new_center_back");
		View close = TestSupport.view(center, "eg_new_center_close");
		WebView webView = TestSupport.view(center, "eg_new_center_webview");
		// Two history entries plus a completed page load give the WebView a page to go back to.
		// The next loadUrl then makes the activity show back and hide close.
		web(center).pushEntryToHistory(url);
		web(center).pushEntryToHistory("https://center.example/index.php/recharge/list");
		web(center).performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl("https://center.example/index.php/recharge/list");
		TestSupport.waitIdle();
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.GONE, close.getVisibility());
		back.performClick();
		// Back calls goBack once and puts the buttons back in their index-page state.
		assertEquals(1, web(center).getGoBackInvocations());
		assertEquals(View.GONE, back.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(center.isFinishing());

		// on the index page the back key closes the center
		Center again = openCenter(game);
		// On the freshly loaded index page, the back key finishes the activity instead of
		// navigating.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowser() {
		Center center = openCenter(loginGuest());
		// H5PayActivity is built directly, without an intent, to check that it follows the same
		// link rule as the center.
		H5PayActivity h5 = Robolectric.buildActivity(H5PayActivity.class).setup().get();
		for (Activity page : new Activity[] {center, h5}) {
			WebView web = TestSupport.view(page, page == center ? "eg_new_center_webview" : "eg_new_h5pay_webview");
			// A link on the center host loads in the WebView. A host that only begins with the
			// center host's name does not load; it opens through an ACTION_VIEW intent, and the
			// WebView keeps its last URL.
			web.getWebViewClient().shouldOverrideUrlLoading(web, "https://center.example/index.php/recharge/list");
			assertEquals("https://center.example/index.php/recharge/list", shadowOf(web).getLastLoadedUrl());
			web.getWebViewClient().shouldOverrideUrlLoading(web, "https://center.example.other.example/pay");
			assertEquals("https://center.example/index.php/recharge/list", shadowOf(web).getLastLoadedUrl());
			Intent browser = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("https://center.example.other.example/pay", browser.getDataString());
		}
	}

	@Test
	public void pageCallsReportRechargeCopyAndSwitchAccount() {
		Activity game = loginGuest();
		Center center = openCenter(game);
		EGCenterPlugin page = page(center, "eg_new_center_webview");

		// A nonzero code counts as a failed recharge and leaves the page untouched, with no
		// reload.
		page.SuccessRecharge(2);
		assertEquals("Recharge failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, web(center).getReloadInvocations());
		// a recharge done deeper in the page: back to the first page, then reload it
		web(center).pushEntryToHistory("https://center.example/index.php/user");
		web(center).pushEntryToHistory("https://center.example/index.php/recharge/list");
		web(center).pushEntryToHistory("https://center.example/index.php/recharge/done");
		page.SuccessRecharge(0);
		assertEquals("Recharge successful", ShadowToast.getTextOfLatestToast());
		assertEquals(2, web(center).getGoBackInvocations());
		assertEquals(1, web(center).getReloadInvocations());

		// The text is trimmed before it reaches the clipboard, and the toast ends with " copied".
		page.toCopy(" CODE-42 ");
		ClipboardManager clip = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CODE-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(" copied"));

		// logout from the page closes the center, clears the user and starts the Login screen from
		// the game activity.
		page.logout();
		assertTrue(center.isFinishing());
		assertNull(EGSDKMgr.getInstance().mUserInfo);
		Intent login = shadowOf(game).getNextStartedActivity();
		assertEquals(NewMainDialogActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Login", login.getStringExtra("Action"));
		assertFalse(EGSDKImpl.getInstance().isLogined());
	}
}
