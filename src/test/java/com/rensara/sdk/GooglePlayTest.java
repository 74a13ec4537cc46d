/*
 * Drives the Google Play payment path from the payment-choice dialog to the game's pay callback,
 * with and without a billing store on the device. installStore registers the store package and
 * binds a StoreStandIn as its billing service. chooseGooglePlay opens the dialog through
 * PayTest.pay and presses the Google Play button. buy then plays the purchase screen the SDK asked
 * for and hands its result back to PayGooglePayActivity. Each test starts from PayTest.guestGame,
 * which clears PayTest.paid, so the codes checked belong to that test alone.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.vending.billing.StorePurchaseActivity;
import com.android.vending.billing.StoreStandIn;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

	/** Installs the store app and its billing service on the device, as a host would. */
	static StoreStandIn installStore() {
		// Both the package entry and the bind mapping below are set up here; the test that skips
		// installStore expects the install-the-store toast instead of a purchase.
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(info);
		StoreStandIn store = new StoreStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		return store;
	}

	/** Chooses Google Play in the payment dialog. */
	static NewMainDialogActivity chooseGooglePlay(Activity game) {
		NewMainDialogActivity dialog = PayTest.pay(game);
		PayTest.click(dialog, "eg_new_choose_payment_google_pay_btn");
		assertTrue(dialog.isFinishing());
		return dialog;
	}

	/** Plays the store's purchase screen for the buy intent the SDK launched, then waits for the pay result. */
	static PayGooglePayActivity buy(Activity game) {
		chooseGooglePlay(game);
		PayGooglePayActivity act = TestSupport.launchNext(game);
		// The buy intent is not sent synchronously with the launch, so the test polls until the
		// activity has recorded an intent-sender request before reading it.
		TestSupport.waitFor(() -> shadowOf(act).getLastIntentSenderRequest() != null);
		ShadowActivity.IntentSenderRequest req = shadowOf(act).getLastIntentSenderRequest();
		// The Robolectric IntentSender wraps the PendingIntent from the store's buy bundle, and
		// its saved Intent is the one that starts StorePurchaseActivity; the result read next is
		// whatever that screen set during create().
		Intent screen = shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent();
		StorePurchaseActivity sp = Robolectric.buildActivity(StorePurchaseActivity.class, screen).create().get();
		// The result is delivered by hand with the original request code so PayGooglePayActivity
		// can match it to its own request; the pay callback arrives later, hence the wait on
		// PayTest.paid.
		act.onActivityResult(req.requestCode, shadowOf(sp).getResultCode(), shadowOf(sp).getResultIntent());
		TestSupport.waitFor(() -> PayTest.paid.size() > 0);
		return act;
	}

	/**
	 * Asks the store, with billing API version 3, for this app's in-app purchases it still holds;
	 * the list is empty once a purchase is consumed or was never bought.
	 */
	static List<String> owned(StoreStandIn store) {
		return store.getPurchases(3, RuntimeEnvironment.getApplication().getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	@Test
	public void noStoreAsksToInstallIt() {
		Activity game = PayTest.guestGame();
		chooseGooglePlay(game);
		assertEquals("please install google app store", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void unpaidPurchaseFails() {
		Activity game = PayTest.guestGame();
		StoreStandIn store = installStore();
		PayGooglePayActivity act = buy(game);
		// setBuying was never called, so the purchase screen returns without a purchase; the test
		// expects pay code 2 and nothing owned.
		assertEquals(List.of(2), PayTest.paid);
		assertTrue(act.isFinishing());
		assertTrue(owned(store).isEmpty());
	}

	@Test
	public void boughtPurchaseIsCheckedByServerAndConsumed() {
		Activity game = PayTest.guestGame();
		StoreStandIn store = installStore();
		store.setBuying(true);
		buy(game);
		assertEquals(List.of(0), PayTest.paid);
		// Consumption comes after the pay callback, so the store is polled instead of checked at
		// once.
		TestSupport.waitFor(() -> owned(store).isEmpty());
	}

	@Test
	public void alreadyOwnedItemGivesOne() {
		Activity game = PayTest.guestGame();
		StoreStandIn store = installStore();
		// bought earlier elsewhere and never consumed
		store.setBuying(true);
		// The earlier purchase goes through the store's own screen with a different payload, so
		// gem.pack.1 is already owned before the SDK asks for it.
		PendingIntent earlier = store.getBuyIntent(3, game.getPackageName(), "gem.pack.1", "inapp", "earlier")
				.getParcelable("BUY_INTENT");
		Robolectric.buildActivity(StorePurchaseActivity.class, shadowOf(earlier).getSavedIntent()).create();

		chooseGooglePlay(game);
		// No purchase screen is played here: with the item already owned, the test expects pay
		// code 1 without an intent-sender round trip.
		PayGooglePayActivity act = TestSupport.launchNext(game);
		TestSupport.waitFor(() -> PayTest.paid.size() > 0);
		assertEquals(List.of(1), PayTest.paid);
		assertTrue(act.isFinishing());
	}
}
