/*
 * Payment-method chooser screen: reads the pending order from EGSDKMgr.mPayInfo and fills an
 * amount label and a goods label. The points button opens the binding fragment when the user has
 * no account name. Otherwise it fetches the point balance and, on success, routes to the recharge
 * or pay-with-points fragment of NewMainDialogActivity. The store button closes this screen and
 * hands the order to EGSDKImpl.payGG. mPayInfo must hold "goodsName" and an integer "price", and
 * this class writes "payPoint" and "egpoint" back into that shared map.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Map;

public class ChooseWhichPaymentFragment extends BaseFragment {
    private static String TAG = "ChooseWhichPaymentFragment";

    private Button egPay;
    private Button googlePay;
    private View view;
    private TextView mOrderIdNumber;
    private TextView mGoodsName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout and view ids are resolved by name at runtime from the activity cached in
        // BaseFragment.onCreate.
        view = View.inflate(context, res.getIdentifier("eg_new_pay_choose_fragment_layout", "layout", context.getPackageName()), null);

        egPay = (Button) view.findViewById(res.getIdentifier("eg_new_choose_payment_egpay_btn", "id", context.getPackageName()));
        googlePay = (Button) view.findViewById(res.getIdentifier("eg_new_choose_payment_google_pay_btn", "id", context.getPackageName()));
        mOrderIdNumber = (TextView) view.findViewById(res.getIdentifier("eg_new_pay_choose_orderId_number_tv", "id", context.getPackageName()));
        mGoodsName = (TextView) view.findViewById(res.getIdentifier("eg_new_pay_choose_goods_name_tv", "id", context.getPackageName()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views from onCreateView must exist first; setDatas fills them before the listeners
        // are attached.
        setDatas();
        initListeners();
    }

    private void setDatas() {
        EGSDKMgr mgr = EGSDKMgr.getInstance();
        Map<String, String> payInfo = mgr.mPayInfo;
        String goodsName = payInfo.get("goodsName");
        String sPrice = payInfo.get("price");
        // "+++" is replaced by the formatted price, "---" by the raw price
        String sOrderIdNumber = res.getString(res.getIdentifier("eg_new_pay_choose_orderId_number", "string", context.getPackageName()));
        // The pattern always shows two decimals and at least one integer digit, e.g. price "1999"
        // gives "19.99" and "5" gives "0.05"; a non-integer price makes Integer.valueOf throw
        // NumberFormatException.
        DecimalFormat df = new DecimalFormat("######0.00");
        sOrderIdNumber = sOrderIdNumber.replace("+++", df.format(Integer.valueOf(sPrice).intValue() / 100d)).replace("---", sPrice + "");
        // "payPoint" stores the raw price string.
        payInfo.put("payPoint", sPrice);
        String sGoodsName = res.getString(res.getIdentifier("eg_new_pay_choose_goods_name", "string", context.getPackageName())).replace("+++", goodsName);
        mOrderIdNumber.setText(sOrderIdNumber);
        mGoodsName.setText(sGoodsName);
        EGUtil.log(TAG, "orderIdNumber = " + sOrderIdNumber + " goodsName = " + sGoodsName);
    }

    // Recharge if the user's EG points don't cover the price, otherwise pay with points
    private void isJudge() {
        // egpoint is read after doRequestEGPoint reports success, e.g. price 500 with egpoint
        // "300" opens Recharge, and with "500" (equal counts as enough) opens EGPointEnoughPay.
        String egpoint = NetWorkMgr.getInstance().egpoint;
        String price = EGSDKMgr.getInstance().mPayInfo.get("price");
        int needPoint = Integer.valueOf(price);
        // "egpoint" in the order map holds the points needed, which is the price, not the user's
        // balance.
        EGSDKMgr.getInstance().mPayInfo.put("egpoint", needPoint + "");
        if (needPoint > Integer.valueOf(egpoint)) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("Recharge");
        } else {
            NewMainDialogActivity.getInstance().createFragmentForDialog("EGPointEnoughPay");
        }
    }

    private void initListeners() {
        egPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> eg pay");
                EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
                // Only a known user with a null account goes to binding; a null userInfo falls
                // through to the balance request.
                if (userInfo != null && userInfo.account == null) {
                    //show bandingFragment
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Banding");
                } else {
                    String loading = res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName()));
                    UiUtil.showLoading(context, loading);
                    NetWorkMgr.getInstance().doRequestEGPoint(callback);
                }
            }
        });

        googlePay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
                EGUtil.log(TAG, TAG + "thirdpay ----> google pay");
                EGSDKMgr mgr = EGSDKMgr.getInstance();
                // payGG starts its activity from EGSDKImpl's stored activity, so finishing this
                // screen first does not stop it.
                EGSDKImpl.getInstance().payGG(mgr.mPayInfo, mgr.mPayCallback);
                context.finish();
            }
        });

    }

    /**
     * Dismisses the loading dialog started on the points click; code 0 leads to the balance check,
     * and any other code shows its message.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (code == 0) {
                isJudge();
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

}
