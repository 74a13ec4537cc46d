/*
 * Runs one in-app billing session through a process-wide singleton; call init first, since
 * setupAndHandlePaid builds the billing helper from the key init stored. Setup success triggers an
 * inventory query. The query hides the loading dialog, calls startbuy on the hosting activity, and
 * sends each owned in-app purchase to the server on its own thread. A purchase started by pay
 * returns through handleActivityResult to the purchase listener, which asks the server via
 * handlePaid and reports success, owned or failure. mIsProcessing and mIsDestroyed let destroy and
 * handlePaid agree on who disposes the helper.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.UiUtil;

import java.util.List;

public class GGPay {
	private static final String TAG = "GGPay";

	/**
	 * Created lazily by getInstance and shared by every caller, so fields set in one activity's
	 * session stay set for the next.
	 */
	private static GGPay mGGPay;

	public static String EG_GGPAY_NOTIFY_URL;
	
	/**
	 * PayGooglePayActivity forwards an activity result to this class only when its request code
	 * equals this value.
	 */
	public static final int RC_REQUEST = 10086;
	private static String base64EncodedPublicKey;
	private GGPayListener mGGPayListener;

	/**
	 * Set only on successful setup; until then pay shows the no-environment toast instead of
	 * launching.
	 */
	private boolean mIsSetup = false;
	/**
	 * Set by destroy; handlePaid checks it after its server call and disposes the helper itself if
	 * destroy came meanwhile.
	 */
	private boolean mIsDestroyed = false;
	private boolean mIsProcessing = false;
	Activity mActivity;
	IabHelper mHelper;
	public Purchase mLastPurchase;

	/**
	 * isownsku is true only for purchases found by the setup-time inventory query, and false for
	 * results of the purchase flow.
	 */
	public interface GGPayListener {
		int GGPAY_SUCCESS = 0;
		int GGPAY_FAIL = -1;
		int GGPAY_OWN = 1;
		void onResult(int state,boolean isownsku);
	}

	public static GGPay getInstance() {
		if (mGGPay == null)
			mGGPay = new GGPay();
		return mGGPay;
	}

	public void init(String ggKey, String egNotiUrl, GGPayListener ggPayListener) {
		base64EncodedPublicKey = ggKey;
		EG_GGPAY_NOTIFY_URL = egNotiUrl;
		mGGPayListener = ggPayListener;
	}

	public void setupAndHandlePaid(Activity activity) {

		mActivity = activity;
		// Each call builds a new helper bound to the given activity and replaces mHelper.
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		// Only the successful inventory query dismisses this dialog, so a failed setup or query
		// leaves it shown.
		UiUtil.showLoading(mActivity, "Loading");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (result.isSuccess()) {
					mIsSetup = true;
					checkOwnedProducts();
				}
			}
		});
	}

	public void checkOwnedProducts() {
		// Returns early while the helper runs another async operation, so a second query is not
		// started on top of it.
		if (mHelper.getIsInProgress())
			return;
		if (mHelper.isSetupDone())
			mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	public void pay(String ggGoodsId, String payload) {
		if (mHelper.getIsInProgress()) {
			UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_in_progress", "string", mActivity.getPackageName())));
			return;
		}
		if (!mIsSetup) {
			UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_no_env", "string", mActivity.getPackageName())));
			return;
		}

		// If launching throws, the exception is dropped and the listener is never called.
		try {
			mHelper.launchPurchaseFlow(mActivity, ggGoodsId, RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (Exception e) {
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void destroy() {
		// Set before the check, so a handlePaid still running will see it and dispose once its
		// server call ends.
		mIsDestroyed = true;
		if (mIsProcessing) {
			Log.d(TAG, "skip destroy when processing pay result");
		} else if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {

			// handlePaid makes a blocking server call, so it runs off the main thread. The toasts
			// and listener calls below also come from this background thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean bItemResultOk = result.isSuccess();

					boolean bServerResultOk = handlePaid(purchase);
					// Both checks must pass. If the flow succeeds but the server rejects the
					// purchase, the else branch runs. There a response code of 7 reports GGPAY_OWN
					// and any other code reports GGPAY_FAIL.
					if (bServerResultOk && bItemResultOk) {
						// buy success
						UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_ok", "string", mActivity.getPackageName())));
						if (mGGPayListener != null)
							mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS,false);
					} else {
						if (result.getResponse() == 7) {
							UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed_own", "string", mActivity.getPackageName())));
							if (mGGPayListener != null)
								mGGPayListener.onResult(GGPayListener.GGPAY_OWN,false);

						} else {
							UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed", "string", mActivity.getPackageName())));
							if (mGGPayListener != null)
								mGGPayListener.onResult(GGPayListener.GGPAY_FAIL,false);
						
						}
					}
				}
			}).start();
		}
	};

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
			// The helper may already be disposed and nulled by destroy or handlePaid before this
			// query returns.
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
			} else {
				// The cast requires the helper's activity to be a PayGooglePayActivity. The
				// purchase starts before the owned purchases below are sent to the server.
				UiUtil.dissmissLoading(mActivity);
				((PayGooglePayActivity) mActivity).startbuy();

				List<String> ownedSkus = inventory.getAllOwnedSkus("inapp");
				// Each owned purchase gets its own thread and its own listener call with isownsku
				// true, so n owned purchases give n callbacks.
				for (String sku : ownedSkus) {
					final Purchase purchase = inventory.getPurchase(sku);
					if (purchase == null)
						continue;

					new Thread(new Runnable() {
						@Override
						public void run() {
							handlePaid(purchase);
							if (mGGPayListener != null)
								mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS,true);
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Returns the server's verdict. It returns false without a server call when the purchase or
	 * the helper is null.
	 */
	private boolean handlePaid(final Purchase purchase) {
		boolean bSuccess = false;
		if (purchase == null)
			return bSuccess;
		if (mHelper == null)
			return bSuccess;

		mIsProcessing = true;

		bSuccess = NetWorkMgr.getInstance().handleGGPayByServer(purchase);

		if (bSuccess) {
			mLastPurchase = purchase;
			// Consumption has to start on the UI thread. It is skipped if the helper is busy when
			// the runnable runs.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (!mHelper.getIsInProgress())
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			});
		}

		// Finishes the disposal that destroy deferred because mIsProcessing was true.
		if (mIsDestroyed) {
			mHelper.dispose();
			mHelper = null;
			Log.d(TAG, "handlePaid mHelper.dispose as destroyed");
		}
		mIsProcessing = false;
		return bSuccess;
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {

				Log.d(TAG, "---->  Consumption success");
			} else {
				Log.d(TAG, "Consumption fail");
			}
			Log.d(TAG, "End consumption flow.");
		}
	};
}
