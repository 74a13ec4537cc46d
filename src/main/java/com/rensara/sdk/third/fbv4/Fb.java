/*
 * Wraps the Facebook SDK behind one lazily created singleton: login, share-link feeds, game
 * requests, app invites and app-event logging. init must run first, because it starts the SDK and
 * registers the login, share and game-request callbacks on one CallbackManager, which
 * onActivityResult must keep feeding. login, feed and request each record a PendingAction and call
 * getToken, which reuses a live cached token or starts a publish-permission login. Either way,
 * getUserInfoByToken fetches the profile, and handleUserInfoByPendingAction then completes
 * whichever action was recorded. Results go to the LoginCallback, FeedCallback or InviteCallback
 * last passed in: -1 for failure, -2 for a cancelled dialog, and otherwise 0, or the recipient
 * count for game requests.
 */
package com.rensara.sdk.third.fbv4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fb {
    private static final String TAG = "Fb";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static Fb mFb = null;
    /**
     * Bundle key under which onSaveInstanceState stores the pending action's name and onCreate
     * reads it back.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.rensara.sdk.third.fb.any:PendingAction";
    private Activity mActivity;
    private Map<String, String> mFeedInfo;
    private Map<String, String> mRequestInfo;
    /**
     * When false, getUserInfoByToken shows a loading dialog while the profile request runs.
     */
    private boolean mLoginSilent = true;
    /**
     * Records which public call started the current flow; getUserInfoByToken and
     * handleUserInfoByPendingAction branch on it to decide what to do and whom to notify.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private CallbackManager callbackManager;
    private LoginCallback mLoginCallback;
    private FeedCallback mFeedCallback;
    private InviteCallback mInviteCallback;

    /**
     * Set to a new FbUserInfo when the profile request returns an object, and null on failure; the
     * name and business token live in FbUserInfo's static fields, not in this instance.
     */
    public FbUserInfo mLastUser;
    private ShareDialog shareDialog;
    GameRequestDialog requestDialog;
    /**
     * Token from the last login result or the cached current token; getUserInfoByToken treats null
     * as failure.
     */
    AccessToken mToken;

    public Fb() {
    }

    public static Fb getInstance() {
        if (mFb == null) {
            mFb = new Fb();
        }
        return mFb;
    }

    public void init(Activity act) {
        mActivity = act;
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        AppEventsLogger.activateApp(mActivity.getApplication());
        callbackManager  = CallbackManager.Factory.create();

        // Success, error and cancel all continue into getUserInfoByToken. Error clears mToken so
        // the flow reports failure, while cancel leaves mToken as getToken last set it.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mToken = loginResult.getAccessToken();
                        EGUtil.log(TAG, "onSuccess token:"+mToken);
                        getUserInfoByToken();
                    }
                    @Override
                    public void onError(FacebookException exception) {
                        EGUtil.log(TAG, "onError:"+exception.getLocalizedMessage());
                        mToken = null;
                        getUserInfoByToken();
                    }
                    @Override
                    public void onCancel() {
                        EGUtil.log(TAG, "onCancel");
                        getUserInfoByToken();
                    }
                });

        shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(
                callbackManager,
                shareCallback);
        // Game-request outcomes go to the invite callback: success passes the number of
        // recipients, cancel -2 and error -1.
        requestDialog = new GameRequestDialog(mActivity);
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        EGUtil.log(TAG, "req result ok ");
                        if (mInviteCallback != null) {
                            mInviteCallback.onInviteResut(result.getRequestRecipients().size());
                        }
                    }
                    @Override
                    public void onCancel() {
                        EGUtil.log(TAG, "req result cancel");
                        if (mInviteCallback != null) {
                            mInviteCallback.onInviteResut(-2);
                        }
                    }
                    @Override
                    public void onError(FacebookException error) {
                        if (error != null) {
                            Toast.makeText(mActivity,"Request error:"+ error.toString(),Toast.LENGTH_SHORT).show();
                        }
                        if (mInviteCallback != null) {
                            mInviteCallback.onInviteResut(-1);
                        }

                        EGUtil.log(TAG, "req result failed "+error.toString());
                    }
                });

    }
    /**
     * Replaces the activity used for dialogs, UI-thread posts and loggers; the dialogs built in
     * init stay tied to the activity passed there.
     */
    public void setActivity(Activity act) {
        mActivity = act;
    }
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            // Restores the action saved by onSaveInstanceState; the stored string must be one of
            // the enum's names for valueOf to accept it.
            pendingAction = PendingAction.valueOf(name);
        }
    }

    public void login(boolean silent,LoginCallback callback) {
        EGUtil.log(TAG, "login");

        mLoginSilent = silent;
        mLoginCallback = callback;
        pendingAction = PendingAction.LOGIN;
        // Chain: getToken, then getUserInfoByToken, then handleUserInfoByPendingAction, which for
        // LOGIN also fetches token_for_business before calling back.
        getToken();
    }

    private void getToken() {
        EGUtil.log(TAG, "1. getToken");

        mToken = AccessToken.getCurrentAccessToken();
        // A live cached token is reused for LOGIN whatever its permissions; for FEED or REQUEST it
        // must also carry publish_actions. Otherwise a login asking for that permission starts on
        // the UI thread, and its result arrives through the LoginManager callback registered in
        // init.
        if (mToken != null && !mToken.isExpired() && (pendingAction == PendingAction
                .LOGIN || hasPublishPermission())) { //already logined in
            EGUtil.log(TAG, "1. getToken cached");
            getUserInfoByToken();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                    LoginManager.getInstance().logInWithPublishPermissions(mActivity,
                            Arrays.asList("publish_actions"));
                }
            });
        }
    }

    private void getUserInfoByToken() {
        EGUtil.log(TAG, "2. getUserInfoByToken");
        // With no token, FEED and REQUEST report -1 to their own callback; any other action, LOGIN
        // included, goes through notifyResult with -1.
        if (mToken == null) {
            mLastUser = null;
            if (pendingAction == PendingAction.FEED || pendingAction == PendingAction.REQUEST) {
                if (mFeedCallback != null && pendingAction == PendingAction.FEED) {
                    mFeedCallback.onFeedResult(-1);
                }
                if (mInviteCallback != null && pendingAction == PendingAction.REQUEST) {
                    mInviteCallback.onInviteResut(-1);
                }
            }else {
                notifyResult(null,-1);
            }
            EGUtil.log(TAG, "2. getUserInfoByToken null");
            return;
        } else {
            // The loading dialog appears only for non-silent logins, but it is dismissed on every
            // profile response.
            if (!mLoginSilent && mActivity != null) {
                UiUtil.showLoading(mActivity,"Loading");
            }
            EGUtil.log(TAG, "2. getUserInfoByToken token_for_business");
            // On response: a non-null object records the name and continues. A null object fails
            // LOGIN with -1 but still continues for FEED or REQUEST, where the null mLastUser
            // makes them report -1.
            GraphRequest request = GraphRequest.newMeRequest(mToken ,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            EGUtil.log(TAG, "2. getUserInfoByToken requestme ok");

                            if (mActivity != null) {
                                UiUtil.dissmissLoading(mActivity);
                            }

                            mLastUser = null;
                            if (object != null) {
                                EGUtil.log(TAG, "got user info:"+ object.toString());
                                mLastUser = new FbUserInfo();
                                // Name is stored in a static field, so every FbUserInfo sees the
                                // latest value.
                                FbUserInfo.Name = object.optString("name");
                                handleUserInfoByPendingAction();
                            } else if (pendingAction == PendingAction.LOGIN) {
                                notifyResult(null, -1);
                            } else {
                                handleUserInfoByPendingAction();
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    private void handleUserInfoByPendingAction() {
        EGUtil.log(TAG, "3. handleUserInfoByPendingAction");
        if (pendingAction == PendingAction.LOGIN) {
            // A second Graph request asks only for token_for_business on the current token.
            // Success stores it in FbUserInfo.Btoken and reports 0; a Graph error or missing field
            // reports -1 with the same user.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "token_for_business");
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            (new GraphRequest(accessToken, "/me/", parameters, HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            EGUtil.log(TAG, "response = " + response.toString());
                            if (response.getError() == null) {
                                try {
                                    FbUserInfo.Btoken = response.getJSONObject()
                                            .getString("token_for_business");
                                    notifyResult(mLastUser, 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyResult(mLastUser, -1);
                                }
                            } else {
                                notifyResult(mLastUser, -1);
                            }
                        }
                    })).executeAsync();
        } else if (pendingAction == PendingAction.FEED) {
            // Feed needs a profile, feed info and a share dialog able to show link content; if any
            // is missing it reports -1.
            boolean canShow =ShareDialog.canShow(ShareLinkContent.class);
            if ( mLastUser == null || mFeedInfo == null || !canShow) {
                if (mFeedCallback != null) {
                    mFeedCallback.onFeedResult(-1);
                }
                EGUtil.log(TAG, "feed failed. " + mLastUser+"/"+mFeedInfo+"/"+canShow);
            } else if (ShareDialog.canShow(ShareLinkContent.class)) {
                EGUtil.log(TAG, "feed can show now");

                // The feed map supplies Title, Desc and Url, plus ImageUrl, which is added only
                // when present.
                String imgUrl = mFeedInfo.get("ImageUrl");
                ShareLinkContent.Builder  cb  =new ShareLinkContent.Builder()
                        .setContentTitle(mFeedInfo.get("Title"))
                        .setContentDescription(mFeedInfo.get("Desc"))
                        .setContentUrl(Uri.parse(mFeedInfo.get("Url")));

                if (imgUrl != null) {
                    cb.setImageUrl(Uri.parse(imgUrl));
                }
                EGUtil.log(TAG, " Title="+ mFeedInfo.get("Title"));
                EGUtil.log(TAG, " Desc="+ mFeedInfo.get("Desc"));
                EGUtil.log(TAG, " Url="+ mFeedInfo.get("Url"));
                EGUtil.log(TAG, " ImageUrl="+ mFeedInfo.get("ImageUrl"));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shown on the UI thread; the outcome arrives in shareCallback through
                        // callbackManager.
                        shareDialog.show(cb.build());
                    }
                });
            }
        } else if (pendingAction == PendingAction.REQUEST) {
            if ( mLastUser == null || mRequestInfo == null) {
                EGUtil.log(TAG, "request failed");
                if (mInviteCallback != null) {
                    mInviteCallback.onInviteResut(-1);
                }
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EGUtil.log(TAG, "request dialog now");
                        // ToIds, ActionType and ObjectId are optional and are applied only when
                        // present; Message is always set by request.
                        String toIds = mRequestInfo.get("ToIds");
                        String actionType = mRequestInfo.get("ActionType");
                        String objId = mRequestInfo.get("ObjectId");
                        GameRequestContent.Builder cb = new GameRequestContent.Builder();
                        if (toIds != null) {
                            cb.setTo(toIds);
                        }
                        if (actionType != null) {
                            // "askfor" maps to ASKFOR and "send" to SEND. Any other given text
                            // sets no type, and a missing ActionType sets TURN.
                            if (actionType.contentEquals("askfor")) {
                                cb.setActionType(GameRequestContent.ActionType.ASKFOR);
                            } else if (actionType.contentEquals("send")) {
                                cb.setActionType(GameRequestContent.ActionType.SEND);
                            }
                        } else {
                            cb.setActionType(GameRequestContent.ActionType.TURN);
                        }
                        if (objId != null) {
                            cb.setObjectId(objId);
                        }
                        cb.setMessage(mRequestInfo.get("Message"));
                        requestDialog.show(cb.build());
                    }
                });
            }
        }
    }

    public void logout() {
        EGUtil.log(TAG, "logout");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The callback is stored at once; the request info and pending action are set on the UI thread
     * before getToken runs.
     */
    public void request(final String message, InviteCallback callback) {
        EGUtil.log(TAG, "message="+message);
        mInviteCallback = callback;
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Only Message is filled here, so the dialog gets no recipients or object and
                // defaults to TURN.
                mRequestInfo = new HashMap<String,String>();
                mRequestInfo.put("Message",message);
                pendingAction = PendingAction.REQUEST;
                getToken();
            }
        });
    }

    public void feed(final Map<String, String> info, FeedCallback callback) {
        mFeedCallback = callback;
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Stores the caller's map itself, so later changes to it are seen when the feed is
                // built.
                mFeedInfo = info;
                pendingAction = PendingAction.FEED;
                getToken();
            }
        });
    }

    /**
     * Shows the invite dialog only when AppInviteDialog.canShow() is true; no callback is told the
     * outcome either way.
     */
    public void invite(final String appLinkUrl,final String previewImageUrl) {
        mActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    AppInviteDialog.show(mActivity, content);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        EGUtil.log(TAG, "onActivityResult");
        // Must be forwarded from the host activity so the login, share and request callbacks
        // registered in init receive their results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {

    }

    public void onSaveInstanceState(Bundle outState) {
        EGUtil.log(TAG, "onSaveInstanceState");
        // Saves the action name so onCreate can restore it after the activity is recreated.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    /**
     * With no user, the login callback hears -1 only when ret_code is nonzero; with a user it gets
     * ret_code unchanged. mLastUser is replaced by user either way.
     */
    private void notifyResult(FbUserInfo user, int ret_code) {
        EGUtil.log(TAG, "notifyResult:"+ret_code +" user:"+user);
        mLastUser = user;

        if (user == null) {
            if (mLoginCallback != null && ret_code!=0) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(user, -1);
            }
        }else {
            EGUtil.log(TAG, "Goet user.code:"+ ret_code);
            EGUtil.log(TAG, "Goet user.name:"+user.Name);
            EGUtil.log(TAG, "Goet user.token:"+user.Btoken);
            if (mLoginCallback != null){
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(user, ret_code);
            }
        }
    }
    /**
     * Share dialog outcome for feeds: 0 on success, -2 on cancel, -1 on error.
     */
    private FacebookCallback<Sharer.Result> shareCallback =
            new FacebookCallback<Sharer.Result>() {

                @Override
                public void onCancel() {
                    EGUtil.log("HelloFacebook", "Canceled");
                    if (mFeedCallback != null) {
                        mFeedCallback.onFeedResult(-2);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (mFeedCallback != null) {
                        mFeedCallback.onFeedResult(-1);
                    }
                    EGUtil.log("HelloFacebook", String.format("Error: %s", error.toString()));
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    EGUtil.log("HelloFacebook", "Success!");
                    if (mFeedCallback != null) {
                        mFeedCallback.onFeedResult(0);
                    }
                }
            };

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only when a current token exists and lists publish_actions.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    public void loggerLevel(int level) {
        // Each logging method creates a new AppEventsLogger from mActivity, so init or setActivity
        // must have set it.
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,level);
    }

    public void loggerTutorial() {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
    }

    public void logPurchase(double money) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        // Purchases are logged in USD; e.g. 4.99 becomes BigDecimal 4.99.
        logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance("USD"));
    }

    public void logEvent(String event) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(event);
    }

    public interface LoginCallback {
        void onLoginResult(Fb.FbUserInfo user,int ret_code);
    }

    public interface FeedCallback {
        void onFeedResult(int resultCode);
    }

    public interface InviteCallback {
        /**
         * Receives the recipient count on success, -2 on cancel and -1 on failure.
         */
        void onInviteResut(int size);
    }

    /**
     * Only NONE, LOGIN, REQUEST and FEED are set or acted on by the code here.
     */
    private enum PendingAction {
        NONE,
        LOGIN,
        REQUEST,
        FEED,
        POST_STATUS_UPDATE,
        POST_PHOTO,
    }

    /**
     * Static fields mean every instance shares the latest name and business token, readable
     * through getBtoken.
     */
    public static class FbUserInfo {
        public static String Name;
        public static String Btoken;
        public static String getBtoken(){
            return Btoken;
        }
    }
}
