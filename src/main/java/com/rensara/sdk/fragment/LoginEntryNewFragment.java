/*
 * Builds the SDK's first login entry screen and sends each choice onward: EG account login, device
 * guest login, Facebook login, or the Login/Register header tabs. onCreateView inflates the layout
 * and caches its views, and onActivityCreated then wires their click listeners. Guest and Facebook
 * login record a login type in EGSDKMgr and hand mFastLoginCallback to NetWorkMgr. Switching
 * screens is done through NewMainDialogActivity.createFragmentForDialog with a name such as
 * "Login", "Loginentry" or "Reg".
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

/**
 * 快速登陆的界面
 * @className   LoginEntryNewFragment
 * 
 */
public class LoginEntryNewFragment extends BaseFragment {

    /**
     * Root of the inflated layout; changeHeaderListeners searches it again later to find the
     * header views.
     */
    private View view;
	private static String TAG=LoginEntryNewFragment.class.getSimpleName();
	private Button egLogin,fastLogin;
	private LinearLayout controlfb;
	private ImageButton facebookLogin;
	private ImageButton controlImage;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and ids are looked up by resource name through res.getIdentifier and the package
        // name, so the names must match the host app's resources exactly.
        view=View.inflate(context, res.getIdentifier("eg_new_account_first_login_fragment_layout", "layout", context.getPackageName()), null);
        egLogin=(Button) view.findViewById(res.getIdentifier("eg_new_login_entry_eglogin", "id", context.getPackageName()));
		fastLogin=(Button) view.findViewById(res.getIdentifier("eg_new_login_entry_firstlogin", "id", context.getPackageName()));
		controlfb=(LinearLayout) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll", "id", context.getPackageName()));
		facebookLogin=(ImageButton) view.findViewById(res.getIdentifier("eg_new_login_entry_facebook", "id", context.getPackageName()));
		controlImage =(ImageButton) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll_image", "id", context.getPackageName()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The button listeners are attached before super.onActivityCreated and the header
        // listeners after it; both depend on the views cached in onCreateView.
        initListeners();
        super.onActivityCreated(savedInstanceState);
        changeHeaderListeners();
    }

    @SuppressLint("NewApi")
	private void initListeners() {
        EGUtil.log(TAG,TAG+"--------->initListeners");
        // Opening this entry screen turns auto login off; the account binding flow in
        // RegBandingEGAccountFragment turns it back on after a successful login.
        EGSDKMgr.getInstance().setAutoLogin(false);
        
        // Both drawables are loaded once here and captured by the show/hide listener on controlfb
        // below.
        final Drawable other_loginnone =  res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_none", "drawable", context.getPackageName()));
        final Drawable other_loginshow =  res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_other", "drawable", context.getPackageName()));
        
		
		/**
		 * 进入eg账号登陆界面
		 */
		egLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EGUtil.log(TAG, TAG+"---- egLogin");
				// Replaces the dialog content with the fragment registered under "Login".
				NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
			}
		});
		/**
		 * 进入游客登陆界面
		 */
		fastLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, TAG+"---- fastLogin");				
				// Login type 1 marks a device guest login; the Facebook button stores 2 and the
				// binding flow stores 0.
				EGSDKMgr.getInstance().setLastLoginType(1);
            	// The loading dialog is shown before the request, and the result goes to
            	// mFastLoginCallback.
            	UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
            	NetWorkMgr.getInstance().loginFastDeviceInternal(mFastLoginCallback);
			}
		});
		
		/**
		 * 展示其他登陆方式
		 */
		controlfb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, TAG+"---- controlfb");
				// The tag records whether the other login options are open; only "no" opens them,
				// so a null tag counts as open: the first tap on a null tag sets "no" and hides
				// the Facebook button, and the next tap sets "yes" and shows it.
				String control=(String) controlfb.getTag();
				if("no".equals(control)){
					controlfb.setTag("yes");
					controlImage.setBackground(other_loginnone);
					facebookLogin.setVisibility(View.VISIBLE);
				}else{
					controlfb.setTag("no");
					controlImage.setBackground(other_loginshow);
					facebookLogin.setVisibility(View.GONE);
				}
			}
		});
		/**
		 * facebook登陆
		 */
		facebookLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, TAG+"---- facebookLogin");
				// Login type 2 marks Facebook login; unlike guest login, no loading dialog is
				// shown first, but the same callback receives the result.
				EGSDKMgr.getInstance().setLastLoginType(2);
				NetWorkMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
			}
		});
    }
    /**
     * 处理头部的监听
     */
    @SuppressLint("NewApi")
	private void changeHeaderListeners(){
    	// The header views belong to this fragment's own layout, so they are found through the
    	// cached view rather than the activity.
    	LinearLayout left_ll=(LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_btn", "id", context.getPackageName()));
		ImageView left_image=(ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_image", "id", context.getPackageName()));
		TextView left_tv=(TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_left_tv", "id", context.getPackageName()));
    	LinearLayout right_ll=(LinearLayout) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_btn", "id", context.getPackageName()));
		ImageView right_image=(ImageView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_image", "id", context.getPackageName()));
		TextView right_tv=(TextView) view.findViewById(res.getIdentifier("eg_new_fragment_header_right_tv", "id", context.getPackageName()));
		// drawable_white, from the "selected_logo" resource, goes on the active tab's icon, and
		// drawable_blue goes on the inactive one.
		final Drawable  drawable_blue=res.getDrawable(res.getIdentifier("eg_new_login_unselected_logo", "drawable", context.getPackageName()));
		final Drawable  drawable_white=res.getDrawable(res.getIdentifier("eg_new_login_selected_logo", "drawable", context.getPackageName()));
		final int selected= res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_selected", "color", context.getPackageName()));
		final int unSelected= res.getColor(res.getIdentifier("eg_new_fragment_header_right_tv_unselected", "color", context.getPackageName()));
		final Drawable  bg_selected=res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));
		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks the left tab as selected and clears the right tab's background and
				// colours.
				left_ll.setBackground(bg_selected);
				left_image.setBackground(drawable_white);
				left_tv.setTextColor(selected);
				right_ll.setBackground(null);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);
				// The preference holds "nofirst" once an account login has succeeded (the binding
				// flow writes it), so returning users go to "Login" and anyone else goes to
				// "Loginentry".
				String first=EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST);
				if (first.equals("nofirst")) {
					NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				}else{
					NewMainDialogActivity.getInstance().createFragmentForDialog("Loginentry");
				}

			}
		});
		right_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same styling as the left tab with the two sides swapped, followed by a switch to
				// the "Reg" fragment.
				right_ll.setBackground(bg_selected);
				right_image.setBackground(drawable_white);
				right_tv.setTextColor(selected);
				left_ll.setBackground(null);
				left_image.setBackground(drawable_blue);
				left_tv.setTextColor(unSelected);
				NewMainDialogActivity.getInstance().createFragmentForDialog("Reg");
			}
		});
    }
   
}
