/*
 * Base class for the SDK's fragments: onCreate caches the host activity and its resources for
 * subclasses, which use them to resolve layouts, ids and strings by name. It also provides a
 * shared fast-login callback. On success it records the first-run flag, enables auto-login, closes
 * the host activity and reports to EGSDKMgr. On failure it turns off auto-login, reopens the login
 * screen and shows a toast for the error code.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

/**
 * 所有fragment的基类。
 *
 */
@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

    private static String TAG = BaseFragment.class.getSimpleName();

    /**
     * Set in onCreate and null before it; subclasses rely on it in onCreateView and later.
     */
    protected Activity context;
    protected Resources res;

    /**
     * 快捷登录回调
     */
    public EGSDK.LoginCallback mFastLoginCallback = new EGSDK.LoginCallback() {

        @Override
        public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
            EGUtil.log(TAG, TAG + "loginInUI:code=" + code);

            UiUtil.dissmissLoading(context);
            if (code == EGSDK.CODE_USER_LOGIN_SUCCESS) {

                EGPreference.saveString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST, "nofirst");
                EGSDKMgr.getInstance().setAutoLogin(true);
                // The host activity is finished before EGSDKMgr.onUiLoginDone is told of the
                // success.
                context.finish();
                EGSDKMgr.getInstance().onUiLoginDone(code, userInfo);
            } else {
                EGSDKMgr.getInstance().setAutoLogin(false);
                EGSDKImpl.getInstance().login();
                // The toast is skipped once the fragment is detached; the message is looked up
                // from getActivity() and shown on the cached context.
                if (getActivity() != null) {
                    UiUtil.showToast(context, StateCodeUtil.getStringByCode(getActivity(), code));
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EGUtil.log(TAG, "--->onCreate");
        context = getActivity();
        res = context.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EGUtil.log(TAG, "--->onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EGUtil.log(TAG, "--->onActivityCreated");
    }

    public void setBackImage(ImageButton btn) {
        // The drawable is resolved by name each call and applied only when the language is not
        // "zh-CN" (case ignored); otherwise the button keeps its layout background.
        Drawable backImage = res.getDrawable(res.getIdentifier("eg_new_findpwd_back_bg_english", "drawable", context.getPackageName()));
        if (!EGUtil.getLanguage(context).equalsIgnoreCase("zh-CN")) {
            btn.setBackground(backImage);
        }
    }

}
