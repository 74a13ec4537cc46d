/*
 * Covers pay() and the EG-point payment screens against the local EGServer, and supplies fixtures
 * that GooglePlayTest and RechargeTest reuse. paid and logins are static lists filled by
 * callbacks. guestGame and accountGame clear them before signing a user in, so assertions see only
 * the current test's codes. guestGame signs in through the dialog's guest button, while
 * accountGame registers and logs in a new EG account, then credits points on the server. pay,
 * screen, click and text drive the resulting NewMainDialogActivity by resource name.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BandingSuccessNewFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.GameNewPayInputPwdFragment;
import com.rensara.sdk.fragment.RechargeAndBuyNewFragment;
import com.rensara.sdk.fragment.RegBandingEGAccountFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;

import egserver.EGServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Static so other test classes share the same list; only guestGame and accountGame clear it,
	 * so a test that calls pay without them clears it itself, as
	 * payNeedsLoginThenChoosesByThirdpay does.
	 */
	static final List<Integer> paid = new CopyOnWriteArrayList<Integer>();
	static final List<Integer> logins = new CopyOnWriteArrayList<Integer>();

	static Map<String, String> goods() {
		Map<String, String> m = new HashMap<String, String>();
		// price 1999 shows as 19.99 on the choice and password screens and costs 1999 EG points:
		// an account with 2500 is left with 501.
		m.put("price", "1999");
		m.put("goodsId", "gem.pack.1");
		m.put("goodsName", "Gem pack");
		m.put("role_id", "r1");
		m.put("server_id", "s1");
		m.put("notify_cp_url", "http://game.example/notify");
		m.put("pay_description", "100 gems");
		return m;
	}

	/** A fresh guest signs in through the game's login() and the dialog's guest button. */
	static Activity guestGame() {
		final Activity game = TestSupport.startGame();
		paid.clear();
		logins.clear();
		EGSDK.getInstance().setLoginCallback((code, info) -> logins.add(code));
		EGSDK.getInstance().login();
		NewMainDialogActivity dialog = TestSupport.launchNext(game);
		TestSupport.view(dialog, "eg_new_login_entry_firstlogin").performClick();
		// The wait also covers init storing thirdpay as yes, because the first test shows pay()
		// choosing its screen by that flag.
		TestSupport.waitFor(() -> logins.size() > 0 && "yes".equals(EGUtil.getParam(game, "thirdpay", "")));
		assertEquals(Integer.valueOf(0), logins.get(0));
		return game;
	}

	/** A fresh EG account (registered, then logged in), with the given EG points. */
	static Activity accountGame(long points) {
		final Activity game = TestSupport.startGame();
		paid.clear();
		logins.clear();
		// A name from the nanosecond clock, at most eight digits, keeps each run's account new on
		// the shared server.
		String name = "pt" + System.nanoTime() % 100000000L;
		NetWorkMgr.getInstance().doRegister(name, EGUtil.md5("secret1"), (code, info) -> logins.add(code));
		TestSupport.waitFor(() -> logins.size() > 0);
		// Login sends the password hash together with the hash of password followed by name.
		NetWorkMgr.getInstance().doLogin(name, EGUtil.md5("secret1"), EGUtil.md5("secret1" + name), "0", (code, info) -> logins.add(code));
		TestSupport.waitFor(() -> logins.size() > 1 && "yes".equals(EGUtil.getParam(game, "thirdpay", "")));
		// Registration and login must each report code 0; points are credited only afterwards, so
		// uid() has a logged-in user to read.
		assertEquals(List.of(0, 0), logins);
		EGServer.creditPoints(uid(), points);
		return game;
	}

	static String uid() {
		return EGSDKImpl.getInstance().getUserInfo().longUid;
	}

	/** Pays from the choice dialog with EG points and waits for the screen that follows. */
	static NewMainDialogActivity egPay(Activity game, Class<?> next) {
		NewMainDialogActivity dialog = pay(game);
		click(dialog, "eg_new_choose_payment_egpay_btn");
		// The next screen appears after a server round trip, so the frame is polled until it holds
		// a fragment of the expected class.
		TestSupport.waitFor(() -> next.isInstance(screen(dialog)));
		return dialog;
	}

	static NewMainDialogActivity pay(Activity game) {
		EGSDK.getInstance().pay(goods(), code -> paid.add(code));
		return TestSupport.launchNext(game);
	}

	static Object screen(NewMainDialogActivity dialog) {
		TestSupport.waitIdle();
		return dialog.getSupportFragmentManager().findFragmentById(dialog.getResources()
				.getIdentifier("eg_new_account_login_frame", "id", dialog.getPackageName()));
	}

	static void click(Activity a, String id) {
		TestSupport.view(a, id).performClick();
		TestSupport.waitIdle();
	}

	static String text(Activity a, String id) {
		return TestSupport.<TextView>view(a, id).getText().toString();
	}

	@Test
	public void payNeedsLoginThenChoosesByThirdpay() {
		Activity game = TestSupport.startGame();
		paid.clear();
		// Without a login, pay() reports CODE_PAY_FAIL through the callback at once and starts no
		// activity.
		EGSDK.getInstance().pay(goods(), code -> paid.add(code));
		assertEquals(List.of(EGSDK.CODE_PAY_FAIL), paid);
		assertNull(shadowOf(game).getNextStartedActivity());

		game = guestGame();
		NewMainDialogActivity dialog = pay(game);
		assertEquals("GooglePay", dialog.getIntent().getStringExtra("Action"));
		assertTrue(screen(dialog) instanceof ChooseWhichPaymentFragment);
		// The label text doubles as the failure message, so a mismatch prints what was actually
		// shown.
		assertTrue(text(dialog, "eg_new_pay_choose_orderId_number_tv"), text(dialog, "eg_new_pay_choose_orderId_number_tv").contains("19.99"));
		assertTrue(text(dialog, "eg_new_pay_choose_goods_name_tv").contains("Gem pack"));

		// With the store package installed and thirdpay set to no, pay() goes straight to
		// PayGooglePayActivity instead of the choice dialog.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(game.getPackageManager()).installPackage(store);
		EGUtil.savePref(game, "thirdpay", "no");
		EGSDK.getInstance().pay(goods(), code -> paid.add(code));
		assertEquals(PayGooglePayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guestBindsAccountBeforeEgPayThenContinuesBuying() {
		Activity game = guestGame();
		NewMainDialogActivity dialog = pay(game);
		click(dialog, "eg_new_choose_payment_egpay_btn");
		// A guest has no EG account, so choosing EG points first asks to register and bind one.
		assertTrue(screen(dialog) instanceof RegBandingEGAccountFragment);

		String name = "bd" + System.nanoTime() % 100000000L;
		TestSupport.<EditText>view(dialog, "eg_new_pay_reg_banding_account_et").setText(name);
		TestSupport.<EditText>view(dialog, "eg_new_pay_reg_banding_input_pwd_et").setText("secret1");
		// Each click toggles the terms box: after one click the bind is refused for the terms, and
		// after the second it gets past them to the password-length check.
		click(dialog, "eg_new_pay_reg_banding_select_ib");
		click(dialog, "eg_new_pay_reg_or_banding_btn");
		assertEquals("Please accept the terms of service", ShadowToast.getTextOfLatestToast());
		click(dialog, "eg_new_pay_reg_banding_select_ib");
		TestSupport.<EditText>view(dialog, "eg_new_pay_reg_banding_input_pwd_et").setText("123");
		click(dialog, "eg_new_pay_reg_or_banding_btn");
		assertEquals("Password must have at least 6 characters", ShadowToast.getTextOfLatestToast());

		TestSupport.<EditText>view(dialog, "eg_new_pay_reg_banding_input_pwd_et").setText("secret1");
		// tester already exists on the server, so the bind fails with the message for state code
		// 2004; ShadowToast.reset lets the wait see only the new toast.
		TestSupport.<EditText>view(dialog, "eg_new_pay_reg_banding_account_et").setText("tester");
		ShadowToast.reset();
		click(dialog, "eg_new_pay_reg_or_banding_btn");
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(StateCodeUtil.getStringByCode(dialog, 2004), ShadowToast.getTextOfLatestToast());

		TestSupport.<EditText>view(dialog, "eg_new_pay_reg_banding_account_et").setText(name);
		click(dialog, "eg_new_pay_reg_or_banding_btn");
		// A successful bind sends a second login callback with code 0 and makes the new name both
		// the current user and the default saved account, with its password hash.
		TestSupport.waitFor(() -> logins.size() > 1);
		assertEquals(Integer.valueOf(0), logins.get(1));
		assertEquals(name, EGSDKImpl.getInstance().getUserInfo().account);
		assertEquals(name, AccountMgr.getInstance().getDefault().account);
		assertEquals(EGUtil.md5("secret1"), AccountMgr.getInstance().getDefault().new_pwd);

		TestSupport.waitFor(() -> screen(dialog) instanceof BandingSuccessNewFragment);
		// Confirming the bind success goes back to the payment choice so the purchase can
		// continue.
		click(dialog, "eg_new_pay_banding_success_btn");
		assertTrue(screen(dialog) instanceof ChooseWhichPaymentFragment);
	}

	@Test
	public void tooFewPointsOffersRechargePage() {
		Activity game = accountGame(500);
		NewMainDialogActivity dialog = egPay(game, RechargeAndBuyNewFragment.class);
		// 500 points is below the 1999 price, so the recharge page is shown with that balance.
		assertTrue(text(dialog, "eg_new_pay_eg_dian_tv").contains("500"));
		click(dialog, "eg_new_pay_recharge2h5_btn");
		assertTrue(dialog.isFinishing());

		// The recharge button closes the dialog and opens H5PayActivity. Its web view loads the
		// recharge page for this uid and exposes EGCenterPlugin to the page's script as eg_user.
		H5PayActivity h5 = TestSupport.launchNext(dialog);
		ShadowWebView web = shadowOf(TestSupport.<WebView>view(h5, "eg_new_h5pay_webview"));
		assertTrue(web.getLastLoadedUrl().startsWith("https://center.example/index.php/recharge/index?uid=" + uid() + "&"));
		assertTrue(web.getJavascriptInterface("eg_user") instanceof EGCenterPlugin);
	}

	@Test
	public void enoughPointsPayWithPassword() {
		Activity game = accountGame(2500);
		NewMainDialogActivity dialog = egPay(game, GameNewPayInputPwdFragment.class);
		assertTrue(text(dialog, "eg_new_pay_egpoint_remainder_tv").contains("2500"));
		assertTrue(text(dialog, "eg_new_pay_input_orderid_number_tv").contains("19.99"));
		EditText pwd = TestSupport.view(dialog, "eg_new_pay_egpoint_input_pwd_et");
		// An empty or two-character password is refused with a toast; the next step shows that a
		// length from 3 to 30 characters passes.
		click(dialog, "eg_new_pay_input_ensure_buy_btn");
		assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
		pwd.setText("12");
		click(dialog, "eg_new_pay_input_ensure_buy_btn");
		assertEquals("Password must have 3 to 30 characters", ShadowToast.getTextOfLatestToast());

		pwd.setText("secret1");
		click(dialog, "eg_new_pay_input_ensure_buy_btn");
		TestSupport.waitFor(() -> paid.size() > 0);
		assertEquals(List.of(0), paid);
		assertEquals(501, EGServer.points(uid()));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void wrongPasswordRetriesTheOrderAndFailsTheThirdTime() {
		Activity game = accountGame(2500);
		NewMainDialogActivity dialog = egPay(game, GameNewPayInputPwdFragment.class);
		TestSupport.<EditText>view(dialog, "eg_new_pay_egpoint_input_pwd_et").setText("wrong1");
		String orderId = null;
		// Every wrong attempt reuses the order id saved on the first one, which starts with EG.
		// The callback stays silent for attempts 1 and 2, and the third sends code 2 and finishes
		// the dialog.
		for (int i = 1; i <= 3; i++) {
			ShadowToast.reset();
			click(dialog, "eg_new_pay_input_ensure_buy_btn");
			TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
			if (orderId == null) {
				orderId = EGUtil.getOrderId(game, "orderId");
				assertTrue(orderId.startsWith("EG"));
			}
			assertEquals(orderId, EGUtil.getOrderId(game, "orderId"));
			assertEquals(i < 3 ? List.of() : List.of(2), paid);
			assertEquals(i == 3, dialog.isFinishing());
		}
		// Failed attempts take no points, so the balance stays at 2500.
		assertEquals(2500, EGServer.points(uid()));
	}
}
