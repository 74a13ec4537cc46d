/*
 * Payment settings kept as mutable static fields shared across the process. The Google notify
 * endpoint is fixed, the Google public key starts empty, and the keys for the other payment
 * providers stay null until assigned.
 */
package com.rensara.utils;

/**
 * Payment keys: most are filled from assets/rensara.properties by NetWorkMgr.initPaymentParams.
 */
public class PayConfig {

	public static final String GOOGLE_EG_NOTIFY = "http://api.gamesdk.example:8093/gamepaysdk/pay/sdk/google/notify";
	public static String GOOGLE_PUBLIC_KEY = "";

	public static String FORTUMO_SERVER_ID;
	public static String FORTUMO_INAPP_SECRET;

	public static String MOLSecret_Key;
	public static String MOLApplication_Code;
	/**
	 * The virtual currency name, rate and description have defaults, so they are usable even if
	 * nothing overrides them.
	 */
	public static String B_Key_VirtualCurrencyName = "EG Points";
	public static float B_Key_VirtualCurrencyRate = 1f;
	public static String B_Key_Description = "EG Points";

	public static String MIMOPAY_merchantCode;
	public static String MIMOPAY_secretKeyStaging;
	public static String MIMOPAY_secretKeyGateway;
	public static String cm_guid;
	public static String cm_secretKey;

	public static String upay_key;
	public static String upay_secret;
	public static String upay_channelkey;

	public static String mycard_KEY;
	public static String mycard_FacserviceID;
}
