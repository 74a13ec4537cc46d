// Stand-in for the Facebook SDK (com.facebook): routes the results of the stand-in's screens to the registered callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class CallbackManager {
	private static final String ERROR = "com.facebook.stand_in.error";
	private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private interface ResultHandler {
		void onResult(int resultCode, Intent data);
	}

	// The screen for requestCode answers callback: success builds its result, an error extra fails, else cancel.
	public <R> void registerCallback(int requestCode, final FacebookCallback<R> callback, final Supplier<R> success) {
		handlers.put(requestCode, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(success.get());
			} else if (data != null && data.hasExtra(ERROR)) {
				callback.onError(new FacebookException(data.getStringExtra(ERROR)));
			} else {
				callback.onCancel();
			}
		});
	}

	// A stand-in screen ends with outcome (FacebookSdk.OK/CANCEL/ERROR): its result comes on the main looper.
	public void finishLater(final int requestCode, int outcome) {
		final int resultCode = outcome == FacebookSdk.OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		final Intent data = outcome == FacebookSdk.ERROR ? new Intent().putExtra(ERROR, "stand-in screen failed") : null;
		new Handler(Looper.getMainLooper()).post(() -> onActivityResult(requestCode, resultCode, data));
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler = handlers.get(requestCode);
		if (handler == null) {
			return false;
		}
		handler.onResult(resultCode, data);
		return true;
	}
}
