// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.internal;

import android.net.Uri;

// No provider is registered under this authority: a query returns null and
// UserAccountHelper keeps the id and token set through setUserInfo.
public class AccountProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.obrilor.sdk.account/account");
}
