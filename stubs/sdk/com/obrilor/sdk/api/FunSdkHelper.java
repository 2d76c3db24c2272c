// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.internal.UserAccountHelper;
import com.obrilor.sdk.util.DeviceHelper;

import java.security.SecureRandom;

// Accounts are kept through UserAccountHelper; there is no sign-in server or page, callbacks run on the caller's thread.
public class FunSdkHelper {
    private static final FunSdkHelper INSTANCE = new FunSdkHelper();

    private Context mContext;

    public static FunSdkHelper getInstance() {
        return INSTANCE;
    }

    public boolean testIsDebug() {
        return false;
    }

    public void funInit(Context context, IFunInitCallback callback) {
        synchronized (this) {
            mContext = context.getApplicationContext();
            UserAccountHelper.INSTANCE.upgrade(mContext);
        }
        callback.onInitSuccess("");
    }

    public synchronized UserAccount funGetDefAccount() {
        return UserAccountHelper.INSTANCE.getDefaultAccount(mContext);
    }

    public synchronized String getLoginToken(UserAccount account) {
        return UserAccountHelper.INSTANCE.getAccountToken(mContext, account);
    }

    public synchronized String getLoginAccountId(UserAccount account) {
        return UserAccountHelper.INSTANCE.getAccountId(mContext, account);
    }

    // Saves the device account under its MAC name (id: the MAC's hex digits, a fresh token) and makes it the default.
    public void funVistorLogin(IFunLoginCallback callback) {
        String name = DeviceHelper.getDefaultAccountName();
        if (TextUtils.isEmpty(name)) {
            callback.onLoginFailed(-1, "no device MAC");
            return;
        }
        String id = name.replace(":", "").toLowerCase();
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        JSONObject json = new JSONObject();
        json.put("accountName", name);
        json.put("accountId", id);
        json.put("accountType", UserAccount.TYPE_MAC);
        json.put("token", token.toString());
        json.put("time", System.currentTimeMillis());
        synchronized (this) {
            UserAccountHelper.INSTANCE.saveAccount(mContext, name, json);
            UserAccountHelper.INSTANCE.setUserInfo(id, token.toString());
        }
        callback.onLoginSuccess(new GameAccount(null, UserAccount.TYPE_MAC, id, token.toString()));
    }

    // The sign-in page and user sign-in are not rebuilt: every user login fails.
    public void funUserLogin(IFunLoginCallback callback, boolean silent) {
        callback.onLoginFailed(-2, "user sign-in not available");
    }

    // Backgrounds of the sign-in page, which is not rebuilt
    public void setBackgroundResource(int resId, int leftTopResId, int leftBottomResId,
                                      int rightTopResId, int rightBottomResId) {
    }
}
