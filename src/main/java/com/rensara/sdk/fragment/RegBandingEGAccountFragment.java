/*
 * Lets a guest user bind an EG account by entering an account name and password and accepting the
 * terms. A tap on the bind button validates the input, checks the terms tag, and sends a binding
 * register request with the MD5 of the password. On success the callback logs in with the same
 * credentials, saves the account as default, marks the device as no longer first-time, reports the
 * login to EGSDKMgr, shows the "BandingSuccess" screen and logs a registration app event. Every
 * failure is shown as a toast built from the status code.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

/**
 * 游客绑定EG账号
 * @className   RegBandingEGAccountFragment
 * 
 */
@SuppressLint("NewApi")
public class RegBandingEGAccountFragment extends BaseFragment {

    private View view;
	private Button bandingBtn,serviceBtn;
	private EditText pwdEt,accountEt;
	private static String TAG="RegBandingEGAccountFragment";
	/**
	 * Filled on each bind tap and read later by the network callback, so they must be assigned
	 * before doBindingRegister runs.
	 */
	private String pwd,account;
	private ImageView selectIb;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=View.inflate(context, res.getIdentifier("eg_new_pay_reg_or_banding_fragment_layout", "layout", context.getPackageName()), null);
		bandingBtn=(Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_or_banding_btn", "id", context.getPackageName()));
		serviceBtn=(Button) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_service_btn", "id", context.getPackageName()));
		selectIb=(ImageView) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_select_ib", "id", context.getPackageName()));
		pwdEt=(EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_input_pwd_et", "id", context.getPackageName()));
		accountEt=(EditText) view.findViewById(res.getIdentifier("eg_new_pay_reg_banding_account_et", "id", context.getPackageName()));
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListeners();
	}

	private void initListeners(){
		EGUtil.log(TAG, "initListeners...");
		/*
		 * 游客绑定Eg账号按钮
		 */
		bandingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd=pwdEt.getText().toString();
				account=accountEt.getText().toString();
				// checkRegisterPwd returns an error message to show, or null when the account and
				// password pass validation.
				String inputValidErr = EGUtil.checkRegisterPwd(context, account, pwd);
		        if (inputValidErr != null) {
		            UiUtil.showToast(context, inputValidErr);
		        } else {
		        	// Only an explicit "no" tag blocks the request, so a box that was never tapped
		        	// (null tag) does not stop binding.
		        	String select = (String) selectIb.getTag();
		            if ("no".equals(select)) {
		                UiUtil.showToast(context, res.getIdentifier("eg_string_user_reg_not_checked_hint", "string", context.getPackageName()));
		            } else {
		            	UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
		            	// Only the MD5 of the password is sent; the plain values stay in the
		            	// fields for the login step in the callback.
		            	NetWorkMgr.getInstance().doBindingRegister(account, EGUtil.md5(pwd),callback);
		            }
		        }
			}
		});
		// Loaded once and captured by the terms toggle below.
		final Drawable selected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_selected_gb", "drawable", context.getPackageName()));
		final Drawable unSelected = res.getDrawable(res.getIdentifier("eg_new_reg_fuwu_unselected_gb", "drawable", context.getPackageName()));
		/*
		 * 是否同意服务条款按钮
		 */
		selectIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any tag other than "yes", null included, turns into "yes"; so the first tap on
				// an untouched box checks it.
				String select=(String) selectIb.getTag();
				if("yes".equals(select)){
					selectIb.setTag("no");
					selectIb.setBackground(unSelected);
				}else{
					selectIb.setTag("yes");
					selectIb.setBackground(selected);
				}
			}
		});
		/*
		 * 查看服务条款按钮
		 */
		serviceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the terms screen on top of this one without finishing the host activity.
				Intent intent=new Intent(context,DisclaimersNewActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 通过EG账号登陆接口
	 */
	private NetWorkMgr.EGNetCallBack  callback=new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            // Code 0 means binding succeeded; any other code skips the login and is shown as a
            // toast.
            if (code == 0) {
                // Login takes the password MD5, the MD5 of password plus account, and "0"; the
                // Account saved below uses the same values.
                NetWorkMgr.getInstance().doLogin(account, EGUtil.md5(pwd), EGUtil.md5(pwd+account), "0", new EGSDK.LoginCallback() {
                    @Override
                    public void onLoginResult(int code, EGSDK.UserInfo info) {
                        // The loading dialog opened on the bind tap is closed here for both login
                        // outcomes.
                        UiUtil.dissmissLoading(context);
                        if (code == 0) {
                            AccountMgr.Account accountTemp = new AccountMgr.Account(account,  EGUtil.md5(pwd+account), EGUtil.md5(pwd), "0");
                            // Becomes the default stored account for later logins.
                            AccountMgr.getInstance().addDefault(accountTemp);
                            // Writing "nofirst" makes the login entry header's Login tab open
                            // "Login" instead of "Loginentry" from now on.
                            EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
                            EGSDKMgr.getInstance().setAutoLogin(true);
                            // Login type 0 marks an EG account login, unlike guest (1) and
                            // Facebook (2).
                            EGSDKMgr.getInstance().setLastLoginType(0);
                            EGSDKMgr.getInstance().notifyLoginDone(code, info);
                            // EGSDKMgr is notified before the dialog switches to the success
                            // screen.
                            NewMainDialogActivity.getInstance().createFragmentForDialog("BandingSuccess");
                            /*
                             *记录平台注册事件 
                             */
                            AppEventsLogger logger = AppEventsLogger.newLogger(context);
                            // Logs the standard mobile registration event with "EGAccount" as the
                            // registration method.
                            Bundle parameters = new Bundle();
                            parameters.putString("fb_registration_method", "EGAccount");
                            logger.logEvent("fb_mobile_complete_registration",parameters);
                        }else {
                        	UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                        }
                    }
                });

            } else {
                // Binding failed: the dialog is closed here because the login stage that would
                // close it never runs.
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };
}
