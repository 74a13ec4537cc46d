/*
 * Reads the "billing_status" int from the broadcast extras and passes it to
 * FortumoWrapActivity.setFinish, which reports the result and closes that activity.
 */
package com.rensara.sdk.pay.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensara.utils.EGUtil;

/**
 * broadcastreceiver that forwards the billing status of a payment to FortumoWrapActivity
 */
public class PaymentStatusReceiver extends BroadcastReceiver {

    private static String TAG = "PaymentStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        EGUtil.log(TAG, "onReceive....");
        int billingStatus = intent.getExtras().getInt("billing_status");

        FortumoWrapActivity.setFinish(billingStatus);
    }
}
