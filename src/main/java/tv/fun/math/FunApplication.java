/*
 * Application entry point that keeps a static instance and runs startup work on a background
 * HandlerThread. onCreate records the instance, initialises request parameters and analytics, then
 * queues a login message followed by an init message. The worker looper handles queued messages in
 * order, so login setup runs before the upgrade module is initialised. checkUpgrade schedules a
 * delayed upgrade check on the same worker. removeCallbacksAndMessages and onTerminate drop
 * anything still queued.
 */
package tv.fun.math;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import tv.fun.appupgrade.AppUpgrade;
import tv.fun.appupgrade.common.IUpgradeCallback;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.TopicListBean;
import tv.fun.math.login.LoginHelper;

public class FunApplication extends Application {

    private TopicListBean mTopicListBean;
    private static FunApplication sInstance;
    private Handler mWorkHandler;
    private HandlerThread mHandlerThread;
    private Runnable checkUpgradeRunnable;
    private static final int MSG_INIT = 0x10;
    private static final int MSG_LOGIN = 2000;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init, because code run during startup, such as asyncInit, reads the instance
        // back through getInstance. getInstance returns null before onCreate.
        sInstance = this;
        init();
    }

    public static FunApplication getInstance() {
        return sInstance;
    }

    private void init() {
        HttpParamValue.getInstance().init(this);
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_BOX, null);
        mHandlerThread = new HandlerThread("scan_notifition");
        mHandlerThread.start();
        // The handler is bound to the worker thread's looper, so handleMessage runs off the main
        // thread.
        mWorkHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT:
                        asyncInit();
                        break;
                    case MSG_LOGIN:
                        LoginHelper.INSTANCE.loginInit();
                        break;
                }
            }
        };
        // Both messages go to the same queue in this order, so loginInit finishes before asyncInit
        // starts.
        mWorkHandler.sendEmptyMessage(MSG_LOGIN);
        mWorkHandler.sendEmptyMessage(MSG_INIT);
        Log.e("time", "init");
    }

    public void login() {
        if (mWorkHandler != null) {
            // Before init has run there is no handler, and the request is dropped.
            mWorkHandler.sendEmptyMessage(MSG_LOGIN);
        }
    }

    private void asyncInit() {
        // 升级模块初始化
        try {
            AppUpgrade.getInstance().init(new AppUpgrade.Builder(FunApplication.getInstance())
                    .setAppName("math")
                    .setAppType(1)
                    .setChannel(HttpParamValue.getInstance().getChannel())
                    .setUpgradeUrl(HttpReqUrl.UPGRADE_URL)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 更新安装打点
        AppUpgrade.getInstance().updateMarker();
    }

    /**
     * Passed to the upgrade module in checkUpgrade. Its single-click report does nothing.
     */
    IUpgradeCallback upgradeCallback = new IUpgradeCallback() {

        @Override
        public void reportSingleClick(String fragmentId) {
        }
    };

    public void checkUpgrade() {
        checkUpgradeRunnable = new Runnable() {
            @Override
            public void run() {
                AppUpgrade.getInstance().start(false, null, null);
            }
        };
        // Needs the worker handler from init. The check starts 20 seconds later, and a repeated
        // call schedules another run.
        mWorkHandler.postDelayed(checkUpgradeRunnable, 20 * 1000);
        AppUpgrade.getInstance().setUpgradeCallback(upgradeCallback);
    }

    public TopicListBean getTopicListBean() {
        return mTopicListBean;
    }

    public void setTopicListBean(TopicListBean mTopicListBean) {
        this.mTopicListBean = mTopicListBean;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(this);
    }

    public void removeCallbacksAndMessages() {
        if (mWorkHandler != null) {
            // Clears every pending message and runnable, including a delayed upgrade check not yet
            // started.
            mWorkHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        super.onTerminate();
    }
}
