/*
 * Public entry point of the SDK: every method forwards to the EGSDKImpl singleton, and this class
 * keeps no state of its own beyond its own instance. It defines the result codes, the login and
 * pay callback interfaces, and the UserInfo record that login results carry. init forwards the app
 * id, key, channel and activity and then performs the onCreate forwarding, so it must run before
 * login, pay or the user center are used.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.mgr.EGSDKLifeCycle;

import java.util.Map;

public class EGSDK implements EGSDKLifeCycle {

	/**
	 * Login result codes passed to LoginCallback.onLoginResult; CODE_USER_LOGIN_FAIL is also the
	 * default value of UserInfo.code.
	 */
	public static final int CODE_USER_LOGIN_SUCCESS = 0;
	public static final int CODE_USER_LOGIN_CANCEL = 1;
	public static final int CODE_USER_LOGIN_FAIL = 2;
	public static final int CODE_USER_LOGOUT = 3;

	/**
	 * Pay codes reuse the numbers 0 to 2 from the login codes, so a code only has meaning together
	 * with the callback that received it.
	 */
	public static final int CODE_PAY_SUCCESS = 0;
	public static final int CODE_PAY_CANCEL = 1;
	public static final int CODE_PAY_FAIL = 2;

	private static final String TAG = "EGSDK";


	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static EGSDK mEGSDK;
	
	/**
	 * Singleton
	 */
	public static EGSDK getInstance() {
		if (mEGSDK == null) {
			mEGSDK = new EGSDK();
		}
		return mEGSDK;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		EGSDKImpl.getInstance().onCreate(savedInstanceState);
	}

	/**
	 * onPause, onResume, onStop and onStart do nothing; only onCreate, onActivityResult and
	 * onSaveInstanceState reach the implementation.
	 */
	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public interface LoginCallback {
		/**
		 * 登录结束后回调，code为登录结果码
		 * @param userInfo
		 */
		void onLoginResult(int code, UserInfo userInfo);
	}

	public interface PayCallback {

		void onPayResult(int code);

	}

	/**
	 * 用户信息结构体
	 */
	public static class UserInfo {
		/**
		 * 用户名
		 */
		public String account;
		/**
		 * uid: 长uid
		 */
		public String longUid;
		/**
		 * uid: 短uid
		 */
		public String uid;
		/**
		 * token: 登录令牌
		 */
		public String token;
		/**
		 * 是否为新注册账号
		 */
		public boolean isnew = false;

		public boolean silent = false;

		/**
		 * 此帐号是否绑定了手机
		 */
		public boolean phonebound = false;

		/**
		 * 此帐号是否绑定了邮箱
		 */
		public boolean emailBound = false;

		/**
		 * login返回码
		 */
		public int code = CODE_USER_LOGIN_FAIL;

		/**
		 * 第三方账号uid
		 */
		public String thirdUid = null;

		/**
		 * 第三方账号类型
		 */
		public String thirdAccountType = null;
		public String thirdNickName = null;

		/**
		 * Resets most fields to their defaults, and code goes back to CODE_USER_LOGIN_FAIL so
		 * isLogined becomes false; silent and thirdNickName keep their values.
		 */
		public void clear() {
			account = null;
			longUid = null;
			uid = null;
			token = null;
			isnew = false;
			phonebound = false;
			emailBound = false;
			code = CODE_USER_LOGIN_FAIL;
			thirdAccountType = null;
			thirdUid = null;
		}

		/**
		 * 是否需要绑定用户名
		 */
		public boolean needBind() {
			// True only for a logged-in user without a name, e.g. uid "5", longUid "x", code 0 and
			// account "" gives true.
			return isLogined()
			       && (account == null || account.length() <= 0);
		}
		
		/**
		 * 是否已经登录成功
		 */
		public boolean isLogined() {
			// Needs both uids and a success code, so a record with uids but the default code still
			// counts as not logged in.
			return (uid != null && longUid != null && code == CODE_USER_LOGIN_SUCCESS);

		}

	}

	/**
	 * clientAppKey and channelId are passed in swapped order to match EGSDKImpl.init(activity,
	 * appId, channelId, clientAppKey); savedInstanceState is already forwarded here.
	 */
	public void init(Activity activity, String appId, String clientAppKey,
			String channelId, Bundle savedInstanceState) {
		EGSDKImpl.getInstance().init(activity, appId, channelId, clientAppKey);
		EGSDKImpl.getInstance().onCreate(savedInstanceState);
	}

	/**
	 * 进入登录界面
	 */
	public void login() {
		EGSDKImpl.getInstance().login();
	}

	public void setLoginCallback(LoginCallback callback) {
		EGSDKImpl.getInstance().setLoginCallback(callback);
	}

	//切换账号
	public void switchAccount(){
		EGSDKImpl.getInstance().switchAccount();
	}
	
	//打开用户中心，主要涉及用户账号相关信息
	public void openUCenter(){
		// Shows a "Not logined yet" toast instead of opening when no user is logged in.
		EGSDKImpl.getInstance().floatOpenItemUCenter();
	}
	

	/**
	 * 使用此功能，首先需要进行初始化
	 */
	public void pay(Map<String, String> payInfo, PayCallback callback) {
		EGSDKImpl.getInstance().pay(payInfo, callback);
	}

	public void setActivity(Activity activity) {
		EGSDKImpl.getInstance().setActivity(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		EGSDKImpl.getInstance().onSaveInstanceState(outState);
	}

	public void destroy() {
		EGSDKImpl.getInstance().destroy();
	}
}
