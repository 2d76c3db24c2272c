// Stand-in for the sign-in SDK, which can't be had here.
package com.obrilor.sdk.util;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceHelper {
    // Writing Settings.System needs system privileges: accounts stay in SettingsStore.
    public static boolean isSystemSettingsEnabled() {
        return false;
    }

    // The device account is named by the eth0 MAC (the same source the app reads); "" when unknown.
    public static String getDefaultAccountName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
            String mac = reader.readLine();
            return mac == null ? "" : mac.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
