package tv.fun.appupgrade.base;

/**
 * What the upgrade flow reads from a server reply.
 */
public interface BaseUpgradeInfo {
    boolean hasUpgrade();
    boolean isForceUpgrade();
    String channel();
    String pkgName();
    String versionName();
    int versionCode();
    String upgradeMsg();
    String downloadUrl();
    long fileSize();
    String fileMd5();
    String publishTime();
}
