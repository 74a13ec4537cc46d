package com.rensara.sdk.pay.gp;

/**
 * Outcome of one billing call: the store's response code (0 OK, 1 user cancelled, 3 billing
 * unavailable, 7 item already owned, anything else an error) and a short message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String what) {
		mResponse = response;
		mMessage = what + ": " + describe(response);
	}

	private static String describe(int response) {
		switch (response) {
		case 0: return "OK";
		case 1: return "User cancelled";
		case 3: return "Billing unavailable";
		case 7: return "Item already owned";
		default: return "Error";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
