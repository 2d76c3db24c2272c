// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public static final String KEY_ACCOUNTS = "sdk_key_accounts";
    public static final String KEY_DEFAULT_ACCOUNT = "sdk_key_default_account";
    public static final String KEY_OLD_SDK_VERSION = "sdk_key_old_sdk_version";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    // A null value removes the key
    public static void putString(Context context, String key, String value) {
        if (value == null) {
            prefs(context).edit().remove(key).commit();
        } else {
            prefs(context).edit().putString(key, value).commit();
        }
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
