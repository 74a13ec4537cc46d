// Stand-in for the BluePay SDK (com.bluepay): the result of a payment.
package com.bluepay.pay;

public class BlueMessage {
	private final int code;

	BlueMessage(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
