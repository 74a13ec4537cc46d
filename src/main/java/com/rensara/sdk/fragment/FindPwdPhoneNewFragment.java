/*
 * Last step of password recovery by phone: the user types a new password twice. The change button
 * checks that the two entries match and meet the register rules. It then sends the MD5 of the
 * password with the static phoneNumber and yzmNumber to NetWorkMgr. On success the dialog switches
 * to the "Login" screen; on failure the message for the error code is toasted. Views are found in
 * onCreateView and listeners are set in onActivityCreated.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 类说明：手机找回密码，输入新密码
 */
@SuppressLint("NewApi")
public class FindPwdPhoneNewFragment extends BaseFragment {

	private static String TAG = "FindPwdPhoneNewFragment";

	// Set by FindPhoneNewFragment once the code has been checked: the full number with its dial
	// code, and the code itself.
	public static String phoneNumber, yzmNumber;

	private EditText newPwdEt, confirmPwdEt;
	private Button changeBtn;
	private ImageButton backBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(context, res.getIdentifier(
				"eg_new_findpwd_phone_changepwd_fragment_layout", "layout",
				context.getPackageName()), null);
		newPwdEt = (EditText) view.findViewById(res.getIdentifier(
				"eg_new_input_pwd_new_et", "id", context.getPackageName()));
		confirmPwdEt = (EditText) view.findViewById(res.getIdentifier(
				"eg_new_input_pwd_confirm_et", "id", context.getPackageName()));
		changeBtn = (Button) view.findViewById(res.getIdentifier(
				"eg_new_change_pwd_btn", "id", context.getPackageName()));
		backBtn = (ImageButton) view.findViewById(res.getIdentifier(
				"eg_new_change_password_back", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(backBtn);
	}

	private void initListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});

		changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both entries are trimmed before they are compared, so "abc " and "abc" count as
				// the same password.
				String pwd = newPwdEt.getText().toString().trim();
				String confirmPwd = confirmPwdEt.getText().toString().trim();
				EGUtil.log(TAG, "change password phoneNumber=" + phoneNumber);
				// The match check comes first, so a mismatch shows its own message even when the
				// password also breaks the rules; two empty fields match and are left to
				// checkRegisterPwd.
				if (!pwd.equals(confirmPwd)) {
					UiUtil.showToast(context, res.getIdentifier(
							"eg_new_string_phone_pwd_not_same", "string",
							context.getPackageName()));
					return;
				}
				// The phone number stands for the account name in the register rules.
				String inputValidErr = EGUtil.checkRegisterPwd(context,
						phoneNumber, pwd);
				// checkRegisterPwd returns null when the password passes, otherwise the message to
				// show.
				if (inputValidErr != null) {
					UiUtil.showToast(context, inputValidErr);
					return;
				}
				UiUtil.showLoading(
						context,
						res.getString(res.getIdentifier(
								"eg_string_user_login_loading", "string",
								context.getPackageName())));
				// Only the MD5 of the password is passed on, not the typed text.
				NetWorkMgr.getInstance().doPhoneChgPwd(EGUtil.md5(pwd),
						phoneNumber, yzmNumber, callback);
			}
		});
	}

	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				UiUtil.showToast(context, res.getIdentifier(
						"eg_new_string_phone_chgpwd_success", "string",
						context.getPackageName()));
				// Opens the "Login" screen instead of going back through the recovery screens.
				NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
			} else {
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, code));
			}
		}
	};
}
