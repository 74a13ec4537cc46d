package com.rensara.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.third.fbv4.Fb;

import egserver.EGServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What a game and Android do around the SDK in the tests: start, init, launch what the SDK starts, wait. */
public class TestSupport {

	public static Activity startGame() {
		EGServer.start();
		EGSDK.getInstance().destroy();
		// the SDK's other singletons and the Facebook stand-in outlive a test inside Robolectric's sandbox
		reset(AccountMgr.class, "mInstance");
		reset(Fb.class, "mFb");
		reset(GGPay.class, "mGGPay");
		AccessToken.setCurrentAccessToken(null);
		FacebookSdk.loginOutcome = FacebookSdk.OK;
		FacebookSdk.dialogOutcome = FacebookSdk.OK;
		FacebookSdk.tokenForBusiness = FacebookSdk.TOKEN_FOR_BUSINESS;
		AppEventsLogger.events.clear();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
		EGSDK.getInstance().init(game, "1001", "client-key", "7", null);
		waitIdle();
		return game;
	}

	/** Builds the activity that from started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launchNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("nothing started from " + from);
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			waitIdle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the UI thread until the condition holds, while the SDK's background work goes on. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void reset(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void waitIdle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static <V extends View> V view(Activity activity, String idName) {
		return (V) activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}
}
