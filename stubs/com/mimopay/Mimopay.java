// Stand-in for the Mimopay SDK (com.mimopay): every channel answers "FAILED" unless a test set "SUCCESS".
package com.mimopay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class Mimopay {
	public static final String RESULT_SUCCESS = "SUCCESS";
	public static final String RESULT_FAILED = "FAILED";

	private static String nextResult = RESULT_FAILED;

	private final String userId;
	private final String productName;
	private final String transactionId;
	private final MimopayInterface callback;
	private String currency;
	private boolean gateway;
	private boolean log;

	public Mimopay(Context context, String emailOrUserId, String merchantCode, String productName, String transactionId,
			String secretKeyStaging, String secretKeyGateway, String currency, MimopayInterface callback) {
		this.userId = emailOrUserId;
		this.productName = productName;
		this.transactionId = transactionId;
		this.currency = currency;
		this.callback = callback;
	}

	/** Test hook: the result the next payment answers ("SUCCESS"); after that payment it is "FAILED" again. */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	public void enableGateway(boolean gateway) {
		this.gateway = gateway;
	}

	public void enableLog(boolean log) {
		this.log = log;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void executeTopup(String channel) {
		execute(channel);
	}

	public void executeATMs(String channel) {
		execute(channel);
	}

	public void executeUPointHrn() {
		execute("upoint_hrn");
	}

	public void executeUPointAirtime() {
		execute("upoint_airtime");
	}

	public void executeXLAirtime() {
		execute("xl_airtime");
	}

	public void executeXLHrn() {
		execute("xl_hrn");
	}

	public void executeIndosatAirtime() {
		execute("indosat_airtime");
	}

	public void executeMPointAirtime() {
		execute("mpoint_airtime");
	}

	public void executeDPointAirtime() {
		execute("dpoint_airtime");
	}

	public void executeCelcomAirtime() {
		execute("celcom_airtime");
	}

	public void executeTriAirtime() {
		execute("tri_airtime");
	}

	public void executeVnTelco() {
		execute("vn_telco");
	}

	/** Answers on the main looper with the result and [transactionId, userId, productName, channel, currency]. */
	private void execute(String channel) {
		final String result = nextResult;
		nextResult = RESULT_FAILED;
		final ArrayList<String> data = new ArrayList<String>();
		data.add(transactionId);
		data.add(userId);
		data.add(productName);
		data.add(channel);
		data.add(currency);
		if (log) {
			Log.d("Mimopay", (gateway ? "gateway " : "staging ") + data + " " + result);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onReturn(result, data);
			}
		});
	}
}
