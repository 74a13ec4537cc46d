// Stand-in for the Facebook SDK (com.facebook): keeps the app context, the one stand-in user and the test's outcomes.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	// The stand-in user that the login screen signs in and the graph "me" answers for.
	public static final String USER_ID = "100000000000001";
	public static final String USER_NAME = "Stand-in User";
	public static final String TOKEN_FOR_BUSINESS = "tfb-100000000000001";
	// What graph "me" gives as token_for_business; a test may set null for a user without one.
	public static String tokenForBusiness = TOKEN_FOR_BUSINESS;

	// How the stand-in login screen and dialogs end; a test may set CANCEL or ERROR.
	public static final int OK = 0, CANCEL = 1, ERROR = 2;
	public static int loginOutcome = OK;
	public static int dialogOutcome = OK;

	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
		applicationContext = context;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
