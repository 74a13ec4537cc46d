/*
 * Keeps the SDK's settings as strings and ints in one private SharedPreferences file. Every write
 * goes through commit(), so it is written synchronously before the call returns. A read of a
 * missing key gives an empty string, or the caller's default for ints.
 */
package com.rensara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one SharedPreferences file.
 */
public class EGPreference {

	private static final String PREF_FILE = "eg_sdk_pref";

	public static final String EG_PREF_NAME = "eg_account_";
	public static final String EG_PREF_OLDPWD = "eg_oldpwd_";
	public static final String EG_PREF_NEWPWD = "eg_newpwd_";
	public static final String EG_PREF_TYPE = "eg_type_";
	public static final String EG_SDK_ISFIRST = "EG_SDK_ISFIRST";
	public static final String EG_SDK_DEVICEID = "EG_SDK_DEVICEID";
	public static final String EG_SDK_DEVICEREG = "EG_SDK_DEVICEREG";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String readString(Context context, String key) {
		// A missing key reads as "". EGUtil.getParam turns that into its default, while getOrderId
		// passes it on unchanged.
		return prefs(context).getString(key, "");
	}

	public static void saveInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int readInt(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static void clearPrefs(Context context) {
		// Removes every key in the file, including the device id and the first-run marker, not
		// only account entries.
		prefs(context).edit().clear().commit();
	}
}
