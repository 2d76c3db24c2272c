/*
 * Holds the values every API request carries: platform type, app version, channel, device model as
 * sid, MAC address, and the account id and token. The chip type is read when the object is built
 * and the rest by init, which has to run before requests go out or these getters return null. The
 * account pair comes from an external account content provider and can be overwritten through the
 * setters.
 */
package tv.fun.math.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import tv.fun.math.FunApplication;
import tv.fun.math.utils.MacUtils;
import tv.fun.math.utils.Utils;

public final class HttpParamValue  {
    private static HttpParamValue instance = null;

    public static HttpParamValue getInstance() {
        if(instance == null) {
            synchronized (HttpParamValue.class) {
                if(instance == null) {
                    instance = new HttpParamValue();
                }
            }
        }
        return instance;
    }

    private String mChipType;
    private String mPlatType;
    private String mVersion;
    private String mAccountId;
    private String mAccountToken;
    private String mSid;
    private String mMac;
    private String mChannel;

    /**
     * Public, so callers can build separate instances besides the shared one from getInstance.
     */
    public HttpParamValue() {
        mChipType = Utils.getSystemProperty("persist.sys.chiptype");
    }

    public String getChipType() { return mChipType; }

    public void init(Context ctx) {
        mPlatType = "funtv";
        mVersion = getAppVersionName(ctx);
        mChannel = getChannel();
        mSid = Build.MODEL;
        mMac = MacUtils.getMac();
        initMacUserInfo(ctx);
    }

    public String getPlatType() {
        return mPlatType;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getAccountToken() {
        return mAccountToken;
    }

    public void setPlatType(String type){
        mPlatType = type;
    }

    public void setAccountId(String accountId){
        mAccountId = accountId;
    }

    public void setAccountToken(String token){
        mAccountToken = token;
    }

    public String getSid() {
        return mSid;
    }

    public String getMac(){
        return mMac;
    }

    /**
     * Returns the cached version when set; otherwise reads versionName from the package, caching
     * it, and falls back to "versionUnknown" if the lookup throws. An empty versionName leaves the
     * field unset and it is returned as such.
     */
    public String getAppVersionName(Context context) {
        String appVersionName;
        if(!TextUtils.isEmpty(mVersion)){
            appVersionName = mVersion;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if(packageInfo != null && !TextUtils.isEmpty(packageInfo.versionName)) {
                    mVersion = packageInfo.versionName;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mVersion = "versionUnknown";
            }
            appVersionName = mVersion;
        }
        return appVersionName;
    }

    private void initMacUserInfo(Context ctx) {
        Cursor cursor = null;
        try {
            // Only the first row is read, column 0 as the id and column 1 as the token; no row or
            // a failed query leaves both values as they were, and the cursor is closed either way.
            cursor = ctx.getContentResolver().query(URI_HOSTS, new String[] {"obrilor_userid", "obrilor_token"}, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                mAccountId = cursor.getString(0);
                mAccountToken = cursor.getString(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static final String AUTHORITY = "com.bestv.ott.contentprovider.AccountProvider";
    private static final String PATH_HOSTS = "account";
    public static final Uri URI_HOSTS = Uri.parse("content://com.bestv.ott.contentprovider.AccountProvider/account");

    public static final String DEFAULT_VISITOR_ACCOUNT_ID = "999999";
    public static final String EVENT_PUB_KEY = "YOUR_EVENT_PUB_KEY";

    /**
     * Reads the integer UMENG_CHANNEL meta-data through the application instance rather than a
     * passed context and caches it as text, so meta-data 12 becomes "12"; Bundle.getInt yields 0
     * for a missing or non-integer entry, giving "0". A lookup failure leaves the channel unset,
     * and it is tried again on the next call.
     */
    public String getChannel() {
        String channel;
        if (!TextUtils.isEmpty(mChannel)){
            channel = mChannel;
        }else{
            String UMENG_CHANNEL = "UMENG_CHANNEL";
            Context context = FunApplication.getInstance();
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        mChannel = String.valueOf(appInfo.metaData.getInt(UMENG_CHANNEL));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            channel = mChannel;
        }
        return channel;
    }
}
