// Stand-in for the MOL payment SDK (com.mol.payment): pay answers unpaid unless a test set the result (A10000 paid).
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MOLPayment {
    public static final String RESULT_PAID = "A10000";
    public static final String RESULT_UNPAID = "UNPAID";

    private static String nextResult = RESULT_UNPAID;

    /** The stand-in bills nothing, so the keys are not kept. */
    public MOLPayment(Context context, String secretKey, String applicationCode) {
    }

    /** Test hook: the result the next pay answers ("A10000" paid); after that payment it is unpaid again. */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    /** Answers on the main looper with the input's fields plus "result" and "resultInfo". */
    public void pay(Activity activity, Bundle input, final PaymentListener listener) {
        final Bundle result = new Bundle(input);
        result.putString("result", nextResult);
        result.putString("resultInfo", (RESULT_PAID.equals(nextResult) ? "Paid" : "Not paid")
                + ": order " + input.getString("referenceId"));
        nextResult = RESULT_UNPAID;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBack(0, result);
            }
        });
    }
}
