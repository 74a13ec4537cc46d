/*
 * Runs a Bluepay purchase in its own activity. startPayActivity stores the caller's callback in a
 * static field and launches the activity, and onCreate shows a loading dialog and starts the
 * Bluepay client. When the client reports "200", an order ID is requested from the server; when
 * that succeeds, the order ID, user UID and product name go into static fields and doBuy opens the
 * Bluepay payment screen. Every init or order failure reports 2 to the callback and finishes,
 * while BluePayCallback turns the payment result into 0, 1 or 2.
 */
package com.rensara.sdk.pay.bluepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * Bluepay 支付，初始化成功返回200，其他结果（如404）视为未就绪
 */
public class BluepayActivity extends Activity {
	/**
	 * Set by each onCreate and used by the callbacks to show UI and to finish, so a second launch
	 * replaces the first instance here.
	 */
	private static Activity mActivity;
	/**
	 * Set by startPayActivity; it receives 0 for codes 200 or 201, 1 for code 603 and 2 for any
	 * other failure. Each call is null-checked.
	 */
	private static EGCenterPlugin.RechargeCallBack mcallback;
	/**
	 * Becomes true only when Client.init answers "200".
	 */
	public static boolean initOk = false;
	/**
	 * These three are filled by the order callback and then read by doBuy.
	 */
	static String transactionID = "";
	static String customID = "";
	static String productName = "";
	static String mScheme = "bluepay://com.rensara.sdk/pay";

	/**
	 * Set to true right after payByUI, so the next onResume, which comes after the payment screen,
	 * closes this activity.
	 */
	private Boolean isPay = false;

	private BluePay bluePay = null;

	/**
	 * The callback is stored before the launch because onCreate starts a flow whose every path
	 * reports to it.
	 */
	public static void startPayActivity(Activity activity, EGCenterPlugin.RechargeCallBack callback) {
		mcallback = callback;
		Intent intent = new Intent(activity, BluepayActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// The dialog stays up until the order callback or a failed init dismisses it.
		UiUtil.showLoading(mActivity, "Loading", false);
		bluePay = BluePay.getInstance();
		isPay = false;
		tryInitForOnce(mActivity);
	}

	@Override
	protected void onResume() {
		// On the first onResume after onCreate, isPay is still false, so the activity stays open
		// until payment has started.
		if (isPay) {
			mActivity.finish();
		}
		super.onResume();
	}

	/**
	 * Code 0 means the server created an order, and its ID is in result.result.
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(mActivity);
			if (code == 0) {
				transactionID = result.result;
				customID = EGSDKImpl.getInstance().getUserInfo().longUid;
				productName = "EG Points";
				// The flow moves to the UI thread before doBuy is called.
				BluepayActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						doBuy();
					}
				});
			} else {
				// On failure, two toasts are shown, 2 is reported, and the activity closes.
				UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(BluepayActivity.this, code));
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
	 * Any init result other than "200", for example "404", ends the flow with result 2.
	 */
	public void tryInitForOnce(Activity activity) {
		Client.init(activity, new BlueInitCallback() {

			@Override
			public void initComplete(String loginResult, String resultsDesc) {
				if (loginResult.equals("200")) {
					initOk = true;
					NetWorkMgr.getInstance().doRequestRechargeOrderId(null, null, null, callback);
				} else {
					initOk = false;

					UiUtil.dissmissLoading(mActivity);
					if (!initOk) {
						UiUtil.showToast(mActivity, "Bluepay not ready yet");
						if (mcallback != null) {
							mcallback.onRechargeResult(2);
						}
						BluepayActivity.this.finish();
					}
				}

			}
		});
	}

	BluePayCallback mBluePayCallback = new BluePayCallback();

	/**
	 * This relies on transactionID and customID, which the order callback has already set.
	 */
	private void doBuy() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bluePay.payByUI(mActivity, transactionID, "TRF", customID, "", "EGPoints", 0, mScheme, mBluePayCallback);

				isPay = true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// This pairs with the Client.init call that onCreate makes through tryInitForOnce.
		Client.exit();
		super.onDestroy();
	}

	class BluePayCallback extends IPayCallback {

		@Override
		public void onFinished(BlueMessage msg) {
			// For example, code 201 reports 0 and closes the activity at once.
			if (msg.getCode() == 200 || msg.getCode() == 201) {
				if (mcallback != null) {
					mcallback.onRechargeResult(0);
				}
				mActivity.finish();
			} else if (msg.getCode() == 603) {
				if (mcallback != null) {
					mcallback.onRechargeResult(1);
				}
			} else {
				if (mcallback != null) {
					mcallback.onRechargeResult(2);
				}
				// The message is looked up by the resource name bluepay_error followed by the
				// code. For code 400, the toast shows that text followed by "400". An unlisted
				// code leaves warn empty, so the toast shows only the number.
				String warn = "";
				switch (msg.getCode()) {
				case 400:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error400", "string", getPackageName()));
					break;
				case 401:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error401", "string", getPackageName()));
					break;
				case 500:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error500", "string", getPackageName()));
					break;
				case 501:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error501", "string", getPackageName()));
					break;
				case 502:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error502", "string", getPackageName()));
					break;
				case 504:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error504", "string", getPackageName()));
					break;
				case 505:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error505", "string", getPackageName()));
					break;
				case 506:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error506", "string", getPackageName()));
					break;
				case 507:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error507", "string", getPackageName()));
					break;
				case 508:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error508", "string", getPackageName()));
					break;
				case 509:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error509", "string", getPackageName()));
					break;
				case 510:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error510", "string", getPackageName()));
					break;
				case 511:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error511", "string", getPackageName()));
					break;
				case 600:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error600", "string", getPackageName()));
					break;
				case 601:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error601", "string", getPackageName()));
					break;
				case 602:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error602", "string", getPackageName()));
					break;
				case 603:
					warn = BluepayActivity.this.getString(getResources().getIdentifier("bluepay_error603", "string", getPackageName()));
					break;
				default:
					break;
				}
				Toast.makeText(mActivity, warn + msg.getCode(), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
