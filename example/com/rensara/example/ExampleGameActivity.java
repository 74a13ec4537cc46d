/*
 * A small host activity for the SDK. onCreate initializes the EGSDK singleton with ids, a key and
 * the saved state, registers a callback that prints the login result, and starts a login. The
 * later lifecycle hooks pass activity results and saved state on to the SDK and release it when
 * the activity is destroyed.
 */
package com.rensara.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDK;

/** A game's part: init the SDK, hear the login result, ask for a login. */
public class ExampleGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EGSDK sdk = EGSDK.getInstance();
		sdk.init(this, "1001", "example-client-key", "7", savedInstanceState);
		sdk.setLoginCallback(new EGSDK.LoginCallback() {
			@Override
			public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
				// userInfo may be null; then only the code is printed.
				System.out.println("game: login code=" + code + (userInfo == null ? "" : " uid=" + userInfo.uid
						+ " longUid=" + userInfo.longUid + " token=" + userInfo.token + " account=" + userInfo.account));
			}
		});
		sdk.login();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		EGSDK.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		EGSDK.getInstance().destroy();
		super.onDestroy();
	}
}
