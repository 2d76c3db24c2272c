// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.api.callback;

import com.obrilor.sdk.api.GameAccount;

public interface IFunLoginCallback {
    void onLoginSuccess(GameAccount gameAccount);

    void onLoginFailed(int errCode, String msg);

    void onLoginCancel(int cancelCode);
}
