/*
 * Carries one UI state of the upgrade screen and the data that state needs. Each constructor fills
 * only its own fields, so the getters for the rest return false, null or 0. E.g. an event built
 * with (4, 37) has a null upgradeInfo and path.
 */
package tv.fun.appupgrade.ui;

import tv.fun.appupgrade.base.BaseUpgradeInfo;

/**
 * UI states: 1 loading, 2 dialog, 3 progress panel, 4 progress, 5 download done (path) or failed (empty path).
 */
public class UIStateEvent {
    private int uiState;
    private boolean isRequestManual;
    private BaseUpgradeInfo upgradeInfo;
    private int downloadProgress;
    private String downloadFilePath;

    public UIStateEvent(int uiState) {
        this.uiState = uiState;
    }

    public UIStateEvent(int uiState, boolean isRequestManual, BaseUpgradeInfo upgradeInfo) {
        this.uiState = uiState;
        this.isRequestManual = isRequestManual;
        this.upgradeInfo = upgradeInfo;
    }

    public UIStateEvent(int uiState, int downloadProgress) {
        this.uiState = uiState;
        this.downloadProgress = downloadProgress;
    }

    public UIStateEvent(int uiState, String downloadFilePath, String msg) {
        this.uiState = uiState;
        this.downloadFilePath = downloadFilePath;
    }

    public int getUiState() {
        return uiState;
    }

    public boolean isRequestManual() {
        return isRequestManual;
    }

    public BaseUpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Returned as given; nothing here clamps it to 0..100.
     */
    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * Null unless the path constructor built this event.
     */
    public String getDownloadFilePath() {
        return downloadFilePath;
    }
}
