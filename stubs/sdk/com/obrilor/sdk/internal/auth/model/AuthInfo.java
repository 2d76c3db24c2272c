// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.internal.auth.model;

public class AuthInfo {
    private final int type;
    private final String accountName;
    private final String token;
    private final Object extra;

    public AuthInfo(int type, String accountName, String token, Object extra) {
        this.type = type;
        this.accountName = accountName;
        this.token = token;
        this.extra = extra;
    }
}
