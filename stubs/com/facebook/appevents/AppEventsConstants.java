// Stand-in for the Facebook SDK (com.facebook.appevents): the event names the SDK's callers log.
package com.facebook.appevents;

public class AppEventsConstants {
	public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_achieved_level";
	public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_completed_tutorial";
}
