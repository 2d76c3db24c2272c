/*
 * Looks up the device MAC address text, first from the eth0 entry in sysfs and otherwise through
 * reflection.
 */
package tv.fun.math.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MacUtils {
    /**
     * If the sysfs read gives an empty string, loads a class by name, makes its declared
     * constructors accessible, and for each one builds an instance and calls
     * getEnvironment("macaddr"). When several succeed, the last value wins. Any exception is
     * caught, so the method can still return the empty string.
     */
    public static String getMac(){
        String mac = getLocalEthMacAddress();
        Log.i("devtag", "mac = " + mac);
        if (TextUtils.isEmpty(mac)){
            try {
                Class<?> c = Class.forName("com.mstar.android.tvapi.common.TvManager");
                Constructor<?>[] constructors = c.getDeclaredConstructors();
                AccessibleObject.setAccessible(constructors, true);
                for (Constructor con : constructors) {
                    if (con.isAccessible()) {
                        Object classObject = con.newInstance();
                        Method getEnvironment = c.getMethod("getEnvironment", new Class[]{String.class});
                        mac = (String) getEnvironment.invoke(classObject, "macaddr");
                        Log.i(MacUtils.class.getSimpleName(), "getMac() : " + mac);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mac;
    }


    /**
     * Reads the whole file in 24-char chunks. On failure it returns what was read so far, or an
     * empty string, never null. trim drops the trailing newline.
     */
    public static String getLocalEthMacAddress() {
        StringBuilder buf = new StringBuilder(12);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            int len = 0;
            char[] chars = new char[24];
            while ((len = reader.read(chars)) > 0) {
                buf.append(chars, 0, len);
            }
        } catch (Exception e) {
            Log.e("devtag", "Couldn't read mac address", e);
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf.toString().trim();
    }

}
