// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.api.callback;

public interface IFunInitCallback {
    void onInitSuccess(String response);

    void onInitFailed(int errCode, String msg);
}
