package tv.fun.appupgrade.core;

/**
 * onFinish passes the state, message, error code and file path together.
 */
public interface DownloadListener {
    void onStart();
    void onProgress(int progress);
    void onFinish(int state, String msg, int expCode, String filePath);
}
