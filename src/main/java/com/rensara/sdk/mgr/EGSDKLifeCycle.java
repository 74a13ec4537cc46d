package com.rensara.sdk.mgr;

import android.content.Intent;
import android.os.Bundle;

/**
 * The host activity's lifecycle calls that the game forwards to the SDK.
 */
public interface EGSDKLifeCycle {

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onSaveInstanceState(Bundle outState);
}
