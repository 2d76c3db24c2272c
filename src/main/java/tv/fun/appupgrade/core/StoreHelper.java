/*
 * Persists upgrade state in a private SharedPreferences file: the ignored version, the version
 * marked for install, a new-version flag, and the record of the current package download. init
 * must be called first, because every other method dereferences sharedPref and throws a
 * NullPointerException while it is null. Every write uses commit(), which blocks the caller until
 * the file is written. initDownloadInfo starts a download record and the update methods change
 * single fields as the download proceeds. loadDownloadInfo reads the record back into a
 * DownloadInfo, and clearDownloadInfo resets it.
 */
package tv.fun.appupgrade.core;

import android.content.Context;
import android.content.SharedPreferences;

import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.DownloadInfo;

public class StoreHelper {
    /**
     * The key names are the stored format, so renaming one orphans values saved under the old
     * name.
     */
    public static final String SHARE_KEY_DOWNLOAD_URL = "download_url";
    public static final String SHARE_KEY_DOWNLOAD_VERCODE = "download_vercode";
    public static final String SHARE_KEY_DOWNLOAD_TOTALSIZE = "download_totalsize";
    public static final String SHARE_KEY_DOWNLOAD_CURRPOS = "download_currpos";
    public static final String SHARE_KEY_DOWNLOAD_MD5 = "download_md5";
    public static final String SHARE_KEY_DOWNLOAD_STATE = "download_state";
    public static final String SHARE_KEY_DOWNLOAD_FILEPATH = "download_filepath";
    public static final String SHARE_KEY_DOWNLOAD_MODIFYTIME = "download_modifytime";
    public static final String SHARE_KEY_DOWNLOAD_VERNAME = "download_vername";
    public static final String SHARE_KEY_DOWNLOAD_FORCE = "download_force";
    public static final String SHARE_KEY_IGNORE_VERSION = "ignore_version";
    public static final String SHARE_KEY_MARK_INSTALL_VERSION = "mark_install_version";
    public static final String SHARE_KEY_NEW_VERSION = "new_version";

    private static StoreHelper instance;
    private SharedPreferences sharedPref;
	
    private StoreHelper() {}

    public static StoreHelper getInstance() {
        if (instance == null) {
            synchronized (StoreHelper.class) {
                if (instance == null) {
                    instance = new StoreHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first context is used, and later calls keep the existing preferences.
     */
    public void init(Context context) {
        if (sharedPref == null) {
           sharedPref = context.getSharedPreferences("orange_share", Context.MODE_PRIVATE);
        }
    }

    /**
     * Nothing stored reads back as 0, so 0 means no version is ignored. Ignoring a new version
     * overwrites the previous one.
     */
    public void ignoreVersion(int versionCode) {
        sharedPref.edit().putInt(SHARE_KEY_IGNORE_VERSION, versionCode).commit();
    }

    public int getIgnoreVersion() {
      return sharedPref.getInt(SHARE_KEY_IGNORE_VERSION, 0);
    }

    public void markInstallVersion(int versionCode) {
        sharedPref.edit().putInt(SHARE_KEY_MARK_INSTALL_VERSION, versionCode).commit();
    }

    /**
     * Clearing writes 0 rather than removing the key, and getMarkedInstallVersion reads that the
     * same as never marked.
     */
    public void clearMarkedInstallVersion() {
        sharedPref.edit().putInt(SHARE_KEY_MARK_INSTALL_VERSION, 0).commit();
    }
    
    public int getMarkedInstallVersion() {
        return sharedPref.getInt(SHARE_KEY_MARK_INSTALL_VERSION, 0);
    }

    public void setNewVersion(boolean hasNew) {
        sharedPref.edit().putBoolean(SHARE_KEY_NEW_VERSION, hasNew).commit();
    }

    public boolean getNewVersion() {
        return sharedPref.getBoolean(SHARE_KEY_NEW_VERSION, false);
    }

    /**
     * Writes all ten download fields in one commit and resets position, state and modify time to
     * 0, so progress from an earlier download is replaced along with its URL. Nulls from an
     * upgrade info without a payload are written as well.
     */
    public void initDownloadInfo(BaseUpgradeInfo upgradeInfo, String filepath) {
        sharedPref.edit()
        .putString(SHARE_KEY_DOWNLOAD_URL, upgradeInfo.downloadUrl())
        .putInt(SHARE_KEY_DOWNLOAD_VERCODE, upgradeInfo.versionCode())
        .putLong(SHARE_KEY_DOWNLOAD_TOTALSIZE, upgradeInfo.fileSize())
        .putLong(SHARE_KEY_DOWNLOAD_CURRPOS, 0)
        .putString(SHARE_KEY_DOWNLOAD_MD5, upgradeInfo.fileMd5())
        .putInt(SHARE_KEY_DOWNLOAD_STATE, 0)
        .putString(SHARE_KEY_DOWNLOAD_FILEPATH, filepath)
        .putLong(SHARE_KEY_DOWNLOAD_MODIFYTIME, 0)
        .putString(SHARE_KEY_DOWNLOAD_VERNAME, upgradeInfo.versionName())
        .putBoolean(SHARE_KEY_DOWNLOAD_FORCE, upgradeInfo.isForceUpgrade())
        .commit();
    }
    
    /**
     * Changes only the state field; callers define what each state value means.
     */
    public void updateDownloadState(int state) {
        sharedPref.edit().putInt(StoreHelper.SHARE_KEY_DOWNLOAD_STATE, state).commit();
    }

    /**
     * Each progress update is a separate blocking write.
     */
    public void updateDownloadPosition(long position) {
        sharedPref.edit().putLong(StoreHelper.SHARE_KEY_DOWNLOAD_CURRPOS, position).commit();
    }

    public void updateDownloadFileModifyTime(long modifytime) {
        sharedPref.edit().putLong(StoreHelper.SHARE_KEY_DOWNLOAD_MODIFYTIME, modifytime).commit();
    }

    /**
     * Every default here matches what clearDownloadInfo writes, so a cleared record and one never
     * written load the same: null strings, zero numbers and force false.
     */
    public DownloadInfo loadDownloadInfo() {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.url = sharedPref.getString(SHARE_KEY_DOWNLOAD_URL, null);
        downloadInfo.vercode = sharedPref.getInt(SHARE_KEY_DOWNLOAD_VERCODE, 0);
        downloadInfo.totalsize = sharedPref.getLong(SHARE_KEY_DOWNLOAD_TOTALSIZE, 0);
        downloadInfo.currpos = sharedPref.getLong(StoreHelper.SHARE_KEY_DOWNLOAD_CURRPOS, 0);
        downloadInfo.md5 = sharedPref.getString(SHARE_KEY_DOWNLOAD_MD5, null);
        downloadInfo.state = sharedPref.getInt(SHARE_KEY_DOWNLOAD_STATE, 0);
        downloadInfo.filepath = sharedPref.getString(SHARE_KEY_DOWNLOAD_FILEPATH, null);
        downloadInfo.modifytime = sharedPref.getLong(SHARE_KEY_DOWNLOAD_MODIFYTIME, 0);
        downloadInfo.vername = sharedPref.getString(SHARE_KEY_DOWNLOAD_VERNAME, null);
        downloadInfo.force = sharedPref.getBoolean(SHARE_KEY_DOWNLOAD_FORCE, false);
        return downloadInfo;
    }
    
    /**
     * Writing null for a string key removes it in SharedPreferences, so later loads fall back to
     * the null default.
     */
    public void clearDownloadInfo() {
        sharedPref.edit()
        .putString(SHARE_KEY_DOWNLOAD_URL, null)
        .putInt(StoreHelper.SHARE_KEY_DOWNLOAD_VERCODE, 0)
        .putLong(SHARE_KEY_DOWNLOAD_TOTALSIZE, 0)
        .putLong(SHARE_KEY_DOWNLOAD_CURRPOS, 0)
        .putString(SHARE_KEY_DOWNLOAD_MD5, null)
        .putInt(StoreHelper.SHARE_KEY_DOWNLOAD_STATE, 0)
        .putString(StoreHelper.SHARE_KEY_DOWNLOAD_FILEPATH, null)
        .putLong(SHARE_KEY_DOWNLOAD_MODIFYTIME, 0)
        .putString(SHARE_KEY_DOWNLOAD_VERNAME, null)
        .putBoolean(SHARE_KEY_DOWNLOAD_FORCE, false).commit();
    }

}
