/*
 * Static helpers used across the SDK. They cover MD5 request signing, URL encoding, device and
 * locale details, thin wrappers over EGPreference, and a check for the Play Store package. The
 * input validators find their messages by resource name at run time. They return null when the
 * input passes and the localized message otherwise, so callers test for null before going on.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.rensara.sdk.api.EGSDKImpl;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class EGUtil {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can come back null or empty; a fixed placeholder is returned so callers never
		// get an empty id.
		return TextUtils.isEmpty(id) ? "CannotGetDeviceId" : id;
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits; %02x prints a negative byte as
			// its unsigned value, so the result is always 32 characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Java requires MD5 and UTF-8 on every platform, so a failure here is rethrown
			// unchecked rather than declared.
			throw new RuntimeException(e);
		}
	}

	/**
	 * md5 of the params' values in order, then the client app key.
	 */
	public static String getMd5Sign(List<NameValuePair> params) {
		// Values are joined in list order with no separator, and nulls are skipped. The order of
		// the params changes the sign, and values "ab","c" sign the same as "a","bc". For example,
		// values "1","x" with app key K hash the text "1xK".
		StringBuilder text = new StringBuilder();
		for (NameValuePair param : params) {
			if (param.getValue() != null) {
				text.append(param.getValue());
			}
		}
		// The app key is read from the EGSDKImpl singleton at call time, not passed in.
		return md5(text.append(EGSDKImpl.getInstance().getAppKey()).toString());
	}

	public static String urlEncodeUtf8(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			// If encoding fails, the text is returned unencoded.
			return text;
		}
	}

	public static String getLocalInfo() {
		return Build.MODEL;
	}

	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Gives e.g. "en-US"; a locale with no country gives a trailing dash, "en-".
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	public static void savePref(Context context, String key, String value) {
		EGPreference.saveString(context, key, value);
	}

	public static String getParam(Context context, String key, String def) {
		String value = EGPreference.readString(context, key);
		// A value stored as an empty string counts as missing, so the default is returned both for
		// unset keys and for keys saved empty.
		return TextUtils.isEmpty(value) ? def : value;
	}

	public static String getOrderId(Context context, String key) {
		return EGPreference.readString(context, key);
	}

	public static void setOrderId(Context context, String key, String orderId) {
		EGPreference.saveString(context, key, orderId);
	}

	public static boolean googleStoreExist(Context context) {
		try {
			// Only NameNotFoundException maps to false; the flags value 0 asks for no extra
			// package details.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static String string(Context context, String name) {
		// getIdentifier returns 0 for a name the host app lacks, and getString(0) then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public static String checkLoginNamePwd(Context context, String name, String pwd) {
		if (TextUtils.isEmpty(name)) {
			return string(context, "eg_string_user_hint_name_empty");
		}
		if (TextUtils.isEmpty(pwd)) {
			return string(context, "eg_string_user_hint_pwd_empty");
		}
		return null;
	}

	/**
	 * Names of 6 to 20 characters, passwords of 6 to 20.
	 */
	public static String checkRegisterPwd(Context context, String name, String pwd) {
		// Emptiness is checked before length, and the name before the password, so only the first
		// failing rule is reported. A 5-character name with an empty password reports the empty
		// password. Lengths 6 and 20 are both accepted.
		String err = checkLoginNamePwd(context, name, pwd);
		if (err != null) {
			return err;
		}
		if (name.length() < 6) {
			return string(context, "eg_string_user_hint_name_short");
		}
		if (name.length() > 20) {
			return string(context, "eg_string_user_hint_name_long");
		}
		if (pwd.length() < 6) {
			return string(context, "eg_string_user_hint_pwd_short");
		}
		if (pwd.length() > 20) {
			return string(context, "eg_string_user_hint_pwd_long");
		}
		return null;
	}

	public static String checkPhoneNumberAndAccount(Context context, String phone, String account) {
		if (TextUtils.isEmpty(account)) {
			return string(context, "eg_new_string_phone_chgpwd_account_tip");
		}
		// The account is checked before the phone, and isDigitsOnly rejects a leading plus sign or
		// spaces.
		if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
			return string(context, "eg_new_string_phone_chgpwd_phone_tip");
		}
		return null;
	}
}
