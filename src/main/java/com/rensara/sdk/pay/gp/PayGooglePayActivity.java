/*
 * Hosts one Google Play purchase. onCreate asks the server for an order id and stores it in the
 * shared pay-info map under "OrderId". It then initializes GGPay on the UI thread with this
 * activity. GGPay calls startbuy after its inventory query, and startbuy launches the purchase for
 * the stored goodsId. Results reach GGPay through onActivityResult. mGGPayListener turns GGPay
 * states into final result codes and closes the activity.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class PayGooglePayActivity extends Activity {
	private static final String TAG = "PayGooglePayActivity";
	private Activity mActivity = null;
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int errCode, NetWorkMgr.NetworkResult result) {
			// Only errCode 0 continues to Google Pay. Any other code only dismisses the loading
			// dialog and leaves the activity open.
			if (errCode == 0) {
				// startbuy later reads goodsId from this same map, so the caller must have put it
				// there.
				Map<String, String> mapInfo=EGSDKMgr.getInstance().mPayInfo;
				mapInfo.put("OrderId", result.result);
				UiUtil.dissmissLoading(mActivity);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {

						googlePay();
					}
				});

			} else {
				UiUtil.dissmissLoading(mActivity);
			}
		}

	};

	private GGPay.GGPayListener mGGPayListener = new GGPay.GGPayListener() {
		@Override
		public void onResult(int state, boolean isownsku) {
			// Mapping: success from the purchase flow reports 0, GGPAY_OWN reports 1 and
			// GGPAY_FAIL reports 2. Success for an owned purchase (isownsku true) reports nothing,
			// yet still finishes the activity below.
			if (state == GGPay.GGPayListener.GGPAY_SUCCESS&&!isownsku) {
				EGSDKMgr.getInstance().notifyPayFinalResult(0);
			} else if (state == GGPay.GGPayListener.GGPAY_FAIL) {
				EGSDKMgr.getInstance().notifyPayFinalResult(2);
			} else if (state == GGPay.GGPayListener.GGPAY_OWN) {
				EGSDKMgr.getInstance().notifyPayFinalResult(1);
				
			}
			mActivity.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		UiUtil.showLoading(
				mActivity,
				mActivity.getResources().getString(
						mActivity.getResources().getIdentifier("eg_string_user_login_loading", "string", getPackageName())));

		NetWorkMgr.getInstance().doGetPurchaseOrderId("1", callback);
	}

	private void googlePay() {
		
		String googleKey=EGUtil.getParam(EGSDKImpl.getInstance().getContext(), "googleKey", PayConfig.GOOGLE_PUBLIC_KEY);		

		// init must run first because setupAndHandlePaid reads the key that init stores.
		GGPay.getInstance().init(googleKey, PayConfig.GOOGLE_EG_NOTIFY, mGGPayListener);
		GGPay.getInstance().setupAndHandlePaid(mActivity);
	}

	public void startbuy() {
		Map<String, String> goodsInfo=EGSDKMgr.getInstance().mPayInfo;
		final String productId=goodsInfo.get("goodsId");
		final String payDescription=goodsInfo.get("OrderId");
		// Without both values no purchase launches, and the loading dialog is already dismissed,
		// so the activity waits with nothing running.
		if ( payDescription == null || productId == null )
			return;

		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				EGUtil.log(TAG, "payDescription..." + payDescription);
				// The server order id is passed as the purchase payload.
				GGPay.getInstance().pay(productId, payDescription);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The return value of GGPay's handler is ignored.
		if (GGPay.RC_REQUEST == requestCode) {
			GGPay.getInstance().handleActivityResult(requestCode, resultCode, data);
		}
	}

}
