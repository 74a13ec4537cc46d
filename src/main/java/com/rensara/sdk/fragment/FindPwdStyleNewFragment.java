/*
 * Lets the user choose how to recover a password. onCreateView finds the back, phone and email
 * buttons by resource name. onActivityCreated wires them: back returns to the previous screen,
 * phone opens the "Phone" screen and email opens the email recovery screen.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.utils.EGUtil;

/**
 * 类说明：选择找回密码方式（手机或邮箱）
 */
@SuppressLint("NewApi")
public class FindPwdStyleNewFragment extends BaseFragment {

	private static String TAG = "FindPwdStyleNewFragment";

	private ImageButton backBtn;
	private Button phoneBtn, emailBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(context, res.getIdentifier(
				"eg_new_findpwd_style_fragment_layout", "layout",
				context.getPackageName()), null);
		backBtn = (ImageButton) view.findViewById(res.getIdentifier(
				"eg_new_find_pwd_style_back_btn", "id", context.getPackageName()));
		phoneBtn = (Button) view.findViewById(res.getIdentifier(
				"eg_new_find_pwd_style_phone_btn", "id", context.getPackageName()));
		emailBtn = (Button) view.findViewById(res.getIdentifier(
				"eg_new_find_pwd_style_email_btn", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
		setBackImage(backBtn);
	}

	/**
	 * Called from onActivityCreated after onCreateView has set all three buttons; setBackImage
	 * runs after it on backBtn.
	 */
	private void initListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});

		phoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EGUtil.log(TAG, "find password by phone");
				// Opens by action name, while the email button below opens by dialog id.
				NewMainDialogActivity.getInstance().createFragmentForDialog("Phone");
			}
		});

		emailBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialog id 1103 is the one FragmentFactory maps to FindPwdEmailNewFragment.
				EGUtil.log(TAG, "find password by email");
				// pushed like "Phone": "Email" would push this screen, already on the stack, a second time
				NewMainDialogActivity.getInstance().switchDialog(1103, 1);
			}
		});
	}
}
