/*
 * Turns server JSON replies into NetworkResult or UserInfo objects, or into saved preferences.
 * Replies share the shape {"code", "reason", "result"}; code is usually read as a string and
 * converted by str2Int, with -1 when it is not an integer. NetworkResult parsers mark null input
 * as networkErr and any parse failure as serverErr. UserInfo parsers clear the object first and
 * clear it again on any exception. The two preference parsers write values through
 * EGUtil.savePref.
 */
package com.rensara.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.NetWorkMgr;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EGParserJson {
	private static String TAG = "EGParserJson";

	/**
	 * Returns def when parsing throws, for null or non-numeric text; "12" gives 12, "ok" gives the
	 * default.
	 */
	private static int str2Int(String str, int def) {
		try {
			def = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return def;
	}

	public static NetWorkMgr.NetworkResult parserGetOrderId(String postResult) {
		NetWorkMgr.NetworkResult networkResult = new NetWorkMgr.NetworkResult();

		if (postResult == null) {
			networkResult.networkErr();
		} else {
			try {
				JSONObject json = new JSONObject(postResult);
				// A missing "code" key makes getString throw, which lands in serverErr.
				int errCode = str2Int(json.getString("code"), -1);
				networkResult.code = errCode;
				if (errCode == 0) {
					JSONObject result = json.getJSONObject("result");
					// On success result.orderId is required; any other code reads "reason"
					// instead.
					networkResult.result = result.getString("orderId");
				} else {
					networkResult.result = json.getString("reason");
				}
			} catch (Exception e) {
				networkResult.serverErr();
			}
		}

		return networkResult;
	}

	/**
	 * Same flow as parserGetOrderId, but a success reads result.egPoint.
	 */
	public static NetWorkMgr.NetworkResult parserGetResult(String getResult) {
		NetWorkMgr.NetworkResult networkResult = new NetWorkMgr.NetworkResult();

		if (getResult == null) {
			networkResult.networkErr();
		} else {
			try {
				JSONObject json = new JSONObject(getResult);
				int errCode = str2Int(json.getString("code"), -1);
				networkResult.code = errCode;
				if (errCode == 0) {
					JSONObject result = json.getJSONObject("result");
					networkResult.result = result.getString("egPoint");
				} else {
					networkResult.result = json.getString("reason");
				}
			} catch (Exception e) {
				networkResult.serverErr();
			}
		}

		return networkResult;
	}

	public static NetWorkMgr.NetworkResult parserPostJson(String postResult) {
		NetWorkMgr.NetworkResult networkResult = new NetWorkMgr.NetworkResult();

		if (postResult == null) {
			networkResult.networkErr();
		} else {
			try {
				JSONObject json = new JSONObject(postResult);
				int errCode = str2Int(json.getString("code"), -1);
				networkResult.code = errCode;
				// "reason" is required even when code is 0; if it is absent the catch calls
				// serverErr after code has already been set.
				networkResult.result = json.getString("reason");
			} catch (Exception e) {
				networkResult.serverErr();
			}
		}

		return networkResult;
	}

	public static void parserGoogleKeyJson(String googleKeyResult, Activity mActivity) {
		try {
			JSONObject obj = new JSONObject(googleKeyResult);
			String errCode = obj.getString("code");
			// A non-numeric code makes valueOf throw, which the catch logs.
			int code = Integer.valueOf(errCode);
			if(code!=0){
				EGUtil.log(TAG, "google key get fail");
				return;
			}
			
			JSONObject result = obj.getJSONObject("result");
			String key = result.getString("key");
			// An empty key is not saved, leaving any earlier "googleKey" value in place.
			if (!TextUtils.isEmpty(key)) {
				EGUtil.savePref(mActivity, "googleKey", key);
			}
		} catch (Exception e) {
			e.printStackTrace();
			EGUtil.log(TAG, "google key get fail");
		}
	}

	public static void parserSyncCfg(String syncCfgResult, Activity mActivity) {
		try {
			JSONObject obj = new JSONObject(syncCfgResult);
			// Unlike the other parsers, code is read with getInt.
			int code = obj.getInt("code");
			if (code != 0) {
				EGUtil.log(TAG, "parseCfg code " + code);
				return;
			}
			JSONObject result = obj.getJSONObject("result");
			JSONArray pairs = result.getJSONArray("paramInfoList");
			// An empty paramInfoList is logged and nothing is saved.
			if (pairs == null || pairs.length() <= 0) {
				EGUtil.log(TAG, "parseCfg pairs null");
				return;
			}

			int len = pairs.length();
			for (int i = 0; i < len; i++) {
				JSONObject p = pairs.getJSONObject(i);
				String key = p.getString("paramKey");
				String value = p.getString("paramValue");
				// Values are URL-decoded before the empty check, so "a%20b" is saved as "a b";
				// pairs with an empty key or value are skipped. An exception stops the loop, but
				// pairs saved before it stay saved.
				value = URLDecoder.decode(value, "UTF-8");
				if (key == null || value == null || key.length() <= 0 || value.length() <= 0) {
					continue;
				}

				EGUtil.savePref(mActivity, key, value);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fields are filled only when code is 0 and shortUid is non-empty; otherwise only code is set.
	 * All six userinfo keys are required, and a missing one clears everything, code included. An
	 * empty username becomes a null account, so the welcome banner falls back to the nickname.
	 */
	public static EGSDK.UserInfo parserFastRegister(String postResult) {
		EGSDK.UserInfo info = new EGSDK.UserInfo();
		info.clear();
		try {
			JSONObject obj = new JSONObject(postResult);
			int errCode = str2Int(obj.getString("code"), -1);
			info.code = errCode;
			if (errCode == 0) {
				JSONObject result = obj.getJSONObject("result");
				JSONObject userinfo = result.getJSONObject("userinfo");
				String isBindEmail = userinfo.getString("isBindEmail");
				String isBindPhone = userinfo.getString("isBindPhone");
				String shortUid = userinfo.getString("shortUid");
				String uid = userinfo.getString("uid");
				String username = userinfo.getString("username");
				String token = userinfo.getString("accessToken");
				if (shortUid != null && shortUid.length() > 0) {
					if(TextUtils.isEmpty(username)){
						username = null;
					}
					info.account = username;
					info.longUid = uid;
					info.uid = shortUid;
					info.token = token;
					// Only the exact string "1" counts as bound; "0" or "true" gives false.
					info.phonebound = (isBindPhone != null && isBindPhone.contentEquals("1"));
					info.emailBound = (isBindEmail != null && isBindEmail.contentEquals("1"));
				}
			}
		} catch (Exception e) {
			info.clear();
		}
		return info;
	}

	/**
	 * Reads only the code; on any failure info stays as clear() left it.
	 */
	public static EGSDK.UserInfo parserRegJson(String postResult) {
		EGSDK.UserInfo info = new EGSDK.UserInfo();
		info.clear();
		try {
			JSONObject obj = new JSONObject(postResult);
			info.code = str2Int(obj.getString("code"), -1);
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Matches parserFastRegister, except that an empty username leaves account as clear() set it
	 * instead of assigning null.
	 */
	public static EGSDK.UserInfo parserLoginJson(String postResult) {
		EGSDK.UserInfo info = new EGSDK.UserInfo();
		info.clear();
		try {
			JSONObject obj = new JSONObject(postResult);
			int errCode = str2Int(obj.getString("code"), -1);
			info.code = errCode;
			if (errCode == 0) {
				JSONObject result = obj.getJSONObject("result");
				JSONObject userinfo = result.getJSONObject("userinfo");

				String isBindEmail = userinfo.getString("isBindEmail");
				String isBindPhone = userinfo.getString("isBindPhone");
				String shortUid = userinfo.getString("shortUid");
				String uid = userinfo.getString("uid");
				String username = userinfo.getString("username");
				String token = userinfo.getString("accessToken");
				if (shortUid != null && shortUid.length() > 0) {
					if(username!=null && username.length()>0){
						info.account = username;
					}
					info.longUid = uid;
					info.uid = shortUid;
					info.token = token;

					info.phonebound = (isBindPhone != null && isBindPhone.contentEquals("1"));
					info.emailBound = (isBindEmail != null && isBindEmail.contentEquals("1"));
				}
			}
		} catch (Exception e) {
			info.clear();
		}
		return info;
	}
	
	/**
	 * True only when code is exactly the string "0"; "00", a missing code or malformed JSON give
	 * false.
	 */
	public static boolean parserGGJson(String result){
		boolean ret = false;
		try {
			JSONObject obj = new JSONObject(result);
			String code = obj.getString("code");
			if("0".equals(code)){
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
}
