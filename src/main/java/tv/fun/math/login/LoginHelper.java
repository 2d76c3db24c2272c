/*
 * Drives login through the SDK helper as a single enum instance. loginInit starts SDK init; the
 * init callback either hands control to a UI callback or logs in by itself, and the login callback
 * records the result and stores token, account id and platform type in HttpParamValue for later
 * HTTP calls. mLoginState is the shared state that decides which path runs, and mUpperCallback
 * holds the caller's login callback until one outcome is delivered.
 */
package tv.fun.math.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;

import tv.fun.math.FunApplication;
import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.http.HttpParams;
import tv.fun.math.http.HttpReqUrl;

public enum LoginHelper {

    INSTANCE;
    /**
     * Values used here: 0 not logged in or cancelled, 1 init done, 2 logged in, -2 after an init
     * or login failure.
     */
    public int mLoginState ; // 0 未登陆 1 初始化成功 2 登陆成功
    private static final int UN_LOGIN = 0;
    private static final int LOGIN_INIT_FAILED = -1;
    private static final int LOGIN_FAILED = -2;
    private static final int LOGIN_INIT_SUCCESS = 1;
    private static final int LOGIN_SUCCESS = 2;
    private GameAccount mFunAccount;
    private static final String TAG = "LoginHelper";

    /**
     * Fetched only in loginInit and setInnerTest; methods such as loginVisitor,
     * jumpToLoginActivity and isMacAccount use it directly, so one of those two must run first.
     */
    private FunSdkHelper mHelper = null;
    private final String PLAT_TYPE_FUNTV = "funtv";
    private final String PLAT_TYPE_SDK = "sdk";

    // 上层登录回调
    private IFunLoginCallback mUpperCallback = null;
    /**
     * When set, a successful init is passed here and no automatic login starts; the UI must then
     * call tryLogin or loginVisitor itself.
     */
    private IFunInitCallback mInitCallbackForUI = null;
    private boolean mStartReported = false;

    /**
     * Prefers the SDK user name; when it is empty, for example after a visitor login, it returns
     * the account id that onLoginSuccess stored in HttpParamValue.
     */
    public String getAccountName(){
        if (mFunAccount != null && !TextUtils.isEmpty(mFunAccount.getFunUserName())){
            return mFunAccount.getFunUserName();
        }
        return HttpParamValue.getInstance().getAccountId();
    }

    public GameAccount getFunAccount() {
        return mFunAccount;
    }

    public void setUpperCallback(IFunLoginCallback mUpperCallback) {
        this.mUpperCallback = mUpperCallback;
    }

    /**
     * State 0 or below starts init again, so after a failure or cancel a new call retries; states
     * 1 and 2 do nothing here.
     */
    public void loginInit(){
        if (mHelper == null) {
            mHelper = FunSdkHelper.getInstance();
        }
        if (mLoginState <= 0){
            mHelper.funInit(FunApplication.getInstance(), mInitCallback);
        }
    }

    /**
     * Writes the host into the sdk_config preferences synchronously through commit, and also makes
     * sure mHelper is fetched.
     */
    public void setInnerTest(Context context){
        if (mHelper == null) {
            mHelper = FunSdkHelper.getInstance();
        }
        context.getSharedPreferences("sdk_config", Context.MODE_PRIVATE).edit().putString("host", "http://mathserver.example")
                .commit();
    }

    /**
     * Returns true only when init is done (state 1) and a default account exists, so an SDK login
     * has started and its result arrives through mLoginCallback. In any other state it calls
     * loginInit and returns false. In state 2 that call does nothing.
     */
    public boolean tryLogin(IFunLoginCallback upperCallback) {
        // Stored even when false is returned, so a login started later by the init callback still
        // reports to this caller.
        mUpperCallback = upperCallback;
        if (LOGIN_INIT_SUCCESS != mLoginState) {
            Log.v(TAG, "tryLogin failed, mFunSdkInitSuccess:" + mLoginState);
            loginInit();
            Log.v(TAG, "call loginInit()");
        } else {
            UserAccount lastAccount = mHelper.funGetDefAccount();
            if (null == lastAccount) {
                Log.v(TAG, "null == lastAccount");
                return false;
            } else {
                // MAC accounts log in as visitor. Every other type uses user login with true,
                // whereas jumpToLoginActivity passes false.
                switch (lastAccount.getType()) {
                case UserAccount.TYPE_MAC:
                    Log.v(TAG, "UserAccount.TYPE_MAC");
                    mHelper.funVistorLogin(mLoginCallback);
                    break;
                default:
                    Log.v(TAG, "UserAccount others type");
                    mHelper.funUserLogin(mLoginCallback,true);
                    break;
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 初始化回调
     */
    private IFunInitCallback mInitCallback = new IFunInitCallback() {

        @Override
        public void onInitSuccess(String response) {
            Log.d(TAG, "Fun Sdk init success!");
            // Must be set to 1 before tryLogin below, because tryLogin checks for exactly 1 and
            // would otherwise call loginInit again instead of logging in.
            mLoginState = LOGIN_INIT_SUCCESS;

            /**设置回调的情况下界面必须实现登陆相关逻辑*/
            if (mInitCallbackForUI != null) {
                Log.d(TAG, "call upper onInitSuccess!");
                mInitCallbackForUI.onInitSuccess(response);
            } else {
                // 尝试登陆
                Log.d(TAG, "auto login!");
                // With no default account, tryLogin returns false and a visitor login runs with
                // the same caller callback.
                if (!tryLogin(mUpperCallback)) {
                    // 直接静默使用visitor登陆
                    loginVisitor(mUpperCallback);
                }
            }
        }

        @Override
        public void onInitFailed(int errCode, String msg) {
            Log.d(TAG, "Fun Sdk init failed!" + msg);
            // Stored as -2, which is 0 or below, so the next loginInit or tryLogin starts init
            // again.
            mLoginState = LOGIN_FAILED;
            if (mInitCallbackForUI != null) {
                mInitCallbackForUI.onInitFailed(errCode, msg);
            }
        }
    };

    /**
     * 登录回调
     */
    IFunLoginCallback mLoginCallback = new IFunLoginCallback() {

        @Override
        public void onLoginSuccess(GameAccount gameAccount) {
            Log.d(TAG, "loginManual:onLoginSuccess");
            mLoginState = LOGIN_SUCCESS;
            mFunAccount = new GameAccount(gameAccount.getFunUserName(), gameAccount.getFunUserType(), gameAccount.getGameLoginId(), gameAccount.getGameLoginPwd());
            // Token and account id are taken from the SDK's default account, not from gameAccount,
            // and set before the caller is notified so its HTTP calls already carry them.
            UserAccount account =  mHelper.funGetDefAccount();
            HttpParamValue.getInstance().setAccountToken(mHelper.getLoginToken(account));
            HttpParamValue.getInstance().setAccountId(mHelper.getLoginAccountId(account));
            HttpParamValue.getInstance().setPlatType(PLAT_TYPE_SDK);
            if (mUpperCallback != null) {
                mUpperCallback.onLoginSuccess(gameAccount);
                // Cleared after use so each stored callback gets at most one result.
                mUpperCallback = null;
            }
            // Runs after the caller is notified, so the upload uses the token and id just stored.
            uploadUserInfo();
            reportStart();
        }

        @Override
        public void onLoginFailed(int errCode, String msg) {
            Log.d(TAG, "loginManual:onLoginFailed errCode:" + errCode + ", msg:" + msg);
            // A failure leaves state -2, so a later tryLogin goes back through loginInit and init.
            mLoginState = LOGIN_FAILED;
            if (mUpperCallback != null) {
                mUpperCallback.onLoginFailed(errCode, msg);
                mUpperCallback = null;
            }
        }

        @Override
        public void onLoginCancel(int cancelCode) {
            Log.d(TAG, "loginManual:onLoginCancel cancelCode:" + cancelCode);
            // Cancel returns to 0, which also lets loginInit start init again.
            mLoginState = UN_LOGIN;
            if (mUpperCallback != null) {
                mUpperCallback.onLoginCancel(cancelCode);
                mUpperCallback = null;
            }
        }
    };

    /**
     * Does not check mLoginState; it only needs mHelper to be fetched already.
     */
    public void loginVisitor(IFunLoginCallback upperCallback){
        mUpperCallback = upperCallback;
        Log.d(TAG, "start loginVisitor.");
        /** 如果不是登录用户,使用visitor方式登录。*/
        mHelper.funVistorLogin(mLoginCallback);
    }

    /**
     * 通过funsdk登录页面登录
     * @param upperCallback 回调
     */
    public void jumpToLoginActivity(IFunLoginCallback upperCallback){
        mUpperCallback = upperCallback;
        mHelper.funUserLogin(mLoginCallback,false);
    }

    public void reportStart() {
    }

    /**
     * Posts the chip type after login; both outcomes are discarded, so a failed upload has no
     * effect on login state.
     */
    private void uploadUserInfo() {
        HttpParams params = new HttpParams();
        params.add("chiptype", HttpParamValue.getInstance().getChipType());
        Http.getInstance().post(HttpReqUrl.URL_USER_UPLOAD,params,new CBHandler<String>(){

            @Override
            public void onSuccess(String obj) {

            }

            @Override
            public void onFailure(int errCode, String eResp) {

            }
        });
    }
    /**
     * True only in state 2; state 1 means init finished but no login has succeeded yet.
     */
    public boolean isLogin() {
        return mLoginState == LOGIN_SUCCESS;
    }

    public void setStartReported(boolean mStartReported) {
        this.mStartReported = mStartReported;
    }

    /**
     * False when there is no default account as well as for non-MAC types.
     */
    public boolean isMacAccount(){
        boolean ret = false;
        UserAccount lastAccount = mHelper.funGetDefAccount();
        if (null != lastAccount && lastAccount.getType() == UserAccount.TYPE_MAC) {
            ret = true;
        }
        return ret;
    }

    public void loginAlarm(Context context)
    {
    }

    /**
     * Passes the five resource ids to the SDK helper unchanged.
     */
    public void funSetBackgroundResource(int resId, int leftTopResId,
                                         int leftBottomResId, int rightTopResId, int rightBottomResId){
        mHelper.setBackgroundResource(
                resId,
                leftTopResId,
                leftBottomResId,
                rightTopResId,
                rightBottomResId
        );
    }

    /**
     * Must be set before init completes to keep the init callback from starting an automatic
     * login.
     */
    public void setInitCallback(IFunInitCallback initCallback) {
        this.mInitCallbackForUI = initCallback;
    }
}
