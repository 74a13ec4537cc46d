// Stand-in for the Facebook SDK (com.facebook.appevents): every logged event is kept in a list a test can read.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	// Every event logged, oldest first (callers log from the UI and from background threads).
	public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

	private AppEventsLogger() {
	}

	public static void activateApp(Application application) {
		events.add(new Event("fb_mobile_activate_app", null, null));
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		events.add(new Event(eventName, null, null));
	}

	public void logEvent(String eventName, double valueToSum) {
		events.add(new Event(eventName, valueToSum, null));
	}

	public void logEvent(String eventName, Bundle parameters) {
		events.add(new Event(eventName, null, parameters));
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Bundle parameters = new Bundle();
		parameters.putString("fb_currency", currency.getCurrencyCode());
		events.add(new Event("fb_mobile_purchase", purchaseAmount.doubleValue(), parameters));
	}

	public static class Event {
		public final String name;
		public final Double valueToSum;
		public final Bundle parameters;

		Event(String name, Double valueToSum, Bundle parameters) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters;
		}
	}
}
