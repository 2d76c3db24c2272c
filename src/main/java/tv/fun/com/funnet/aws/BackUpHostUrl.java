/*
 * Rewrites a request URL so that it goes to a backup host, and keeps the per-service lists of
 * backup hosts that feed that rewrite. Each service type code selects a pair of lists. The first
 * is a remote list, filled lazily from a HostHelper host or through its public setter. The second
 * is a built-in default list that the funnet.backupIps system property can replace.
 * getBackupIpArray resolves a type to the remote list or, when that is null or empty, to its
 * defaults; one of the two getBackUpIp overloads then picks an entry by position or at random and
 * returns the rebuilt URL together with the chosen host. All state is static and shared by every
 * caller, and the array fields are read and written without locking.
 */
package tv.fun.com.funnet.aws;

import android.text.TextUtils;
import android.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds only static members, so every caller in the process shares the same cached lists, counters
 * and random generator.
 */
public class BackUpHostUrl {

    public static final String TAG = "BackUpHostUrl";

    /**
     * Service type codes passed as the type argument throughout; each code selects a HostHelper
     * override and a remote/default list pair in getBackupIpArray.
     */
    public static final int JA_BACK_UP = 0;
    public static final int JO_BACK_UP = 1;
    public static final int JM_BACK_UP = 2;
    public static final int JL_BACK_UP = 3;
    public static final int JV_BACK_UP = 4;
    public static final int JS_BACK_UP = 5;
    public static final int JT_BACK_UP = 6;
    public static final int FUN_BACK_UP = 7;
    public static final int IMAGE_BACK_UP = 9;
    public static final int PROXY_BACK_UP = 10;
    public static final int ORANGE_BACK_UP = 11;
    public static final int JA_TV_BACK_UP = 12;
    public static final int ACTIVITY_BACK_UP = 13;
    public static final int CLOUD_BACK_UP = 14;
    /**
     * ETC_BACK_UP has only a default list; getBackupIpArray never consults a remote list or
     * HostHelper for it.
     */
    public static final int ETC_BACK_UP = 15;
    /**
     * NO_BACK_UP matches no switch case, so getBackupIpArray returns an empty array for it and
     * getIp goes straight to the given list.
     */
    public static final int NO_BACK_UP = -1;

    /**
     * Positions in the two-element list returned by both getBackUpIp overloads: the rebuilt URL is
     * at 0 and the chosen host is at 1.
     */
    public static final int URL_INDEX = 0;
    public static final int IP_INDEX = 1;
    public static final int IMAGE_TRY_NUM = 5;
    public static final int TRY_NUM = 5;

    public static AtomicInteger sImageLoaderErrorNum = new AtomicInteger(0);
    public static int sErrorNum = 0;
    public static int MAX_PROXY_ERROR_NUM = 6;

    /**
     * Each service keeps a remote array, null until its getter or setter assigns it, and a default
     * array built once at class load by defaults(); getBackupIpArray prefers the remote array when
     * it has entries.
     */
    private static String [] remote_fun_ips;
    private static String [] default_fun_ips = defaults("http://203.0.113.1");

    private static String [] remote_jo_ips;
    private static String [] default_jo_ips = defaults("http://203.0.113.2", "http://203.0.113.3", "http://203.0.113.4",
            "http://203.0.113.5", "http://203.0.113.6", "http://203.0.113.7");

    private static String [] remote_jm_ips;
    private static String [] default_jm_ips = defaults("http://203.0.113.2", "http://203.0.113.3", "http://203.0.113.4",
            "http://203.0.113.5", "http://203.0.113.6", "http://203.0.113.7");

    private static String [] remote_jl_ips;
    private static String [] default_jl_ips = defaults("http://203.0.113.2", "http://203.0.113.3", "http://203.0.113.4",
            "http://203.0.113.5", "http://203.0.113.6", "http://203.0.113.7");

    private static String [] remote_jv_ips;
    private static String [] default_jv_ips = defaults("http://203.0.113.2", "http://203.0.113.3", "http://203.0.113.4",
            "http://203.0.113.5", "http://203.0.113.6", "http://203.0.113.7");

    private static String [] remote_js_ips;
    private static String [] default_js_ips = defaults("http://203.0.113.2", "http://203.0.113.3", "http://203.0.113.4",
            "http://203.0.113.5", "http://203.0.113.6", "http://203.0.113.7");

    private static String [] remote_jt_ips;
    private static String [] default_jt_ips = defaults("http://203.0.113.2", "http://203.0.113.3", "http://203.0.113.4",
            "http://203.0.113.5", "http://203.0.113.6", "http://203.0.113.7");

    private static String [] remote_ja_ips;
    private static String [] default_ja_ips = defaults("http://203.0.113.8", "http://203.0.113.9");

    private static String [] remote_orange_ips;
    private static String [] default_orange_ips = defaults("http://203.0.113.10", "http://203.0.113.11");

    private static String [] remote_ja_tv_ips;
    private static String [] default_ja_tv_ips = defaults("http://203.0.113.10", "http://203.0.113.11");

    private static String [] remote_cloud_ips;
    private static String [] default_cloud_ips = defaults("http://203.0.113.12");

    private static String [] remote_activity_ips;
    private static String [] default_activity_ips = defaults("http://203.0.113.13", "http://203.0.113.14");

    private static String [] remote_proxy_ips;
    private static String [] default_proxy_ips = defaults("http://203.0.113.15", "http://203.0.113.16");

    private static String [] remote_image_ips;
    private static String [] default_image_ips = defaults("http://images.example", "http://203.0.113.17", "http://203.0.113.18");

    /**
     * The ETC list has no remote counterpart and no getter that could trigger a fetch.
     */
    private static String [] default_etc_ips = defaults("http://203.0.113.17", "http://203.0.113.18");


    // "funnet.backupIps" (comma separated, e.g. http://127.0.0.1:8080) replaces every default list for a run or test
    private static String[] defaults(String... given) {
        // Read once per default field during static initialisation, so setting the property later
        // has no effect on lists already built.
        String ips = System.getProperty("funnet.backupIps");
        // The value is split on commas with no trimming, so a value of two comma-joined URLs
        // yields a two-element array, and every service gets that same content in place of its own
        // defaults.
        return ips == null ? given : ips.split(",");
    }

    /**
     * Shared by the random-pick path; java.util.Random is thread-safe, so concurrent callers can
     * use the one instance.
     */
    private static Random random = new Random();

    /**
     * Builds a backup request for beforeUrl by keeping its path and query and replacing everything
     * before the path with a host chosen by getIp from index and positive. Returns null when the
     * URL is empty or malformed, when HostHelper refuses its host, or when no host is found.
     * Otherwise it returns a list with the new URL at URL_INDEX and the host at IP_INDEX. The
     * original port, user info and fragment are lost because only the path and query are copied.
     */
    public static List<String> getBackUpIp(String [] defaultIps,
                                                 int index,
                                                 boolean positive,
                                                 String beforeUrl,
                                                 int type) {
        if (TextUtils.isEmpty(beforeUrl))
            return null;

        Log.w(TAG, "beforeUrl:" + beforeUrl);
        URL mUrl = getURL(beforeUrl);
        if (mUrl == null)
            return null;

        String  host = mUrl.getHost();
        // The check runs on the original host, so a refused host gets no backup at all rather than
        // a rewritten URL.
        if (!HostHelper.getInstance().canRequest(host)) {
            return null;
        }

        List<String> urlArray = new ArrayList<String>();

        String path = mUrl.getPath();
        String query = mUrl.getQuery();

        // When HostHelper has no override for type, index must lie within defaultIps, or the array
        // access in getIp throws ArrayIndexOutOfBoundsException.
        String ip = getIp(defaultIps, positive, index, type);
        if (ip == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        // Nothing is inserted between ip and path, so ip must already carry its scheme, as the
        // defaults do. Example: a path of /a/b and a query of x=1 give ip + "/a/b?x=1".
        buffer.append(ip).append(path);
        // getQuery returns null when the URL has no query; in that case, or with an empty query,
        // no '?' is appended.
        if (!TextUtils.isEmpty(query)) {
            buffer.append("?").append(query);
        }

        String url = buffer.toString();
        Log.w(TAG, "BackUpUrl:" + url);
        // Order matters: callers read the URL at URL_INDEX and the host at IP_INDEX.
        urlArray.add(url);
        urlArray.add(ip);

        return urlArray;
    }

    /**
     * Returns only the host part, without scheme or port; returns null for empty or malformed
     * input.
     */
    public static String getHost(String beforeUrl) {
        URL mUrl = getURL(beforeUrl);
        return mUrl == null ? null : mUrl.getHost();
    }

    private static URL getURL(String beforeUrl) {
        URL mUrl = null;
        try {
            // new URL throws MalformedURLException for text without a known protocol; the catch
            // turns that into null, so callers need a single null test.
            mUrl = TextUtils.isEmpty(beforeUrl) ? null : new URL(beforeUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mUrl;
    }

    /**
     * Prefers a host from HostHelper for the ten types listed, and any non-null value wins.
     * Otherwise it picks from defaultIps, counting from the front when positive is true and from
     * the back when it is false. Example: with six entries, index 0 and positive false give
     * defaultIps[5], and index 2 gives defaultIps[3].
     */
    private static String getIp(String [] defaultIps, boolean positive, int index, int type) {
        String ip = null;
        // ORANGE, JA_TV, ACTIVITY, CLOUD and ETC have no case here, so for them the host always
        // comes from defaultIps.
        switch(type) {
            case BackUpHostUrl.JA_BACK_UP:
                ip = HostHelper.getInstance().getJaBackUpHost();
                break;
            case BackUpHostUrl.JO_BACK_UP:
                ip = HostHelper.getInstance().getJoBackUpHost();
                break;
            case BackUpHostUrl.JM_BACK_UP:
                ip = HostHelper.getInstance().getJmBackUpHost();
                break;
            case BackUpHostUrl.JL_BACK_UP:
                ip = HostHelper.getInstance().getJlBackUpHost();
                break;
            case BackUpHostUrl.JV_BACK_UP:
                ip = HostHelper.getInstance().getJvBackUpHost();
                break;
            case BackUpHostUrl.JS_BACK_UP:
                ip = HostHelper.getInstance().getJsBackUpHost();
                break;
            case BackUpHostUrl.JT_BACK_UP:
                ip = HostHelper.getInstance().getJtBackUpHost();
                break;
            case BackUpHostUrl.FUN_BACK_UP:
                ip = HostHelper.getInstance().getFunBackUpHost();
                break;
            case BackUpHostUrl.IMAGE_BACK_UP:
                ip = HostHelper.getInstance().getImageBackUpHost();
                break;
            case BackUpHostUrl.PROXY_BACK_UP:
                ip = HostHelper.getInstance().getProxyBackUpHost();
                break;

        }

        if (ip != null) {
            return ip;
        }

        // Fall back to the given list, counting from the front or from the back
        return positive ? defaultIps[index] : defaultIps[defaultIps.length - index - 1];
    }


    /**
     * Returns the cached fun list, or builds a one-element list from HostHelper's fun host and
     * caches it. With neither, it starts one fetch on the IP manager singleton and returns the
     * field as it stands, which stays null unless that call reached setRemote_fun_ips before
     * returning.
     */
    public static String[] getRemote_fun_ips() {
        // A cached array is returned as it is, even an empty one; getBackupIpArray then swaps an
        // empty array for the defaults.
        if(null != remote_fun_ips){
            return remote_fun_ips;
        }

        String host = HostHelper.getInstance().getFunBackUpHost();
        // TextUtils.isEmpty treats null and empty alike, so only a non-empty host is cached.
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "fun backup ip:" + host);
            remote_fun_ips = new String[]{host};
            return remote_fun_ips;
        }

        // The first source whose counter is below its limit is used: 5 for the first HTTP counter,
        // then 5 for the second, then 1 for the HTTPS counter. Example: counts of 5, 2 and 0 start
        // the second HTTP fetch. Once all three reach their limits, no fetch is started and the
        // getter just returns null each time.
        if (AwsIpManager.getInstance().getBJHttpAwsRequestCount() < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (AwsIpManager.getInstance().getWhAwsRequestCount() < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (AwsIpManager.getInstance().getBJHttpsAwsRequestCount() < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_fun_ips;
    }

    /**
     * Stores the array by reference; passing null clears the cache, so the next getter call
     * consults HostHelper again and may start another fetch.
     */
    public static void setRemote_fun_ips(String [] ips) {
        remote_fun_ips = ips;
    }

    /**
     * Same lookup as getRemote_fun_ips for the jo list; the three counters are read once up front
     * and logged, so the branch below decides on that snapshot.
     */
    private static String[] getRemote_jo_ips() {
        if(null != remote_jo_ips){
            return remote_jo_ips;
        }

        String host = HostHelper.getInstance().getJoBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "jo backup ip:" + host);
            remote_jo_ips = new String[]{host};
            return remote_jo_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_jo_ips;
    }

    public static void setRemote_jo_ips(String [] ips) {
        remote_jo_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence as the jo getter, applied to the jm list and
     * HostHelper's jm host.
     */
    private static String[] getRemote_jm_ips() {
        if(null != remote_jm_ips){
            return remote_jm_ips;
        }

        String host = HostHelper.getInstance().getJmBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "jm backup ip:" + host);
            remote_jm_ips = new String[]{host};
            return remote_jm_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_jm_ips;
    }

    public static void setRemote_jm_ips(String [] ips) {
        remote_jm_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the jl list.
     */
    private static String[] getRemote_jl_ips() {
        if(null != remote_jl_ips){
            return remote_jl_ips;
        }

        String host = HostHelper.getInstance().getJlBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "jl backup ip:" + host);
            remote_jl_ips = new String[]{host};
            return remote_jl_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_jl_ips;
    }

    public static void setRemote_jl_ips(String [] ips) {
        remote_jl_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the jv list.
     */
    private static String[] getRemote_jv_ips() {
        if(null != remote_jv_ips){
            return remote_jv_ips;
        }

        String host = HostHelper.getInstance().getJvBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "jv backup ip:" + host);
            remote_jv_ips = new String[]{host};
            return remote_jv_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_jv_ips;
    }

    public static void setRemote_jv_ips(String [] ips) {
        remote_jv_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the js list.
     */
    private static String[] getRemote_js_ips() {
        if(null != remote_js_ips){
            return remote_js_ips;
        }

        String host = HostHelper.getInstance().getJsBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "js backup ip:" + host);
            remote_js_ips = new String[]{host};
            return remote_js_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_js_ips;
    }

    public static void setRemote_js_ips(String [] ips) {
        remote_js_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the jt list; unlike most of the
     * per-service getters, this one is public.
     */
    public static String[] getRemote_jt_ips() {
        if(null != remote_jt_ips){
            return remote_jt_ips;
        }

        String host = HostHelper.getInstance().getJtBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "jt backup ip:" + host);
            remote_jt_ips = new String[]{host};
            return remote_jt_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_jt_ips;
    }

    public static void setRemote_jt_ips(String [] ips) {
        remote_jt_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the ja list.
     */
    private static String[] getRemote_ja_ips() {
        if(null != remote_ja_ips){
            return remote_ja_ips;
        }

        String host = HostHelper.getInstance().getJaBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "ja backup ip:" + host);
            remote_ja_ips = new String[]{host};
            return remote_ja_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_ja_ips;
    }

    public static void setRemote_ja_ips(String [] ips) {
        remote_ja_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the orange list and
     * getOrangeBackUpHost.
     */
    public static String[] getRemote_orange_ips() {
        if(null != remote_orange_ips){
            return remote_orange_ips;
        }

        String host = HostHelper.getInstance().getOrangeBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "orange backup ip:" + host);
            remote_orange_ips = new String[]{host};
            return remote_orange_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_orange_ips;
    }

    public static void setRemote_orange_ips(String [] ips) {
        remote_orange_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the ja_tv list; the host comes from
     * getJatvBackUpHost.
     */
    public static String[] getRemote_ja_tv_ips() {
        if(null != remote_ja_tv_ips){
            return remote_ja_tv_ips;
        }

        String host = HostHelper.getInstance().getJatvBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "orange backup ip:" + host);
            remote_ja_tv_ips = new String[]{host};
            return remote_ja_tv_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_ja_tv_ips;
    }

    public static void setRemote_ja_tv_ips(String [] ips) {
        remote_ja_tv_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the cloud list and getCloudBackUpHost.
     */
    public static String[] getRemote_cloud_ips() {
        if(null != remote_cloud_ips){
            return remote_cloud_ips;
        }

        String host = HostHelper.getInstance().getCloudBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "orange backup ip:" + host);
            remote_cloud_ips = new String[]{host};
            return remote_cloud_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_cloud_ips;
    }

    public static void setRemote_cloud_ips(String [] ips) {
        remote_cloud_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the activity list and
     * getActivityBackUpHost.
     */
    public static String[] getRemote_activity_ips() {
        if(null != remote_activity_ips){
            return remote_activity_ips;
        }

        String host = HostHelper.getInstance().getActivityBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "orange backup ip:" + host);
            remote_activity_ips = new String[]{host};
            return remote_activity_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_activity_ips;
    }

    public static void setRemote_activity_ips(String [] ips) {
        remote_activity_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the image list; getBackUpIp(String[],
     * int) also reads the image host directly from HostHelper.
     */
    private static String[] getRemote_image_ips() {
        if(null != remote_image_ips){
            return remote_image_ips;
        }

        String host = HostHelper.getInstance().getImageBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "image backup ip:" + host);
            remote_image_ips = new String[]{host};
            return remote_image_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_image_ips;
    }

    public static void setRemote_image_ips(String [] ips) {
        remote_image_ips = ips;
    }

    /**
     * Same cache, HostHelper and fetch sequence, applied to the proxy list.
     */
    public static String[] getRemote_proxy_ips() {
        if(null != remote_proxy_ips){
            return remote_proxy_ips;
        }

        String host = HostHelper.getInstance().getProxyBackUpHost();
        if (!TextUtils.isEmpty(host)) {
            Log.d(TAG, "proxy backup ip:" + host);
            remote_proxy_ips = new String[]{host};
            return remote_proxy_ips;
        }

        int bJHttpAwsRequestCount = AwsIpManager.getInstance().getBJHttpAwsRequestCount();
        int whAwsRequestCount = AwsIpManager.getInstance().getWhAwsRequestCount();
        int bJHttpsAwsRequestCount = AwsIpManager.getInstance().getBJHttpsAwsRequestCount();
        Log.d(TAG, "bJHttpAwsRequestCount:" + bJHttpAwsRequestCount + ", whAwsRequestCount:" + whAwsRequestCount
                + ", bJHttpsAwsRequestCount:" + bJHttpsAwsRequestCount);
        if (bJHttpAwsRequestCount < 5) {
            AwsIpManager.getInstance().getAwsIpByHttp();
        } else if (whAwsRequestCount < 5) {
            AwsIpManager.getInstance().getWhAwsIpByHttp();
        } else if (bJHttpsAwsRequestCount < 1) {
            AwsIpManager.getInstance().getAwsIpByHttps();
        }

        return remote_proxy_ips;
    }

    public static void setRemote_proxy_ips(String [] ips) {
        remote_proxy_ips = ips;
    }

    /**
     * Resolves a type to its working list: the remote array when it is non-null and non-empty,
     * otherwise that type's defaults. Calling it can start a fetch through a remote getter as a
     * side effect. Unknown codes, NO_BACK_UP included, return the empty array created first.
     */
    public static String[] getBackupIpArray(int type) {
        String [] defaultIps = new String[0];
        switch(type) {
            case BackUpHostUrl.JA_BACK_UP:
                defaultIps = getRemote_ja_ips();
                // Example: a still-null remote list and a cached empty array both fall back to
                // default_ja_ips.
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_ja_ips : defaultIps;
                break;
            case BackUpHostUrl.JO_BACK_UP:
                defaultIps = getRemote_jo_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_jo_ips : defaultIps;
                break;
            case BackUpHostUrl.JM_BACK_UP:
                defaultIps = getRemote_jm_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_jm_ips : defaultIps;
                break;
            case BackUpHostUrl.JL_BACK_UP:
                defaultIps = getRemote_jl_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_jl_ips : defaultIps;
                break;
            case BackUpHostUrl.JV_BACK_UP:
                defaultIps = getRemote_jv_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_jv_ips : defaultIps;
                break;
            case BackUpHostUrl.JS_BACK_UP:
                defaultIps = getRemote_js_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_js_ips : defaultIps;
                break;
            case BackUpHostUrl.JT_BACK_UP:
                defaultIps = getRemote_jt_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_jt_ips : defaultIps;
                break;
            case BackUpHostUrl.FUN_BACK_UP:
                defaultIps = getRemote_fun_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_fun_ips : defaultIps;
                break;
            case BackUpHostUrl.IMAGE_BACK_UP:
                defaultIps = getRemote_image_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_image_ips : defaultIps;
                break;
            case BackUpHostUrl.PROXY_BACK_UP:
                defaultIps = getRemote_proxy_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_proxy_ips : defaultIps;
                break;
            case BackUpHostUrl.ORANGE_BACK_UP:
                defaultIps = getRemote_orange_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_orange_ips : defaultIps;
                break;
            case BackUpHostUrl.JA_TV_BACK_UP:
                defaultIps = getRemote_ja_tv_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_ja_tv_ips : defaultIps;
                break;
            case BackUpHostUrl.ACTIVITY_BACK_UP:
                defaultIps = getRemote_activity_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_activity_ips : defaultIps;
                break;
            case BackUpHostUrl.CLOUD_BACK_UP:
                defaultIps = getRemote_cloud_ips();
                defaultIps = defaultIps == null || defaultIps.length == 0 ? default_cloud_ips : defaultIps;
                break;
            case BackUpHostUrl.ETC_BACK_UP:
                // ETC skips the remote step entirely and always yields default_etc_ips.
                defaultIps = default_etc_ips;
                Log.d(TAG, "getBackupIpArray, ETC_BACK_UP:" + defaultIps);
                break;
        }
        return defaultIps;
    }

    /**
     * Performs the same URL rebuild and returns the same two-element list as the five-argument
     * overload, but the host comes from getBackUpIp(String[], int), which picks at random rather
     * than by position.
     */
    public static List<String> getBackUpIp(String [] defaultIps,
                                           String beforeUrl,
                                           int type) {
        if (TextUtils.isEmpty(beforeUrl))
            return null;

        Log.w(TAG, "beforeUrl:" + beforeUrl);

        URL mUrl = getURL(beforeUrl);

        if (mUrl == null)
            return null;

        String host = mUrl.getHost();
        if (!HostHelper.getInstance().canRequest(host)) {
            return null;
        }

        List<String> urlArray = new ArrayList<String>();
        String path = mUrl.getPath();
        String query = mUrl.getQuery();
        // defaultIps must be non-null and non-empty unless type is IMAGE_BACK_UP and HostHelper
        // supplies an image host; otherwise the random pick throws.
        String ip = getBackUpIp(defaultIps, type);
        if (ip == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(ip).append(path);
        if (!TextUtils.isEmpty(query)) {
            buffer.append("?").append(query);
        }

        String url = buffer.toString();
        Log.w(TAG, "BackUpUrl:" + url);
        urlArray.add(url);
        urlArray.add(ip);

        return urlArray;
    }

    /**
     * Only IMAGE_BACK_UP consults HostHelper here; every other type draws uniformly from
     * defaultIps. Example: with three entries, each has a one-in-three chance per call, and
     * repeated calls may return the same host.
     */
    private static String getBackUpIp(String[] defaultIps, int type) {
        String ip = null;
        switch(type) {
            case BackUpHostUrl.IMAGE_BACK_UP:
                ip = HostHelper.getInstance().getImageBackUpHost();
                break;
        }

        if (ip != null) {
            return ip;
        }

        // nextInt throws IllegalArgumentException for a zero-length array, such as the one
        // getBackupIpArray returns for an unknown type.
        int randomIndex = random.nextInt(defaultIps.length);
        return defaultIps[randomIndex];
    }
}
