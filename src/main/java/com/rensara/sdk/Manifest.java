/*
 * Holds the custom permission name string as a constant for code to reference.
 */
package com.rensara.sdk;

public final class Manifest {
	public static final class permission {
		public static final String PAYMENT_BROADCAST_PERMISSION_DQSYYN = "com.rensara.pay.plugin.PAYMENT_BROADCAST_PERMISSION_DQSYYN";
	}
}
