/*
 * Turns a numeric result code into a localized message. Four fixed codes, plus a contiguous table
 * from 2002 upward, pick a name suffix. The suffix is prefixed with "eg_new_string_" and looked up
 * as a string resource in the host app's package.
 */
package com.rensara.utils;

import android.content.Context;

/**
 * Maps the server's result codes to the messages shown to the user.
 */
public class StateCodeUtil {

	// codes 2002, 2003, ... in this order
	private static final String[] CODES_FROM_2002 = { "login_param_error", "user_unexist_error",
			"user_exist_error", "phonenum_exist", "email_exist", "password_error", "usertype_error",
			"already_bind", "need_bind_egaccount", "binding_email_key_error", "binding_email_code_error",
			"binding_email_link_invalid", "not_binding_phonenumber", "phonenumber_error",
			"not_binding_email_error", "email_error", "order_type_error", "no_such_order",
			"order_status_error", "eg_not_enough", "order_status_change_error", "add_egpoint_error",
			"unsurpported_currency", "sign_error", "no_such_appinfo", "google_verify_not_pass",
			"google_pay_fail_error", "no_such_record", "price_error", "dbgoods_price_isnull",
			"dbgoods_price_notsame", "access_token_error", "interface_notallow", "appid_isempty",
			"platformid_isempty", "wrong_code", "send_code_error", "send_code_type_error",
			"send_code_later", "something_wrong_with_cache", "code_isnot_match", "phonenum_already_regist" };

	public static String getStringByCode(Context context, int code) {
		String name;
		if (code == 0) {
			name = "operator_success";
		} else if (code == -1) {
			name = "server_error";
		} else if (code == -3) {
			name = "network_error";
		} else if (code == 2001) {
			name = "param_error";
		} else if (code >= 2002 && code < 2002 + CODES_FROM_2002.length) {
			name = CODES_FROM_2002[code - 2002];
		} else {
			name = "unknown_error";
		}
		// Every chosen name needs a matching string resource; a missing one makes getIdentifier
		// return 0 and getString throw.
		return context.getString(context.getResources().getIdentifier("eg_new_string_" + name, "string", context.getPackageName()));
	}
}
