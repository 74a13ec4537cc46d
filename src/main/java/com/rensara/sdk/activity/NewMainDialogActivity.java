/*
 * Hosts account and payment screens as fragments inside a fixed-size landscape dialog. An action
 * string from the launching intent's "Action" extra maps to a numeric dialog ID, FragmentFactory
 * builds the fragment, and updateAllFragment swaps it into the frame. A Stack of fragments, filled
 * according to each switch's stackPosition, lets goBack return to earlier screens. The static
 * instance lets other code reach the activity. Fb gets this activity while it lives and the SDK
 * context after it is destroyed.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.mgr.FragmentFactory;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGUtil;

import java.util.Stack;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class NewMainDialogActivity extends FragmentActivity {
	protected static final String TAG = "NewMainLoginActivity";
	private Stack<BaseFragment> stack = null;
	private FragmentManager fragmentManager;
	private static NewMainDialogActivity mInstance = null;
	private BaseFragment mLastFrag;

	public static NewMainDialogActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		setContentView(this.getResources().getIdentifier("eg_new_account_fragment_layout", "layout", this.getPackageName()));
		mInstance = this;
		stack = new Stack<BaseFragment>();
		fragmentManager = getSupportFragmentManager();
		changeDialogSize();
		Fb.getInstance().setActivity(this);
		// Runs only on a fresh start: after recreation the fragment manager restores the shown
		// fragment itself, while the stack starts empty again.
		if (savedInstanceState == null) {
			parseIntent(getIntent());
		}

	}

	private void parseIntent(Intent intent) {
		String action = intent.getStringExtra("Action");
		createFragmentForDialog(action);
	}

	/**
	 * Needs at least two entries: it pops the current screen and shows the one below without
	 * popping it. With one entry or none, nothing happens.
	 */
	public void goBack() {
		if (stack.size() >= 2) {
			stack.pop();
			BaseFragment previousFragment = stack.peek();
			updateAllFragment(previousFragment);
		}
	}

	/*
	 * stackPosition > 1 also pushes the currently shown fragment, > 0 pushes the new one.
	 */
	public void switchDialog(int dialogID, int stackPosition) {
		BaseFragment createNewFragment = FragmentFactory.createNewFragment(dialogID);
		// Example: showing Login (102, position 0, not stacked) then ForgetPwd (1101, 2) gives the
		// stack [Login, ForgetPwd], and goBack then shows Login. If nothing was shown yet,
		// mLastFrag is null and null is pushed.
		if (stackPosition > 1) {
			stack.add(mLastFrag);
		}
		if (stackPosition > 0) {
			stack.add(createNewFragment);
		}
		updateAllFragment(createNewFragment);
	}

	public void createFragmentForDialog(String action) {
		EGUtil.log("NewMainLoginActivity", "" + TAG+ "--------->"+action);
		if (action == null) {
			return;
		}
		// Actions match case-sensitively, and an unknown action shows nothing.
		if (action != null && action.contentEquals("Loginentry")) {
			switchDialog(101, 0);
		} else if (action.contentEquals("Login")) {
			switchDialog(102, 0);// 输入账号密码界面
		} else if (action.contentEquals("Reg")) {
			switchDialog(103, 0);

		} else if (action.equals("ForgetPwd")) {
			switchDialog(1101, 2);
		} else if (action.equals("Phone")) {
			switchDialog(1102, 1);
		} else if (action.equals("Email")) {
			switchDialog(1103, 2);
		} else if (action.equals("PhoneChangePwd")) {
			switchDialog(1104, 1);
		} else if (action.equals("GooglePay")) {
			// Only GooglePay swaps the header background, before the payment fragment is shown.
			changePaymentDialogHeader();
			switchDialog(2101, 0);// 支付dialog

		} else if (action.equals("EGPointEnoughPay")) {
			switchDialog(2102, 0);// EGPoint足够，点击确定支付

		} else if (action.equals("BandingSuccess")) {
			switchDialog(2103, 0);// Bang手机

		} else if (action.equals("Recharge")) {
			switchDialog(2104, 0);// EGPoint不足，点击充值

		} else if (action.equals("Banding")) {
			switchDialog(2105, 0);// Bang手机

		}
	}

	private void changePaymentDialogHeader() {
		Resources resources = this.getResources();
		Drawable drawable = resources.getDrawable(resources.getIdentifier("eg_new_pay_bg", "drawable", this.getPackageName()));
		LinearLayout ll = (LinearLayout) this.findViewById(resources.getIdentifier("eg_new_account_login_ll", "id", this.getPackageName()));
		ll.setBackground(drawable);
	}

	private void updateAllFragment(BaseFragment createNewFragment) {
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
		// Removing the old fragment and placing the new one in the frame share one transaction; a
		// null new fragment only removes. commit() schedules the transaction rather than running
		// it at once.
		if (mLastFrag != null) {
			beginTransaction.remove(mLastFrag);
		}
		mLastFrag = createNewFragment;
		if (mLastFrag != null) {
			beginTransaction.replace(this.getResources().getIdentifier("eg_new_account_login_frame", "id", this.getPackageName()), createNewFragment);
		}
		beginTransaction.commit();
	}

	private void changeDialogSize() {
		Resources resources = this.getResources();
		LinearLayout ll = (LinearLayout) this.findViewById(resources.getIdentifier("eg_new_account_login_ll", "id", this.getPackageName()));
		EGUtil.log("NewMainLoginActivity", "" + TAG+ "--------->"+"changeDialogSize");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll.getLayoutParams();
		float density = getDensity();
		// Rounds dp to pixels: at density 2.0, 294 * 2 + 0.5 = 588.5 truncates to 588 px high, and
		// 418 * 2 + 0.5 = 836.5 truncates to 836 px wide.
		int height = ((int) (density * 294 + 0.5f));
		int width = ((int) (density * 418 + 0.5f));
		params.height = height;
		params.width = width;
		ll.setLayoutParams(params);
	}

	private float getDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		return density;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to Fb after the default handling.
		Fb.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the stack discards the fragment history.
		if (stack != null) {
			stack = null;
		}
		// Points Fb back at the SDK context so it no longer holds this activity.
		Fb.getInstance().setActivity(EGSDKImpl.getInstance().getContext());
	}

	public void createFragmentForDialog(String action, boolean clearLastStack) {
		// Clearing first means goBack cannot return to dialogs shown before this action.
		if (clearLastStack) {
			stack.clear();
		}
		createFragmentForDialog(action);
	}

}
