/*
 * Drives the SDK's password-recovery screens under Robolectric: the login dialog's forget-password
 * link, the email and phone recovery forms, and the new-password screen that the phone flow
 * reaches. Each test calls openLogin to get a login dialog. It then acts on views found by
 * resource name through click and type, reads the visible fragment through screen, and captures
 * toasts through toastOf. Expected toasts come from the app's own string resources through str.
 * Both phone tests call EGServer.stop before openLogin, so the start inside startGame brings back
 * the seed account, and the reset test restarts the server at its end because it changed the
 * password.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.FindPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdEmailNewFragment;
import com.rensara.sdk.fragment.FindPwdPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdStyleNewFragment;
import com.rensara.utils.EGPreference;

import egserver.EGServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Password recovery: jobs 10 (ForgetPwd), 11 (Email) and 12 (Phone, PhoneChangePwd). */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

	/**
	 * Integer.MIN_VALUE means no login result has arrived yet; the callback set in openLogin
	 * overwrites it, and the phone reset test waits for it to change before checking for 0.
	 */
	private int loginCode = Integer.MIN_VALUE;

	/** The login dialog on its "Login" screen (a login has succeeded on this device before). */
	private NewMainDialogActivity openLogin() {
		Activity game = TestSupport.startGame();
		// Saving "nofirst" before login() makes the dialog open on the Login screen, which the
		// assertion below checks.
		EGPreference.saveString(game, EGPreference.EG_SDK_ISFIRST, "nofirst");
		// The callback has to be registered before login() so that the final login's result lands
		// in loginCode.
		EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
			public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
				loginCode = code;
			}
		});
		EGSDK.getInstance().login();
		// login() only starts the dialog activity from the game; launchNext builds it so its views
		// exist.
		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		assertTrue(screen(dialog) instanceof EGNewLoginFragment);
		return dialog;
	}

	/**
	 * Idling first lets pending fragment transactions commit, so the fragment found in
	 * eg_new_account_login_frame is the one now on screen.
	 */
	private static Fragment screen(Activity dialog) {
		TestSupport.waitIdle();
		return ((NewMainDialogActivity) dialog).getSupportFragmentManager().findFragmentById(
				dialog.getResources().getIdentifier("eg_new_account_login_frame", "id", dialog.getPackageName()));
	}

	private static void click(Activity a, String id) {
		// performClick runs the listener directly, and the idle that follows lets any fragment
		// switch or posted UI work it queued finish.
		TestSupport.view(a, id).performClick();
		TestSupport.waitIdle();
	}

	private static void type(Activity a, String id, String text) {
		// Setting text does not idle, because the value is only read when a later button is
		// clicked.
		TestSupport.<TextView>view(a, id).setText(text);
	}

	/** Clicks and returns the toast that follows (after the background request, if any). */
	private static String toastOf(Activity a, String id) {
		// Clearing old toasts first means the wait below ends only on a toast raised by this
		// click, even one posted after a background request.
		ShadowToast.reset();
		click(a, id);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(Activity a, String name) {
		// The string is resolved by resource name, so assertions follow the app's own text.
		return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
	}

	@Test
	public void forgetPwdOpensPhoneAndEmailAndGoesBack() {
		NewMainDialogActivity dialog = openLogin();
		click(dialog, "eg_new_account_login_forgetpwd");
		assertTrue(screen(dialog) instanceof FindPwdStyleNewFragment);

		click(dialog, "eg_new_find_pwd_style_phone_btn");
		assertTrue(screen(dialog) instanceof FindPhoneNewFragment);
		click(dialog, "eg_new_find_pwd_phone_back_btn");
		assertTrue(screen(dialog) instanceof FindPwdStyleNewFragment);

		click(dialog, "eg_new_find_pwd_style_email_btn");
		assertTrue(screen(dialog) instanceof FindPwdEmailNewFragment);
		click(dialog, "eg_new_change_pwd_email_back_btn");
		assertTrue(screen(dialog) instanceof FindPwdStyleNewFragment);
		click(dialog, "eg_new_find_pwd_style_back_btn");
		assertTrue(screen(dialog) instanceof EGNewLoginFragment);
	}

	@Test
	public void emailRecoverySendsAccountAndBoundEmail() {
		NewMainDialogActivity dialog = openLogin();
		click(dialog, "eg_new_account_login_forgetpwd");
		click(dialog, "eg_new_find_pwd_style_email_btn");
		assertTrue(screen(dialog) instanceof FindPwdEmailNewFragment);

		type(dialog, "eg_new_email_change_pwd_et_account", "tester");
		type(dialog, "eg_new_email_change_pwd_et_email_add", "tester@example.com");
		// The seed account with what the test treats as its bound email gives the tip2 toast after
		// the server answers, then the form goes back to the style screen.
		assertEquals(str(dialog, "eg_new_string_email_chgpwd_tip2"), toastOf(dialog, "eg_new_email_findpwd_btn"));
		TestSupport.waitFor(() -> screen(dialog) instanceof FindPwdStyleNewFragment);
	}

	@Test
	public void emailRecoveryToastsEmptyFieldsAndAnotherEmail() {
		NewMainDialogActivity dialog = openLogin();
		click(dialog, "eg_new_account_login_forgetpwd");
		click(dialog, "eg_new_find_pwd_style_email_btn");
		type(dialog, "eg_new_email_change_pwd_et_account", "tester");
		// With the email field empty, the tip1 toast appears; a different address then gives the
		// email-error toast and the form stays open.
		assertEquals(str(dialog, "eg_new_string_email_chgpwd_tip1"), toastOf(dialog, "eg_new_email_findpwd_btn"));

		type(dialog, "eg_new_email_change_pwd_et_email_add", "other@example.com");
		assertEquals(str(dialog, "eg_new_string_email_error"), toastOf(dialog, "eg_new_email_findpwd_btn"));
		assertTrue(screen(dialog) instanceof FindPwdEmailNewFragment);
	}

	@Test
	public void phoneRecoveryResetsThePasswordForLogin() {
		EGServer.stop();  // the seed: tester / abc123, no code sent yet
		NewMainDialogActivity dialog = openLogin();
		click(dialog, "eg_new_account_login_forgetpwd");
		click(dialog, "eg_new_find_pwd_style_phone_btn");
		assertTrue(screen(dialog) instanceof FindPhoneNewFragment);

		// the country code list: the second entry, then the first (+60, the seed phone's)
		TextView code = TestSupport.view(dialog, "eg_new_findpwd_input_phone_number_tv");
		// Picking entry 1 and then entry 0 shows that the label follows each pick and ends on the
		// first entry, which the check after the loop expects to be "+60".
		for (int pick : new int[] { 1, 0 }) {
			click(dialog, "eg_new_findpwd_input_phone_number_ll");
			// The list is in a PopupWindow rather than the activity layout, so it is fetched from
			// the application's shadow.
			PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView list = (ListView) popup.getContentView();
			assertEquals(15, list.getAdapter().getCount());
			// A row is built with getView and its text view is clicked, as a tap on that row
			// would.
			list.getAdapter().getView(pick, null, list).findViewById(dialog.getResources()
					.getIdentifier("eg_new_login_list_account_tv", "id", dialog.getPackageName())).performClick();
			// The label takes the adapter's item text, and the popup closes after the pick.
			assertEquals(list.getAdapter().getItem(pick), code.getText().toString());
			assertFalse(popup.isShowing());
		}
		assertEquals("+60", code.getText().toString());

		type(dialog, "eg_new_findpwd_egaccount", "tester");
		type(dialog, "eg_new_findpwd_input_phone", "123456789");
		Button send = TestSupport.view(dialog, "eg_new_findpwd_input_yanzma_btn");
		send.performClick();
		// The code is requested in the background; the button turning unclickable, with its text
		// becoming the again-get label followed by "(", shows the request was accepted.
		TestSupport.waitFor(() -> !send.isClickable());
		assertTrue(send.getText().toString().startsWith(str(dialog, "eg_new_string_again_get_yzm") + "("));
		// The server's last issued code is read back so that the right one can be typed.
		String sent = EGServer.lastCode();

		type(dialog, "eg_new_findpwd_input_yanzma_tv", sent);
		click(dialog, "eg_new_findpwd_next_btn");
		// A correct code moves to FindPwdPhoneNewFragment, whose static fields carry the code and
		// the phone to that screen.
		TestSupport.waitFor(() -> screen(dialog) instanceof FindPwdPhoneNewFragment);
		TestSupport.waitFor(() -> sent.equals(FindPwdPhoneNewFragment.yzmNumber));
		// The phone is the chosen "+60" without the plus, joined to the typed 123456789.
		assertEquals("60123456789", FindPwdPhoneNewFragment.phoneNumber);

		type(dialog, "eg_new_input_pwd_new_et", "newpass1");
		type(dialog, "eg_new_input_pwd_confirm_et", "newpass1");
		// Matching passwords give the success toast after the request, then the dialog returns to
		// the login screen.
		assertEquals(str(dialog, "eg_new_string_phone_chgpwd_success"), toastOf(dialog, "eg_new_change_pwd_btn"));
		TestSupport.waitFor(() -> screen(dialog) instanceof EGNewLoginFragment);

		// the old password fails with 2007, the new one logs in
		type(dialog, "eg_new_account_login_username", "tester");
		type(dialog, "eg_new_account_login_pwd", "abc123");
		// The old seed password is now refused, with the password-error toast.
		assertEquals(str(dialog, "eg_new_string_password_error"), toastOf(dialog, "eg_new_account_login_eglogin"));
		dialog.createFragmentForDialog("Login");  // a fresh screen: the login button ignores a second click within 1 s
		TestSupport.waitIdle();
		type(dialog, "eg_new_account_login_username", "tester");
		type(dialog, "eg_new_account_login_pwd", "newpass1");
		click(dialog, "eg_new_account_login_eglogin");
		// The login result arrives through the callback only after the request, hence the wait.
		TestSupport.waitFor(() -> loginCode != Integer.MIN_VALUE);
		assertEquals(0, loginCode);
		assertTrue(dialog.isFinishing());

		EGServer.stop();  // back to the seed for the other tests
		EGServer.start();
	}

	@Test
	public void phoneRecoveryToastsMissingInputsWrongCodeAndBadPasswords() {
		EGServer.stop();
		NewMainDialogActivity dialog = openLogin();
		click(dialog, "eg_new_account_login_forgetpwd");
		click(dialog, "eg_new_find_pwd_style_phone_btn");

		// With the account empty, the send button shows the account tip and sends nothing.
		assertEquals(str(dialog, "eg_new_string_phone_chgpwd_account_tip"), toastOf(dialog, "eg_new_findpwd_input_yanzma_btn"));
		type(dialog, "eg_new_findpwd_egaccount", "tester");
		type(dialog, "eg_new_findpwd_input_phone", "12-34");
		// "12-34" is refused before any request, with the phone tip.
		assertEquals(str(dialog, "eg_new_string_phone_chgpwd_phone_tip"), toastOf(dialog, "eg_new_findpwd_input_yanzma_btn"));
		type(dialog, "eg_new_findpwd_input_phone", "999999");
		// Next with no code sent yet gives the tip1 toast.
		assertEquals(str(dialog, "eg_new_string_yzm_tip1"), toastOf(dialog, "eg_new_findpwd_next_btn"));
		// a number that is not the account's: the server's message, and Next is blocked again
		assertEquals(str(dialog, "eg_new_string_phonenumber_error"), toastOf(dialog, "eg_new_findpwd_input_yanzma_btn"));
		assertEquals(str(dialog, "eg_new_string_yzm_tip1"), toastOf(dialog, "eg_new_findpwd_next_btn"));

		type(dialog, "eg_new_findpwd_input_phone", "123456789");
		// The seed's number is accepted, and the test waits until the server has issued a code.
		click(dialog, "eg_new_findpwd_input_yanzma_btn");
		TestSupport.waitFor(() -> EGServer.lastCode() != null);
		// After a code is sent but with the code field empty, Next gives tip2 instead of tip1.
		assertEquals(str(dialog, "eg_new_string_yzm_tip2"), toastOf(dialog, "eg_new_findpwd_next_btn"));
		// A six-digit code that differs from the one sent, e.g. "000001" when "000000" was sent,
		// so the check fails and the form stays.
		type(dialog, "eg_new_findpwd_input_yanzma_tv", EGServer.lastCode().equals("000000") ? "000001" : "000000");
		assertEquals(str(dialog, "eg_new_string_wrong_code"), toastOf(dialog, "eg_new_findpwd_next_btn"));
		assertTrue(screen(dialog) instanceof FindPhoneNewFragment);

		// the new-password screen's own checks (a code that was right reaches it)
		FindPwdPhoneNewFragment.phoneNumber = "60123456789";
		// Filling the static fields directly and creating PhoneChangePwd reaches the new-password
		// screen without another send.
		FindPwdPhoneNewFragment.yzmNumber = EGServer.lastCode();
		dialog.createFragmentForDialog("PhoneChangePwd");
		TestSupport.waitIdle();
		type(dialog, "eg_new_input_pwd_new_et", "newpass1");
		type(dialog, "eg_new_input_pwd_confirm_et", "newpass2");
		// Different entries give the not-same toast, and "abc" (3 characters) gives the
		// short-password toast; the screen stays in both cases.
		assertEquals(str(dialog, "eg_new_string_phone_pwd_not_same"), toastOf(dialog, "eg_new_change_pwd_btn"));
		type(dialog, "eg_new_input_pwd_new_et", "abc");
		type(dialog, "eg_new_input_pwd_confirm_et", "abc");
		assertEquals(str(dialog, "eg_string_user_hint_pwd_short"), toastOf(dialog, "eg_new_change_pwd_btn"));
		assertTrue(screen(dialog) instanceof FindPwdPhoneNewFragment);
	}
}
