/*
 * Holds SDK-wide state behind a lazily created singleton: the login callback, the logged-in user,
 * and the pay info and callback of the payment in progress. login either signs in again silently
 * from stored preferences or starts NewMainDialogActivity with an "Action" extra that names the
 * first screen. Results come back through notifyLoginDone and notifyPayFinalResult, and the latter
 * has a callback only after preparePay has succeeded.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Intent;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;

import java.util.Map;

/**
 * Holds the logged-in user and the payment in progress, and opens the SDK's dialogs.
 */
public class EGSDKMgr {
	private static final String TAG = "EGSDKMgr";
	private static final String EG_SDK_AUTOLOGIN = "EG_SDK_AUTOLOGIN";
	private static final String EG_SDK_LASTLOGINTYPE = "EG_SDK_LASTLOGINTYPE";

	private static EGSDKMgr mInstance = null;

	public EGSDK.UserInfo mUserInfo;
	public Map<String, String> mPayInfo;
	public EGSDK.PayCallback mPayCallback;
	private EGSDK.LoginCallback mLoginCallback;
	private String mPaymentType;

	public static EGSDKMgr getInstance() {
		if (mInstance == null) {
			mInstance = new EGSDKMgr();
		}
		return mInstance;
	}

	public EGSDK.UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setAutoLogin(boolean autoLogin) {
		// Stored as "yes" or "no"; login treats only exactly "yes" as on, so an unset preference
		// means off.
		EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EG_SDK_AUTOLOGIN, autoLogin ? "yes" : "no");
	}

	/**
	 * 0 EG account, 1 guest device, 2 Facebook
	 */
	public void setLastLoginType(int type) {
		EGPreference.saveInt(EGSDKImpl.getInstance().getContext(), EG_SDK_LASTLOGINTYPE, type);
	}

	/**
	 * Signs in silently by the last login type when auto-login is on, else opens the login dialog.
	 */
	public void login(EGSDK.LoginCallback callback) {
		// Stored before any branch, so results relayed later through notifyLoginDone reach this
		// callback; with none set they are dropped.
		mLoginCallback = callback;
		Activity context = EGSDKImpl.getInstance().getContext();
		if ("yes".equals(EGPreference.readString(context, EG_SDK_AUTOLOGIN))) {
			// An unset type reads as 0, the EG account login.
			int type = EGPreference.readInt(context, EG_SDK_LASTLOGINTYPE, 0);
			AccountMgr.Account account = AccountMgr.getInstance().getDefault();
			EGUtil.log(TAG, "auto login type " + type);
			if (type == 1) {
				EGSDKImpl.getInstance().loginFastDevice();
				return;
			} else if (type == 2) {
				EGSDKImpl.getInstance().loginFastFb();
				return;
			} else if (account != null && account.new_pwd != null && account.new_pwd.length() > 0) {
				NetWorkMgr.getInstance().doLogin(account.account, account.new_pwd, account.old_pwd, account.type, callback);
				return;
			}
		}
		// Any value but "nofirst", unset included, counts as a first run and opens "Loginentry";
		// once "nofirst" is saved, "Login" opens instead.
		boolean first = !"nofirst".equals(EGPreference.readString(context, EGPreference.EG_SDK_ISFIRST));
		showDialog(first ? "Loginentry" : "Login");
	}

	private void showDialog(String action) {
		Activity context = EGSDKImpl.getInstance().getContext();
		Intent intent = new Intent(context, NewMainDialogActivity.class);
		intent.putExtra("Action", action);
		context.startActivity(intent);
	}

	/**
	 * A login finished in the dialog.
	 */
	public void onUiLoginDone(int code, EGSDK.UserInfo userInfo) {
		notifyLoginDone(code, userInfo);
	}

	public void notifyLoginDone(int code, EGSDK.UserInfo userInfo) {
		if (mLoginCallback != null) {
			mLoginCallback.onLoginResult(code, userInfo);
		}
	}

	public void showWelcome(int code, EGSDK.UserInfo userInfo) {
		if (code == EGSDK.CODE_USER_LOGIN_SUCCESS && userInfo != null) {
			FloatViewWelcome.showWelcome(EGSDKImpl.getInstance().getContext(), userInfo);
		}
	}

	/**
	 * Returns non-zero, after telling the callback, when nobody is logged in.
	 */
	public int preparePay(Map<String, String> payInfo, EGSDK.PayCallback callback) {
		// A user object alone is not enough; isLogined() must also be true.
		if (mUserInfo == null || !mUserInfo.isLogined()) {
			if (callback != null) {
				callback.onPayResult(EGSDK.CODE_PAY_FAIL);
			}
			return EGSDK.CODE_PAY_FAIL;
		}
		// Kept until the next successful preparePay overwrites them; notifyPayFinalResult reports
		// to this callback.
		mPayInfo = payInfo;
		mPayCallback = callback;
		return 0;
	}

	public void notifyPayFinalResult(int code) {
		if (mPayCallback != null) {
			mPayCallback.onPayResult(code);
		}
	}

	public void showChoosePayway(Map<String, String> payInfo, EGSDK.PayCallback callback) {
		showDialog("GooglePay");
	}

	public void showEGPointEnoughPayway(Map<String, String> payInfo, EGSDK.PayCallback callback) {
		showDialog("EGPointEnoughPay");
	}

	public String getPaymentType() {
		return mPaymentType;
	}

	public void setPaymentType(String paymentType) {
		mPaymentType = paymentType;
	}

	public void doLogout() {
		// Clears only the user; the pay info and the callbacks stay.
		mUserInfo = null;
	}

	public void destroy() {
		// Drops the singleton; the next getInstance() builds an empty one, so the user, pay state
		// and login callback are gone.
		mInstance = null;
	}
}
