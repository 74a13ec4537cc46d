/*
 * Runs the account login screen inside the SDK's dialog activity. It finds its views by resource
 * name, fills them from AccountMgr's default account, and sends either typed credentials or a
 * stored account through NetWorkMgr.doLogin to mLoginCallback. On code 0 that callback saves the
 * account, finishes the activity and reports to EGSDKMgr; it retries an all-digit account once as
 * type "0", and otherwise shows an error toast. Device and Facebook quick logins go to
 * mFastLoginCallback instead. A drop-down of saved accounts and the header tabs change the
 * filled-in account or the shown fragment, and onCreateView must run first because every listener
 * uses the views it stores.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class EGNewLoginFragment extends BaseFragment {
	private static final String TAG = "EGNewLoginFragment";
	private View view;
	private EditText account_username;
	private EditText account_pwd;
	private Button egLogin;
	private Button forgetPwd;
	private Button fastLogin;
	private ImageButton otherLoginImage;
	private ImageButton otherLoginFacebook;
	private PopupWindow popupWindow;
	private LinearLayout list_ll;
	private RelativeLayout popList;
	/**
	 * Account being logged in. Each account-login click replaces it, the callback reads it, and it
	 * is cleared after success once stored as the default.
	 */
	private AccountMgr.Account item_login;
	/**
	 * After a login click this holds the all-digit matcher, because it is assigned last, so the
	 * callback can tell whether a failed type "1" login may be retried.
	 */
	private Matcher matcher;
	private LinearLayout other_ll;
	/**
	 * Time of the last accepted click, shared by the fast and account login buttons, so a tap
	 * within 1000 ms of either one is ignored.
	 */
	private long lastClick;

	private EGSDK.LoginCallback mLoginCallback = new EGSDK.LoginCallback() {

		@Override
		public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
			EGUtil.log(TAG, "loginInUI:code=" + code);
			EGUtil.log(TAG, "EGNewLoginFragment----> account" + item_login.account + " type" + item_login.type);
			// The order matters: the account is stored as default before item_login is cleared,
			// and the activity finishes before the result goes to EGSDKMgr.
			if (code == 0) {
				UiUtil.dissmissLoading(context);
				EGSDKMgr.getInstance().setAutoLogin(true);
				// Writing "nofirst" is what later makes the left header tab open "Login" instead
				// of "Loginentry".
				EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
				AccountMgr.getInstance().addDefault(item_login);
				item_login = null;
				context.finish();
				EGSDKMgr.getInstance().onUiLoginDone(code, userInfo);
			} else if (item_login.type.equals("1") && matcher.matches()) {
				// An all-digit account failed as type "1"; retry as type "0"
				item_login.type = "0";
				// This reuses mLoginCallback, so a second failure comes back with type "0" and
				// takes the error branch; each click retries at most once.
				NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
			} else {
				EGSDKMgr.getInstance().setAutoLogin(false);
				UiUtil.dissmissLoading(context);
				AccountMgr.Account itemAccount = AccountMgr.getInstance().getDefault();
				// For code 2007 the default account's saved password is dropped only if that
				// account is the one just tried, and the password field is cleared through
				// runOnUiThread because views must be changed on the UI thread.
				if (code == 2007) {
					if (itemAccount != null) {
						if (item_login.account.equals(itemAccount.account)) {
							AccountMgr.getInstance().delDefaultPwd();
						}
					}
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							account_pwd.setText(null);
						}
					});
				}
				// Every failure that is not retried ends here, with a toast whose text
				// StateCodeUtil picks for the code.
				UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Layout and ids are found with getIdentifier by name at run time, so renaming one of
		// these resources is not caught at compile time and makes the lookup return 0.
		view = View.inflate(context, res.getIdentifier("eg_new_account_login_fragment_layout", "layout", context.getPackageName()), null);

		account_username = (EditText) view.findViewById(res.getIdentifier("eg_new_account_login_username", "id", context.getPackageName()));
		account_pwd = (EditText) view.findViewById(res.getIdentifier("eg_new_account_login_pwd", "id", context.getPackageName()));
		fastLogin = (Button) view.findViewById(res.getIdentifier("eg_new_account_login_firstlogin", "id", context.getPackageName()));
		egLogin = (Button) view.findViewById(res.getIdentifier("eg_new_account_login_eglogin", "id", context.getPackageName()));
		forgetPwd = (Button) view.findViewById(res.getIdentifier("eg_new_account_login_forgetpwd", "id", context.getPackageName()));
		other_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_entry_login_otherlogin_ll1", "id", context.getPackageName()));

		list_ll = (LinearLayout) view.findViewById(res.getIdentifier("eg_new_login_list_ll", "id", context.getPackageName()));
		otherLoginImage = (ImageButton) view.findViewById(res.getIdentifier("eg_new_account_login_otherlogin_image", "id", context.getPackageName()));
		otherLoginFacebook = (ImageButton) view.findViewById(res.getIdentifier("eg_new_account_login_otherlogin_facebook", "id", context.getPackageName()));
		popList = (RelativeLayout) view.findViewById(res.getIdentifier("eg_new_egaccount_list_image_btn", "id", context.getPackageName()));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The listeners are attached before super runs; they need the views stored by
		// onCreateView.
		initListeners();
		changeHeaderListeners();
		super.onActivityCreated(savedInstanceState);
	}

	private void initLoginInput() {
		// Setting the username fires the TextWatcher, which clears the password and the tag. The
		// password and tag are therefore set only after the username.
		AccountMgr.Account itemAccount = AccountMgr.getInstance().getDefault();
		if (itemAccount != null && !TextUtils.isEmpty(itemAccount.account)) {
			account_username.setText(itemAccount.account);
			if (!TextUtils.isEmpty(itemAccount.new_pwd)) {
				// This exact mask string tells the login click to use the stored account kept in
				// the username tag instead of hashing the field text.
				account_pwd.setText("********");
			} else {
				account_pwd.setText(null);
			}
			account_username.setTag(itemAccount);
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so returning from another fragment refills the fields from the
		// current default account.
		initLoginInput();
		super.onResume();
	}

	private void initListeners() {
		EGUtil.log(TAG, "EGNewLoginFragment--------->initListeners");
		// Auto-login stays off until the login callback sees code 0.
		EGSDKMgr.getInstance().setAutoLogin(false);
		final Drawable other_loginnone = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_none", "drawable", context.getPackageName()));
		final Drawable other_loginshow = res.getDrawable(res.getIdentifier("eg_new_account_otherlogin_other", "drawable", context.getPackageName()));
		other_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "EGNewLoginFragment---- controlfb");
				String tag = (String) other_ll.getTag();
				// Only the tag "no" shows the Facebook button. Any other tag, including none, sets
				// "no" and hides it, so clicks toggle between the two states.
				if ("no".equals(tag)) {
					other_ll.setTag("yes");
					otherLoginImage.setBackground(other_loginnone);
					otherLoginFacebook.setVisibility(View.VISIBLE);
				} else {
					other_ll.setTag("no");
					otherLoginImage.setBackground(other_loginshow);
					otherLoginFacebook.setVisibility(View.GONE);
				}
			}
		});

		otherLoginFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "EGNewLoginFragment---- facebookLogin");
				// The last login type is 2 on this Facebook path, 1 on the device path and 0 on
				// the account path.
				EGSDKMgr.getInstance().setLastLoginType(2);
				NetWorkMgr.getInstance().loginFastFbInternal(mFastLoginCallback);
			}
		});

		fastLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: an accepted click at 5000 ms sets lastClick to 5000; a tap at 5600 ms
				// is ignored, and one at 6100 ms goes through.
				if (System.currentTimeMillis() - lastClick > 1000) {
					lastClick = System.currentTimeMillis();
					Log.i(TAG, "EGNewLoginFragment---- fastLogin");
					EGSDKMgr.getInstance().setLastLoginType(1);
					UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));
					NetWorkMgr.getInstance().loginFastDeviceInternal(mFastLoginCallback);
				}
			}
		});

		forgetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "EGNewLoginFragment----> forget password btn");
				NewMainDialogActivity.getInstance().createFragmentForDialog("ForgetPwd");
			}
		});

		egLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (System.currentTimeMillis() - lastClick > 1000) {
					lastClick = System.currentTimeMillis();
					EGUtil.log(TAG, "eg login");
					String account = account_username.getText().toString().trim();
					String pwd = account_pwd.getText().toString().trim();
					// With the mask, the account comes from the tag set by initLoginInput or by
					// the drop-down, which keeps its stored hashes and type.
					if ("********".equals(pwd)) {
						// Masked password: reuse the stored account attached to the username field
						item_login = (AccountMgr.Account) account_username.getTag();
						EGUtil.log(TAG, "item_login " + item_login);
					} else {
						// Typed input is checked first. A non-null message is shown and nothing is
						// sent.
						String inputValidErr = EGUtil.checkLoginNamePwd(context, account, pwd);
						if (inputValidErr != null) {
							UiUtil.showToast(context, inputValidErr);
							return;
						}
						item_login = new AccountMgr.Account();
						item_login.account = account;
						// Two digests are sent: one of the password alone and one of the password
						// followed by the account. For account "bob" and password "x", these are
						// md5("x") and md5("xbob").
						item_login.new_pwd = EGUtil.md5(pwd);
						item_login.old_pwd = EGUtil.md5(pwd + account);
						item_login.type = "0";
					}

					UiUtil.showLoading(context, res.getString(res.getIdentifier("eg_string_user_login_loading", "string", context.getPackageName())));

					String regex = "(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)";
					Pattern p = Pattern.compile(regex);
					matcher = p.matcher(item_login.account);
					if (matcher.matches()) {
						item_login.type = "2";
					}
					regex = "^[0-9]*$";
					p = Pattern.compile(regex);
					matcher = p.matcher(item_login.account);
					if (matcher.matches()) {
						item_login.type = "1";
					}
					EGSDKMgr.getInstance().setLastLoginType(0);
					NetWorkMgr.getInstance().doLogin(item_login.account, item_login.new_pwd, item_login.old_pwd, item_login.type, mLoginCallback);
				}
			}
		});

		// Any edit to the username clears the password and detaches the stored account, so a
		// masked password is never sent for a changed name.
		account_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				account_pwd.setText("");
				account_username.setTag(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		popList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ListView lv = new ListView(context);
				lv.setBackgroundResource(res.getIdentifier("eg_new_account_list_unselected", "drawable", context.getPackageName()));
				lv.setVerticalScrollBarEnabled(false);
				AccountAdapter adapter = new AccountAdapter(AccountMgr.getInstance().mAccounts);
				lv.setAdapter(adapter);
				// The popup takes the input row's width and is 3.5 rows tall; a 40 px row gives a
				// 140 px list.
				popupWindow = new PopupWindow(lv, list_ll.getWidth(), (int) (list_ll.getHeight() * 3.5));
				popupWindow.setOutsideTouchable(true);
				// The background drawable is set together with outside-touchable and focusable so
				// that a tap outside the list closes the popup.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(list_ll, 0, 0);
			}
		});
	}

	class AccountAdapter extends BaseAdapter {

		/**
		 * The adapter holds the list object it was given, AccountMgr's mAccounts, so its size
		 * check after removeAt depends on AccountMgr changing that same list.
		 */
		private List<AccountMgr.Account> listDatas = null;

		public AccountAdapter(List<AccountMgr.Account> accountList) {
			listDatas = accountList;
		}

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public AccountMgr.Account getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder. Only a new row is inflated and sized to the
			// input row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, res.getIdentifier("eg_new_login_list_app_item", "layout", context.getPackageName()), null);
				LinearLayout ll = (LinearLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_ll", "id", context.getPackageName()));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(list_ll.getWidth(), list_ll.getHeight());

				ll.setLayoutParams(params);
				holder.accountTV = (TextView) convertView.findViewById(res.getIdentifier("eg_new_login_list_account_tv", "id", context.getPackageName()));
				holder.closeBtn = (RelativeLayout) convertView.findViewById(res.getIdentifier("eg_new_login_list_close_ib", "id", context.getPackageName()));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position and item are captured for each bind; notifyDataSetChanged rebinds the
			// rows after a removal, so the captured positions stay current.
			final AccountMgr.Account item = getItem(position);
			holder.accountTV.setText(item.account);
			holder.accountTV.setTag(item);
			holder.accountTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					account_username.setText(item.account);
					// The username is set before the tag because its TextWatcher clears the tag.
					// Doing it the other way round would lose the selected account.
					account_username.setTag(item);
					if (!TextUtils.isEmpty(item.new_pwd)) {
						account_pwd.setText("********");
					} else {
						account_pwd.setText(null);
					}
					// The picked row becomes the default, so the next onResume fills in the same
					// account.
					AccountMgr.getInstance().setDefault(position);
					popupWindow.dismiss();
				}
			});
			holder.closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After the row is removed the list redraws, and the popup closes when no
					// accounts are left.
					AccountMgr.getInstance().removeAt(position);
					notifyDataSetChanged();
					if (listDatas.size() == 0) {
						popupWindow.dismiss();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView accountTV;
			RelativeLayout closeBtn;
		}

	}

	/**
	 * Wires the two header tabs: each click highlights its own tab, resets the other one, and asks
	 * the dialog activity for a fragment by name.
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
		final Drawable bg_selected = res.getDrawable(res.getIdentifier("eg_new_login_header_selected", "drawable", context.getPackageName()));

		left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				left_ll.setBackground(bg_selected);
				left_image.setBackground(drawable_white);
				left_tv.setTextColor(selected);
				right_ll.setBackground(null);
				right_image.setBackground(drawable_blue);
				right_tv.setTextColor(unSelected);
				// "nofirst" is written only after a successful login. Until then this tab opens
				// "Loginentry" instead of "Login".
				if (EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST).equals("nofirst")) {
					NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
				} else {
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
	}
}
