/*
 * Drives the account-registration screen: it builds the form from resources looked up by name,
 * fills in a generated username, and lets a submission through only after input validation and an
 * agreement toggle. A successful register call is followed straight away by a login with the same
 * credentials. Only when that login succeeds is the account stored as the default, the first-run
 * flag cleared, auto-login turned on and the login result passed on. A pair of header tabs
 * switches the host dialog between this screen and a login screen, and the register tab is drawn
 * as selected on entry.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsLogger;

@SuppressLint("DefaultLocale")
public class RegNewFragment extends BaseFragment{

	private static final String TAG = "RegNewFragment";
	/**
	 * Root view inflated in onCreateView; changeHeaderListeners later finds the header widgets
	 * inside it, so it must be set before onActivityCreated runs.
	 */
	private View view;
	private Button reg_btn;
	private Button reg_service;
	/**
	 * Agreement toggle; its tag holds "yes" or "no" and is the checked state that doReg reads.
	 */
	private ImageButton reg_image;
	private EditText et_username;
	private EditText et_pwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and ids are resolved by name at runtime through the res and context fields,
		// so renaming a resource breaks this lookup without any compile error.
		view = View.inflate(context, res.getIdentifier("eg_new_account_reg_fragment_layout", "layout", context.getPackageName()), null);
		reg_btn = (Button) view.findViewById(res.getIdentifier("eg_reg_btn_register", "id", context.getPackageName()));
		reg_service = (Button) view.findViewById(res.getIdentifier("eg_reg_btn_service_text", "id", context.getPackageName()));
		reg_image = (ImageButton) view.findViewById(res.getIdentifier("eg_reg_btn_service_image", "id", context.getPackageName()));
		et_username = (EditText) view.findViewById(res.getIdentifier("eg_reg_et_input_username", "id", context.getPackageName()));
		et_pwd = (EditText) view.findViewById(res.getIdentifier("eg_reg_et_input_pwd", "id", context.getPackageName()));
		initDatas();
		return view;
	}

	private void initDatas() {
		// Scales a random value in [0,1) to 0..9999999 and pads it to at least six digits: 0.0123
		// gives 123000 and "eg123000", 0.00001 gives 100 and "eg000100", and 0.5 gives 5000000, a
		// seven-digit suffix.
		String random = String.format("%06d",(int)(Math.random()*10000000));
		String regName = "eg"+random;
		et_username.setText(regName);
	}

	/**
	 * Listeners are wired here rather than in onCreateView, and both helpers read fields that
	 * onCreateView has already set.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint("NewApi")
	private void initListeners() {
		Log.i(TAG, "RegNewFragment----> initListeners");
		// Auto-login stays off while this screen is shown; it is turned on only after registration
		// and login both succeed in doReg.
		EGSDKMgr.getInstance().setAutoLogin(false);
		final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb", "drawable", context.getPackageName()));
		final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb", "drawable", context.getPackageName()));

		reg_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any tag other than "yes", including no tag at all, counts as unchecked, so the
				// first click selects the toggle.
				String tag = (String) reg_image.getTag();
				if("yes".equals(tag)){ //选中---》变未选中
					reg_image.setTag("no");
					reg_image.setBackground(unSelected);
				}else{  //未选中--->选中
					reg_image.setTag("yes");
					reg_image.setBackground(selected);
				}
			}
		});

		reg_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "RegNewFragment----> open DisclaimersNewActivity.class");
				Intent intent=new Intent(context,DisclaimersNewActivity.class);
				context.startActivity(intent);
			}
		});


		reg_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				doReg();
			}
		});

	}

	/**
	 * Runs the local checks first and returns early with a toast on the first failure, so bad
	 * input causes no network call and no loading indicator.
	 */
	private void doReg() {

		EGSDKMgr.getInstance().setAutoLogin(false);

		final String username = et_username.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();
		// A non-null result is the message to show; null means the username and password passed.
		final String inputValidErr = EGUtil.checkRegisterPwd(context, username, pwd);
		if(inputValidErr!=null){
			UiUtil.showToast(context, inputValidErr);
			return ;
		}
		String tag = (String) reg_image.getTag();
		// Only a tag of exactly "no" blocks submission; a toggle whose tag was never set gets
		// through.
		if("no".equals(tag)){
			UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint", "string", context.getPackageName()));
			return;
		}

		UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
		// Only hashes leave this method: md5(pwd) goes to both register and login, and md5(pwd +
		// username) is the extra login value.
		final String md5Pwd = EGUtil.md5(pwd);
		NetWorkMgr.getInstance().doRegister(username, md5Pwd, new EGSDK.LoginCallback() {
			@Override
			public void onLoginResult(final int code, final EGSDK.UserInfo userInfo) {
				EGUtil.log(TAG, "doRegister:code="+code);
				// Code 0 means registered; the same credentials are then logged in, and the
				// loading indicator stays up across both calls until the login answers.
				if (code == 0) {
					NetWorkMgr.getInstance().doLogin(username, md5Pwd, EGUtil.md5(pwd + username), "0", new EGSDK.LoginCallback() {
						@Override
						public void onLoginResult(final int code, final EGSDK.UserInfo userInfo) {
							UiUtil.dissmissLoading(context);
							if (code != 0) {
								UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
							} else {
								// Closes the host activity before the account is saved and the
								// login result is reported.
								context.finish();
								
								// Arguments follow the constructor order: old_pwd gets md5(pwd +
								// username), new_pwd gets md5(pwd), and type is "0", the same as
								// in the login call.
								AccountMgr.Account acc = new AccountMgr.Account(username, EGUtil.md5(pwd+username),md5Pwd, "0");
								AccountMgr.getInstance().addDefault(acc);
								// Records that an account now exists, which makes the login tab
								// open "Login" instead of "Loginentry".
								EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST,"nofirst");
								EGSDKMgr.getInstance().setAutoLogin(true);
								EGSDKMgr.getInstance().setLastLoginType(0);
								EGSDKMgr.getInstance().notifyLoginDone(code, userInfo);
								// Reports a completed registration to Facebook app events with the
								// method tagged "EGAccount".
								AppEventsLogger logger = AppEventsLogger.newLogger(context);
								Bundle parameters = new Bundle();
								parameters.putString("fb_registration_method", "EGAccount");
								logger.logEvent("fb_mobile_complete_registration",parameters);
							}
						}
					});
				} else {
					// Registration failed: the indicator is cleared, auto-login stays off and the
					// code becomes a message; nothing is stored.
					UiUtil.dissmissLoading(context);
					EGSDKMgr.getInstance().setAutoLogin(false);
					UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
				}
			}
		});

	}

	/**
	 * Each tab click paints the clicked tab as selected and the other as unselected, then asks the
	 * host dialog to swap its fragment. The block at the end paints the starting state, with the
	 * register tab selected.
	 */
	@SuppressLint("NewApi")
	private void changeHeaderListeners() {
		final LinearLayout left_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id", context.getPackageName()));
		final ImageView left_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id", context.getPackageName()));
		final TextView left_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id", context.getPackageName()));
		final LinearLayout right_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
		final ImageView right_image = (ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image", "id", context.getPackageName()));
		final TextView right_tv = (TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id", context.getPackageName()));
		final Drawable drawable_blue = res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
		final Drawable drawable_white = res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));
		final int selected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", context.getPackageName()));
		final int unSelected = res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", context.getPackageName()));
		final Drawable bg_selected  =res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));

		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				left_ll.setBackground(bg_selected);
				left_image.setBackground(drawable_white);
				left_tv.setTextColor(selected);

				right_ll.setBackground(null);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);
				String isfirst = EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST);
				// The flag is written as "nofirst" after a successful registration here; any other
				// stored value sends the user to "Loginentry".
				if(isfirst.equals("nofirst")){
					NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				}else{
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}
			}
		});
		right_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				right_ll.setBackground(bg_selected);
				right_image.setBackground(drawable_white);
				right_tv.setTextColor(selected);

				left_ll.setBackground(null);
				left_image.setBackground(drawable_blue);
				left_tv.setTextColor(unSelected);
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});

		// This fragment is the register screen, so the right tab starts out selected.
		right_ll.setBackground(bg_selected);
		right_image.setBackground(drawable_white);
		right_tv.setTextColor(selected);

		left_ll.setBackground(null);
		left_image.setBackground(drawable_blue);
		left_tv.setTextColor(unSelected);



	}
}
