// Stand-in for the BluePay SDK (com.bluepay): the payment result callback the caller extends.
package com.bluepay.pay;

public abstract class IPayCallback {
	public abstract void onFinished(BlueMessage msg);
}
