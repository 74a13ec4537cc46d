/*
 * Bridges a WebView page to native payment flows, and its @JavascriptInterface methods can be
 * called from page script. Each provider method records a provider id in the shared
 * EGSDKMgr.mPayInfo map and starts that provider's pay activity with a callback that ends in
 * resultRecharge; the page can also call resultRecharge directly through SuccessRecharge. After a
 * successful top-up, resultRecharge either refreshes the point balance and reopens payment
 * selection or, inside the center screen, rewinds and reloads the web page.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.bluepay.BluepayActivity;
import com.rensara.sdk.pay.fortumo.FortumoWrapActivity;
import com.rensara.sdk.pay.mimopay.MimopayActivity;
import com.rensara.sdk.pay.mol.MolpayActivity;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

import java.util.HashMap;

public class EGCenterPlugin {

	private static String TAG = "EGCenterPlugin";
	public interface RechargeCallBack {
		void onRechargeResult(int code);
	}
	
	private Activity mActivity;
	
	public EGCenterPlugin(Activity context){
		this.mActivity = context;
	}
	
	/**
	 * True only when EGSDKMgr's payment type equals "center"; resultRecharge uses it to choose
	 * between reopening payment selection and refreshing the page.
	 */
	public boolean isWhere(){
		String paymentType = EGSDKMgr.getInstance().getPaymentType();
		if("center".equals(paymentType))
		return true;
		else
			return false;
	}
	
	public void setPaySDKProviderId(String providerId) {
		// The map is created on first use, so a provider id can be stored even when nothing else
		// has set the map up; existing entries are kept.
		if(EGSDKMgr.getInstance().mPayInfo == null){
			EGSDKMgr.getInstance().mPayInfo = new HashMap<String, String>();
		}
		
		//供应商id 映射
		EGSDKMgr.getInstance().mPayInfo.put("PaySDK-ProviderId", providerId);
	}

	public void resultRecharge(int code) {
		if (code != 0) {
			UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_err_eg_fortume_order", "string", mActivity.getPackageName())));
		} else {
			UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_new_pay_center_plugin", "string", mActivity.getPackageName())));
			if(!isWhere()){
				Resources res = mActivity.getResources();
				UiUtil.showLoading(mActivity, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", mActivity.getPackageName())));
				// The loading indicator stays up until the balance request answers, and the
				// activity is finished before the result is checked.
				NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {
					@Override
					public void onResult(int code, NetWorkMgr.NetworkResult result) {
						EGUtil.log(TAG, result.result);
						UiUtil.dissmissLoading(mActivity);
						mActivity.finish();
						if (code != 0) {
							UiUtil.showToast(mActivity, code + mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_err_eg_get_fail", "string", mActivity.getPackageName()))  );
						} else {
							NetWorkMgr.egpoint = result.result;
							// Compares the point cost stored under "egpoint" with the fetched
							// balance: a need of 80 against a balance of 50 reopens the full
							// pay-way choice, while a need of 50 against 50 shows the
							// points-enough option.
							int egpoint = Integer.valueOf(result.result);
							String needEGPoint = EGSDKMgr.getInstance().mPayInfo.get("egpoint");
							int need = Integer.valueOf(needEGPoint);
							if (need > egpoint) {
								EGSDKMgr instance = EGSDKMgr.getInstance();
								instance.showChoosePayway(instance.mPayInfo, instance.mPayCallback);
							} else {
								EGSDKMgr instance = EGSDKMgr.getInstance();
								instance.showEGPointEnoughPayway(instance.mPayInfo, instance.mPayCallback);
							}
						}
					}
				});
			}else if (mActivity instanceof Center) {
				final Center center = (Center) mActivity;
				// Steps the web history back to its first page, then reloads that page.
				while (center.canGoBack()) {
					center.webViewGoBack();
				}
				center.webViewReload();
			}
		}
	}

	@JavascriptInterface
	public void Fortumo() {
		// The provider methods differ only in the id they record and the activity they start.
		setPaySDKProviderId("10001");
		FortumoWrapActivity.startPayActivity(mActivity, new RechargeCallBack() {
			@Override
			public void onRechargeResult(int code) {
				resultRecharge(code);
			}
		});
	}
	
	@JavascriptInterface
	public void BluePay() {
    	setPaySDKProviderId("10005");
    	BluepayActivity.startPayActivity(mActivity, new RechargeCallBack() {
			@Override
			public void onRechargeResult(int code) {
				resultRecharge(code);
			}
		});
	}
	@JavascriptInterface
	public void Mol() {
		setPaySDKProviderId("10003");
		MolpayActivity.startPayActivity(mActivity, new RechargeCallBack() {
			@Override
			public void onRechargeResult(int code) {
				resultRecharge(code);
			}
		});
	}
	
	@JavascriptInterface
	public void Mimopay() {
    	setPaySDKProviderId("10010");
    	MimopayActivity.startPayActivity(mActivity, new RechargeCallBack() {
			@Override
			public void onRechargeResult(int code) {
				resultRecharge(code);
			}
		});
	}

	@JavascriptInterface
	public void SuccessRecharge(int code) {
		resultRecharge(code);
	}
	
	@JavascriptInterface
	public void logout() {
		// Closes this activity first, then hands off to the SDK's account switch.
		mActivity.finish();
		EGSDKImpl.getInstance().switchAccount();
	}
	
	@JavascriptInterface
	public void toCopy(String code){
		ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// The clipboard gets the trimmed text, while the toast shows the text as it was passed in.
		cmb.setText(code.trim()); 
		UiUtil.showToast(mActivity,code+" "+mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_ucenter_tocope_success", "string", mActivity.getPackageName())));
	}
}
