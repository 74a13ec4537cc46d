/*
 * Screen shown once a guest has bound an account. onCreateView inflates its layout and finds the
 * continue button by resource name through the inherited context and res. onActivityCreated then
 * attaches the click listener, and a click tells the dialog activity to open the "GooglePay"
 * screen.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.utils.EGUtil;

/**
 * 类说明：游客绑定EG账号成功，继续购买
 */
@SuppressLint("NewApi")
public class BandingSuccessNewFragment extends BaseFragment {

	private static String TAG = "BandingSuccessNewFragment";

	private Button continueBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(context, res.getIdentifier(
				"eg_new_pay_gamepay_banding_fragment_layout", "layout",
				context.getPackageName()), null);
		continueBtn = (Button) view.findViewById(res.getIdentifier(
				"eg_new_pay_banding_success_btn", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
	}

	/**
	 * Runs after onCreateView, so continueBtn is already set.
	 */
	private void initListeners() {
		continueBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EGUtil.log(TAG, "continue buying");
				NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
			}
		});
	}
}
