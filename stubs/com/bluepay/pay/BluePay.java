// Stand-in for the BluePay SDK (com.bluepay): payByUI answers 603 (user cancelled) unless a test set the outcome.
package com.bluepay.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BluePay {
	public static final int CODE_CANCELLED = 603;

	private static final BluePay INSTANCE = new BluePay();
	private static int nextCode = CODE_CANCELLED;

	public static BluePay getInstance() {
		return INSTANCE;
	}

	/** Test hook: the code the next payByUI answers (200 paid); after that payment it is 603 again. */
	public static void setNextResultCode(int code) {
		nextCode = code;
	}

	public void payByUI(Activity activity, String transactionId, String payType, String customerId, String extra,
			String propsName, int price, String scheme, final IPayCallback callback) {
		final BlueMessage msg = new BlueMessage(nextCode);
		nextCode = CODE_CANCELLED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(msg);
			}
		});
	}
}
