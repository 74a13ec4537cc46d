/*
 * Tests the Fb wrapper that a game calls after init. Static FacebookSdk fields choose how sign-in
 * and dialogs end, and the dialog and logger classes record what they showed or logged in static
 * lists. Each feed, request or login call answers an int code through its callback, and the
 * helpers wait for it because answers arrive later. Here 0 is success, -1 failure and -2 a
 * cancelled dialog.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.rensara.sdk.third.fbv4.Fb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 21: the calls a game makes on Fb after EGSDK init. */
@RunWith(RobolectricTestRunner.class)
public class FbCallsTest {
	private final List<Integer> results = new ArrayList<Integer>();
	private Fb fb;

	@Before
	public void setUp() {
		TestSupport.startGame();
		// The recording lists are static and outlive a test, so they are emptied before each one.
		ShareDialog.shown.clear();
		GameRequestDialog.shown.clear();
		AppInviteDialog.shown.clear();
		fb = Fb.getInstance();
	}

	private int feed(Map<String, String> info) {
		results.clear();
		// results is cleared first, so the wait sees only this call's answer; the first answer is
		// the one returned.
		fb.feed(info, results::add);
		TestSupport.waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	private int request(String message) {
		results.clear();
		fb.request(message, results::add);
		TestSupport.waitFor(() -> !results.isEmpty());
		return results.get(0);
	}

	@Test
	public void feedSignsInAndSharesTheLink() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("Title", "My game");
		info.put("Desc", "Level 5 done");
		info.put("Url", "http://game.example/play");
		info.put("ImageUrl", "http://game.example/icon.png");

		assertEquals(0, feed(info));
		// Feeding signs in first, leaving a current token and the user's name in Fb.FbUserInfo.
		// The shared content then takes title, description, link and image from the map keys.
		assertNotNull(AccessToken.getCurrentAccessToken());
		assertEquals(FacebookSdk.USER_NAME, Fb.FbUserInfo.Name);
		assertEquals(1, ShareDialog.shown.size());
		ShareLinkContent shared = ShareDialog.shown.get(0);
		assertEquals("My game", shared.getContentTitle());
		assertEquals("Level 5 done", shared.getContentDescription());
		assertEquals("http://game.example/play", shared.getContentUrl().toString());
		assertEquals("http://game.example/icon.png", shared.getImageUrl().toString());
	}

	@Test
	public void feedFailsWithoutInfoOrSignedInUser() {
		// A null info map fails before any dialog is shown.
		assertEquals(-1, feed(null));
		assertTrue(ShareDialog.shown.isEmpty());

		AccessToken.setCurrentAccessToken(null);
		Map<String, String> info = new HashMap<String, String>();
		info.put("Url", "http://game.example/play");
		// A cancelled sign-in and a failed one both end the feed with -1 and leave no token.
		FacebookSdk.loginOutcome = FacebookSdk.CANCEL;
		assertEquals(-1, feed(info));
		FacebookSdk.loginOutcome = FacebookSdk.ERROR;
		assertEquals(-1, feed(info));
		assertTrue(ShareDialog.shown.isEmpty());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void requestShowsTheMessageAndCountsRecipients() {
		assertEquals(0, request("Help me!"));
		GameRequestContent sent = GameRequestDialog.shown.get(0);
		assertEquals("Help me!", sent.getMessage());
		// The request goes out as a TURN game request carrying the given message.
		assertEquals(GameRequestContent.ActionType.TURN, sent.getActionType());
		AccessToken token = AccessToken.getCurrentAccessToken();

		// A cancelled dialog answers -2, and an error answers -1 with a toast. The dialog is still
		// shown on each attempt, three in all.
		FacebookSdk.dialogOutcome = FacebookSdk.CANCEL;
		assertEquals(-2, request("again"));
		FacebookSdk.dialogOutcome = FacebookSdk.ERROR;
		assertEquals(-1, request("once more"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Request error:"));
		assertEquals(3, GameRequestDialog.shown.size());
		// assertSame shows that no later sign-in replaced the token taken by the first request.
		assertSame("signed in once", token, AccessToken.getCurrentAccessToken());
	}

	@Test
	public void requestWhoseSignInFailsAnswersItsOwnCallback() {
		List<Integer> logins = new ArrayList<Integer>();
		fb.login(true, (user, code) -> logins.add(code));
		TestSupport.waitFor(() -> !logins.isEmpty());
		assertEquals(0, (int) logins.get(0));

		AccessToken.setCurrentAccessToken(null);
		FacebookSdk.loginOutcome = FacebookSdk.CANCEL;
		// The request's own callback gets -1, and the earlier login callback is not called again.
		assertEquals(-1, request("Help me!"));
		assertEquals("the earlier login is not answered again", 1, logins.size());
		assertTrue(GameRequestDialog.shown.isEmpty());
		// a failed feed answers the feed's callback alone, and a failed request the request's alone
		assertEquals(-1, feed(new HashMap<String, String>()));
		// The helpers clear results before each call, so a size of 1 means each failing call
		// answered exactly once.
		assertEquals(1, results.size());
		assertEquals(-1, request("again"));
		assertEquals(1, results.size());
	}

	@Test
	public void loginWithoutProfileOrBusinessTokenAnswersFailure() {
		List<Integer> logins = new ArrayList<Integer>();
		fb.login(true, (user, code) -> logins.add(code));
		TestSupport.waitFor(() -> logins.size() == 1);
		assertEquals(0, (int) logins.get(0));

		// the token is gone when the profile request reaches Facebook
		fb.login(true, (user, code) -> logins.add(code));
		// This relies on login running later, so the token is cleared before that login's profile
		// request is made.
		AccessToken.setCurrentAccessToken(null);
		TestSupport.waitFor(() -> logins.size() == 2);
		assertEquals(-1, (int) logins.get(1));

		// With no business token, the login reports -1.
		FacebookSdk.tokenForBusiness = null;
		fb.login(true, (user, code) -> logins.add(code));
		TestSupport.waitFor(() -> logins.size() == 3);
		assertEquals(-1, (int) logins.get(2));
	}

	@Test
	public void inviteShowsLinkAndImage() {
		fb.invite("http://game.example/applink", "http://game.example/preview.png");
		// invite takes no callback, so the test lets the main looper run before reading the shown
		// dialog.
		TestSupport.waitIdle();
		AppInviteContent invite = AppInviteDialog.shown.get(0);
		assertEquals("http://game.example/applink", invite.getApplinkUrl());
		assertEquals("http://game.example/preview.png", invite.getPreviewImageUrl());
	}

	@Test
	public void appEventsReachTheLogger() {
		AppEventsLogger.events.clear();
		// Four calls log four events in order. Level and purchase carry a value to sum, the
		// purchase adds USD as fb_currency, and a custom event has no value.
		fb.loggerLevel(7);
		fb.loggerTutorial();
		fb.logPurchase(4.99);
		fb.logEvent("boss_beaten");

		List<AppEventsLogger.Event> events = AppEventsLogger.events;
		assertEquals(4, events.size());
		assertEquals("fb_mobile_achieved_level", events.get(0).name);
		assertEquals(7.0, events.get(0).valueToSum, 0);
		assertEquals("fb_mobile_completed_tutorial", events.get(1).name);
		assertEquals("fb_mobile_purchase", events.get(2).name);
		assertEquals(4.99, events.get(2).valueToSum, 0);
		assertEquals("USD", events.get(2).parameters.getString("fb_currency"));
		assertEquals("boss_beaten", events.get(3).name);
		assertNull(events.get(3).valueToSum);
	}
}
