/*
 * Shows a welcome banner as a floating window at the top centre of the screen, built from layout,
 * view, string and animation resources looked up by name at runtime. showWelcome waits 500 ms on
 * the main looper and then calls doShowWelcome, which removes any banner already shown, attaches a
 * new one, fills in the greeting, starts the entry animation, wires the switch-account button and
 * schedules its own removal after 3000 ms. The static mFloatViewWelcome holds the one banner
 * currently tracked, and each removal path detaches it and then sets it to null. exit lets callers
 * remove it early.
 */
package com.rensara.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;

@SuppressLint("NewApi") 
public class FloatViewWelcome {

	/**
	 * Root of the inflated banner layout; set by attach and passed to removeView by detach.
	 */
	public View mView;
	private WindowManager wm;
	private Animation mInAnim;
	
	/**
	 * Static, so every instance shares one parameter object; attach rewrites each field it relies
	 * on before adding the view.
	 */
	private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	/**
	 * The banner currently on screen, or null; clearing it after detach keeps a later call from
	 * removing the same window twice.
	 */
	static FloatViewWelcome mFloatViewWelcome = null;
	public static void showWelcome(final Activity activity, final EGSDK.UserInfo info) {
		
		// Posting to the activity's main looper makes doShowWelcome, and its window calls, run on
		// the UI thread 500 ms later.
		final Handler handle = new Handler(activity.getMainLooper());
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				doShowWelcome(activity, info);
			}
			}, 500);
	}
	
	public static void doShowWelcome(Context context, EGSDK.UserInfo info) {
		// Replacing the previous banner first means two banners never overlap.
		if(mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}
		mFloatViewWelcome = new FloatViewWelcome();
		mFloatViewWelcome.attach(context);
		
		
		// Name order is account, then thirdNickName, then the guest string; for example account
		// null and thirdNickName "Ann" gives "Ann," followed by the welcome text.
		String tmpName;
		if(info.account != null) {
			tmpName = info.account;
		}else if(info.thirdNickName != null) {
			tmpName = info.thirdNickName;
		}else {
			tmpName = context.getString(context.getResources().getIdentifier("eg_string_user_guest", "string", context.getPackageName()));
		}
		// isnew picks the new-user or returning-user string, joined to the name by a comma with no
		// space.
		String welcomeText = tmpName + "," + context.getResources().getString(info.isnew ? context.getResources().getIdentifier("eg_string_welcome_new", "string", context.getPackageName()) : context.getResources().getIdentifier("eg_string_welcome_back", "string", context.getPackageName()));
		
		TextView tv = (TextView)mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome_text", "id", context.getPackageName()));
		tv.setText(welcomeText);
		
		// The animation runs on the inner eg_user_welcome view, not the window root, and is kept
		// in mInAnim so detach can cancel it.
		View v = mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome", "id", context.getPackageName()));
		Animation anim = AnimationUtils.loadAnimation(context, context.getResources().getIdentifier("eg_user_welcome_in", "anim", context.getPackageName()));
		v.startAnimation(anim);
		mFloatViewWelcome.mInAnim = anim;
		
		Button btn = (Button)mFloatViewWelcome.mView.findViewById(context.getResources().getIdentifier("eg_user_welcome_switch_btn", "id", context.getPackageName()));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The null check covers a banner the 3000 ms timer or exit has already removed.
				if(mFloatViewWelcome != null) {
					mFloatViewWelcome.detach();
					mFloatViewWelcome = null;
				}
				
				EGSDKImpl.getInstance().switchAccount();
			}
		});

		// hide this welcome banner after a few seconds, unless a newer one has replaced it
		final FloatViewWelcome shown = mFloatViewWelcome;
		Handler handler = new Handler(context.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Comparing identity also skips the case where the banner was already removed and
				// the field is null, so the timer never touches a newer banner.
				if(mFloatViewWelcome == shown) {
					mFloatViewWelcome.detach();
					mFloatViewWelcome = null;
				}
			}
		}, 3000 );
	}

	/**
	 * Does nothing when no banner is shown.
	 */
	public static void exit() {
		if(mFloatViewWelcome != null) {
			mFloatViewWelcome.detach();
			mFloatViewWelcome = null;
		}
	}
	
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	public void attach(Context context) {
		// The window manager is stored so detach removes the view from the same manager that added
		// it.
		wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input stays with the app and touches outside
		// the banner reach the windows below.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(context.getResources().getIdentifier("eg_user_welcome", "layout", context.getPackageName()), null);
        
		// Gravity anchors the window at top centre; x and y of 0 add no offset, and both sizes
		// wrap the layout.
		wmParams.gravity =  Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		wmParams.x =  0;
		wmParams.y =  0;
		wmParams.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		wmParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

		wm.addView(mView, wmParams);
	}

	/**
	 * Requires a prior attach, because wm and mView are only set there; running animations are
	 * cancelled before the window is removed.
	 */
	public void detach() {
		if (mInAnim != null) {
			mInAnim.cancel();
		}
		
		if (mOutAnim != null) {
			mOutAnim.cancel();
		}
		wm.removeView(mView);
	}

	Animation mOutAnim;
}
