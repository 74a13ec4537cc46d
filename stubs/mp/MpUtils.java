// Stand-in for the Fortumo SDK (mp): the payment broadcast's permission, action and the test hook.
package mp;

import android.content.Context;

public class MpUtils {
	public static final String ACTION_PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";
	public static final String EXTRA_BILLING_STATUS = "billing_status";
	public static final String EXTRA_PRODUCT_NAME = "product_name";
	public static final int BILLING_STATUS_BILLED = 2;
	public static final int BILLING_STATUS_FAILED = 3;

	static String broadcastPermission;
	static int nextBillingStatus = BILLING_STATUS_FAILED;

	/** Payment results are broadcast with this permission from now on. */
	public static void enablePaymentBroadcast(Context context, String permission) {
		broadcastPermission = permission;
	}

	/** Test hook: the status the next payment broadcasts (2 billed); after that payment it is 3 (failed) again. */
	public static void setNextBillingStatus(int status) {
		nextBillingStatus = status;
	}
}
