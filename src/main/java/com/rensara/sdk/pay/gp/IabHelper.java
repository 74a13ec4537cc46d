package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3, item type "inapp"). One operation
 * at a time: a purchase stays in progress until handleActivityResult, queries and consumptions
 * until their listener is called. Async listeners are called on the main looper.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ERROR = 6;

	private Context mContext;
	// Kept as given; purchases are checked by the EG server, not here.
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mBound = false;
	private volatile boolean mAsyncInProgress = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	/**
	 * Binds the store's billing service; the listener hears once the service answered whether
	 * in-app billing is supported, or at once when the store cannot be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = RESULT_BILLING_UNAVAILABLE;
				if (mService != null) {
					try {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					} catch (RemoteException e) {
						response = RESULT_ERROR;
					}
				}
				mSetupDone = response == 0;
				logDebug("Billing service connected, response " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		if (!mBound)
			listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Setup"));
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public boolean getIsInProgress() {
		return mAsyncInProgress;
	}

	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		if (mBound)
			mContext.unbindService(mServiceConn);
		mBound = false;
		mService = null;
		mServiceConn = null;
		mPurchaseListener = null;
	}

	/**
	 * Asks the store for a buy intent and starts it for result; the outcome arrives through
	 * handleActivityResult. A refused buy intent (7 when the sku is owned) reaches the listener
	 * at once with no purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		mAsyncInProgress = true;
		int response;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException e) {
			response = RESULT_ERROR;
		} catch (IntentSender.SendIntentException e) {
			response = RESULT_ERROR;
		}
		mAsyncInProgress = false;
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase " + sku), null);
	}

	/**
	 * Returns false for another request code. Otherwise ends the purchase in progress and tells
	 * its listener: a purchase only with response 0 and the activity result OK.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode)
			return false;
		mAsyncInProgress = false;
		int response = resultCode != Activity.RESULT_OK ? 1 : data == null ? RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, RESULT_ERROR);
		Purchase purchase = null;
		if (response == 0) {
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			} catch (JSONException e) {
				response = RESULT_ERROR;
			}
		}
		logDebug("Purchase result: response " + response + ", " + purchase);
		if (mPurchaseListener != null)
			mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
		return true;
	}

	/**
	 * Lists the owned in-app purchases on a background thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mAsyncInProgress = true;
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
					response = owned.getInt(RESPONSE_CODE);
					if (response == 0) {
						ArrayList<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
						for (int i = 0; i < data.size(); i++)
							inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
					}
				} catch (RemoteException e) {
					response = RESULT_ERROR;
				} catch (JSONException e) {
					response = RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Inventory");
				mMainHandler.post(new Runnable() {
					public void run() {
						mAsyncInProgress = false;
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes the purchase by its token on a background thread, so the sku can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mAsyncInProgress = true;
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
				} catch (RemoteException e) {
					response = RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				mMainHandler.post(new Runnable() {
					public void run() {
						mAsyncInProgress = false;
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}
