/*
 * Robolectric tests that drive the Login screen the way a game would. Each test starts the game,
 * optionally saves accounts, registers a callback and calls login() or switchAccount(). It then
 * takes the dialog activity that was launched and checks its Action extra. Buttons are clicked,
 * and the test waits until the callback counter moves, because results come back on pool threads.
 * Assertions compare what the game received with what AccountMgr reloads from storage, so both the
 * live state and the persisted state are checked.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.fragment.FindPwdStyleNewFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 (the Login screen, EGNewLoginFragment) through the game's own calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	/** The game's login callback: the last result and how many came. */
	static class Game implements EGSDK.LoginCallback {
		/**
		 * Counts every callback, so a test can tell a new result from an old one and can assert
		 * that none came.
		 */
		final AtomicInteger calls = new AtomicInteger();
		/**
		 * Starts at -100, a code none of the assertions expect, so an untouched field shows up.
		 * These fields are volatile because a pool thread writes them while the test thread reads
		 * them.
		 */
		volatile int code = -100;
		volatile EGSDK.UserInfo user;

		@Override
		public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
			this.code = code;
			this.user = userInfo;
			calls.incrementAndGet();
		}
	}

	private Activity game;
	private final Game result = new Game();

	/** A later run, with these accounts saved on the device: login() opens the Login screen. */
	private NewMainDialogActivity openLogin(AccountMgr.Account... saved) {
		game = TestSupport.startGame();
		for (AccountMgr.Account account : saved) {
			// Each account becomes the default as it is added, so the last one given is the one
			// the screen shows first.
			AccountMgr.getInstance().addDefault(account);
		}
		// Must be stored before login() so that the call sees a later run and opens the Login
		// screen.
		EGPreference.saveString(game, EGPreference.EG_SDK_ISFIRST, "nofirst");
		EGSDK.getInstance().setLoginCallback(result);
		EGSDK.getInstance().login();
		return loginScreen();
	}

	private NewMainDialogActivity loginScreen() {
		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		// The Action extra says which screen the dialog activity shows; every open here must be
		// the Login one.
		assertEquals("Login", dialog.getIntent().getStringExtra("Action"));
		return dialog;
	}

	private static void type(Activity dialog, String name, String pwd) {
		TestSupport.<EditText>view(dialog, "eg_new_account_login_username").setText(name);
		TestSupport.<EditText>view(dialog, "eg_new_account_login_pwd").setText(pwd);
	}

	private static String pwd(Activity dialog) {
		return TestSupport.<EditText>view(dialog, "eg_new_account_login_pwd").getText().toString();
	}

	/** Presses login and waits for the game's callback. */
	private void login(Activity dialog) {
		login(dialog, "eg_new_account_login_eglogin");
	}

	private void login(Activity dialog, String button) {
		// The count is read before clicking, so a callback that arrived earlier cannot satisfy the
		// wait.
		int before = result.calls.get();
		TestSupport.view(dialog, button).performClick();
		TestSupport.waitFor(() -> result.calls.get() > before);
	}

	/** The screen ignores a second press within a second. */
	private static void pause() {
		try {
			// 1100 ms is just past the one-second guard, so the next press is handled.
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void accountLoginIsSavedAndReusedMasked() {
		NewMainDialogActivity dialog = openLogin();
		type(dialog, "tester", "abc123");
		login(dialog);
		assertEquals(0, result.code);
		assertEquals("tester", result.user.account);
		assertEquals("10001", result.user.uid);
		assertTrue(dialog.isFinishing());
		// A fresh load from storage proves the account was persisted. The password is kept as the
		// MD5 of what was typed, and type "0" marks a plain name login.
		AccountMgr.Account saved = onDevice().getDefault();
		assertEquals("tester", saved.account);
		assertEquals(EGUtil.md5("abc123"), saved.new_pwd);
		assertEquals("0", saved.type);

		// the next time: the account with the masked password, which logs in with the stored one
		EGSDK.getInstance().switchAccount();
		dialog = loginScreen();
		assertEquals("tester", TestSupport.<EditText>view(dialog, "eg_new_account_login_username").getText().toString());
		// The saved hash is never shown; eight asterisks stand for it in the field.
		assertEquals("********", pwd(dialog));
		// Pressing login with the field still masked must succeed, so the screen sends the saved
		// password rather than the asterisks.
		login(dialog);
		assertEquals(0, result.code);
		assertEquals("1000000001", result.user.longUid);
	}

	@Test
	public void loginTypeFollowsTheName() {
		// an all-digit user name: tried as a phone number (type 1), then as a name (type 0)
		String digits = String.valueOf(System.nanoTime() % 1000000000L);
		AtomicInteger registered = new AtomicInteger(-100);
		NewMainDialogActivity dialog = openLogin();
		// Registers with the MD5 of the password, the same form the saved accounts hold.
		NetWorkMgr.getInstance().doRegister(digits, EGUtil.md5("pass99"), (code, info) -> registered.set(code));
		TestSupport.waitFor(() -> registered.get() == 0);

		// Each row holds the typed name, the password, the expected stored type and the expected
		// account in the callback. An email maps to type 2 and a phone number to type 1, and both
		// resolve to the tester account. The registered digits end as type 0 and keep their own
		// name.
		String[][] cases = { { "tester@example.com", "abc123", "2", "tester" }, { "60123456789", "abc123", "1", "tester" },
				{ digits, "pass99", "0", digits } };
		for (String[] c : cases) {
			type(dialog, c[0], c[1]);
			login(dialog);
			assertEquals(c[0], 0, result.code);
			assertEquals(c[3], result.user.account);
			// The device keeps the name as typed, while the callback reports the account it
			// resolved to.
			assertEquals(c[0], AccountMgr.getInstance().getDefault().account);
			assertEquals(c[2], AccountMgr.getInstance().getDefault().type);
			EGSDK.getInstance().switchAccount();
			dialog = loginScreen();
		}
		// Three distinct typed names give three saved accounts, even though two of them log into
		// the same user.
		assertEquals(3, AccountMgr.getInstance().getAccCnt());
	}

	@Test
	public void wrongPasswordForgetsTheSavedOne() {
		NewMainDialogActivity dialog = openLogin();
		type(dialog, "tester", "abc123");
		login(dialog);
		EGSDK.getInstance().switchAccount();
		dialog = loginScreen();

		int calls = result.calls.get();
		TestSupport.<EditText>view(dialog, "eg_new_account_login_pwd").setText("wrong1");
		TestSupport.view(dialog, "eg_new_account_login_eglogin").performClick();
		// A wrong password is reported by toast only. The game gets no callback, the screen stays
		// open, and the saved password is wiped in the field and in storage while the account name
		// stays.
		TestSupport.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", pwd(dialog));
		assertEquals(calls, result.calls.get());
		assertFalse(dialog.isFinishing());
		assertEquals("tester", onDevice().getDefault().account);
		assertEquals("", onDevice().getDefault().new_pwd);
	}

	@Test
	public void emptyFieldsAreRefused() {
		NewMainDialogActivity dialog = openLogin();
		// The name is checked first, so with both fields empty only the account message shows, and
		// no callback is made.
		TestSupport.view(dialog, "eg_new_account_login_eglogin").performClick();
		assertEquals("Please enter your account", ShadowToast.getTextOfLatestToast());
		// Without the pause, the second click would fall inside the one-second guard and be
		// ignored.
		pause();
		type(dialog, "tester", "");
		TestSupport.view(dialog, "eg_new_account_login_eglogin").performClick();
		assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
		assertEquals(0, result.calls.get());
	}

	@Test
	public void savedAccountsListPicksAndDeletes() {
		// "first" is added last, so it is the default shown; its saved password is empty, so the
		// field stays empty rather than masked.
		NewMainDialogActivity dialog = openLogin(new AccountMgr.Account("second", "o2", "n2", "0"),
				new AccountMgr.Account("first", "o1", "", "0"));
		EditText name = TestSupport.view(dialog, "eg_new_account_login_username");
		assertEquals("first", name.getText().toString());
		assertEquals("", pwd(dialog));

		// pick "second": shown masked, becomes the default
		PopupWindow popup = openList(dialog);
		ListView list = (ListView) popup.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		// The row's account text is clicked; row 1 holds "second" while "first" is the default.
		row(list, 1).findViewById(id(dialog, "eg_new_login_list_account_tv")).performClick();
		assertEquals("second", name.getText().toString());
		assertEquals("********", pwd(dialog));
		assertFalse(popup.isShowing());
		assertEquals("second", AccountMgr.getInstance().getDefault().account);

		// delete "first": gone from the list and from the device
		popup = openList(dialog);
		list = (ListView) popup.getContentView();
		// After "second" was picked it sits at the top, so row 1 is now "first".
		row(list, 1).findViewById(id(dialog, "eg_new_login_list_close_ib")).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, onDevice().getAccCnt());
		assertNull(onDevice().getByName("first"));
		// Deleting the last row closes the popup and leaves no saved accounts.
		row(list, 0).findViewById(id(dialog, "eg_new_login_list_close_ib")).performClick();
		assertFalse(popup.isShowing());
		assertEquals(0, onDevice().getAccCnt());
	}

	/** The accounts as the device keeps them. */
	private static AccountMgr onDevice() {
		// A new AccountMgr loaded from storage sees only what was persisted, unlike the singleton
		// that the screen also updates in memory.
		AccountMgr stored = new AccountMgr();
		stored.load();
		return stored;
	}

	private static PopupWindow openList(Activity dialog) {
		TestSupport.view(dialog, "eg_new_egaccount_list_image_btn").performClick();
		// Robolectric records the most recent popup the application showed, which is the account
		// list just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// getView with a null convertView inflates a fresh row whose click handlers act on the
		// shown list.
		return adapter.getView(position, null, list);
	}

	private static int id(Activity dialog, String name) {
		return dialog.getResources().getIdentifier(name, "id", dialog.getPackageName());
	}

	@Test
	public void forgetPasswordGuestAndFacebookLeaveTheLoginScreen() {
		NewMainDialogActivity dialog = openLogin();
		TestSupport.view(dialog, "eg_new_account_login_forgetpwd").performClick();
		// The fragment change is queued, so the test lets the main looper run before checking the
		// frame.
		TestSupport.waitIdle();
		assertTrue(dialog.getSupportFragmentManager().findFragmentById(id(dialog, "eg_new_account_login_frame"))
				instanceof FindPwdStyleNewFragment);

		// After moving to the password fragment, login() is called again to get a new Login
		// screen.
		EGSDK.getInstance().login();
		dialog = loginScreen();
		// The firstlogin button logs in a user reported with thirdAccountType "1"; the Facebook
		// button gives "2".
		login(dialog, "eg_new_account_login_firstlogin");
		assertEquals(0, result.code);
		assertEquals("1", result.user.thirdAccountType);

		EGSDK.getInstance().switchAccount();
		dialog = loginScreen();
		View facebook = TestSupport.view(dialog, "eg_new_account_login_otherlogin_facebook");
		// The Facebook button starts hidden and is shown by tapping the other-login row.
		assertEquals(View.GONE, facebook.getVisibility());
		TestSupport.view(dialog, "eg_new_entry_login_otherlogin_ll1").performClick();
		assertEquals(View.VISIBLE, facebook.getVisibility());
		login(dialog, "eg_new_account_login_otherlogin_facebook");
		assertEquals(0, result.code);
		assertEquals("2", result.user.thirdAccountType);
	}
}
