/*
 * Runs the example as a JUnit test under Robolectric: main runs the test, prints each failure
 * trace, stops EGServer and exits with 0 on success or 1 otherwise. The test starts the server and
 * builds ExampleGameActivity. It takes the activity the SDK asked Android to start, builds it from
 * that same intent and prints its screen and buttons. It then clicks the guest entry button, waits
 * for the dialog to finish and prints any welcome banner shown in a window.
 */
package com.rensara.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import egserver.EGServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the example game on Robolectric's Android with the EG backend stand-in, launches what the SDK
 * starts, as Android would, and presses the guest button of the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(ExampleMain.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		EGServer.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		EGServer.start();
		// Fixes ANDROID_ID, so anything reading the device id sees "example-device" on every run.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "example-device");
		// setup() drives create, start and resume, so the login() in onCreate has already asked
		// for the dialog activity by the next line.
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		Intent started = shadowOf(game).getNextStartedActivity();
		// Robolectric records started activities but does not launch them, so the dialog is built
		// here from the recorded intent, keeping its "Action" extra.
		FragmentActivity dialog = (FragmentActivity) Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("opened: " + dialog.getClass().getSimpleName() + " action " + started.getStringExtra("Action")
				+ " screen " + dialog.getSupportFragmentManager().findFragmentById(id(dialog, "eg_new_account_login_frame"))
						.getClass().getSimpleName());
		printButtons(dialog.getWindow().getDecorView());

		System.out.println("pressing the guest button");
		dialog.findViewById(id(dialog, "eg_new_login_entry_firstlogin")).performClick();
		// Polls at most 500 times, 10 ms apart (about 5 s), running main-looper work until the
		// dialog finishes.
		for (int i = 0; i < 500 && !dialog.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Advances the looper clock by 600 ms, so delayed main-thread posts also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Views added straight to the window manager, not inside an activity, are listed by its
		// shadow, and each is searched for the welcome text.
		ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Activity.WINDOW_SERVICE));
		for (View banner : windows.getViews()) {
			TextView text = banner.findViewById(id(game, "eg_user_welcome_text"));
			if (text != null) {
				System.out.println("welcome banner: " + text.getText());
			}
		}
	}

	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/**
	 * Walks the tree depth first: a clickable TextView (buttons included) prints its text, a
	 * ViewGroup is only descended into, and any other clickable view with an id prints its content
	 * description.
	 */
	private static void printButtons(View view) {
		if (view instanceof TextView && view.isClickable()) {
			System.out.println("  button " + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.isClickable() && view.getId() != View.NO_ID) {
			System.out.println("  button " + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ view.getContentDescription());
		}
	}
}
