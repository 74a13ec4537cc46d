// Stand-in for the Facebook SDK (com.facebook.share.widget): records each request shown and reports to its callback.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
	private static final int REQUEST_CODE = 0xFB03;
	// Every content shown, oldest first.
	public static final List<GameRequestContent> shown = new ArrayList<GameRequestContent>();
	private CallbackManager callbackManager;
	private GameRequestContent showing;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerCallback(REQUEST_CODE, callback, () -> new Result(showing));
	}

	// The dialog ends as FacebookSdk.dialogOutcome says.
	public void show(GameRequestContent content) {
		showing = content;
		shown.add(content);
		if (callbackManager != null) {
			callbackManager.finishLater(REQUEST_CODE, FacebookSdk.dialogOutcome);
		}
	}

	// The recipients are the ids the request was addressed to (comma-separated "to").
	public static class Result {
		private final List<String> recipients = new ArrayList<String>();

		private Result(GameRequestContent content) {
			if (content.getTo() != null) {
				for (String id : content.getTo().split(",")) {
					recipients.add(id.trim());
				}
			}
		}

		public List<String> getRequestRecipients() {
			return recipients;
		}
	}
}
