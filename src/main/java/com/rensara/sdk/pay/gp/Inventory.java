/*
 * Owned purchases keyed by sku in a LinkedHashMap. IabHelper's inventory query fills it through
 * the package-private addPurchase, and callers read it by sku or by item type.
 */
package com.rensara.sdk.pay.gp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store lists as owned, by sku.
 */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		// A second purchase with the same sku replaces the first but keeps the first one's
		// position in iteration order.
		mPurchaseMap.put(p.getSku(), p);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values()) {
			if (p.getItemType().equals(itemType))
				result.add(p.getSku());
		}
		return result;
	}
}
