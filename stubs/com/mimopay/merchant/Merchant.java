// Stand-in for the Mimopay SDK (com.mimopay.merchant): secret key for staging or gateway mode.
package com.mimopay.merchant;

public class Merchant {

	/** The stand-in talks to no staging or gateway server, so the key is given back as is. */
	public static String get(boolean staging, String secretKey) {
		return secretKey;
	}
}
