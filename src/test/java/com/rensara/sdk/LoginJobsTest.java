/*
 * Exercises login flows end to end against the local EGServer: init parameters, guest and Facebook
 * login from the entry screen, silent auto-login by last login type, stored-password auto-login,
 * account switching, failures, and state saved across recreation. start launches a fresh game and
 * installs a login callback that appends each result to the users and codes lists. result(n, code)
 * can therefore wait for the n-th callback from whichever thread delivers it. loginAndPress opens
 * the dialog and clicks a button, shownFragment reads the login frame, welcome finds the banner
 * among window-manager views, and registrations counts recorded registration events.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.RegNewFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;

import egserver.EGServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Jobs 1, 2, 3, 6 and the Loginentry screen (7): init, guest and Facebook login, auto-login, switch, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private Activity game;
	/**
	 * Copy-on-write lists, because the callback may append while the test thread reads; users is
	 * appended before codes, so once codes has n entries users has at least n.
	 */
	private final List<EGSDK.UserInfo> users = new CopyOnWriteArrayList<EGSDK.UserInfo>();
	private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();

	private void start() {
		game = TestSupport.startGame();
		EGSDK.getInstance().setLoginCallback((code, info) -> {
			users.add(info);
			codes.add(code);
		});
	}

	/** login(), then the button idName of the dialog it opens. */
	private NewMainDialogActivity loginAndPress(String idName) {
		EGSDK.getInstance().login();
		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		TestSupport.view(dialog, idName).performClick();
		return dialog;
	}

	/** The n-th game callback (from 1), after asserting its code. */
	private EGSDK.UserInfo result(int n, int code) {
		TestSupport.waitFor(() -> codes.size() >= n);
		// n counts from 1, so the second callback is at index 1.
		assertEquals(code, (int) codes.get(n - 1));
		return users.get(n - 1);
	}

	/** The text of the welcome banner once its delay has passed, or null. */
	private String welcome() {
		// The banner shows 500 ms of looper time after the login, so idling the main looper that
		// long runs the delayed post before looking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The banner is searched for among the shadow window manager's views rather than the
		// game's own view tree.
		ShadowWindowManagerImpl wm = Shadow.extract(game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			TextView text = v.findViewById(game.getResources().getIdentifier("eg_user_welcome_text", "id", game.getPackageName()));
			if (text != null) {
				return text.getText().toString();
			}
		}
		return null;
	}

	private int registrations(String method) {
		int n = 0;
		// Each recorded registration event with the given method counts once, so a second
		// registration logged on auto-login would give 2.
		for (AppEventsLogger.Event e : AppEventsLogger.events) {
			if (e.name.equals("fb_mobile_complete_registration") && method.equals(e.parameters.getString("fb_registration_method"))) {
				n++;
			}
		}
		return n;
	}

	private Object shownFragment(NewMainDialogActivity dialog) {
		// Idles first so a fragment swap queued by a click has taken effect before the frame is
		// read.
		TestSupport.waitIdle();
		return dialog.getSupportFragmentManager().findFragmentById(dialog.getResources()
				.getIdentifier("eg_new_account_login_frame", "id", dialog.getPackageName()));
	}

	@Test
	public void initSavesGoogleKeyParamsAndPaymentKeys() {
		start();
		// init saves these values after startGame returns, so the test polls until googleKey and
		// thirdpay are both stored before checking them and the PayConfig keys.
		TestSupport.waitFor(() -> EGUtil.getParam(game, "googleKey", null) != null && EGUtil.getParam(game, "thirdpay", null) != null);
		assertEquals("stand-in-google-play-key", EGUtil.getParam(game, "googleKey", null));
		assertEquals("yes", EGUtil.getParam(game, "thirdpay", "no"));
		assertEquals("test-fortumo-service", PayConfig.FORTUMO_SERVER_ID);
		assertEquals("test-mol-secret", PayConfig.MOLSecret_Key);
		assertEquals("test-mycard-service", PayConfig.mycard_FacserviceID);
	}

	@Test
	public void guestLoginFromEntryThenSilentAutoLogin() {
		start();
		NewMainDialogActivity dialog = loginAndPress("eg_new_login_entry_firstlogin");
		EGSDK.UserInfo guest = result(1, EGSDK.CODE_USER_LOGIN_SUCCESS);
		assertNotNull(guest.uid);
		assertNotNull(guest.longUid);
		assertNotNull(guest.token);
		// thirdAccountType 1 marks the guest here; the Facebook test below expects 2.
		assertEquals("1", guest.thirdAccountType);
		assertTrue(dialog.isFinishing());
		assertEquals("Guest,welcome back!", welcome());

		// auto-login by the last type: the same guest, no dialog; the registration event only once per device
		EGSDK.getInstance().login();
		EGSDK.UserInfo again = result(2, EGSDK.CODE_USER_LOGIN_SUCCESS);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(guest.longUid, again.longUid);
		// Auto-login keeps the same long uid, but the test expects a new token each time.
		assertNotEquals(guest.token, again.token);
		assertEquals(1, registrations("Device"));
		// the banner hides itself 3 s after it shows, 0.5 s after the login
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertNull(welcome());
	}

	@Test
	public void facebookLoginFromEntryThenSilentAutoLogin() {
		start();
		EGSDK.getInstance().login();
		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		// The Facebook button sits behind the other-login toggle; the visibility check shows the
		// toggle revealed it before it is pressed.
		TestSupport.view(dialog, "eg_new_entry_login_otherlogin_ll").performClick();
		assertEquals(View.VISIBLE, TestSupport.view(dialog, "eg_new_login_entry_facebook").getVisibility());
		TestSupport.view(dialog, "eg_new_login_entry_facebook").performClick();
		EGSDK.UserInfo fb = result(1, EGSDK.CODE_USER_LOGIN_SUCCESS);
		assertEquals("2", fb.thirdAccountType);
		assertEquals(FacebookSdk.TOKEN_FOR_BUSINESS, fb.thirdUid);
		assertEquals(FacebookSdk.USER_NAME, fb.thirdNickName);
		assertNotNull(fb.longUid);
		assertTrue(dialog.isFinishing());
		assertEquals(FacebookSdk.USER_NAME + ",welcome back!", welcome());

		EGSDK.getInstance().login();
		EGSDK.UserInfo again = result(2, EGSDK.CODE_USER_LOGIN_SUCCESS);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(fb.longUid, again.longUid);
		assertEquals(FacebookSdk.USER_NAME, again.thirdNickName);
		assertEquals(1, registrations("Facebook"));
	}

	@Test
	public void autoLoginByEgAccountUsesTheStoredPasswordsUntilCleared() {
		start();
		// what the Login screen leaves after a successful EG account login
		AccountMgr.getInstance().addDefault(new AccountMgr.Account("tester", EGUtil.md5("abc123tester"), EGUtil.md5("abc123"), "0"));
		// Last login type 0, auto-login on and the nofirst flag are the state under which the test
		// expects login() to skip the dialog; clearing the stored password below makes it open the
		// Login screen instead.
		EGSDKMgr.getInstance().setLastLoginType(0);
		EGSDKMgr.getInstance().setAutoLogin(true);
		EGPreference.saveString(game, EGPreference.EG_SDK_ISFIRST, "nofirst");

		EGSDK.getInstance().login();
		assertEquals("tester", result(1, EGSDK.CODE_USER_LOGIN_SUCCESS).account);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("tester,welcome back!", welcome());

		AccountMgr.getInstance().delDefaultPwd();
		EGSDK.getInstance().login();
		assertEquals("Login", TestSupport.<Activity>launchNext(game).getIntent().getStringExtra("Action"));
	}

	@Test
	public void switchAccountLogsOutAndOpensEntryOnFirstRunElseLogin() {
		start();
		// On a first run, switchAccount opens the Loginentry screen.
		EGSDK.getInstance().switchAccount();
		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		assertEquals("Loginentry", dialog.getIntent().getStringExtra("Action"));
		TestSupport.view(dialog, "eg_new_login_entry_firstlogin").performClick();
		result(1, EGSDK.CODE_USER_LOGIN_SUCCESS);

		// After a login has run, switchAccount clears the current user and opens Login with
		// EGNewLoginFragment; codes stays at 1, so no callback is sent for the logout.
		EGSDK.getInstance().switchAccount();
		assertNull(EGSDKImpl.getInstance().getUserInfo());
		dialog = TestSupport.launchNext(game);
		assertEquals("Login", dialog.getIntent().getStringExtra("Action"));
		assertTrue(shownFragment(dialog) instanceof EGNewLoginFragment);
		assertEquals(1, codes.size());
	}

	@Test
	public void failedAutoLoginReportsCode2AndReopensTheDialog() {
		start();
		loginAndPress("eg_new_login_entry_firstlogin");
		result(1, EGSDK.CODE_USER_LOGIN_SUCCESS);
		// Stopping EGServer makes the auto-login request fail; the finally restarts it even if an
		// assertion fails, so later tests still reach a server.
		EGServer.stop();
		try {
			EGSDK.getInstance().login();
			result(2, EGSDK.CODE_USER_LOGIN_FAIL);
			assertEquals("Login", TestSupport.<Activity>launchNext(game).getIntent().getStringExtra("Action"));
		} finally {
			EGServer.start();
		}
		// auto-login is off now: login() opens the dialog
		EGSDK.getInstance().login();
		assertEquals("Login", TestSupport.<Activity>launchNext(game).getIntent().getStringExtra("Action"));
	}

	@Test
	public void guestLoginWithoutDeviceIdToastsAndReopensTheEntry() {
		start();
		// A null ANDROID_ID leaves the guest login without a device id; the test expects an
		// Unknown error toast, the entry screen reopened and no login callback at all.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		loginAndPress("eg_new_login_entry_firstlogin");
		TestSupport.waitIdle();
		assertEquals("Loginentry", TestSupport.<Activity>launchNext(game).getIntent().getStringExtra("Action"));
		assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
		assertTrue(codes.isEmpty());
	}

	@Test
	public void pendingFacebookLoginSurvivesRecreationAndDestroyDropsTheSession() {
		start();
		NewMainDialogActivity dialog = loginAndPress("eg_new_entry_login_otherlogin_ll");
		TestSupport.view(dialog, "eg_new_login_entry_facebook").performClick();
		// the Facebook screen is up when the game saves its state
		Bundle saved = new Bundle();
		// The state is saved while the Facebook login is still pending; destroy() then removes the
		// banner and clears the user info and context.
		EGSDK.getInstance().onSaveInstanceState(saved);
		result(1, EGSDK.CODE_USER_LOGIN_SUCCESS);
		assertNotNull(welcome());

		EGSDK.getInstance().destroy();
		assertNull(welcome());
		assertNull(EGSDKImpl.getInstance().getUserInfo());
		assertNull(EGSDKImpl.getInstance().getContext());

		// re-created: the game hands the saved state on, then the Facebook screen's result arrives
		start();
		EGSDK.getInstance().onCreate(saved);
		// Btoken is cleared first so the wait below shows that the delivered activity result, not
		// the earlier login, set the token again.
		Fb.FbUserInfo.Btoken = null;
		// Passed on after onCreate has been given the saved bundle, with null result data.
		EGSDK.getInstance().onActivityResult(0xFB01, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> Fb.FbUserInfo.Btoken != null);
		assertEquals(FacebookSdk.TOKEN_FOR_BUSINESS, Fb.FbUserInfo.Btoken);
	}

	@Test
	public void entryHeaderTabsOpenLoginOrRegister() {
		start();
		EGSDK.getInstance().login();
		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		Object entry = shownFragment(dialog);
		// On a first run the left header button rebuilds the entry screen as a new fragment
		// instance; once nofirst is saved, the same button leads to EGNewLoginFragment.
		TestSupport.view(dialog, "eg_new_fragment_header_left_btn").performClick();
		Object again = shownFragment(dialog);
		assertTrue(again instanceof LoginEntryNewFragment);
		assertTrue(again != entry);

		EGPreference.saveString(game, EGPreference.EG_SDK_ISFIRST, "nofirst");
		TestSupport.view(dialog, "eg_new_fragment_header_left_btn").performClick();
		assertTrue(shownFragment(dialog) instanceof EGNewLoginFragment);

		// Puts the entry screen back directly so the right header button can be tried from it;
		// shownFragment idles so the swap has landed before the click.
		dialog.createFragmentForDialog("Loginentry");
		shownFragment(dialog);
		TestSupport.view(dialog, "eg_new_fragment_header_right_btn").performClick();
		assertTrue(shownFragment(dialog) instanceof RegNewFragment);
	}
}
