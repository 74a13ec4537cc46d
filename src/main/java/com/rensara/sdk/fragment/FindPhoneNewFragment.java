/*
 * Lets a user prove ownership of a phone number before a password change: the user types an
 * account and a number, picks a dialing prefix from a drop-down, requests a verification code and
 * then submits it. Both the send and the check requests join the prefix, without its plus sign, to
 * the typed number. A successful send starts a Timer whose ticks pass through the handler to count
 * the code button down and unlock it again at zero. A successful check opens the next dialog
 * fragment and hands the joined number and the code on through static fields of
 * FindPwdPhoneNewFragment.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明：手机找回密码
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class FindPhoneNewFragment extends BaseFragment {

	private static String TAG = "FindPhoneNewFragment";

	private LinearLayout ll_list;
	private TextView phoneNumber;
	private PopupWindow popupWindow;
	private EditText egAccount, phone_et, yzmET;
	private Button nextBtn;
	private Button yzmBtn;
	private String yzmText, yzmGetAgain;
	private Drawable wait_bg, selector_bg;
	// Turns true as soon as a send request passes the input checks, before any reply, and back to
	// false only when the send reply is non-zero; the next button refuses to check a code while it
	// is false.
	private boolean isValid = false;
	private ImageButton backBtn;
	private Timer timer;
	// Dialing prefixes shown in the drop-down; each index matches the flag drawable at the same
	// index of arrListPic, so both arrays must keep the same order and length (15).
	private String[] arrList = { "+60", "+62", "+63", "+65", "+66", "+84",
			"+86", "+95", "+670", "+673", "+852", "+853", "+855", "+856",
			"+886" };
	// Filled by initPic at the start of onCreateView, before the list can ask for any row.
	private int arrListPic[] = null;

	// Receives the countdown ticks posted from the Timer thread and changes the button on the
	// handler's own thread, because Android views must not be touched from the timer thread.
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A positive tick shows the again-text followed by the count, e.g. (42), and keeps the
			// button locked with the waiting background; the tick carrying 0 ends the countdown.
			if (msg.what > 0) {

				yzmBtn.setText(yzmGetAgain + "(" + msg.what + ")");
				yzmBtn.setFocusable(false);
				yzmBtn.setClickable(false);
				yzmBtn.setBackground(wait_bg);

			} else {
				// Ticks only come from the task scheduled in sendYzm, which assigns timer before
				// scheduling, so timer is set whenever this branch runs.
				timer.cancel();
				yzmBtn.setBackground(selector_bg);
				yzmBtn.setFocusable(true);
				yzmBtn.setClickable(true);
				yzmBtn.setText(yzmText);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs first so the flag ids exist before the prefix list can be opened.
		initPic();
		View view = View
				.inflate(
						context,
						res.getIdentifier(
								"eg_new_findpwd_phone_fragment_layout",
								"layout", context.getPackageName()), null);
		egAccount = (EditText) view.findViewById(res.getIdentifier(
				"eg_new_findpwd_egaccount", "id", context.getPackageName()));
		phone_et = (EditText) view.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_phone", "id", context.getPackageName()));
		phoneNumber = (TextView) view.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_phone_number_tv", "id",
				context.getPackageName()));
		yzmET = (EditText) view.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_yanzma_tv", "id", context.getPackageName()));
		yzmBtn = (Button) view.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_yanzma_btn", "id", context.getPackageName()));
		nextBtn = (Button) view.findViewById(res.getIdentifier(
				"eg_new_findpwd_next_btn", "id", context.getPackageName()));
		backBtn = (ImageButton) view
				.findViewById(res.getIdentifier(
						"eg_new_find_pwd_phone_back_btn", "id",
						context.getPackageName()));
		ll_list = (LinearLayout) view.findViewById(res.getIdentifier(
				"eg_new_findpwd_input_phone_number_ll", "id",
				context.getPackageName()));

		// The two backgrounds the handler swaps while the countdown runs and after it ends.
		wait_bg = res.getDrawable(res.getIdentifier("eg_new_get_yanzm_bg_wait",
				"drawable", context.getPackageName()));
		selector_bg = res.getDrawable(res.getIdentifier(
				"eg_new_getyzm_phone_selector", "drawable",
				context.getPackageName()));
		return view;
	}

	// Resolves one flag drawable id per prefix, in the same order as arrList; getIdentifier yields
	// 0 for a name it cannot find.
	private void initPic() {
		arrListPic = new int[] {

				res.getIdentifier("eg_new_game_national_60", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_62", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_63", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_65", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_66", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_84", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_86", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_95", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_670", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_673", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_852", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_853", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_855", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_856", "drawable",
						context.getPackageName()),
				res.getIdentifier("eg_new_game_national_886", "drawable",
						context.getPackageName()) };
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners read the views found in onCreateView, so they are attached only after that has
		// run.
		initListeners();
		setBackImage(backBtn);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the countdown of a code sent just before leaving stops with the screen
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initListeners() {
		// Idle and countdown labels for the code button, read once here and used later by the
		// handler.
		yzmText = res.getString(res.getIdentifier(
				"eg_new_string_phone_change_pwd_get_yzm", "string",
				context.getPackageName()));
		yzmGetAgain = res.getString(res.getIdentifier(
				"eg_new_string_again_get_yzm", "string",
				context.getPackageName()));

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewMainDialogActivity.getInstance().goBack();
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The account and number are checked first; a non-null result is the message to
				// show and stops the click.
				String account = egAccount.getText().toString().trim();
				String phone = phone_et.getText().toString().trim();
				String inputValidErr = EGUtil.checkPhoneNumberAndAccount(
						context, phone, account);
				if (inputValidErr != null) {
					UiUtil.showToast(context, inputValidErr);
					return;
				}

				String yzmNumber = yzmET.getText().toString().trim();
				// Three outcomes: no code requested yet, an empty code field, or a check request
				// whose number is the prefix without '+' joined to the typed digits, e.g. +86 and
				// 123456 give 86123456.
				if (!isValid) {
					UiUtil.showToast(
							context,
							res.getString(res.getIdentifier(
									"eg_new_string_yzm_tip1", "string",
									context.getPackageName())));
				} else if (TextUtils.isEmpty(yzmNumber)) {
					UiUtil.showToast(
							context,
							res.getString(res.getIdentifier(
									"eg_new_string_yzm_tip2", "string",
									context.getPackageName())));
				} else {
					String phone_code = phoneNumber.getText().toString().trim()
							.replace("+", "");
					UiUtil.showLoading(
							context,
							res.getString(res.getIdentifier(
									"eg_string_user_login_loading", "string",
									context.getPackageName())));
					// The loading indicator shown just above is dismissed in checkYzm whatever the
					// reply.
					NetWorkMgr.getInstance().doCheckYZM(
							phone_code + phone, yzmNumber, "2", checkYzm);
				}
			}
		});

		ll_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EGUtil.log(TAG, "contry code choose");
				// A new ListView and PopupWindow are built on every tap; popupWindow keeps the
				// newest so a row tap can dismiss it.
				ListView lv = new ListView(context);
				lv.setBackgroundResource(res.getIdentifier(
						"eg_new_findpwd_phone_contrycode", "drawable",
						context.getPackageName()));
				lv.setVerticalScrollBarEnabled(false);
				CodeListAdapter adapter = new CodeListAdapter();
				lv.setAdapter(adapter);
				// The popup is as wide as the prefix row and 3.5 times its height, and each list
				// row is sized to that row; e.g. a 40 px row gives a 140 px popup showing three
				// and a half prefixes.
				popupWindow = new PopupWindow(lv, ll_list.getWidth(),
						(int) (ll_list.getHeight() * 3.5));
				popupWindow.setOutsideTouchable(true);
				// Giving the popup a background lets a touch outside it close it.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(ll_list, 0, 0);
			}
		});

		yzmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String account = egAccount.getText().toString().trim();
				String phone = phone_et.getText().toString().trim();
				String phone_code = phoneNumber.getText().toString().trim()
						.replace("+", "");
				String inputValidErr = EGUtil.checkPhoneNumberAndAccount(
						context, phone, account);
				if (inputValidErr != null) {
					UiUtil.showToast(context, inputValidErr);
					return;
				}
				// Set before the request goes out, so the next button accepts a code even while
				// the send reply is still pending.
				isValid = true;
				UiUtil.showLoading(
						context,
						res.getString(res.getIdentifier(
								"eg_string_user_login_loading", "string",
								context.getPackageName())));
				// Uses the same joined number and the same "2" argument as the check request.
				NetWorkMgr.getInstance().doSendYZM(account,
						phone_code + phone, "2", sendYzm);
			}
		});
	}

	// Feeds arrList to the drop-down rows; tapping a prefix writes it to phoneNumber and closes
	// the popup.
	class CodeListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrList.length;
		}

		@Override
		public String getItem(int position) {
			return arrList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated once and sized to the prefix row; recycled rows reuse the
			// views kept in their ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View
						.inflate(context, res.getIdentifier(
								"eg_new_phone_contry_code_item",
								"layout", context.getPackageName()), null);
				holder.ll = (LinearLayout) convertView
						.findViewById(res.getIdentifier(
								"eg_new_login_list_account_ll", "id",
								context.getPackageName()));
				holder.ll.setLayoutParams(new LinearLayout.LayoutParams(
						ll_list.getWidth(), ll_list.getHeight()));
				holder.tv = (TextView) convertView.findViewById(res
						.getIdentifier("eg_new_login_list_account_tv", "id",
								context.getPackageName()));
				holder.ib = (ImageButton) convertView
						.findViewById(res.getIdentifier(
								"eg_new_login_list_account_ib", "id",
								context.getPackageName()));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(getItem(position));
			// The listener is replaced on every bind so it reads the position the row now shows,
			// not the one it was first built for.
			holder.tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					phoneNumber.setText(getItem(position));
					popupWindow.dismiss();
				}
			});
			// Takes the flag id at the same index as the prefix text.
			holder.ib.setBackgroundResource(arrListPic[position]);
			return convertView;
		}

		class ViewHolder {
			public TextView tv;
			public ImageButton ib;
			public LinearLayout ll;
		}
	}

	// Reply to the code check: on 0 it opens the next fragment and stores the full number and code
	// in FindPwdPhoneNewFragment's static fields; any other code becomes a toast text from
	// StateCodeUtil.
	private NetWorkMgr.EGNetCallBack checkYzm = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				NewMainDialogActivity.getInstance().createFragmentForDialog("PhoneChangePwd");
				// The fields are read again at reply time, so edits made while the request was in
				// flight are what get passed on.
				String phone = phone_et.getText().toString().trim();
				String phone_code = phoneNumber.getText().toString().trim()
						.replace("+", "");
				String yzm = yzmET.getText().toString().trim();
				FindPwdPhoneNewFragment.phoneNumber = phone_code + phone;
				FindPwdPhoneNewFragment.yzmNumber = yzm;
			} else {
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, code));

			}
		}
	};

	// Reply to the send request; a failure clears isValid so the next button refuses until another
	// send is made.
	private NetWorkMgr.EGNetCallBack sendYzm = new NetWorkMgr.EGNetCallBack() {

		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(context);
			if (code == 0) {
				// The task first runs after 60 ms and then every 1000 ms, posting 60, 59 and so
				// on; the tick carrying 0 reaches the handler about 60 seconds after the send
				// succeeded, and the handler then cancels this timer.
				timer = new Timer();
				timer.schedule(new TimerTask() {

					int i = 60;

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = i--;
						handler.sendMessage(msg);
					}
					// set start time and count time
				}, 60, 1000);
			} else {
				isValid = false;
				UiUtil.showToast(context,
						StateCodeUtil.getStringByCode(context, code));
			}
		}
	};

}
