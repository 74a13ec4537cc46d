/*
 * Keeps at most one loading dialog in a static field. It is created, replaced and dismissed only
 * inside runnables run on the main thread, so that field is only touched there. Showing a new
 * dialog dismisses the previous one first.
 */
package com.rensara.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Loading dialog and toasts. Callers may be on any thread: the work is posted to the UI thread.
 */
public class UiUtil {

	private static Dialog mLoading;

	/**
	 * On the main thread the work runs at once. From other threads it is queued and runs in post
	 * order, so a show followed by a dismiss still happen in that order.
	 */
	private static void runOnUi(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public static void showLoading(Context context, String text) {
		showLoading(context, text, true);
	}

	public static void showLoading(final Context context, final String text, final boolean cancelable) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (mLoading != null) {
					mLoading.dismiss();
				}
				// A Dialog needs a window token, so the context passed must be an Activity that is
				// showing. The layout and text view are found by resource name in the host app.
				mLoading = new Dialog(context);
				mLoading.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mLoading.setContentView(context.getResources().getIdentifier("eg_progress_dialog", "layout", context.getPackageName()));
				TextView tv = (TextView) mLoading.findViewById(context.getResources().getIdentifier("eg_progress_text", "id", context.getPackageName()));
				tv.setText(text);
				mLoading.setCancelable(cancelable);
				mLoading.show();
			}
		});
	}

	public static void dissmissLoading(Context context) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (mLoading != null) {
					mLoading.dismiss();
					// Clearing the field makes a later dismiss do nothing and lets a later show
					// start fresh.
					mLoading = null;
				}
			}
		});
	}

	public static void showToast(final Context context, final String text) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(Context context, int stringId) {
		// The string id is resolved on the calling thread; only the toast itself is posted.
		showToast(context, context.getString(stringId));
	}
}
