/*
 * Runs one upgrade check and then one download through a shared instance that hands the work to an
 * injected UpgradeProcessor. start stores the caller's listeners and issues a request. The request
 * callback stores the returned BaseUpgradeInfo, reconciles it with the download record kept by
 * StoreHelper, and opens UpgradeActivity in state 1 (loading) or state 2 (result). download,
 * ignore and getUpgradeInfo then act on that stored info. Download events are posted on EventBus
 * as UIStateEvent and also passed to the caller's DownloadListener. init must run before any other
 * instance method, because they all use processor without a null check.
 */
package tv.fun.appupgrade.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.DownloadInfo;
import tv.fun.appupgrade.ui.UIStateEvent;
import tv.fun.appupgrade.ui.UpgradeActivity;
import tv.fun.appupgrade.utils.Utils;

/**
 * UpgradeManager是OTA模块内部的组件间协调者，load给App使用的管理接口
 */

public class UpgradeManager {

    private static final String TAG = "UpgradeManager";

    /**
     * Created lazily by getInstance, so every caller shares this one object together with its
     * listeners, stored info and flag.
     */
    private static UpgradeManager instance;

    /**
     * Listeners from the latest start call. The inner callbacks read these fields when they fire,
     * so a request that is already running reports to the newest listeners. Null is allowed and is
     * skipped.
     */
    private RequestListener requestListener;
    private DownloadListener downloadListener;

    /**
     * Info from the latest finished request. It is null before any request finishes, and it is
     * reset to null when the server's versionCode is not above the installed one.
     */
    private BaseUpgradeInfo upgradeInfo;
    private UpgradeProcessor processor;
    /**
     * Marks the current request as foreground. It is only raised while a request runs, so a
     * background check that a foreground call joins still ends on the result screen.
     */
    private boolean requestInfront;

    private UpgradeManager(){}

    /**
     * The outer test skips locking once the instance exists. The inner test stops two threads that
     * both saw null from each creating an instance.
     */
    public static UpgradeManager getInstance(){
        if(instance==null){
            synchronized (UpgradeManager.class){
                if(instance==null){
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before start, download, stop or the getters.
     */
    public void init(UpgradeProcessor processor){
        this.processor = processor;
    }

    /**
     * Replaces any earlier listeners even when the new call only joins a running request.
     */
    public void start(boolean infront, RequestListener requestListener, DownloadListener downloadListener){

        this.requestListener = requestListener;
        this.downloadListener = downloadListener;

        request(infront);
    }

    /**
     * When a request is already running, this call does not start another one. A foreground call
     * joining a background request raises the flag and opens the loading screen at once, instead
     * of waiting for onStart.
     */
    private void request(boolean infront){

        Log.d(TAG, "request infront:"+ infront);
        if(processor.isInRequest()){
            Log.d(TAG, "request is aready in process!");
            if(infront && !requestInfront){
                requestInfront = infront;
                UpgradeActivity.start(processor.getConfig().getContext(), 1);
            }
        }else{
            requestInfront = infront;
            processor.requestUpgrade(processor.getConfig().getUpgradeUrl(),
                    processor.getConfig().getRequestParams(), new RequestListener(){
                        @Override
                        public void onStart() {
                            Log.d(TAG, "request onStart");
                            // Only a foreground request shows the loading screen. A background
                            // check stays silent until it finds a newer version.
                            if(requestInfront){
                                UpgradeActivity.start(processor.getConfig().getContext(), 1);
                            }
                            if(requestListener!=null){
                                requestListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish(int state, String msg, BaseUpgradeInfo upgradeInfo) {
                            Log.d(TAG, "request onFinish state:"+ state+", msg:"+ msg);
                            // Stored before the switch, so every outcome, including failure,
                            // replaces the previous info. The success branch may set it to null
                            // again.
                            UpgradeManager.this.upgradeInfo = upgradeInfo;
                            switch (state){
                                case 2:{
                                    Log.d(TAG, "request success!");
                                    if(null != UpgradeManager.this.upgradeInfo && UpgradeManager.this.upgradeInfo.hasUpgrade()){

                                        int appVerCode = Utils.getAppVersionCode(processor.getConfig().getContext());
                                        Log.d(TAG, "request success, new versionCode:"+ UpgradeManager.this.upgradeInfo.versionCode()+ " versionName:"+
                                                UpgradeManager.this.upgradeInfo.versionName()+" app versionCode:"+ appVerCode+" versionName:"+
                                                Utils.getAppVersionName(processor.getConfig().getContext()));

                                        // Example: a server versionCode of 120 against an
                                        // installed 118 takes this branch. A server value of 118
                                        // or lower goes to the else branch, which drops the info.
                                        if(UpgradeManager.this.upgradeInfo.versionCode() > appVerCode){
                                            DownloadInfo lastDownloadInfo = StoreHelper.getInstance().loadDownloadInfo();
                                            // A stored state other than 0 means an earlier
                                            // download record exists. The record is kept only when
                                            // versionCode, URL, size and MD5 all match the new
                                            // info. Otherwise it is cleared and rebuilt from the
                                            // new info.
                                            if(lastDownloadInfo.state != 0){
                                                Log.d(TAG, "request success, new versionCode:"+ UpgradeManager.this.upgradeInfo.versionCode()+
                                                        " download versionCode:"+ lastDownloadInfo.vercode);
                                                if(UpgradeManager.this.upgradeInfo.versionCode() == lastDownloadInfo.vercode){
                                                    boolean theSameDownloadInfo = TextUtils.equals(UpgradeManager.this.upgradeInfo.downloadUrl(),
                                                            lastDownloadInfo.url) && UpgradeManager.this.upgradeInfo.fileSize()==lastDownloadInfo.totalsize
                                                            && TextUtils.equals(UpgradeManager.this.upgradeInfo.fileMd5(), lastDownloadInfo.md5);
                                                    if(!theSameDownloadInfo){
                                                        processor.clearDownload();
                                                        processor.initDownloadInfo(UpgradeManager.this.upgradeInfo);
                                                    }
                                                }else{
                                                    processor.clearDownload();
                                                    processor.initDownloadInfo(UpgradeManager.this.upgradeInfo);
                                                }
                                            }else{
                                                // No earlier record exists, so one is simply
                                                // initialised from this info.
                                                processor.initDownloadInfo(UpgradeManager.this.upgradeInfo);
                                            }

                                            int ignoredVersion = StoreHelper.getInstance().getIgnoreVersion();
                                            Log.d(TAG, "request ignored verisonCode is:"+ignoredVersion);
                                            // A background check that finds the ignored version
                                            // reports state 5 to the caller instead of 2 and opens
                                            // no screen. Example: with ignored version 120, a
                                            // background result of 120 is suppressed, while 121,
                                            // or any foreground check, opens the result screen.
                                            // The ignoredVersion>0 test keeps a stored 0 from
                                            // matching.
                                            if(!requestInfront && ignoredVersion>0 && UpgradeManager.this.upgradeInfo.versionCode()==ignoredVersion){
                                                state = 5;
                                            }else{
                                                UpgradeActivity.start(processor.getConfig().getContext(), 2);
                                            }
                                        }else{
                                            // The server offers nothing newer than the installed
                                            // app. The info is dropped so download and ignore
                                            // refuse to act, and any running download is cleared.
                                            UpgradeManager.this.upgradeInfo = null;
                                            if(requestInfront){
                                                UpgradeActivity.start(processor.getConfig().getContext(), 2);
                                            }
                                            if(processor.isInDownload()){
                                                processor.clearDownload();
                                            }
                                        }
                                    }else{
                                        // No info, or no upgrade flagged. Only a foreground
                                        // request opens the result screen, which then shows its
                                        // no-upgrade message.
                                        if(requestInfront){
                                            UpgradeActivity.start(processor.getConfig().getContext(), 2);
                                        }
                                        processor.clearDownload();
                                    }
                                    break;
                                }
                                case 4:{
                                    Log.d(TAG, "request canceled!");
                                    break;
                                }
                                case 3:{
                                    Log.d(TAG, "request fail, msg:"+ msg);
                                    if(requestInfront){
                                        UpgradeActivity.start(processor.getConfig().getContext(), 2);
                                    }
                                    break;
                                }
                            }
                            // The caller is told last, with the state as possibly rewritten above
                            // and the info as the branches left it.
                            if(requestListener!=null){
                                requestListener.onFinish(state, msg, UpgradeManager.this.upgradeInfo);
                            }
                        }
                    });
        }
    }

    /**
     * Refuses to act without a pending upgrade. If a download is already running, it only posts UI
     * state 3 so the screen shows the progress bar again, and no second download starts.
     */
    public void download(){

        Log.d(TAG, "download");
        if(null==upgradeInfo || !upgradeInfo.hasUpgrade()){
            Log.e(TAG, "download no upgrade!");
            return;
        }

        // Kept for this download: a later request may replace or clear upgradeInfo before it ends.
        final BaseUpgradeInfo downloadInfo = upgradeInfo;
        if(processor.isInDownload()){
            EventBus.getDefault().post(new UIStateEvent(3, 0));
        }else{
            // Each event drives UpgradeActivity through EventBus and is then passed to the
            // caller's listener: 3 on start, 4 with the percent, and 5 with the file path on
            // success or an empty path plus the message on failure.
            processor.download(upgradeInfo.downloadUrl(), new DownloadListener(){
                //处理事件到Activity
                @Override
                public void onStart() {
                    Log.d(TAG, "download onStart");
                    EventBus.getDefault().post(new UIStateEvent(3, 0));
                    if(downloadListener!=null){
                        downloadListener.onStart();
                    }
                }

                @Override
                public void onProgress(int percent) {
                    Log.d(TAG, "download onProgress:"+ percent);
                    EventBus.getDefault().post(new UIStateEvent(4, percent));
                    if(downloadListener!=null){
                        downloadListener.onProgress(percent);
                    }
                }

                @Override
                public void onFinish(int state, String msg, int expCode, String filePath) {
                    Log.d(TAG, "download onFinish state:"+ state+", msg:"+ msg+", expCode:"+ expCode);

                    switch (state){
                        case 2:{
                            Log.d(TAG, "download success!");
                            // Records the installed version from the captured info before install
                            // checks the file and hands it to the processor.
                            StoreHelper.getInstance().markInstallVersion(downloadInfo.versionCode());
                            UpgradeManager.this.install(filePath);
                            EventBus.getDefault().post(new UIStateEvent(5, filePath, ""));
                            break;
                        }
                        // A cancel posts nothing, so the screen keeps its last state.
                        case 4:{
                            Log.d(TAG, "download canceled!");
                            break;
                        }
                        case 3:{
                            Log.d(TAG, "download fail, msg:"+ msg);
                            EventBus.getDefault().post(new UIStateEvent(5, "", msg));
                            break;
                        }
                    }

                    if(downloadListener!=null){
                        downloadListener.onFinish(state, msg, expCode, filePath);
                    }
                }
            });
        }
    }

    /**
     * Called from UpgradeActivity.onDestroy. Unlike stop, it leaves a running download going.
     */
    public void cancelRequest(){
        if(processor.isInRequest()){
            processor.cancelRequestUpgrade();
        }
    }

    public void stop(){

        if(processor.isInRequest()){
            processor.cancelRequestUpgrade();
        }
        if(processor.isInDownload()){
            processor.cancelDownload();
        }
    }

    /**
     * Skips the processor and logs an error when the path is empty or no file exists there.
     */
    public void install(String path){

        Log.d(TAG, "install path:"+path);
        if(!TextUtils.isEmpty(path) && new File(path).exists()){
            processor.install(path);
        }else{
            Log.e(TAG, "install error, invalid file!");
        }
    }

    /**
     * Stores the current versionCode as ignored, so later background checks for that version
     * report state 5 without a screen. It also clears any download data.
     */
    public void ignore(){

        Log.d(TAG, "ignore");
        if(null==upgradeInfo || !upgradeInfo.hasUpgrade()){
            Log.e(TAG, "ignore no upgrade!");
            return;
        }

        StoreHelper.getInstance().ignoreVersion(upgradeInfo.versionCode());
        processor.clearDownload();
    }

    public Context getContext(){
        return processor.getConfig().getContext();
    }

    public BaseUpgradeInfo getUpgradeInfo(){
        return upgradeInfo;
    }
}
