// Stand-in for the BluePay SDK (com.bluepay): init answers ready ("200") on the main looper unless a test set the outcome.
package com.bluepay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {
	private static String nextResult = "200";

	/** Test hook: the result the next init answers (e.g. "404" not ready); after that init it is "200" again. */
	public static void setNextInitResult(String result) {
		nextResult = result;
	}

	public static void init(Activity activity, final BlueInitCallback callback) {
		final String result = nextResult;
		nextResult = "200";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.initComplete(result, "200".equals(result) ? "ready" : "not ready");
			}
		});
	}

	/** The stand-in keeps no session, so there is nothing to close. */
	public static void exit() {
	}
}
