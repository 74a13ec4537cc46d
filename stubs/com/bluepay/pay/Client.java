// Stand-in for the BluePay SDK (com.bluepay): init answers ready ("200") on the main looper.
package com.bluepay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {

	public static void init(Activity activity, final BlueInitCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.initComplete("200", "ready");
			}
		});
	}

	/** The stand-in keeps no session, so there is nothing to close. */
	public static void exit() {
	}
}
