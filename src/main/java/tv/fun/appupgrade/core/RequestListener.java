package tv.fun.appupgrade.core;

import tv.fun.appupgrade.base.BaseUpgradeInfo;

/**
 * onFinish state: 2 success, 3 fail, 4 cancel, 5 version ignored.
 */
public interface RequestListener {
    void onStart();
    void onFinish(int state, String msg, BaseUpgradeInfo upgradeInfo);
}
