/*
 * Password recovery by email: the user enters an account and an email address, and the send button
 * checks that both are filled in. It then shows a loading indicator and asks NetWorkMgr to send
 * the reset mail. The callback hides the indicator, then either toasts success and goes back or
 * toasts the message for the error code. Views are found by resource name in onCreateView;
 * listeners and the back image are set in onActivityCreated, after the views exist.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 类说明：邮箱找回密码
 */
@SuppressLint("NewApi")
public class FindPwdEmailNewFragment extends BaseFragment {

	private static String TAG = "FindPwdEmailNewFragment";

	private EditText accountEt, emailEt;
	private Button sendBtn;
	private ImageButton backBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(context, res.getIdentifier(
				"eg_new_email_findpwd_fragment_layout", "layout",
				context.getPackageName()), null);
		accountEt = (EditText) view.findViewById(res.getIdentifier(
				"eg_new_email_change_pwd_et_account", "id",
				context.getPackageName()));
		emailEt = (EditText) view.findViewById(res.getIdentifier(
				"eg_new_email_change_pwd_et_email_add", "id",
				context.getPackageName()));
		sendBtn = (Button) view.findViewById(res.getIdentifier(
				"eg_new_email_findpwd_btn", "id", context.getPackageName()));
		backBtn = (ImageButton) view.findViewById(res.getIdentifier(
				"eg_new_change_pwd_email_back_btn", "id",
				context.getPackageName()));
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

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inputs are trimmed, so a field holding only spaces counts as empty and gets the
				// tip1 toast.
				String account = accountEt.getText().toString().trim();
				String email = emailEt.getText().toString().trim();
				EGUtil.log(TAG, "send email account=" + account);
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(email)) {
					UiUtil.showToast(context, res.getIdentifier(
							"eg_new_string_email_chgpwd_tip1", "string",
							context.getPackageName()));
					return;
				}
				// The indicator stays up until the callback dismisses it, on success and on error
				// alike.
				UiUtil.showLoading(
						context,
						res.getString(res.getIdentifier(
								"eg_string_user_login_loading", "string",
								context.getPackageName())));
				NetWorkMgr.getInstance().doChgPwdByEmail(account, email, callback);
			}
		});
	}

	/**
	 * Built as a field initializer with the fragment; it reads context and res when the answer
	 * arrives, not when it is created.
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			// Dismissed first, so neither branch leaves the indicator showing.
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				// The server has sent the reset mail; return to the screen before this one.
				UiUtil.showToast(context, res.getIdentifier(
						"eg_new_string_email_chgpwd_tip2", "string",
						context.getPackageName()));
				NewMainDialogActivity.getInstance().goBack();
			} else {
				// StateCodeUtil turns the non-zero code into the message shown to the user.
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, code));
			}
		}
	};
}
