/*
 * Runs the two upgrade jobs: an asynchronous check request through UpgradeApi, and an apk download
 * on its own worker thread that checks the file and can resume. Each job is marked in flight by a
 * non-null field, requestCall or downloadThread, which also acts as its identity. endRequest and
 * endDownload clear that field under the object lock, so only one path reports to the listener:
 * the normal finish or the cancel. The check's reply is kept in upgradeInfo, which later names the
 * download record and feeds the report. init must run before the other methods.
 */
package tv.fun.appupgrade.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import tv.fun.appupgrade.AppUpgrade;
import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.DownloadInfo;
import tv.fun.appupgrade.common.RequestParams;
import tv.fun.appupgrade.common.UpgradeApi;
import tv.fun.appupgrade.common.UpgradeInfo;
import tv.fun.appupgrade.utils.Utils;

/**
 * Does the upgrade work: the check request, the apk download (resumed from the stored record), the
 * size and md5 check, and the install. Stored download states: 0 none, 1 downloading, 2 done,
 * 3 failed, 4 cancelled. Listener states: 2 success, 3 fail, 4 cancel.
 */
public class UpgradeProcessor {
    private static final String TAG = "UpgradeProcessor";

    private AppUpgrade.Config config;
    private UpgradeApi api;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Non-null only while a check is in flight; endRequest compares replies with it by identity.
     */
    private volatile Call<UpgradeInfo> requestCall;
    private RequestListener requestListener;
    /**
     * Written by the check reply or initDownloadInfo and read on the download thread. It is null
     * when the reply had no body.
     */
    private volatile BaseUpgradeInfo upgradeInfo;

    /**
     * The worker of the current download, or null; the worker compares itself with it to learn
     * that it was cancelled.
     */
    private volatile Thread downloadThread;
    /**
     * Set by the worker before it executes, so cancelDownload can abort a blocked read.
     */
    private volatile okhttp3.Call downloadCall;
    private DownloadListener downloadListener;

    public void init(AppUpgrade.Config config, UpgradeApi api) {
        this.config = config;
        this.api = api;
    }

    public AppUpgrade.Config getConfig() {
        return config;
    }

    public boolean isInRequest() {
        return requestCall != null;
    }

    public void requestUpgrade(String url, RequestParams params, RequestListener listener) {
        Call<UpgradeInfo> call = api.requestUpgrade(url, params);
        requestListener = listener;
        requestCall = call;
        // onStart runs on the caller's thread before the call is queued, so the reply's onFinish
        // comes after it.
        listener.onStart();
        call.enqueue(new Callback<UpgradeInfo>() {
            @Override
            public void onResponse(Call<UpgradeInfo> call, retrofit2.Response<UpgradeInfo> response) {
                // Null when cancelRequestUpgrade already ended this call, so a late reply neither
                // reports nor calls the listener a second time.
                RequestListener l = endRequest(call);
                if (l == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // An empty reply or one without result is still a finished check (no upgrade).
                    upgradeInfo = response.body();
                    Report.getInstance().reportRequest(upgradeInfo == null ? null : upgradeInfo.versionName(), 1);
                    l.onFinish(2, "ok", upgradeInfo);
                } else {
                    Report.getInstance().reportRequest(null, 0);
                    l.onFinish(3, "http " + response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<UpgradeInfo> call, Throwable t) {
                RequestListener l = endRequest(call);
                if (l != null) {
                    Report.getInstance().reportRequest(null, 0);
                    // String.valueOf turns a null message into the text "null".
                    l.onFinish(3, String.valueOf(t.getMessage()), null);
                }
            }
        });
    }

    /**
     * Ends the request once, whether by its reply or by cancel; a late reply of a cancelled call gets null.
     */
    private synchronized RequestListener endRequest(Call<UpgradeInfo> call) {
        // A null call means nothing is in flight; a different call is one that has already been
        // ended.
        if (call == null || call != requestCall) {
            return null;
        }
        requestCall = null;
        return requestListener;
    }

    public void cancelRequestUpgrade() {
        Call<UpgradeInfo> call = requestCall;
        // The request is ended before it is cancelled. The cancelled call then fails into
        // onFailure, whose endRequest gets null, so the listener hears only the cancel.
        RequestListener l = endRequest(call);
        if (l != null) {
            call.cancel();
            l.onFinish(4, "cancel", null);
        }
    }

    /**
     * Starts a new download record for info, with its file in the save path.
     */
    public void initDownloadInfo(BaseUpgradeInfo info) {
        upgradeInfo = info;
        File dir = new File(config.getSavePath());
        dir.mkdirs();
        // E.g. package a.b and versionCode 12 give <savePath>/a.b_12.apk. Any old file there is
        // deleted, so the download starts from zero.
        String path = new File(dir, config.getContext().getPackageName() + "_" + info.versionCode() + ".apk").getAbsolutePath();
        Utils.deleteFile(path);
        StoreHelper.getInstance().initDownloadInfo(info, path);
    }

    public boolean isInDownload() {
        return downloadThread != null;
    }

    public void download(final String url, final DownloadListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload(url, listener);
            }
        }, "upgrade-download");
        // Both fields are set before start, so isInDownload is true at once and the worker's first
        // identity check matches.
        downloadListener = listener;
        downloadThread = thread;
        listener.onStart();
        thread.start();
    }

    private void runDownload(String url, DownloadListener listener) {
        Thread self = Thread.currentThread();
        StoreHelper store = StoreHelper.getInstance();
        DownloadInfo rec = store.loadDownloadInfo();
        // No stored path means no record yet; one is made from the last upgradeInfo, which must be
        // set by then.
        if (rec.filepath == null) {
            initDownloadInfo(upgradeInfo);
            rec = store.loadDownloadInfo();
        }
        File file = new File(rec.filepath);
        // Resume only from the position recorded for this very file.
        long pos = file.length() == rec.currpos && file.lastModified() == rec.modifytime
                && TextUtils.equals(url, rec.url) ? rec.currpos : 0;
        String msg = null;
        int code = 0;
        store.updateDownloadState(1);
        // An unknown total (0 or less) always downloads. A stored pos already at the total skips
        // the network and goes straight to the file check.
        if (rec.totalsize <= 0 || pos < rec.totalsize) {
            OutputStream out = null;
            Response response = null;
            try {
                Request.Builder builder = new Request.Builder().url(url);
                if (pos > 0) {
                    // E.g. 5000 bytes on disk that match the record send "Range: bytes=5000-", and
                    // the server answers 206 with the rest.
                    builder.header("Range", "bytes=" + pos + "-");
                }
                okhttp3.Call call = client.newCall(builder.build());
                downloadCall = call;
                // The call is stored before this check. So a cancel either ends the download
                // first, and the worker returns here with finally still storing pos, or it finds
                // downloadCall set and cancels it.
                if (downloadThread != self) {
                    return;
                }
                response = call.execute();
                code = response.code();
                if (!response.isSuccessful()) {
                    throw new IOException("http " + code);
                }
                if (code != 206) {
                    pos = 0;    // the whole file was sent: start over
                }
                // E.g. a 206 from pos 5000 with contentLength 995000 gives a total of 1000000. An
                // unknown length (-1) from pos 0 gives -1, so progress stays 0.
                long total = rec.totalsize > 0 ? rec.totalsize : pos + response.body().contentLength();
                // Appends only when resuming; pos 0 truncates any old bytes.
                out = new FileOutputStream(file, pos > 0);
                InputStream in = response.body().byteStream();
                byte[] buffer = new byte[8192];
                int progress = -1;
                // downloadThread is checked before each read, so a cancel stops the loop at the
                // next buffer.
                for (int n; downloadThread == self && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    pos += n;
                    // Long arithmetic avoids overflow; e.g. 512000 of 1024000 bytes gives 50.
                    int p = total > 0 ? (int) (pos * 100 / total) : 0;
                    // Position and modify time are stored only when the whole percent changes, not
                    // after every buffer.
                    if (p != progress) {
                        progress = p;
                        store.updateDownloadPosition(pos);
                        store.updateDownloadFileModifyTime(file.lastModified());
                        listener.onProgress(p);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "download error", e);
                // Any failure lands here as msg, including the read error that a cancelled call
                // raises.
                msg = String.valueOf(e.getMessage());
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ignored) { }
                if (response != null) {
                    response.close();
                }
                // Kept on error and cancel, so the next download resumes from here.
                store.updateDownloadPosition(pos);
                store.updateDownloadFileModifyTime(file.lastModified());
            }
        } else {
            listener.onProgress(100);
        }
        if (downloadThread != self) {
            return;     // cancelled: cancelDownload has finished it
        }
        // This reads as (known total and the length differs) or the MD5 differs. The file is
        // deleted and pos reset, so a retry starts fresh.
        if (msg == null && (rec.totalsize > 0 && file.length() != rec.totalsize || !Utils.checkMD5(rec.md5, rec.filepath))) {
            Utils.deleteFile(rec.filepath);
            store.updateDownloadPosition(0);
            msg = "file check failed";
        }
        // Null when a cancel won the race after the check above; then nothing is reported.
        DownloadListener l = endDownload(self, msg == null ? 2 : 3);
        if (l != null) {
            Report.getInstance().reportDownload(upgradeInfo, msg == null ? 1 : 0);
            if (msg == null) {
                l.onFinish(2, "ok", 0, rec.filepath);
            } else {
                // code is the last HTTP status, or 0 when no response came.
                l.onFinish(3, msg, code, "");
            }
        }
    }

    /**
     * Ends the download once, by its worker or by cancel, and stores its final state.
     */
    private synchronized DownloadListener endDownload(Thread thread, int state) {
        if (thread == null || thread != downloadThread) {
            return null;
        }
        downloadThread = null;
        StoreHelper.getInstance().updateDownloadState(state);
        return downloadListener;
    }

    /**
     * Stops the download and keeps the partial file and its position for resume.
     */
    public void cancelDownload() {
        // With no download, downloadThread is null, endDownload returns null and nothing happens.
        DownloadListener l = endDownload(downloadThread, 4);
        if (l != null) {
            okhttp3.Call call = downloadCall;
            if (call != null) {
                // Cancelling makes a blocked execute or read on the worker throw, so the worker
                // exits soon.
                call.cancel();
            }
            l.onFinish(4, "cancel", 0, "");
        }
    }

    public void clearDownload() {
        cancelDownload();
        // The path is read before the record is cleared, since clearing would lose it.
        Utils.deleteFile(StoreHelper.getInstance().loadDownloadInfo().filepath);
        StoreHelper.getInstance().clearDownloadInfo();
    }

    public void install(String path) {
        Context context = config.getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getUriForFile needs a FileProvider with authority <package>.fileprovider whose paths
            // cover the file; otherwise it throws and the failure is only logged.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)),
                    "application/vnd.android.package-archive");
            // The read grant lets the installer open the content uri. NEW_TASK allows starting
            // from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "install error", e);
        }
    }
}
