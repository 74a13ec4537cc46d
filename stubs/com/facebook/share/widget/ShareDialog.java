// Stand-in for the Facebook SDK (com.facebook.share.widget): records each link shown and reports to its callback.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
	private static final int REQUEST_CODE = 0xFB02;
	// Every content shown, oldest first.
	public static final List<ShareLinkContent> shown = new ArrayList<ShareLinkContent>();
	private CallbackManager callbackManager;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerCallback(REQUEST_CODE, callback, Sharer.Result::new);
	}

	// The dialog ends as FacebookSdk.dialogOutcome says.
	public void show(ShareLinkContent content) {
		shown.add(content);
		if (callbackManager != null) {
			callbackManager.finishLater(REQUEST_CODE, FacebookSdk.dialogOutcome);
		}
	}
}
