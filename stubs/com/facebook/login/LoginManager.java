// Stand-in for the Facebook SDK (com.facebook.login): signs the stand-in user in, answering through the CallbackManager.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {
	private static final int REQUEST_CODE = 0xFB01;
	private static final long TOKEN_LIFE_MS = 60L * 24 * 3600 * 1000;
	private static LoginManager instance;
	private CallbackManager callbackManager;
	private Collection<String> permissions;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	// On success the stand-in user gets a new token, which becomes the current one.
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerCallback(REQUEST_CODE, callback, () -> {
			AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.USER_ID,
					new HashSet<String>(permissions), new Date(System.currentTimeMillis() + TOKEN_LIFE_MS));
			AccessToken.setCurrentAccessToken(token);
			return new LoginResult(token);
		});
	}

	// The stand-in login screen: it ends as FacebookSdk.loginOutcome says.
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		this.permissions = permissions;
		if (callbackManager != null) {
			callbackManager.finishLater(REQUEST_CODE, FacebookSdk.loginOutcome);
		}
	}
}
