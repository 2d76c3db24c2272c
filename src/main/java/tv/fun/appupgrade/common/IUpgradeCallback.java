package tv.fun.appupgrade.common;

/**
 * Lets the app report clicks on the upgrade screen.
 */
public interface IUpgradeCallback {
    void reportSingleClick(String fragmentId);
}
