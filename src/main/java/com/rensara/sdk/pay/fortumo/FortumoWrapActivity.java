/*
 * Wraps Fortumo's PaymentActivity for one recharge. startPayActivity stores the callback and
 * launches the activity, and onCreate turns on payment broadcasts, shows a loading dialog and
 * requests an order ID. On success, that ID becomes the product name of a PaymentRequest passed to
 * makePayment; on failure, 2 is reported and the activity closes. The outcome arrives later when
 * PaymentStatusReceiver calls setFinish, which reports 0 for billing status 2 and reports 2 for
 * anything else.
 */
package com.rensara.sdk.pay.fortumo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import mp.MpUtils;
import mp.PaymentActivity;
import mp.PaymentRequest;

/**
 * Fortumo 封装的activity
 * 
 * startPayActivity 启动fortumo支付
 * 
 * setFinish 由PaymentStatusReceiver回调触发，把本次支付的结果反馈给mcallback，然后关闭
 */
public class FortumoWrapActivity extends PaymentActivity {

	/**
	 * The static setFinish finishes this instance, so setFinish depends on onCreate having run.
	 */
	private static Activity mActivity;
	private static EGCenterPlugin.RechargeCallBack mcallback;
	private String orderId = "";

	private static String TAG = "FortumoWrapActivity";

	public static void startPayActivity(Activity activity, EGCenterPlugin.RechargeCallBack callback) {
		mcallback = callback;
		Intent intent = new Intent(activity, FortumoWrapActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is turned on before the order request, so the status broadcast can later reach
		// PaymentStatusReceiver.
		MpUtils.enablePaymentBroadcast(this, "com.rensara.pay.plugin.PAYMENT_BROADCAST_PERMISSION_DQSYYN");
		mActivity = this;
		UiUtil.showLoading(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_text_eg_order", "string", mActivity.getPackageName())), false);
		NetWorkMgr.getInstance().doRequestRechargeOrderId(null, null, null, callback);
	}

	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(mActivity);
			if (code == 0) {
				// The order ID is kept so that startPay can put it into the request.
				orderId = result.result;
				FortumoWrapActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startPay();
					}
				});
			} else {
				UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(FortumoWrapActivity.this, code));
				UiUtil.showToast(mActivity,
						mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_get_order_fail", "string", mActivity.getPackageName())));
				if (mcallback != null) {
					mcallback.onRechargeResult(2);
				}
				mActivity.finish();
			}
		}
	};

	/**
	 * builds the payment request for the current order and starts the payment
	 */
	private void startPay() {

		PaymentRequest.PaymentRequestBuilder prBuilder = new PaymentRequest.PaymentRequestBuilder();
		prBuilder.setService(PayConfig.FORTUMO_SERVER_ID, PayConfig.FORTUMO_INAPP_SECRET);
		prBuilder.setDisplayString("golds");
		EGUtil.log(TAG, "recharge orderId = " + orderId);
		// The server order ID is sent as the product name.
		prBuilder.setProductName(orderId);
		prBuilder.setType(0);
		PaymentRequest pr = prBuilder.build();
		makePayment(pr);
	}

	/**
	 * The activity is finished even when no callback is stored.
	 */
	public static void setFinish(int code) {
		if (mcallback != null) {
			if (code == 2) {
				mcallback.onRechargeResult(0);
			} else {
				mcallback.onRechargeResult(2);
			}
		}
		mActivity.finish();
	}

}
