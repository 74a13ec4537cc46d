/*
 * A payment screen that first asks the server for an order reference, then lets the user pay
 * through the MOL payment library and reports the outcome to a recharge callback. The user can pay
 * a chosen or typed dollar amount, or pay without an amount. startPayActivity stores the callback
 * in a static field before launching the screen, so results only reach a caller that went through
 * it. onCreate builds the views and the MOLPayment client, then requests the order id, whose
 * response fills the reference, customer and description fields both pay paths read. Both payment
 * listeners funnel into handleResult, which maps success to 0 and anything else to 2 and closes
 * the screen.
 */
package com.rensara.sdk.pay.mol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.PayConfig;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

public class MolpayActivity extends Activity {
    private ImageButton backButton;
    private Button mPinPayBT;
    private Button payAmountBT;
    private RadioGroup rdg;
    private EditText editNumber;
    /**
     * Static so startPayActivity, which runs before the activity exists, can hand the callback to
     * the instance it launches.
     */
    private static EGCenterPlugin.RechargeCallBack mcallback;

    /**
     * Dollar amount to charge; the radio choice or the typed field overwrite it and onPay converts
     * it to cents. Being static, it keeps the last value across launches.
     */
    public static float TotalMoney = 1.0f;
    private static MOLPayment molPayment;

    private String ReferenceId;
    private String Description;
    private String CustomerId;

    /**
     * Set in onCreate; the network callback and handleResult use it for toasts, resources and
     * finish.
     */
    private static Activity mActivity;

    public static void startPayActivity(Activity activity, EGCenterPlugin.RechargeCallBack callback) {
        mcallback = callback;
        Intent i = new Intent(activity, MolpayActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources()
                .getIdentifier("molpay_main","layout", getPackageName()));
        mActivity = this;
        init();
        // Runs after mActivity is set because getOrderId reads it for the loading dialog and its
        // text.
        getOrderId();
    }

    /**
     * Code 0 stores the server result as the reference id for both pay paths. Any other code shows
     * the code's message plus a fixed failure text, reports 2 and closes the screen, so no payment
     * can start without a reference.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(MolpayActivity.mActivity);
            if (code == 0) {
                ReferenceId = result.result;
                CustomerId = EGSDKImpl.getInstance().getUserInfo().longUid;
                Description = "molsdk";
            } else {
                UiUtil.showToast(mActivity,
                        StateCodeUtil.getStringByCode(MolpayActivity.this, code));
                UiUtil.showToast(mActivity, mActivity.getResources().getString(
                        mActivity.getResources().getIdentifier("eg_string_pay_get_order_fail", "string",
                                mActivity.getPackageName())));
                if (mcallback != null) {
                    mcallback.onRechargeResult(2);
                }
                mActivity.finish();
            }
        }
    };

    private void getOrderId() {
        // The loading dialog is dismissed by the callback above whichever way the request ends.
        UiUtil.showLoading(mActivity, mActivity.getResources()
                .getString(mActivity.getResources().getIdentifier("eg_string_pay_text_eg_order", "string",
                        mActivity.getPackageName())), false);
        NetWorkMgr.getInstance().doRequestRechargeOrderId(null,null,null, callback);
    }

    private void init() {
        // Built from the configured secret key and application code; both pay methods use this
        // shared static instance.
        molPayment = new MOLPayment(this, PayConfig.MOLSecret_Key,
                PayConfig.MOLApplication_Code);
        backButton = (ImageButton) findViewById(
                getResources().getIdentifier("eg_header_back","id", getPackageName())
        );
        mPinPayBT = (Button) findViewById(
                getResources().getIdentifier("pin_pay_bt","id", getPackageName())
        );
        payAmountBT = (Button) findViewById(
                getResources().getIdentifier("mol_pay_amount_bt","id", getPackageName())
        );
        rdg = (RadioGroup) findViewById(
                getResources().getIdentifier("mol_rb_gou","id", getPackageName())
        );
        editNumber =  (EditText) findViewById(
                getResources().getIdentifier("mol_custom_number","id", getPackageName())
        );
        rdg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton r = (RadioButton) findViewById(checkedId);
                // The button label with "$" removed is parsed as the amount, e.g. "$5" gives 5.0.
                MolpayActivity.TotalMoney = Float.valueOf(r.getText().toString()
                        .replace("$", ""));
            }
        });
        payAmountBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // 自定金额
                if (!TextUtils.isEmpty(editNumber.getText()))
                    MolpayActivity.TotalMoney = Float.valueOf(editNumber.getText()
                            .toString().replace("$", ""));
                // A non-empty custom field overrides the radio choice, e.g. "$12.5" sets 12.5; an
                // empty field keeps the last radio value or the default 1.0.
                onPay();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        mPinPayBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onPayWithOutAmount();
            }
        });
    }

    private void onPay() {
        Bundle inputBundle = new Bundle();
        inputBundle.putString("referenceId", ReferenceId);
        // Amount is sent in cents: 12.5 × 100 = 1250, and the long cast drops any fraction of a
        // cent.
        inputBundle.putLong("amount", (long) (TotalMoney * 100));
        inputBundle.putString("currencyCode", "USD");
        inputBundle.putString("description", Description);
        inputBundle.putString("customerId", CustomerId);
        try {
            // The listener hands the library's result bundle to handleResult whatever action it
            // reports.
            MolpayActivity.molPayment.pay(this, inputBundle,
                    new PaymentListener() {
                        @Override
                        public void onBack(int action, Bundle con) {
                            handleResult(con);
                        }
                    });
        } catch (Exception e) {

        }
    }

    private void handleResult(Bundle con) {
        String res = con.getString("result");
        String resInfo = con.getString("resultInfo");
        // "A10000" is the only result code treated as success and reported as 0; any other code
        // reports 2. The library's resultInfo text is shown in both cases before the screen
        // closes.
        if (res.equals("A10000")) {
            if (mcallback != null) {
                mcallback.onRechargeResult(0);
            }
        } else {
            if (mcallback != null) {
                mcallback.onRechargeResult(2);
            }
        }
        Toast.makeText(mActivity, resInfo, Toast.LENGTH_SHORT).show();
        mActivity.finish();
    }

    private void onPayWithOutAmount() {
        Bundle inputBundle = new Bundle();
        inputBundle.putString("referenceId", ReferenceId);
        // No amount or currency is sent; the configured virtual currency name, rate and
        // description go instead, while the reference and customer ids come from the order request
        // as in onPay.
        inputBundle.putString("virtualCurrencyName",
                PayConfig.B_Key_VirtualCurrencyName);
        inputBundle.putFloat("virtualCurrencyRate",
                PayConfig.B_Key_VirtualCurrencyRate);
        inputBundle.putString("description",
                PayConfig.B_Key_Description);
        inputBundle.putString("customerId", CustomerId);
        try {
            MolpayActivity.molPayment.pay(this, inputBundle,
                    new PaymentListener() {
                        @Override
                        public void onBack(int action, Bundle con) {
                            handleResult(con);
                        }
                    });
        } catch (Exception e) {

        }
    }
}
