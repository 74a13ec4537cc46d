/*
 * Shows the goods and price of a pending in-game purchase and pays it from the user's point
 * balance once a password is entered. A confirm with a 3 to 30 character password reuses a stored
 * order id, or first asks for a new one through callback, which stores it and then sends the
 * payment; both paths send the MD5 of the password and end in payCallBack. Success reports to
 * EGSDKMgr and closes the activity, while a third 2007 reply ends the payment with result 2. The
 * stored order id is emptied when the fragment is destroyed.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 类说明：游戏内支付-输入密码界面
 */
public class GameNewPayInputPwdFragment extends BaseFragment{
	private static String TAG = "GameNewPayInputPwdFragment";

	private View view;
	private TextView amountMoney;
	private TextView goodsNameTv;
	private EditText pwdEt;
	private TextView egpointTv;
	private Button confirmBtn;
	/**
	 * Counts 2007 replies across confirms; the third one ends the payment.
	 */
	private int numberFlag = 0; // 记录重试次数
	private String pwd;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(context, res.getIdentifier(
				"eg_new_pay_egpay_input_fragment_layout",
				"layout", context.getPackageName()), null);
		amountMoney = (TextView) view.findViewById(res.getIdentifier(
				"eg_new_pay_input_orderid_number_tv", "id",
				context.getPackageName()));
		goodsNameTv = (TextView) view.findViewById(res.getIdentifier(
				"eg_new_pay_input_orderid_goodsname_tv", "id",
				context.getPackageName()));
		pwdEt = (EditText) view.findViewById(res.getIdentifier(
				"eg_new_pay_egpoint_input_pwd_et", "id",
				context.getPackageName()));
		confirmBtn = (Button) view.findViewById(res.getIdentifier(
				"eg_new_pay_input_ensure_buy_btn", "id",
				context.getPackageName()));
		egpointTv = (TextView) view.findViewById(res.getIdentifier(
				"eg_new_pay_egpoint_remainder_tv", "id",
				context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDatas();
		initListeners();
	}

	private void initListeners() {
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field because callback needs it after the order id arrives.
				pwd = pwdEt.getText().toString();
				// Length bounds are inclusive: 3 and 30 characters pass, while 2 or 31 show the
				// check tip.
				if (TextUtils.isEmpty(pwd)) {
					UiUtil.showToast(context, res.getIdentifier(
							"eg_new_pay_input_pwd_isnull_tip", "string",
							context.getPackageName()));
				} else if (pwd.length() >= 3
						&& pwd.length() <= 30){
					UiUtil.showLoading(context, res.getString(res
							.getIdentifier("eg_string_user_login_loading",
									"string", context.getPackageName())));
					// An id stored by an earlier confirm is reused, so a retry after a wrong
					// password pays the same order.
					String orderId = EGUtil.getOrderId(context, "orderId");
					if (TextUtils.isEmpty(orderId)) {
						NetWorkMgr.getInstance().doGetPurchaseOrderId(
								"110", callback);
					} else {
						NetWorkMgr.getInstance().doResumeEGPoint(orderId,
								EGUtil.md5(pwd), payCallBack);
					}
				} else {
				    UiUtil.showToast(
				    		context,
				    		res.getIdentifier("eg_new_pay_input_pwd_check_tip",
									"string", context.getPackageName()));
				}
			}
		});
	}
	
	/**
	 * Runs only when no order id was stored; it saves the new id before paying so a retry skips
	 * this request, and on success the loading indicator stays up until payCallBack dismisses it.
	 */
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			if (code == 0) {
				String orderId = result.result;
				EGUtil.setOrderId(context, "orderId", orderId);
				NetWorkMgr.getInstance().doResumeEGPoint(orderId,
						EGUtil.md5(pwd), payCallBack);
			} else {
				UiUtil.dissmissLoading(context);
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, code));
			}
		}
	};
	
	private NetWorkMgr.EGNetCallBack payCallBack = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				EGSDKMgr.getInstance().notifyPayFinalResult(code);
				context.finish();
			} else {
				// Every non-zero code shows its toast; 2007 also counts up, and on the third
				// (numberFlag 3) result 2 is reported and the activity finished.
				if (code == 2007) {
					numberFlag++;
					if (numberFlag > 2) {
						EGSDKMgr.getInstance().notifyPayFinalResult(2);
						context.finish();
					}
				}
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Focus is requested on each resume so the password field is ready for typing whenever the
		// screen returns.
		pwdEt.setFocusable(true);
		pwdEt.setFocusableInTouchMode(true);
		pwdEt.requestFocus();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stores an empty id, which the confirm handler treats as none, so a later payment screen
		// asks for a fresh order.
		EGUtil.setOrderId(context, "orderId", "");
	}
	
	private void initDatas() {
		String egpoint = res.getString(res.getIdentifier(
				"eg_new_pay_tv_eg_dian", "string",
				context.getPackageName()));
		// The +++ placeholder of the point text takes the balance held by NetWorkMgr.
		egpoint = egpoint.replace("+++",
				NetWorkMgr.getInstance().egpoint);
		egpointTv.setText(egpoint);
		Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
		String goodsName = payInfo.get("goodsName");
		String sPrice = payInfo.get("price");
		String sOrderIdNumber = res.getString(res.getIdentifier(
				"eg_new_pay_choose_orderId_number", "string",
				context.getPackageName()));
		DecimalFormat df = new DecimalFormat("######0.00");
		// price is a whole number of hundredths: e.g. "650" puts 6.50 in place of +++ and 650 in
		// place of ---.
		sOrderIdNumber = sOrderIdNumber.replace("+++", df.format(Integer.valueOf(sPrice) / 100.0)).replace("---", sPrice);
		String sGoodsName = res.getString(res.getIdentifier(
				"eg_new_pay_choose_goods_name", "string",
				context.getPackageName())).replace("+++", goodsName);
		amountMoney.setText(sOrderIdNumber);
		goodsNameTv.setText(sGoodsName);
		EGUtil.log(TAG, "sOrderIdNumber = " + sOrderIdNumber + " sGoodsName = " + sGoodsName);
	}
}
