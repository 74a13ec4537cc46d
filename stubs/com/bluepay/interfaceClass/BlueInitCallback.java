// Stand-in for the BluePay SDK (com.bluepay): the answer to Client.init.
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
	void initComplete(String loginResult, String resultsDesc);
}
