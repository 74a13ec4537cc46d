/*
 * Runs each recharge provider that the account center's web page can call through EGCenterPlugin,
 * plus a recharge started from H5PayActivity in the middle of a payment. openCenter signs a guest
 * in and opens Center through CenterTest, keeping the page's plugin. provider checks the provider
 * id put into the pay info, takes the activity that was started, and waits until its order dialog
 * closes or the activity finishes. The providers' setNext hooks choose the next outcome. reloads
 * counts center reloads, which the tests expect only after a successful recharge.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.mimopay.Mimopay;
import com.mol.payment.MOLPayment;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.mol.MolpayActivity;

import egserver.EGServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 19: recharge through Fortumo, BluePay, MOL and Mimopay from the center and the pay page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	private Center center;
	private EGCenterPlugin page;

	private void openCenter() {
		center = CenterTest.openCenter(CenterTest.loginGuest());
		page = CenterTest.page(center, "eg_new_center_webview");
	}

	private int reloads() {
		return CenterTest.web(center).getReloadInvocations();
	}

	/** The provider screen the plugin started, once its recharge order has come back. */
	private <T extends Activity> T provider(String providerId) {
		// Checked right after the plugin call and before the started activity is taken from the
		// queue.
		assertEquals(providerId, EGSDKMgr.getInstance().mPayInfo.get("PaySDK-ProviderId"));
		T activity = TestSupport.launchNext(center);
		// Stops waiting once the latest dialog is gone or the activity has already finished, as a
		// refused order does.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || activity.isFinishing());
		return activity;
	}

	@Test
	public void fortumoAnswersByTheStatusBroadcast() {
		openCenter();
		page.Fortumo();
		Activity unpaid = provider("10001");
		// With no billing status preset, the screen closes with a failure and no reload; after
		// setNextBillingStatus(2), the same call succeeds and reloads the center once.
		TestSupport.waitFor(unpaid::isFinishing);
		assertEquals("Recharge failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, reloads());

		mp.MpUtils.setNextBillingStatus(2);
		page.Fortumo();
		Activity paid = provider("10001");
		TestSupport.waitFor(paid::isFinishing);
		assertEquals("Recharge successful", ShadowToast.getTextOfLatestToast());
		assertEquals(1, reloads());
	}

	@Test
	public void bluePayCancelledThenPaid() {
		openCenter();
		page.BluePay();
		provider("10005");
		// showedToast searches every toast shown, since the failure toast need not be the latest
		// one.
		TestSupport.waitFor(() -> ShadowToast.showedToast("Recharge failed"));
		assertEquals(0, reloads());

		BluePay.setNextResultCode(200);
		page.BluePay();
		Activity paid = provider("10005");
		TestSupport.waitFor(paid::isFinishing);
		assertEquals("Recharge successful", ShadowToast.getTextOfLatestToast());
		assertEquals(1, reloads());
	}

	@Test
	public void molAmountCustomAmountAndPinPayReachThePayment() {
		openCenter();
		page.Mol();
		Activity amount = provider("10003");
		RadioGroup amounts = TestSupport.view(amount, "mol_rb_gou");
		// The second radio button sets TotalMoney to 5; with no MOL result preset, the order ends
		// unpaid and toasts its order id.
		amounts.getChildAt(1).performClick();
		assertEquals(5f, MolpayActivity.TotalMoney, 0f);
		TestSupport.view(amount, "mol_pay_amount_bt").performClick();
		TestSupport.waitFor(amount::isFinishing);
		assertTrue(ShadowToast.showedToast("Recharge failed"));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Not paid: order \\S+"));

		MOLPayment.setNextResult("A10000");
		page.Mol();
		Activity custom = provider("10003");
		// A custom amount is read from the text with its currency sign: $7.5 gives TotalMoney 7.5.
		TestSupport.<EditText>view(custom, "mol_custom_number").setText("$7.5");
		TestSupport.view(custom, "mol_pay_amount_bt").performClick();
		assertEquals(7.5f, MolpayActivity.TotalMoney, 0f);
		TestSupport.waitFor(custom::isFinishing);
		assertTrue(ShadowToast.showedToast("Recharge successful"));
		assertEquals(1, reloads());

		page.Mol();
		Activity pin = provider("10003");
		// Pin pay ends with a Not paid toast here, and the reload count stays at 1 from the
		// earlier success.
		TestSupport.view(pin, "pin_pay_bt").performClick();
		TestSupport.waitFor(pin::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not paid: order "));
		assertEquals(1, reloads());
	}

	@Test
	public void mimopayEveryMethodButtonPays() {
		openCenter();
		page.Mimopay();
		Activity mimo = provider("10010");
		// The method buttons are found from the header back button: its parent's second child,
		// then that view's first child, which holds 14 buttons.
		ViewGroup methods = (ViewGroup) ((ViewGroup) TestSupport.view(mimo, "eg_header_back").getParent()).getChildAt(1);
		methods = (ViewGroup) methods.getChildAt(0);
		assertEquals(14, methods.getChildCount());
		for (int i = 0; i < methods.getChildCount(); i++) {
			// Each click must add exactly one toast; the button text is the assertion message, so
			// a failure names the method.
			int before = ShadowToast.shownToastCount();
			methods.getChildAt(i).performClick();
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() == before + 1);
			assertEquals(((Button) methods.getChildAt(i)).getText().toString(), "Payment Failed!", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, reloads());

		Mimopay.setNextResult("SUCCESS");
		// With SUCCESS preset, the last method button completes the recharge, closes the screen
		// and reloads once.
		methods.getChildAt(13).performClick();
		TestSupport.waitFor(mimo::isFinishing);
		assertEquals("Recharge successful", ShadowToast.getTextOfLatestToast());
		assertEquals(1, reloads());
	}

	@Test
	public void rechargeOnThePayPageFetchesThePointsAndGoesBackToPaying() {
		Activity game = CenterTest.loginGuest();
		EGSDK.UserInfo user = EGSDKMgr.getInstance().mUserInfo;
		Map<String, String> payInfo = PayTest.goods();
		payInfo.put("price", "500");
		EGSDK.getInstance().pay(payInfo, code -> { });
		assertEquals("GooglePay", shadowOf(game).getNextStartedActivity().getStringExtra("Action"));
		EGSDKMgr.getInstance().mPayInfo.put("egpoint", "500");  // the points the payment choice screen found wanting
		// Built with setup() and no extra intent; the test expects the payment type to read h5
		// afterwards.
		H5PayActivity h5 = Robolectric.buildActivity(H5PayActivity.class).setup().get();
		assertEquals("h5", EGSDKMgr.getInstance().getPaymentType());
		EGCenterPlugin h5Page = CenterTest.page(h5, "eg_new_h5pay_webview");

		BluePay.setNextResultCode(200);
		h5Page.BluePay();
		assertEquals("10005", EGSDKMgr.getInstance().mPayInfo.get("PaySDK-ProviderId"));
		TestSupport.launchNext(h5);
		// After the BluePay recharge the H5 page closes and the game is given the payment choice
		// again; NetWorkMgr.egpoint is 0, since the guest has no points yet.
		TestSupport.waitFor(h5::isFinishing);
		Intent choose = waitStarted(game);
		assertEquals("GooglePay", choose.getStringExtra("Action"));
		assertEquals("0", NetWorkMgr.egpoint);

		// Once 500 points are credited, SuccessRecharge fetches them again and the game is sent to
		// the EGPointEnoughPay screen.
		EGServer.creditPoints(user.longUid, 500);
		h5Page.SuccessRecharge(0);
		assertEquals("EGPointEnoughPay", waitStarted(game).getStringExtra("Action"));
		assertEquals("500", NetWorkMgr.egpoint);
	}

	@Test
	public void refusedOrdersAndPointsCloseWithTheirToasts() {
		openCenter();
		// With a bad token, every provider's order is refused: each screen closes with the session
		// and order toasts, and Recharge failed reaches the plugin last.
		EGSDKMgr.getInstance().mUserInfo.token = "bad-token";
		Runnable[] calls = {page::Fortumo, page::BluePay, page::Mol, page::Mimopay};
		for (Runnable call : calls) {
			ShadowToast.reset();
			call.run();
			Activity refused = TestSupport.launchNext(center);
			TestSupport.waitFor(refused::isFinishing);
			assertTrue(refused.toString(), ShadowToast.showedToast("Session expired, please log in again"));
			assertTrue(refused.toString(), ShadowToast.showedToast("Could not create the order"));
			assertEquals("the plugin hears of it", "Recharge failed", ShadowToast.getTextOfLatestToast());
		}
		// An init result of 404 leaves the BluePay client not ready, and its screen closes with
		// its own toast.
		Client.setNextInitResult("404");
		page.BluePay();
		Activity notReady = TestSupport.launchNext(center);
		TestSupport.waitFor(notReady::isFinishing);
		assertTrue(ShadowToast.showedToast("Bluepay not ready yet"));
		assertEquals("Recharge failed", ShadowToast.getTextOfLatestToast());

		// With the bad token still set, SuccessRecharge on the pay page cannot fetch the points
		// and ends with the 2033 toast.
		EGSDKMgr.getInstance().mPayInfo.put("egpoint", "500");
		H5PayActivity h5 = Robolectric.buildActivity(H5PayActivity.class).setup().get();
		CenterTest.page(h5, "eg_new_h5pay_webview").SuccessRecharge(0);
		TestSupport.waitFor(h5::isFinishing);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("2033 could not get your EG points"));
	}

	private static Intent waitStarted(Activity game) {
		// peek waits without taking the intent off the queue; getNextStartedActivity then removes
		// it, so each call returns the next start.
		TestSupport.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}
}
