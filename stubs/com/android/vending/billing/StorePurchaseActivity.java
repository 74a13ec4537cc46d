// Stand-in for the Google Play store's purchase screen: answers at once from StoreStandIn, with no UI.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class StorePurchaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, StoreStandIn.current.purchase(getIntent().getStringExtra("packageName"),
				getIntent().getStringExtra("sku"), getIntent().getStringExtra("developerPayload")));
		finish();
	}
}
