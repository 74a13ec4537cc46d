/*
 * Holds the server endpoint URLs, each built by string concatenation from two base addresses: the
 * API host, split into a login/user prefix and a pay prefix, and the centre host used for web
 * pages. Changing a base constant changes every URL derived from it.
 */
package com.rensara.utils;

public class EGConfig {

	public static final String			EG_HOST_URL					= "http://api.sdk.example:8093";
	/**
	 * For example LOGIN_HOST_LOGIN_URL is EG_HOST_URL plus "/gameusersdk" plus "/user/login".
	 */
	public static final String			LOGIN_HOST_URL				= EG_HOST_URL + "/gameusersdk";
	public static final String			LOGIN_HOST_REG_URL			= LOGIN_HOST_URL + "/user/regist";
	public static final String			LOGIN_HOST_LOGIN_URL		= LOGIN_HOST_URL + "/user/login";
	public static final String			LOGIN_HOST_BINDING_REGIST	= LOGIN_HOST_URL + "/user/regist_bind";
	public static final String			LOGIN_HOST_FAST_LOGIN_URL	= LOGIN_HOST_URL + "/user/fast_login";

	/**
	 * The code and password-reset paths share the same login prefix as registration and login.
	 */
	public static final String			LOGIN_HOST_GET_YANZMA_URL	= LOGIN_HOST_URL + "/code/get_code";
	public static final String			LOGIN_HOST_CHECK_YANZMA_URL	= LOGIN_HOST_URL + "/user/check_code";
	public static final String			LOGIN_HOST_PHONE_CHG_PWD_URL= LOGIN_HOST_URL + "/user/phonenum_reset_password";
	public static final String			LOGIN_HOST_EMAIL_FIND_PWD_URL=LOGIN_HOST_URL + "/user/email_reset_password";

	/**
	 * Every pay endpoint below is built on this prefix.
	 */
	public static final String			HOST_PAY_URL				= EG_HOST_URL + "/gamepaysdk";
	/**
	 * Built on the login prefix, not the pay prefix, although it sits among the pay URLs.
	 */
	public static final String HOST_OLCFG_URL = LOGIN_HOST_URL + "/param/confirm";
	public static final String	HOST_EGPOINT_QUERY_URL = HOST_PAY_URL + "/pay/sdk/get_egpoint";
	public static final String	HOST_RECHARGE_ORDERID_URL = HOST_PAY_URL + "/pay/sdk/recharge_order/create";
	public static final String	HOST_GET_ORDERID_URL = HOST_PAY_URL + "/pay/sdk/purchase_order/create";
	public static final String	HOST_RESUME_EGPOINT_URL = HOST_PAY_URL + "/pay/sdk/purchase_order/eg_pay";
	public static final String	HOST_GET_GOOGLE_KEY_URL = HOST_PAY_URL + "/pay/sdk/google_key/get";
	
	/**
	 * A full literal, not derived from EG_HOST_CENTER_MAIN_URL, so changing the centre base does
	 * not change it.
	 */
	public static final String	CENTER_HOST_H5_PAY_URL = "http://center.sdk.example/index.php/recharge/index";
	public static final String	EG_HOST_CENTER_MAIN_URL = "http://center.sdk.example/index.php";
	public static final String	CENTER_HOST_USER_CENTER_URL = EG_HOST_CENTER_MAIN_URL + "/user";
	public static	final String	HOST_LOGIN_SERVICE = EG_HOST_CENTER_MAIN_URL + "/html";
	
	/**
	 * These constant expressions are inlined into calling classes at compile time, so callers must
	 * be recompiled after an edit.
	 */
	public static final String	HOST_THIRD_PAY_MYCARD_GET_AUTHCODE = HOST_PAY_URL+"/pay/sdk/mycard/authcode";
	public static final String	HOST_THIRD_PAY_MYCARD_SDKCALL = HOST_PAY_URL+"/pay/sdk/mycard/sdkcall";
}
