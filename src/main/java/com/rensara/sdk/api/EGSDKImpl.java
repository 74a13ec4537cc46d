/*
 * Holds the SDK's runtime state (app id, key, channel, current activity) and implements login,
 * payment, user center and lifecycle forwarding. init builds mLoginCallbackHook, and login and the
 * fast-login methods hand it to EGSDKMgr or NetWorkMgr. When a login finishes, the hook records
 * the first-run flag and the auto-login setting and logs one registration event per method. It
 * then shows the welcome view and forwards the result to the app's callback. Payment first asks
 * EGSDKMgr to prepare the order, then either shows a pay-way chooser or starts the store payment
 * activity. init must run first, because login and pay need mActivity and the hook.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

/**
 * 实现EGSDK的功能。
 */
public class EGSDKImpl {
	private static final String TAG = "EGSDKImpl";

	private static EGSDKImpl mInstance = null;
	/**
	 * Callback supplied by the app; the hook forwards results to it.
	 */
	private EGSDK.LoginCallback mLoginCallback;

	public String CHANNEL_ID;
	/**
	 * Internal callback passed to every login path; it stays null until init runs.
	 */
	private EGSDK.LoginCallback mLoginCallbackHook;
	/**
	 * Static, so these values survive destroy, which only nulls mInstance.
	 */
	private static String APPID = null;
	private static String APPKEY = null;
	private Activity mActivity;

	/**
	 * singleton
	 */
	public static EGSDKImpl getInstance() {
		// destroy nulls mInstance, so the next call builds a new instance with a null activity and
		// channel, while APPID and APPKEY remain.
		if (null == mInstance) {
			mInstance = new EGSDKImpl();

		}
		return mInstance;
	}

	/**
	 * @brief 获取登录用户信息
	 * 
	 * @return 返回用户信息
	 */
	public EGSDK.UserInfo getUserInfo() {
		return EGSDKMgr.getInstance().getUserInfo();

	}

	public void init(Activity activity, String appId, String channelId,
			String clientAppKey) {
		EGUtil.log(TAG, "init  sdk channelId = " + channelId);

		APPID = appId;
		APPKEY = clientAppKey;
		mActivity = activity;
		CHANNEL_ID = channelId;

		Fb.getInstance().init(mActivity);

		mLoginCallbackHook = new EGSDK.LoginCallback() {

			@Override
			public void onLoginResult(int code, EGSDK.UserInfo userInfo) {

				// The loading dialog is dismissed whatever the result code is.
				UiUtil.dissmissLoading(mActivity);
				if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {
					EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
							EGPreference.EG_SDK_ISFIRST, "nofirst");
					EGSDKMgr.getInstance().setAutoLogin(true);

					if (userInfo != null) {
						AppEventsLogger logger = AppEventsLogger
								.newLogger(mActivity);
						Bundle parameters = new Bundle();
						// 每种注册方式只上报一次注册事件
						if ("1".equals(userInfo.thirdAccountType)) {
							// Device registrations are keyed per app (APPID + EG_SDK_DEVICEREG);
							// the key is written as "no" after the first event, so later logins
							// skip logging.
							if (!EGPreference
									.readString(
											mActivity,
											APPID
													+ EGPreference.EG_SDK_DEVICEREG)
									.equals("no")) {
								parameters.putString(
										"fb_registration_method", "Device");
								logger.logEvent(
										"fb_mobile_complete_registration",
										parameters);
								EGPreference.saveString(mActivity, APPID
										+ EGPreference.EG_SDK_DEVICEREG, "no");
							}
						} else if ("2".equals(userInfo.thirdAccountType)) {
							// Facebook-type registrations are keyed per app and account (APPID +
							// longUid), so each account is logged once per app.
							if (!EGPreference.readString(
									mActivity,
									APPID + userInfo.longUid).equals("no")) {
								parameters.putString(
										"fb_registration_method", "Facebook");
								logger.logEvent(
										"fb_mobile_complete_registration",
										parameters);
								EGPreference.saveString(mActivity,
										APPID + userInfo.longUid, "no");
							}
						}
					}

				} else {
					// A failure turns off auto-login and reopens the login screen with the same
					// hook; the app callback below still receives the failure code.
					EGSDKMgr.getInstance().setAutoLogin(false);
					getInstance().login();
				}

				// With no app callback set, the welcome view is not shown either.
				if (mLoginCallback != null) {
					if (userInfo != null && userInfo.thirdAccountType != null
							&& userInfo.thirdAccountType.contentEquals("2")) {
						userInfo.thirdNickName = Fb.getInstance().mLastUser == null ? null
								: Fb.getInstance().mLastUser.Name;
					}
					EGSDKMgr.getInstance().showWelcome(code, userInfo);

					mLoginCallback.onLoginResult(code, userInfo);

				}

			}

		};
		// Three startup requests use the channel, device id and app id captured above.
		NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID,
				EGUtil.getDeviceId(mActivity), APPID, mActivity);
		NetWorkMgr.getInstance().doGetSyncCfg(CHANNEL_ID,
				EGUtil.getDeviceId(mActivity), APPID, mActivity);
		NetWorkMgr.getInstance().initPaymentParams(mActivity);
	}

	/**
	 * @brief 设置登录结果回调
	 * 
	 * @param callback
	 *            登录结果回调接口。
	 */
	public void setLoginCallback(EGSDK.LoginCallback callback) {
		mLoginCallback = callback;
	}

	/**
	 * @brief 设备快速登录，请确认在使用之前已经调用过setLoginCallback。
	 */
	public void loginFastDevice() {

		NetWorkMgr.getInstance().loginFastDeviceInternal(mLoginCallbackHook);
	}

	public void loginFastFb() {

		NetWorkMgr.getInstance().loginFastFbInternal(mLoginCallbackHook);
	}

	/**
	 * @brief 进入登录界面
	 */
	public void login() {

		EGSDKMgr.getInstance().login(this.mLoginCallbackHook);
	}

	public void switchAccount() {

		// Logging out first clears auto-login, so the login screen opens fresh.
		logOut();
		login();
	}

	/**
	 * @brief 使用此功能，首先需要进行初始化
	 * 
	 * @param payInfo
	 * @param callback
	 *            支付结果回调
	 */
	public void pay(Map<String, String> payInfo, EGSDK.PayCallback callback) {
		// Only a return of 0 continues; any other value ends this method without further action.
		int returnCode = EGSDKMgr.getInstance()
				.preparePay(payInfo, callback);

		if (returnCode == 0) {
			//获取用户是选择EG支付还是使用GG支付
			String isThirdPay = EGUtil.getParam(getInstance().getContext(), "thirdpay", "no");
			if ("yes".equals(isThirdPay)){
				EGSDKMgr.getInstance().showChoosePayway(payInfo, callback);
			}else{
				getInstance().payGG(payInfo, callback);
			}
		}
	}
	
	

	//使用GG支付
	public void payGG(Map<String, String> payInfo, EGSDK.PayCallback callback) {

		// The store activity is started with an intent that has no extras; without the store, only
		// a toast is shown.
		boolean ggExist = EGUtil.googleStoreExist(mActivity);
		if (ggExist) {
			Intent intent = new Intent(mActivity, PayGooglePayActivity.class);
			mActivity.startActivity(intent);
		} else {
			UiUtil.showToast(mActivity, "please install google app store");
		}

	}

	/**
	 * @brief 用户登出
	 */
	public void logOut() {

		EGSDKMgr.getInstance().doLogout();
		EGSDKMgr.getInstance().setAutoLogin(false);

	}

	/**
	 * @brief 判断用户是否登录
	 * 
	 * @return 是否登录
	 */
	public boolean isLogined() {

		// Checks only that both uids are present, not the code as UserInfo.isLogined does.
		EGSDK.UserInfo userInfo = EGSDKMgr.getInstance().getUserInfo();

		return (userInfo != null && userInfo.longUid != null && userInfo.uid != null);

	}

	/**
	 * @brief 打开用户中心
	 */
	public void floatOpenItemUCenter() {
		if (!isLogined()) {
			UiUtil.showToast(mActivity, "Not logined yet");
			return;
		}
		Intent intent = new Intent(mActivity, Center.class);
		mActivity.startActivity(intent);
	}

	public void setActivity(Activity activity) {
		Fb.getInstance().setActivity(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		Fb.getInstance().onCreate(savedInstanceState);

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		Fb.getInstance().onSaveInstanceState(outState);
	}

	public Activity getContext() {
		return mActivity;
	}

	public String getAppId() {
		return APPID;
	}

	public String getAppKey() {
		return APPKEY;
	}

	public String getAppName() {
		Activity context = EGSDKImpl.getInstance().getContext();
		// The "fb_appname" string is looked up by name at runtime; if it is absent, getIdentifier
		// returns 0 and getString throws Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(
				"fb_appname", "string", context.getPackageName()));
	}

	public void destroy() {
		// Closes the welcome view and the manager before dropping the singleton; Fb cleanup runs
		// last.
		FloatViewWelcome.exit();
		EGSDKMgr.getInstance().destroy();
		mInstance = null;
		Fb.getInstance().onDestroy();

	}

}
