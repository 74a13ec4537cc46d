// Stand-in for the BluePay SDK (com.bluepay): the result of a payment.
package com.bluepay.pay;

public class BlueMessage {
	private final int code;
	private final String offlinePaymentCode;

	BlueMessage(int code, String offlinePaymentCode) {
		this.code = code;
		this.offlinePaymentCode = offlinePaymentCode;
	}

	public int getCode() {
		return code;
	}

	/** Null: the stand-in makes no offline (pay-later) payments. */
	public String getOfflinePaymentCode() {
		return offlinePaymentCode;
	}
}
