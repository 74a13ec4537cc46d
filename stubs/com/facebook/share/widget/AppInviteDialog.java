// Stand-in for the Facebook SDK (com.facebook.share.widget): records each invite shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

public class AppInviteDialog {
	// Every content shown, oldest first.
	public static final List<AppInviteContent> shown = new ArrayList<AppInviteContent>();

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		shown.add(content);
	}
}
