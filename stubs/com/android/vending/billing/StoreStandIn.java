// Stand-in for the Google Play store app's billing service: an in-memory store answering IInAppBillingService.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Billing is supported; a buy intent opens StorePurchaseActivity, which answers "user cancelled"
 * (unpaid) unless the test called setBuying(true). A bought sku stays owned until consumed, and
 * buying it again is refused with 7. The newest store made is the one the purchase screen uses.
 */
public class StoreStandIn extends IInAppBillingService.Stub {
	static StoreStandIn current;

	private final Context mContext;
	private boolean mBuying = false;
	private int mOrders = 0;
	private final List<String[]> mOwned = new ArrayList<String[]>(); // {packageName, sku, token, json, signature}

	public StoreStandIn(Context context) {
		mContext = context;
		current = this;
	}

	/** Test hook: true makes the purchase screen buy instead of cancelling. */
	public synchronized void setBuying(boolean buying) {
		mBuying = buying;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle b = new Bundle();
		if (find(packageName, sku) != null) {
			b.putInt("RESPONSE_CODE", 7);
			return b;
		}
		Intent intent = new Intent(mContext, StorePurchaseActivity.class);
		intent.putExtra("packageName", packageName);
		intent.putExtra("sku", sku);
		intent.putExtra("developerPayload", developerPayload);
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] p : mOwned) {
			if (p[0].equals(packageName)) {
				data.add(p[3]);
				signatures.add(p[4]);
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	/** 0 when the token was owned (it is gone now), 8 (not owned) otherwise. */
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> it = mOwned.iterator(); it.hasNext();) {
			String[] p = it.next();
			if (p[0].equals(packageName) && p[2].equals(purchaseToken)) {
				it.remove();
				return 0;
			}
		}
		return 8;
	}

	/** The purchase screen's answer: RESPONSE_CODE 1 when not buying, else 0 with the new purchase. */
	synchronized Intent purchase(String packageName, String sku, String payload) {
		Intent result = new Intent();
		if (!mBuying) {
			result.putExtra("RESPONSE_CODE", 1);
			return result;
		}
		if (find(packageName, sku) != null) {
			result.putExtra("RESPONSE_CODE", 7);
			return result;
		}
		String token = UUID.randomUUID().toString();
		String json;
		try {
			json = new JSONObject()
					.put("orderId", "GPA.standin-" + (++mOrders))
					.put("packageName", packageName)
					.put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", payload)
					.put("purchaseToken", token)
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String signature = sign(json);
		mOwned.add(new String[] { packageName, sku, token, json, signature });
		result.putExtra("RESPONSE_CODE", 0);
		result.putExtra("INAPP_PURCHASE_DATA", json);
		result.putExtra("INAPP_DATA_SIGNATURE", signature);
		return result;
	}

	/** The signature: Base64 (no wrap) of the SHA-256 digest of the purchase data's UTF-8 bytes. */
	static String sign(String json) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String[] find(String packageName, String sku) {
		for (String[] p : mOwned) {
			if (p[0].equals(packageName) && p[1].equals(sku))
				return p;
		}
		return null;
	}
}
