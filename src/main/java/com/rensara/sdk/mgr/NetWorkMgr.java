/*
 * Sends the SDK's account and payment requests to its backend. Most public methods follow the same
 * path inside a Runnable handed to EGTurAsyncTask.runAsyncParallel: build an ordered list of
 * name/value pairs from the arguments plus identity read from EGSDKImpl (app id, CHANNEL_ID,
 * device id, and for signed-in calls the user's longUid and token), append a sign computed by
 * EGUtil.getMd5Sign over that list, send it with EGHttpUtil, and pass the JSON reply to an
 * EGParserJson method. Results come back through EGNetCallBack as a NetworkResult, or through
 * EGSDK.LoginCallback as a UserInfo for the login-style calls, which also write the shared
 * EGSDKMgr.mUserInfo. Payment calls read order details from EGSDKMgr.mPayInfo, and
 * handleGGPayByServer sends its request on the caller's thread and returns a boolean.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.pay.gp.Purchase;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stateless apart from the static egpoint field, so every caller shares the one instance returned
 * by getInstance.
 */
public class NetWorkMgr {

    /**
     * Set on the first getInstance call and reused by all later calls.
     */
    private static NetWorkMgr mInstance = null;
    private static String TAG = "NetWorkMgr";
    /**
     * Sent as third_type to the fast_login endpoint: DeviceLogin by loginFastDeviceInternal and
     * FBLogin by loginFastFbInternal.
     */
    private static String DeviceLogin="1";
    private static String FBLogin="2";

    /**
     * Carries a parsed reply from an EGParserJson method to an EGNetCallBack; code is also passed
     * as the callback's first argument.
     */
    public static class NetworkResult {
        public String result;
        /**
         * Starts at -3, the same value networkErr sets, so a result nobody fills in reads as a
         * network error.
         */
        public int code = -3;
        /**
         * Pairs code -3 with the first entry of reasons.
         */
        public void networkErr(){
            code = -3;
            result = reasons[0];
        }
        /**
         * Pairs code -1 with the second entry of reasons.
         */
        public void serverErr(){
            code = -1;
            result = reasons[1];
        }
    }


    /**
     * Overwritten by doRequestEGPoint only when the reply parses with code 0; until then it holds
     * this initial string.
     */
    public static String egpoint = "-100";
    /**
     * Index 0 goes with networkErr and index 1 with serverErr, so the order of these messages must
     * stay in step with those two methods.
     */
    private static String[] reasons = new String[]{"please check your network", "server is error"};

    /**
     * Lazily creates the single instance the first time it is called and then always returns that
     * same object.
     */
    public static NetWorkMgr getInstance() {
        if (mInstance == null)
            mInstance = new NetWorkMgr();
        return mInstance;
    }
    
    /**
     * Receives every NetworkResult produced by the request methods below, called from inside the
     * background Runnable. It is not called when the parser returns null.
     */
    public static interface EGNetCallBack {
        public void onResult(int resultcode, final NetworkResult result);
    }
    
    /**
     * Creates a recharge order for the signed-in user and passes the parsed order-id reply to
     * callback.
     */
    public void doRequestRechargeOrderId(final String totalMoney,final String currency,final String egPointCount,
    		final EGNetCallBack callback) {
    	
    	EGUtil.log(TAG, "doRequestRechargeOrderId ......");
    	
    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				
		        Context context	= EGSDKImpl.getInstance().getContext();
				EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				// Read on the background thread when the Runnable runs, not when this method is
				// called, so later changes to mPayInfo before the task starts are picked up.
				Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", userInfo.longUid));
				params.add(new BasicNameValuePair("access_token", userInfo.token));
				// Taken from the shared pay info map; if the key is absent the pair is added with
				// a null value.
				params.add(new BasicNameValuePair("pay_platform_id", payInfo.get("PaySDK-ProviderId")));
				
				// The three amount fields go together: they are sent only when all three are
				// non-null. For example, with currency null none of total_money, currency or
				// eg_point_count is sent.
				if(totalMoney!=null&&currency!=null&&egPointCount!=null){
					params.add(new BasicNameValuePair("total_money", totalMoney));
					params.add(new BasicNameValuePair("currency", currency));
					params.add(new BasicNameValuePair("eg_point_count", egPointCount));
				}
				
				params.add(new BasicNameValuePair("app_id", EGSDKImpl.getInstance().getAppId()));
				params.add(new BasicNameValuePair("app_name", EGSDKImpl.getInstance().getAppName()));
				params.add(new BasicNameValuePair("app_platform_id", EGSDKImpl.getInstance().CHANNEL_ID));
				params.add(new BasicNameValuePair("pay_phone_type", "android"));
				params.add(new BasicNameValuePair("pay_phone_pattern", EGUtil.getLocalInfo()));
				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(context)));		
				// The sign covers only the pairs added so far, so it must be computed after the
				// last data field and before sign is appended. Any pair added after this line
				// would not be part of the signed input.
				String md5Sign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign", md5Sign));
				
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/recharge_order/create", params);
				EGUtil.log(TAG, "doRequestRechargeOrderId " + "http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/recharge_order/create" + " " + json);
				
				// When the parser returns null, the null check below means the callback is never
				// invoked.
				NetworkResult result = EGParserJson.parserGetOrderId(json);
				
	            if (callback != null && result != null)
	            	callback.onResult(result.code, result);
			}
		});
    }
    
    /**
     * Fetches the user's point balance with a GET request, stores it in the static egpoint on
     * success, and reports the parsed result.
     */
    public void doRequestEGPoint(final EGNetCallBack callback) {
    	EGUtil.log(TAG, "doRequestEGPoint ......");
    	
    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
				
		        // This list is used only to compute the sign. The request itself is the query
		        // string built below.
		        List<NameValuePair> params = new ArrayList<NameValuePair>();		        
		        params.add(new BasicNameValuePair("platform_id", sdkImpl.CHANNEL_ID));
		        params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(sdkImpl.getContext())));
		        params.add(new BasicNameValuePair("app_id", sdkImpl.getAppId()));
		        params.add(new BasicNameValuePair("uid", sdkImpl.getUserInfo().longUid));
		        params.add(new BasicNameValuePair("access_token", sdkImpl.getUserInfo().token));
		        String mVerifySign = EGUtil.getMd5Sign(params);
		        
		        // 协议
		        StringBuilder strUrl = new StringBuilder();
		        // The query string repeats the signed values by hand, so a field added to or
		        // removed from the params list must be changed here too, or the sent values and
		        // the signed values stop matching. Only the sign is URL-encoded; the other values
		        // are appended as they are.
		        strUrl.append("http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/get_egpoint");
		        strUrl.append("?uid=" + sdkImpl.getUserInfo().longUid);
		        strUrl.append("&app_id=" + sdkImpl.getAppId());
		        strUrl.append("&platform_id=" + sdkImpl.CHANNEL_ID);
		        strUrl.append("&device_id=" + EGUtil.getDeviceId(sdkImpl.getContext()));
		        strUrl.append("&access_token=" + sdkImpl.getUserInfo().token);
		        strUrl.append("&sign=" + EGUtil.urlEncodeUtf8(mVerifySign));	
		        
		        String json = EGHttpUtil.get(strUrl.toString());
		        
		        // the full request URL carries the access token, so only the endpoint is logged
		        EGUtil.log(TAG, "doRequestEGPoint " + "http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/get_egpoint" + " " + json);
		        
		        // egpoint is updated only when the reply's code is 0, so a failed request leaves
		        // the previous balance in place.
		        NetworkResult result = EGParserJson.parserGetResult(json);
		        if(result!=null&&result.code==0)
		        	egpoint = result.result;
		        
	            if (callback != null && result != null)
	            	callback.onResult(result.code, result);
			}
		});
    }
    
    /**
     * Creates a purchase order from EGSDKMgr.mPayInfo and the signed-in user, then reports the
     * parsed order-id reply. order_type decides whether the order is priced in points or in money.
     */
    public void doGetPurchaseOrderId(final String order_type,final EGNetCallBack callback) {
    	
    	EGUtil.log(TAG, "doGetPurchaseOrderId ......");
    	
    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
				
				EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				// Supplies role_id, payPoint, price, goodsId, goodsName, pay_description,
				// server_id and notify_cp_url; missing keys are sent as null values.
				Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", userInfo.longUid));
				params.add(new BasicNameValuePair("cp_uid", userInfo.uid));
				params.add(new BasicNameValuePair("order_type", order_type));
				params.add(new BasicNameValuePair("role_id", payInfo.get("role_id")));
				
				// For order type "110" only eg_point is sent; every other type sends total_money
				// and currency instead.
				if("110".equals(order_type)){
					params.add(new BasicNameValuePair("eg_point", payInfo.get("payPoint")));
				}else{
					// price is read as an integer in hundredths and divided by 100.0, so "499"
					// gives "4.99" and "500" gives "5.0". A price string that Integer.valueOf
					// cannot parse makes it throw NumberFormatException inside the Runnable before
					// any request is sent.
					String total_money = String.valueOf(Integer.valueOf(payInfo.get("price"))/100.0);
					params.add(new BasicNameValuePair("total_money",total_money));
					EGUtil.log(TAG, "doGetPurchaseOrderId ...... total_money" + total_money);
					params.add(new BasicNameValuePair("currency", "USD"));
				}
				
				params.add(new BasicNameValuePair("goods_id", payInfo.get("goodsId")));
				params.add(new BasicNameValuePair("goods_name", payInfo.get("goodsName")));
				params.add(new BasicNameValuePair("goods_count", "1"));
				params.add(new BasicNameValuePair("app_id", sdkImpl.getAppId()));
				params.add(new BasicNameValuePair("app_name", sdkImpl.getAppName()));
				params.add(new BasicNameValuePair("app_platform_id", sdkImpl.CHANNEL_ID));
				params.add(new BasicNameValuePair("pay_phone_type", "android"));
				params.add(new BasicNameValuePair("pay_phone_pattern",EGUtil.getLocalInfo()));
				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(sdkImpl.getContext())));
				params.add(new BasicNameValuePair("pay_description", payInfo.get("pay_description")));
				params.add(new BasicNameValuePair("access_token", sdkImpl.getUserInfo().token));
				params.add(new BasicNameValuePair("server_id", payInfo.get("server_id")));
				params.add(new BasicNameValuePair("notify_cp_url", payInfo.get("notify_cp_url")));
				// Computed after notify_cp_url, the last data field, so every field above is part
				// of the signed input.
				String mVerifySign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign",mVerifySign));
				
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/purchase_order/create", params);
				EGUtil.log(TAG, "doGetPurchaseOrderId " + "http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/purchase_order/create" + " " + json);
				// Uses the same order-id parser as doRequestRechargeOrderId, so both create calls
				// hand callers the same kind of result.
				NetworkResult result = EGParserJson.parserGetOrderId(json);
				
	            if (callback != null && result != null)
	            	callback.onResult(result.code, result);
			}
		});
    }
    
    /**
     * Pays the order identified by orderId from the user's points, sending pwd as password, and
     * reports the parsed reply.
     */
    public void doResumeEGPoint(final String orderId, final String pwd, final EGNetCallBack callback) {
    	EGUtil.log(TAG, "doResumeEGPoint ...... orderId = " + orderId);
    	
    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
				EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("uid", userInfo.longUid));
				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(sdkImpl.getContext())));
				params.add(new BasicNameValuePair("order_id", orderId));
				params.add(new BasicNameValuePair("password", pwd));
				params.add(new BasicNameValuePair("app_id", sdkImpl.getAppId()));
				params.add(new BasicNameValuePair("platform_id",sdkImpl.CHANNEL_ID));
				params.add(new BasicNameValuePair("access_token",sdkImpl.getUserInfo().token));
				String mVerifySign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign", mVerifySign));
				
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/purchase_order/eg_pay", params);
				EGUtil.log(TAG, "doResumeEGPoint " + "http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/purchase_order/eg_pay" + " " + json);
				// When this returns null, no callback is made.
				NetworkResult result = EGParserJson.parserPostJson(json);
				
	            if (callback != null && result != null)
	            	callback.onResult(result.code, result);
			}
		});
    }
    
    /**
     * Resets a password by phone number, sending the given code and md5Pwd as new_password. It
     * needs no signed-in user, only the app and device identity.
     */
    public void doPhoneChgPwd(final String md5Pwd, final String phoneNumber, final String yzmNumber,
    		final EGNetCallBack callback) {
    	EGUtil.log(TAG, "doPhoneChgPwd phoneNumber = " + phoneNumber);
    	
    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				EGSDKImpl sdkImpl = EGSDKImpl.getInstance();
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phonenum", phoneNumber));
				params.add(new BasicNameValuePair("code", yzmNumber));
				params.add(new BasicNameValuePair("new_password", md5Pwd));
				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(sdkImpl.getContext())));
				params.add(new BasicNameValuePair("app_id", sdkImpl.getAppId()));
				params.add(new BasicNameValuePair("platform_id", sdkImpl.CHANNEL_ID));
				// Signed over phonenum, code, new_password and the identity fields, in that order.
				String mVerifySign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign", mVerifySign));
				
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/user/phonenum_reset_password", params);
				EGUtil.log(TAG, "doPhoneChgPwd " + "http://api.gamesdk.example:8093/gameusersdk/user/phonenum_reset_password" + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				
	            if (callback != null && result != null)
	            	callback.onResult(result.code, result);
			}
		});
    }
    
    /**
     * Confirms the SDK parameters for an app and platform. It has no callback: parserSyncCfg
     * receives the reply together with mActivity and does whatever follows.
     */
    public void doGetSyncCfg(final String platform_id, final String imei, final String appId,final Activity mActivity){

    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("app_id", appId));
		        params.add(new BasicNameValuePair("platform_id",platform_id));
		        // A constant version of 1 is always sent and signed, whatever the caller passes.
		        params.add(new BasicNameValuePair("version", "1"));
		        params.add(new BasicNameValuePair("os", "android"));//client os
		        // The device id comes from mActivity, not from EGSDKImpl's context, so this call
		        // works from the Activity passed in.
		        params.add(new BasicNameValuePair("device_id",EGUtil.getDeviceId(mActivity)));
		        String mVerifySign = EGUtil.getMd5Sign(params);		        
		        params.add(new BasicNameValuePair("sign",mVerifySign));		         
		        String syncCfgResult = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/param/confirm",params);
				EGUtil.log(TAG,"syncCfg " + "http://api.gamesdk.example:8093/gameusersdk/param/confirm" +" " + syncCfgResult);
				
				// Receives syncCfgResult as returned, even when the request failed.
				EGParserJson.parserSyncCfg(syncCfgResult,mActivity);
			}
		});
    }
    
    /**
     * Fetches a key with a signed GET request and hands the reply to parserGoogleKeyJson with
     * mActivity. Like doGetSyncCfg, it has no callback.
     */
    public void doGetGoogleKey(final String platform_id,final String deviceid,final String appId,final Activity mActivity){

    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("platform_id",platform_id));
		        params.add(new BasicNameValuePair("device_id",deviceid));
		        params.add(new BasicNameValuePair("app_id", appId));
		        // As in doRequestEGPoint, the sign is taken over the list while the request uses
		        // the query string below, so both must hold the same three values.
		        String mVerifySign = EGUtil.getMd5Sign(params);
		        
		        StringBuilder strUrl = new StringBuilder();
		        strUrl.append("http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/google_key/get");
		        strUrl.append("?app_id=" + appId);
		        strUrl.append("&platform_id=" + platform_id);
		        strUrl.append("&device_id=" + deviceid);
		        strUrl.append("&sign=" + EGUtil.urlEncodeUtf8(mVerifySign));
				
		        String googleKeyResult = EGHttpUtil.get(strUrl.toString());
				// This request carries no token, so the full URL is logged.
				EGUtil.log(TAG,"syncGetKey " + strUrl.toString() + " GoogleKey json " + googleKeyResult);
				
				EGParserJson.parserGoogleKeyJson(googleKeyResult,mActivity);
			}
		});
    }

    /**
     * Signs in or creates an account through the fast_login endpoint using a third-party or device
     * identity. A non-silent call replaces EGSDKMgr.mUserInfo with the parsed user, and the result
     * goes to callback.
     */
    public void doFastRegister(final String third_uid, final String third_type,final String third_name,
            final String third_password,final boolean silent, final EGSDK.LoginCallback callback) {
        EGUtil.log(TAG, "doFastRegister third_uid="+third_uid+" third_type="+third_type+" third_name="+third_name);

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl impl = EGSDKImpl.getInstance();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("third_uid", third_uid));
				params.add(new BasicNameValuePair("third_type", third_type));
                /**
                 * third_name  the Facebook user name for FB logins, null for device logins
                 */
                params.add(new BasicNameValuePair("third_name", third_name));
                params.add(new BasicNameValuePair("third_password", third_password));

				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(impl.getContext())));
				params.add(new BasicNameValuePair("app_id", impl.getAppId()));
				params.add(new BasicNameValuePair("platform_id", impl.CHANNEL_ID));
                params.add(new BasicNameValuePair("phone_pattern", "android"));
				String mVerifySign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign", mVerifySign));
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/user/fast_login", params);
				EGUtil.log(TAG, "doFastRegister " + "http://api.gamesdk.example:8093/gameusersdk/user/fast_login"  + " " + json);

                // The parser's UserInfo is dereferenced right away, so it must not return null
                // here. The caller's identity fields are then stamped onto it, because the reply
                // is not relied on for them.
                EGSDK.UserInfo userInfo = EGParserJson.parserFastRegister(json);
                userInfo.thirdUid = third_uid;
                userInfo.thirdAccountType = third_type;
                userInfo.silent = silent;

                // Silent calls leave the shared user untouched. Unlike doRegister and doLogin, a
                // non-silent call stores userInfo whatever its code is.
                if(silent == false)
                    EGSDKMgr.getInstance().mUserInfo = userInfo;

				// Receives the code from the parsed UserInfo, so success or failure is decided by
				// the parser.
				if (callback != null)
                    callback.onLoginResult(userInfo.code, userInfo);
            }
        });
    }

    /**
     * Checks a code sent to a phone number for the given type and reports the parsed reply.
     */
    public void doCheckYZM(final String phoneS,final String yzmNumber,final String type, final EGNetCallBack callback){
    	EGUtil.log(TAG, "doCheckYZM phoneS = " + phoneS + " yzmNumber=" + yzmNumber);
    	
    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				EGSDKImpl impl = EGSDKImpl.getInstance();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone_num", phoneS));
				params.add(new BasicNameValuePair("code", yzmNumber));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(impl.getContext())));
				params.add(new BasicNameValuePair("app_id", impl.getAppId()));
				params.add(new BasicNameValuePair("platform_id", impl.CHANNEL_ID));
				String mVerifySign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign",mVerifySign));
				
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/user/check_code", params);
				EGUtil.log(TAG, "doCheckYZM " + "http://api.gamesdk.example:8093/gameusersdk/user/check_code" + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				
	            if (callback != null && result != null)
	            	callback.onResult(result.code, result);
			}
		});
    }
    
    /**
     * Asks the server to send a code to phone for account and type, and reports the parsed reply.
     * doCheckYZM later checks that code.
     */
    public void doSendYZM(final String account,final String phone,final String type, final EGNetCallBack callback){
    	EGUtil.log(TAG, "doSendYZM account = " + account + " phone=" + phone);
    	
    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				EGSDKImpl impl = EGSDKImpl.getInstance();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone_number", phone));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("username", account));
				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(impl.getContext())));
				params.add(new BasicNameValuePair("app_id", impl.getAppId()));
				params.add(new BasicNameValuePair("platform_id", impl.CHANNEL_ID));
				String mVerifySign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign",mVerifySign));
				
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/code/get_code", params);
				EGUtil.log(TAG, "doSendYZM " + "http://api.gamesdk.example:8093/gameusersdk/code/get_code" + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				
	            if (callback != null && result != null)
	            	callback.onResult(result.code, result);
			}
		});
    }
    
    /**
     * Requests a password reset for account through email and reports the parsed reply.
     */
    public void doChgPwdByEmail(final String account,final String email, final EGNetCallBack callback){
    	EGUtil.log(TAG, "doChgPwdByEmail account = " + account + " email=" + email);
    	
    	EGTurAsyncTask.runAsyncParallel(new Runnable() {
			
			@Override
			public void run() {
				EGSDKImpl impl = EGSDKImpl.getInstance();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", account));
				params.add(new BasicNameValuePair("email", email));
				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(impl.getContext())));
				params.add(new BasicNameValuePair("app_id", impl.getAppId()));
				params.add(new BasicNameValuePair("platform_id", impl.CHANNEL_ID));
				String mVerifySign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign",mVerifySign));
				
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/user/email_reset_password", params);
				EGUtil.log(TAG, "doChgPwdByEmail " + "http://api.gamesdk.example:8093/gameusersdk/user/email_reset_password" + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				
	            if (callback != null && result != null)
	            	callback.onResult(result.code, result);
			}
		});
    }

    /**
     * Registers a username/password account. On success it becomes the shared user, and the parsed
     * UserInfo goes to callback.
     */
    public void doRegister(final String username, final String password,
            final EGSDK.LoginCallback callback) {
        EGUtil.log(TAG, "doRegister .....");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl impl = EGSDKImpl.getInstance();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", username));
				params.add(new BasicNameValuePair("password", password));
				params.add(new BasicNameValuePair("phone_pattern", "android"));
				params.add(new BasicNameValuePair("platform_id",
						impl.CHANNEL_ID));
				params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(impl
						.getContext())));
				params.add(new BasicNameValuePair("app_id", impl.getAppId()));
				String mVerifySign = EGUtil.getMd5Sign(params);
				params.add(new BasicNameValuePair("sign", mVerifySign));
				String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/user/regist", params);
				EGUtil.log(TAG, "doRegister " + "http://api.gamesdk.example:8093/gameusersdk/user/regist" + " " + json);
                
                EGSDK.UserInfo info = EGParserJson.parserRegJson(json);
                // Only a reply with code 0 is kept as the shared user; any other code clears
                // EGSDKMgr.mUserInfo to null, so a failed registration also signs the previous
                // user out.
                EGSDKMgr.getInstance().mUserInfo = info.code == 0 ? info: null;

				if (callback != null)
                    callback.onLoginResult(info.code, info);
            }
        });
    }

    /**
     * Logs in with login_name, sending new_pwd as password and old_pwd as old_password along with
     * type. Like doRegister, it keeps the user only on code 0.
     */
    public void doLogin(final String username, final String new_pwd,final String old_pwd,
            final String type, final EGSDK.LoginCallback callback) {
        EGUtil.log(TAG, "doLogin .....");
        
        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl impl = EGSDKImpl.getInstance();

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("login_name", username));
                params.add(new BasicNameValuePair("password", new_pwd));
                params.add(new BasicNameValuePair("old_password",old_pwd));
                params.add(new BasicNameValuePair("phone_pattern", "android"));
                params.add(new BasicNameValuePair("platform_id",impl.CHANNEL_ID));
                params.add(new BasicNameValuePair("type", type));
                params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(impl.getContext())));
                params.add(new BasicNameValuePair("app_id", impl.getAppId()));
                String mVerifySign = EGUtil.getMd5Sign(params);
                params.add(new BasicNameValuePair("sign", mVerifySign));
                String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/user/login", params);
                EGUtil.log(TAG, "doLogin " + "http://api.gamesdk.example:8093/gameusersdk/user/login" + " " + json);

                EGSDK.UserInfo info = EGParserJson.parserLoginJson(json);
                // Logins through this method are never silent, unlike doFastRegister, which takes
                // silent from its caller.
                info.silent = false;
                // A non-zero code clears the shared user to null.
                EGSDKMgr.getInstance().mUserInfo = info.code == 0 ? info: null;

                if (callback != null)
                    callback.onLoginResult(info.code, info);
            }
        });
    }

    /**
     * Signs in with a per-installation device identity through doFastRegister. The id is created
     * once and kept in preferences, so later calls reuse the same account.
     */
    public void loginFastDeviceInternal(final EGSDK.LoginCallback callback) {

        // Cleared first, so the shared user stays null until doFastRegister stores a new one or
        // the call fails.
        EGSDKMgr.getInstance().mUserInfo = null;

        final EGSDKImpl instance = EGSDKImpl.getInstance();
        final Context context = instance.getContext();

        // The stored id is compared with "" below, so the preference read must not return null.
        String uid = EGPreference.readString(instance.getContext(),EGPreference.EG_SDK_DEVICEID);

        // No stored id yet: take the device id and save it, so the same id is reused on every
        // later login.
        if (uid.equals("")) {
            uid = EGUtil.getDeviceId(context);
            EGPreference.saveString(instance.getContext(), EGPreference.EG_SDK_DEVICEID, uid);
        }

        // An id containing the marker "CannotGetDeviceId" is rejected and reported as code 2
        // instead of being registered.
        if (uid != null && !uid.contains("CannotGetDeviceId")) {
            // The password is the MD5 of the id, so the same id always produces the same password.
            // No third_name is sent for device logins.
            String pwd = EGUtil.md5(uid);
            doFastRegister(uid, DeviceLogin, null, pwd, false, callback);
        } else {
            // Calls callback without a null check, unlike doFastRegister, so callers must pass a
            // non-null callback.
            callback.onLoginResult(2, null);
        }

    }

    /**
     * Runs the Fb login flow, then registers or signs in through doFastRegister with the Fb token
     * as the third-party id. Any failure is reported as code 2 with no user info.
     */
    public void loginFastFbInternal(final EGSDK.LoginCallback callback) {

        EGSDKMgr.getInstance().mUserInfo = null;
        // Here too the shared user is cleared before the Fb flow starts, so it stays null if that
        // flow fails.
        Fb.getInstance().login(false,new Fb.LoginCallback() {
            @Override
            public void onLoginResult(Fb.FbUserInfo info, int ret) {
                EGUtil.log(TAG, "loginFb result:" + ret);
                if(ret == 0 && info != null) {
                    // The token and name are read from static members of Fb.FbUserInfo, not from
                    // the info instance passed in. info only has to be non-null.
                    if (Fb.FbUserInfo.getBtoken() != null && Fb.FbUserInfo.getBtoken().length() > 0) {
                        String uid = Fb.FbUserInfo.getBtoken();
                        String pwd = EGUtil.md5(uid);
                        // Uses the same pattern as device login: the uid is the token, the
                        // password is its MD5, and the type is FBLogin.
                        doFastRegister(uid, FBLogin, Fb.FbUserInfo.Name, pwd, false,callback);
                    } else {
                        // An empty or null token counts the same as a failed Fb login: code 2,
                        // null info.
                        callback.onLoginResult(2, null);
                    }
                } else {
                    callback.onLoginResult(2, null);
                }
            }
        });
    }
    
    /**
     * Loads the payment provider settings from the rensara.properties asset into the static
     * PayConfig fields. Run it before any code that reads those fields.
     */
    public void initPaymentParams(Activity mActivity){
    	EGUtil.log(TAG, "init payment params ...");
    	try {
    		// An IOException from opening the asset or from load is caught below, so it is logged
    		// rather than thrown to the caller.
    		InputStream open = mActivity.getAssets().open("rensara.properties");
    	    Properties properties = new Properties();
    	    try {
    	        properties.load(open);
    	    } finally {
    	        // Closed in finally so the stream is released even when load throws.
    	        open.close();
    	    }

    	    // Properties.get returns null for an absent key, so a missing entry sets the matching
    	    // PayConfig field to null rather than leaving its old value.
    	    PayConfig.FORTUMO_SERVER_ID = (String)properties.get("FORTUMO_SERVER_ID");
    	    PayConfig.FORTUMO_INAPP_SECRET = (String)properties.get("FORTUMO_INAPP_SECRET");
    	    
    	    PayConfig.MOLSecret_Key = (String)properties.get("MOLSecret_Key");
    	    PayConfig.MOLApplication_Code = (String)properties.get("MOLApplication_Code");
    	    
    	    PayConfig.MIMOPAY_merchantCode = (String)properties.get("MIMOPAY_merchantCode");
    	    PayConfig.MIMOPAY_secretKeyStaging = (String)properties.get("MIMOPAY_secretKeyStaging");
    	    PayConfig.MIMOPAY_secretKeyGateway = (String)properties.get("MIMOPAY_secretKeyGateway");
    	    PayConfig.cm_guid = (String)properties.get("cm_guid");
    	    PayConfig.cm_secretKey = (String)properties.get("cm_secretKey");
    	    
    	    PayConfig.upay_key = (String)properties.get("upay_key");
    	    PayConfig.upay_secret = (String)properties.get("upay_secret");
    	    PayConfig.upay_channelkey = (String)properties.get("upay_channelkey");
    	    
    	    PayConfig.mycard_KEY = (String)properties.get("mycard_KEY");
    	    PayConfig.mycard_FacserviceID = (String)properties.get("mycard_FacserviceID");

    	    EGUtil.log(TAG, "init payment params success");
    	    
    	} catch (IOException e) {
    	    // If load fails, none of the assignments above have run, so every PayConfig field
    	    // keeps its previous value.
    	    e.printStackTrace();
    	    EGUtil.log(TAG, "init payment params fail");
    	}
    }
    /**
     * Registers a username/password account bound to the current user.
     * */
    public void doBindingRegister(final String username, final String password,
                           final EGNetCallBack callback) {
        EGUtil.log(TAG, "doBindingRegister .....");

        EGTurAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                final EGSDKImpl impl = EGSDKImpl.getInstance();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));
                // Binds to the currently signed-in user, so getUserInfo must return a user with
                // longUid and token set.
                params.add(new BasicNameValuePair("uid", impl.getUserInfo().longUid));
                params.add(new BasicNameValuePair("access_token", impl.getUserInfo().token));
                params.add(new BasicNameValuePair("platform_id",
                        impl.CHANNEL_ID));
                params.add(new BasicNameValuePair("phone_pattern", "android"));
                params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(impl
                        .getContext())));
                params.add(new BasicNameValuePair("app_id", impl.getAppId()));
                String mVerifySign = EGUtil.getMd5Sign(params);
                params.add(new BasicNameValuePair("sign", mVerifySign));
                String json = EGHttpUtil.post("http://api.gamesdk.example:8093/gameusersdk/user/regist_bind", params);
                EGUtil.log(TAG, "doBindingRegister " + "http://api.gamesdk.example:8093/gameusersdk/user/regist_bind" + " " + json);
                NetworkResult result = EGParserJson.parserPostJson(json);


                // Unlike the other EGNetCallBack methods, result is not checked for null before
                // result.code is read.
                if (callback != null)
                    callback.onResult(result.code,result);
            }
        });
    }



    /**
     * Sends a purchase's data and signature to the server and blocks on the caller's thread until
     * the reply is parsed. Because nothing here is moved to EGTurAsyncTask, callers must not run
     * it on the main thread.
     */
    public boolean handleGGPayByServer(Purchase p) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The purchase's original JSON and its signature are sent unchanged, and both are included
        // in the sign computed below.
        params.add(new BasicNameValuePair("signed_data", p.getOriginalJson()));
        params.add(new BasicNameValuePair("google_signature", p.getSignature()));
        params.add(new BasicNameValuePair("app_id", EGSDKImpl.getInstance().getAppId()));
        params.add(new BasicNameValuePair("uid", EGSDKImpl.getInstance().getUserInfo().longUid));
        params.add(new BasicNameValuePair("access_token", EGSDKImpl.getInstance().getUserInfo().token));
        params.add(new BasicNameValuePair("device_id", EGUtil.getDeviceId(EGSDKImpl.getInstance().getContext())));
        params.add(new BasicNameValuePair("platform_id", EGSDKImpl.getInstance().CHANNEL_ID));

        String mVerifySign = EGUtil.getMd5Sign(params);
        params.add(new BasicNameValuePair("sign", mVerifySign));

        // The endpoint comes from GGPay.EG_GGPAY_NOTIFY_URL rather than being written here.
        String json = EGHttpUtil.post(GGPay.EG_GGPAY_NOTIFY_URL, params);
        EGUtil.log(TAG, "handleGGPayByServer ......>>> " + GGPay.EG_GGPAY_NOTIFY_URL + " ---->" + json);

        // The boolean comes entirely from parserGGJson; this method adds no check of its own.
        return EGParserJson.parserGGJson(json);
    }
    

}
