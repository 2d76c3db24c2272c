/*
 * Shows the upgrade screen, which moves through five UI states. State 1 shows a loading bar. State
 * 2 shows the version info with upgrade and ignore buttons, or a no-upgrade toast. State 3 shows a
 * progress bar, state 4 updates the percentage, and state 5 closes the screen after a successful
 * download or offers a retry. States arrive from start intents (only 1 or 2) and from UIStateEvent
 * posts on EventBus, and both paths go through refreshUpgradeState. curUiState lets older intents
 * and early progress events be dropped. The buttons call into UpgradeManager, and destroying the
 * screen cancels a running check.
 */
package tv.fun.appupgrade.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.fun.appupgrade.AppUpgrade;
import tv.fun.appupgrade.R;
import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.core.StoreHelper;
import tv.fun.appupgrade.core.UpgradeManager;
import tv.fun.appupgrade.utils.Utils;

/**
 * 内置App升级界面，有loading框的表现形式。
 */

public class UpgradeActivity extends Activity{

    private static final String TAG = "UpgradeActivity";

    private static final String EXTRA_KEY_UI_STATE = "ui_state";

    private BaseUpgradeInfo upgradeInfo;

    private View loadingBar;

    private View upgradeContainer;
    private TextView titleTxt;
    private TextView detailTxt;
    private View btnContainer;
    private View rlDoUpgrade;
    private TextView doUpgradeBtn;
    private View rlIgnoreUpgrade;
    private TextView ignoreUpgradeBtn;
    private View progressBar;
    private TextView progressTxt;
    private ProgressBar progress;

    /**
     * Last state shown. It starts at 0, below both states a start intent may carry.
     */
    private int curUiState = 0;

    /**
     * Set for a forced upgrade so the back key is swallowed. It is cleared when the user starts
     * the download.
     */
    private boolean preventBack;

    public static void start(Context context, int uiState){

        Intent intent = new Intent(context, UpgradeActivity.class);
        // Needed because UpgradeManager starts this screen from the Context held in its config,
        // which need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_KEY_UI_STATE, uiState);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_upgrade);

        initUI();

        EventBus.getDefault().register(this);

        parseStartIntent(getIntent());
        // After this, getIntent returns null, so later intents are parsed only through
        // onNewIntent.
        setIntent(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");

        parseStartIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        EventBus.getDefault().unregister(this);

        // Leaving the screen cancels a running check, but a download keeps going.
        UpgradeManager.getInstance().cancelRequest();
    }

    @Override
    public void onBackPressed() {

        if(preventBack){
            Log.d(TAG, "onBackPressed is force upgrade, prevent back!");
            return;
        }

        super.onBackPressed();
    }

    //同个界面，可以根据intent动态改变状态
    private void initUI() {

        loadingBar = findViewById(R.id.loadingbar);
        upgradeContainer = findViewById(R.id.upgrade_container);
        titleTxt = findViewById(R.id.title);
        detailTxt = findViewById(R.id.detail);
        btnContainer = findViewById(R.id.btn_container);
        rlDoUpgrade = findViewById(R.id.rl_do_upgrade);
        doUpgradeBtn = findViewById(R.id.btn_do_upgrade);
        rlIgnoreUpgrade = findViewById(R.id.rl_ignore_upgrade);
        ignoreUpgradeBtn = findViewById(R.id.btn_ignore_upgrade);
        progressBar = findViewById(R.id.progressbar);
        progressTxt = findViewById(R.id.progress_title);
        progress = findViewById(R.id.progress);

        rlDoUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the download lifts the back-key block, even for a forced upgrade.
                preventBack = false;
                UpgradeManager.getInstance().download();

                if(AppUpgrade.getInstance().getUpgradeCallback()!=null){
                    AppUpgrade.getInstance().getUpgradeCallback().reportSingleClick("22");
                }
            }
        });
        rlIgnoreUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the ignored version and clears download data, then the screen closes.
                UpgradeManager.getInstance().ignore();

                if(AppUpgrade.getInstance().getUpgradeCallback()!=null){
                    AppUpgrade.getInstance().getUpgradeCallback().reportSingleClick("23");
                }

                finish();
            }
        });
    }

    private void parseStartIntent(Intent intent){

        if(intent!=null) {
            // A missing extra reads as -1. That is below curUiState, which starts at 0, so the
            // intent is dropped by the check below. Values above 2 reach the exception.
            int uiState = intent.getIntExtra(EXTRA_KEY_UI_STATE, -1);
            Log.d(TAG, "parseStartIntent uiState:" + uiState);

            // Example: during a download curUiState is 3, so a later start with state 2 is dropped
            // and the progress view stays.
            if(curUiState > uiState){
                Log.d(TAG, "parseStartIntent uiState:" + uiState + " curUiState:"+curUiState+" ,the ui is showing already! return!");
                return;
            }

            if(uiState==1){
                refreshUpgradeState(new UIStateEvent(uiState));
            }else if(uiState==2) {
                // Takes the info UpgradeManager holds at this moment. requestManual is false, so a
                // non-forced upgrade keeps its ignore button.
                refreshUpgradeState(new UIStateEvent(uiState, false, UpgradeManager.getInstance().getUpgradeInfo()));
            }else{
                throw new IllegalStateException("illegal ui state when upgrade activity start!");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUpgradeState(final UIStateEvent event){

        int uistate = event.getUiState();
        Log.d(TAG, "refreshUpgradeState uistate:"+ uistate);

        switch (uistate){
            case 1:
                curUiState = uistate;

                loadingBar.setVisibility(View.VISIBLE);
                upgradeContainer.setVisibility(View.INVISIBLE);
                break;

            case 2:
                curUiState = uistate;
                upgradeInfo = event.getUpgradeInfo();
                // Without an upgrade, a toast is shown and the screen closes 2000 ms later.
                if(upgradeInfo!=null && upgradeInfo.hasUpgrade()){
                    loadingBar.setVisibility(View.GONE);
                    upgradeContainer.setVisibility(View.VISIBLE);
                    btnContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    titleTxt.setText(String.format(getResources().getString(R.string.dialog_title),
                            upgradeInfo.versionName(), Utils.getAppVersionName(this)));
                    detailTxt.setText(upgradeInfo.upgradeMsg());
                    //强制升级时不可以主动退出，需要截获back按键
                    if(upgradeInfo.isForceUpgrade()){
                        ignoreUpgradeBtn.setVisibility(View.GONE);

                        preventBack = true;

                    }else if(event.isRequestManual()){
                        ignoreUpgradeBtn.setVisibility(View.GONE);
                    }else{
                        ignoreUpgradeBtn.setVisibility(View.VISIBLE);
                    }
                    doUpgradeBtn.setText(getString(R.string.do_upgrade));
                    doUpgradeBtn.requestFocus();

                    // Records through StoreHelper that a newer version was shown.
                    StoreHelper.getInstance().setNewVersion(true);

                }else{
                    Toast.makeText(this, getString(R.string.no_upgrade), Toast.LENGTH_SHORT).show();
                    finishWithDelay(2000);
                }

                break;

            case 3:
                curUiState = uistate;

                loadingBar.setVisibility(View.GONE);
                upgradeContainer.setVisibility(View.VISIBLE);
                btnContainer.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;

            case 4:
                // Progress counts only once state 3 has been shown. While the loading bar (1) or
                // the info (2) is up, percentages are ignored.
                if(curUiState >= 3){
                    curUiState = uistate;

                    int pg = event.getDownloadProgress();
                    progressTxt.setText(String.format(getResources().getString(R.string.progress_title), pg));
                    progress.setProgress(pg);
                }
                break;

            case 5:
                if(curUiState >= 3){
                    curUiState = uistate;

                    loadingBar.setVisibility(View.GONE);
                    upgradeContainer.setVisibility(View.VISIBLE);
                    String filePath = event.getDownloadFilePath();
                    // An empty path means the failure event: the buttons return with a retry label
                    // and no ignore option. A non-empty path comes after UpgradeManager has
                    // already called install, so the screen just closes.
                    if(TextUtils.isEmpty(filePath)){
                        btnContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        ignoreUpgradeBtn.setVisibility(View.GONE);
                        doUpgradeBtn.setText(getString(R.string.do_retry));
                        doUpgradeBtn.requestFocus();
                    }else{
                        finish();
                    }
                }
                break;
        }
    }

    private void finishWithDelay(int delay){
        // A new Timer on each call; finish() runs after delay ms, then the timer's thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
                timer.cancel();
            }
        }, delay);
    }
}
