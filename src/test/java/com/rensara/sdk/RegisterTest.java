/*
 * Tests the register screen, which the dialog's header right button opens on a first run, where no
 * "nofirst" flag has been saved. openRegister starts a game, sets an AccountLoginTest.Game as the
 * login callback, launches the dialog and switches to RegNewFragment. The tests check the
 * suggested account name, a registration that logs in and saves the account, the refusals shown as
 * toasts, and the terms link.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.fragment.RegNewFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9 (the register screen, RegNewFragment), reached from the first run's login dialog. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Kept as a field so that a test can read preferences and launch the next dialog from the game
	 * after openRegister.
	 */
	private Activity game;
	/**
	 * Records the count, code and user of login callbacks; each test instance gets its own.
	 */
	private final AccountLoginTest.Game result = new AccountLoginTest.Game();

	private NewMainDialogActivity openRegister() {
		game = TestSupport.startGame();
		EGSDK.getInstance().setLoginCallback(result);
		EGSDK.getInstance().login();
		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		TestSupport.view(dialog, "eg_new_fragment_header_right_btn").performClick();
		TestSupport.waitIdle();
		assertTrue(dialog.getSupportFragmentManager().findFragmentById(dialog.getResources()
				.getIdentifier("eg_new_account_login_frame", "id", dialog.getPackageName())) instanceof RegNewFragment);
		return dialog;
	}

	private static EditText name(Activity dialog) {
		return TestSupport.view(dialog, "eg_reg_et_input_username");
	}

	/** Types the password, presses register and gives the toast it shows at once, if any. */
	private static String register(Activity dialog, String pwd) {
		// The toast is read with no wait, so only local checks show here; a server refusal has to
		// be waited for, as registerRefusals does.
		ShadowToast.reset();
		TestSupport.<EditText>view(dialog, "eg_reg_et_input_pwd").setText(pwd);
		TestSupport.view(dialog, "eg_reg_btn_register").performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerLogsInSavesAndReports() {
		NewMainDialogActivity dialog = openRegister();
		String name = name(dialog).getText().toString();
		// The suggested name is "eg" followed by 6 or 7 digits, and it is printed if the check
		// fails.
		assertTrue(name, name.matches("eg\\d{6,7}"));

		register(dialog, "secret1");
		TestSupport.waitFor(() -> result.calls.get() > 0);
		assertEquals(0, result.code);
		assertEquals(name, result.user.account);
		assertTrue(dialog.isFinishing());
		AccountMgr.Account saved = AccountMgr.getInstance().getDefault();
		assertEquals(name, saved.account);
		// The saved password is the MD5 of the plain text, not the text itself.
		assertEquals(EGUtil.md5("secret1"), saved.new_pwd);
		// Registering marks the device as no longer first-run, so the next dialog opens on Login.
		assertEquals("nofirst", EGPreference.readString(game, EGPreference.EG_SDK_ISFIRST));

		// the next login() opens the Login screen with the new account, masked
		EGSDK.getInstance().switchAccount();
		dialog = TestSupport.launchNext(game);
		assertEquals("Login", dialog.getIntent().getStringExtra("Action"));
		assertEquals(name, TestSupport.<EditText>view(dialog, "eg_new_account_login_username").getText().toString());
		// The remembered password is shown as eight asterisks, not as its stored hash.
		assertEquals("********", TestSupport.<EditText>view(dialog, "eg_new_account_login_pwd").getText().toString());
	}

	@Test
	public void registerRefusals() {
		NewMainDialogActivity dialog = openRegister();
		// An empty password and one under 6 characters are refused locally.
		assertEquals("Please enter your password", register(dialog, ""));
		assertEquals("Password must have at least 6 characters", register(dialog, "abc"));

		// The first tap on the image turns the terms acceptance off; the second turns it back on
		// for the tries below.
		TestSupport.view(dialog, "eg_reg_btn_service_image").performClick();
		assertEquals("Please accept the terms of service", register(dialog, "secret1"));
		TestSupport.view(dialog, "eg_reg_btn_service_image").performClick();

		// "tester" already exists on the server, so the refusal comes back as a toast after the
		// request, with no login callback and no saved account.
		name(dialog).setText("tester");
		register(dialog, "secret1");
		TestSupport.waitFor(() -> "Account already exists".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isFinishing());
		assertEquals(0, result.calls.get());
		assertEquals(0, AccountMgr.getInstance().getAccCnt());
	}

	@Test
	public void termsTextOpensTheTermsPage() {
		NewMainDialogActivity dialog = openRegister();
		TestSupport.view(dialog, "eg_reg_btn_service_text").performClick();
		DisclaimersNewActivity terms = TestSupport.launchNext(dialog);
		WebView page = TestSupport.view(terms, "eg_new_service_webview");
		// The terms activity loads its page with a lang query parameter.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://center.example/index.php/html?lang="));
	}
}
