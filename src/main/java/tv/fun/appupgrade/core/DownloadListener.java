package tv.fun.appupgrade.core;

/**
 * onFinish passes the state, file path, version code and MD5 together.
 */
public interface DownloadListener {
    void onStart();
    void onProgress(int progress);
    void onFinish(int state, String filepath, int vercode, String md5);
}
