// Stand-in for the Fortumo SDK (mp): the payment screen; the result goes out as a broadcast.
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentActivity extends Activity {

	/** Broadcasts the billing status (3 failed unless a test set it) and the request's product name. */
	protected void makePayment(PaymentRequest request) {
		Intent intent = new Intent(MpUtils.ACTION_PAYMENT_STATUS_CHANGED);
		intent.putExtra(MpUtils.EXTRA_BILLING_STATUS, MpUtils.nextBillingStatus);
		intent.putExtra(MpUtils.EXTRA_PRODUCT_NAME, request.productName);
		MpUtils.nextBillingStatus = MpUtils.BILLING_STATUS_FAILED;
		sendBroadcast(intent, MpUtils.broadcastPermission);
	}
}
