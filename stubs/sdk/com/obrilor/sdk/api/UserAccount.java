// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.api;

public class UserAccount {
    // The nameless device (MAC) account
    public static final int TYPE_MAC = 0;

    private final int type;
    private final String accountName;

    public UserAccount(int type, String accountName) {
        this.type = type;
        this.accountName = accountName;
    }

    public int getType() {
        return type;
    }

    public String getAccountName() {
        return accountName;
    }
}
