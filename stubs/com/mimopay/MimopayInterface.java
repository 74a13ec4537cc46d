// Stand-in for the Mimopay SDK (com.mimopay): the payment result callback.
package com.mimopay;

import java.util.ArrayList;

public interface MimopayInterface {
	void onReturn(String strResult, ArrayList<String> prodtData);
}
