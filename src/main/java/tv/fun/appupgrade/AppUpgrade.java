/*
 * Exposes a process-wide upgrade entry point. `init` wires the report service, the Retrofit
 * service, an `UpgradeProcessor`, the preference store and `UpgradeManager` from one `Config`, and
 * it must run before `start`, `updateMarker` or `clearDownload` do anything. `start` checks the
 * network, reconciles any install marker left before launching an installer, then hands the
 * check-and-download flow to `UpgradeManager`. `Config` is immutable once built, and
 * `Builder.build()` validates the context and URL and fills defaults for report settings, request
 * parameters and save path.
 */
package tv.fun.appupgrade;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.security.InvalidParameterException;

import tv.fun.appupgrade.common.DownloadInfo;
import tv.fun.appupgrade.common.IUpgradeCallback;
import tv.fun.appupgrade.common.ReportConfig;
import tv.fun.appupgrade.common.RequestParams;
import tv.fun.appupgrade.common.UpgradeApi;
import tv.fun.appupgrade.core.DownloadListener;
import tv.fun.appupgrade.core.Report;
import tv.fun.appupgrade.core.RequestListener;
import tv.fun.appupgrade.core.RetrofitService;
import tv.fun.appupgrade.core.StoreHelper;
import tv.fun.appupgrade.core.UpgradeManager;
import tv.fun.appupgrade.core.UpgradeProcessor;
import tv.fun.appupgrade.utils.Utils;

public class AppUpgrade {
    /**
     * Set only as the last step of `init`, so a throw partway through leaves it false and a later
     * `init` call runs the whole setup again.
     */
    private boolean inited = false;
    private static AppUpgrade instance;
    private UpgradeProcessor upgradeProcessor;
    private Config config;
    private IUpgradeCallback mUpgradeCallback;

    private AppUpgrade() {

    }

    /**
     * Lazily creates the single instance, re-checking inside the class lock so two threads racing
     * on the first call do not both construct one.
     */
    public static AppUpgrade getInstance() {
        if (instance == null) {
            synchronized (AppUpgrade.class) {
                if (instance == null) {
                    instance = new AppUpgrade();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化
     */
    public void init(Config config) {
        // Later calls are ignored even when they pass a different `Config`; the first successful
        // configuration stays in effect.
        if (inited) {
            return;
        }

        this.config = config;

        //初始化上报服务
        Report.getInstance().init(config.getContext(), config.getReportConfig());

        //初始化Retrofit服务
        RetrofitService.getInstance().init(config);

        //初始化升级处理器
        this.upgradeProcessor = new UpgradeProcessor();
        // The API is created only after `RetrofitService` has been initialised with this config,
        // so the processor receives an API bound to that setup.
        this.upgradeProcessor.init(config, RetrofitService.getInstance().create(UpgradeApi.class));

        //初始化SharedPreferences工具
        StoreHelper.getInstance().init(config.getContext());

        //初始化升级管理入口
        UpgradeManager.getInstance().init(upgradeProcessor);

        inited = true;
    }


    public void clearDownload() {
        // This does nothing before init or while a download is in progress.
        if (inited && !upgradeProcessor.isInDownload()) {
            // Guarded by `isInDownload` so a file being written is not removed underneath the
            // running download.
            upgradeProcessor.clearDownload();
        }
    }

    /**
     * 开始检测下载流程
     *
     * @param infront 是否由前台触发升级 true-是
     */
    public void start(boolean infront, RequestListener requestListener, DownloadListener downloadListener) {
        // Exceptions anywhere in the flow are caught and printed here rather than thrown to the
        // caller.
        try {
            if (!inited) {
                Log.e("AppUpgrade", "has not inited, can't start upgrade!");
                return;
            }

        	// With no network, this returns after the init check and logs nothing.
        	if (!Utils.isNetworkAvailable(config.getContext())) {
        	    return;
            }

            //判断是否从安装器返回，根据版本号判断是否安装了最新版本
            updateMarker();

            //开始执行自升级
            UpgradeManager.getInstance().start(infront, requestListener, downloadListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否从安装器返回，根据版本号判断是否安装最新版本
     */
    public void updateMarker() {
        // Before `init`, `StoreHelper` and `config` are not set up, so nothing is read.
        if (!inited) {
            return;
        }

        int markedVer = StoreHelper.getInstance().getMarkedInstallVersion();
        Log.v("AppUpgrade", "markedVer:" + markedVer);
        // A positive value means a version was marked before installing and has not been checked
        // yet.
        if (markedVer > 0) {
            // Cleared before reporting so each marker produces one install report, even if a later
            // step throws.
            StoreHelper.getInstance().clearMarkedInstallVersion();
            DownloadInfo downloadInfo = StoreHelper.getInstance().loadDownloadInfo();
            int curversioncode = Utils.getAppVersionCode(config.getContext());
            // Result is 1 when the running code is at least the marked one. For example, marked
            // 120 and running 120 reports 1, while running 119 reports 0.
            Report.getInstance().reportInstall(downloadInfo, curversioncode >= markedVer ? 1 : 0);
            Log.v("AppUpgrade", "curversioncode:" + curversioncode);
            // The pending-new-version flag is cleared only on success, so a failed or abandoned
            // install still counts as a new version waiting.
            if (curversioncode >= markedVer) {
                StoreHelper.getInstance().setNewVersion(false);
            }
        }
    }

    /**
     * 是否有新版本待安装
     */
    public boolean getNewVersion(){
        // Not guarded by `inited`, so it depends on `StoreHelper` having been initialised
        // elsewhere.
        return StoreHelper.getInstance().getNewVersion();
    }


    /**
     * 清理状态
     */
    public void stop() {
        // Delegates without checking `inited`.
        UpgradeManager.getInstance().stop();
    }

    public void setUpgradeCallback(IUpgradeCallback callback) {
        this.mUpgradeCallback = callback;
    }

    public IUpgradeCallback getUpgradeCallback() {
        return mUpgradeCallback;
    }


    /**
     * 配置信息
     */
    public static class Config {
        private Context context;
        private String savePath;
        private String upgradeUrl;
        private RequestParams requestParams;
        private ReportConfig reportConfig;

        /**
         * Copies the builder's fields as they are. Validation and defaults happen only in
         * `build()`, so a `Config` made directly from a builder may hold nulls.
         */
        public Config(Builder builder) {
            this.context = builder.context;
            this.savePath = builder.savePath;
            this.upgradeUrl = builder.upgradeUrl;
            this.requestParams = builder.requestParams;
            this.reportConfig = builder.reportConfig;

        }

        public Context getContext() {
            return context;
        }

        public String getSavePath() {
            return savePath;
        }

        public String getUpgradeUrl() {
            return upgradeUrl;
        }

        public RequestParams getRequestParams() {
            return requestParams;
        }

        public ReportConfig getReportConfig() {
            return reportConfig;
        }

    }


    public static class Builder {
        private Context context;
        private String savePath;
        private String upgradeUrl;
        private RequestParams requestParams;
        private ReportConfig reportConfig;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSavePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public Builder setUpgradeUrl(String upgradeUrl) {
            this.upgradeUrl = upgradeUrl;
            return this;
        }

        public Builder setRequestParams(RequestParams requestParams) {
            this.requestParams = requestParams;
            return this;
        }

        public Builder setReportConfig(ReportConfig reportConfig) {
            this.reportConfig = reportConfig;
            return this;
        }

        /**
         * The three report setters create a default `ReportConfig` on first use and mutate it. A
         * later `setReportConfig` replaces these values, while an earlier one has its passed
         * object modified.
         */
        public Builder setAppType(int apptype) {
            if (this.reportConfig == null) {
                this.reportConfig = ReportConfig.getDefault();
            }
            this.reportConfig.appType = apptype;
            return this;
        }

        public Builder setAppName(String appname) {
            if (this.reportConfig == null) {
                this.reportConfig = ReportConfig.getDefault();
            }
            this.reportConfig.appName = appname;
            return this;
        }

        public Builder setChannel(String channel) {
            if (this.reportConfig == null) {
                this.reportConfig = ReportConfig.getDefault();
            }
            this.reportConfig.channel = channel;
            return this;
        }

        /**
         * Throws `InvalidParameterException` on a null context, an empty URL or no usable cache
         * directory.
         */
        public Config build() {
            if (this.context == null) {
                throw new InvalidParameterException("invalid upgrade request context!");
            }
            if (TextUtils.isEmpty(upgradeUrl)) {
                throw new InvalidParameterException("invalid upgrade request url!");
            }
            if (reportConfig == null) {
                reportConfig = ReportConfig.getDefault();
            }
            // Default request parameters are built only when none were set, describing this app
            // from its package info and the MAC address.
            if (requestParams == null) {
                RequestParams params = new RequestParams();
                // The channel is copied from the report config at build time, so it reflects any
                // `setChannel` made before `build()`; a caller-supplied `RequestParams` does not
                // get it.
                params.channel = this.reportConfig.channel;
                params.pkgName = this.context.getPackageName();
                params.verCode = Utils.getAppVersionCode(context);
                params.verName = Utils.getAppVersionName(context);
                params.mac = Utils.getMacAddress();
                requestParams = params;
            }
            // An empty path falls back to the app cache directory's absolute path.
            if (TextUtils.isEmpty(savePath)) {
                File dir = Utils.getCacheDirectory(context);
                if (dir == null) {
                    throw new InvalidParameterException("invalid save path!");
                }
                savePath = dir.getAbsolutePath();
            }
            return new Config(this);
        }
    }

}
