/*
 * Runs the home screen of a TV arithmetic app: five topic tiles, a personal-center tile and a
 * charts tile, each swapping its image and playing a sound as focus moves. On creation it quietly
 * fetches the topic list, then posts a delayed message through a weakly held handler to fetch best
 * ranking results and show an honors dialog at most once per new month or week. Background music
 * comes from a started and bound MusicService that plays while the screen is visible. A tile click
 * reloads the topic list if it is still missing, otherwise it opens the category screen for the
 * chosen topic id.
 */
package tv.fun.math.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.fun.appupgrade.AppUpgrade;
import tv.fun.math.FunApplication;
import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.RankBestResultBean;
import tv.fun.math.http.bean.TopicListBean;
import tv.fun.math.login.LoginHelper;
import tv.fun.math.utils.AnimationUtil;
import tv.fun.math.utils.MusicService;
import tv.fun.math.utils.ReportHelper;
import tv.fun.math.utils.SoundPlay;
import tv.fun.math.widgets.ConfirmDialog;
import tv.fun.math.widgets.FunToast;
import tv.fun.math.widgets.HonorsTipDialog;
import tv.fun.math.widgets.LoadingBar;

public class HomeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * What code of the delayed message that makes HomeHandler call getRankInfo.
     */
    private static final int MSG_RANKING_INFO = 0x201;
    private HomeHandler mHandler;
    /**
     * Topic id of the last clicked tile: 1 to 5 for add, subtract, multiply, divide and mixed, and
     * -1 for anything else; read again when a deferred topic-list load succeeds.
     */
    private int mTopicId = -1;
    /**
     * Launch time in seconds, set 3 s early, so the exit report is 3 s longer than the real stay:
     * starting at 1000 gives a base of 997, and leaving at 1060 reports 63.
     */
    private long mStartTime;
    //音乐播放业务
    private MusicService mMusicService;
    /**
     * Topic list from the server; it stays null until a fetch succeeds, and onClick uses that to
     * choose between loading and navigating.
     */
    private TopicListBean mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the tiles, and the handler must exist
        // before initData, whose success callback posts to it.
        setContentView(R.layout.activity_home);
        initViews();
        mHandler = new HomeHandler(this);
        initData(true);
        mStartTime = System.currentTimeMillis() / 1000 - 3;
        bindServiceConnection();
        ReportHelper.report(this, ReportHelper.START_APP);
        FunApplication.getInstance().checkUpgrade();
    }

    private void bindServiceConnection() {
        // Starting the service as well as binding it means unbinding in onDestroy doesn't stop it
        // on its own; binding is what hands back the instance used to play and pause.
        Intent i = new Intent(this, MusicService.class);
        startService(i);
        bindService(i, sc, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initViews() {

        ImageView iv = findViewById(R.id.iv_add);
        initView(iv, R.drawable.home_add, R.drawable.home_add_focus, R.raw.add);

        iv = findViewById(R.id.iv_subtract);
        initView(iv, R.drawable.home_subtract, R.drawable.home_subtract_focus, R.raw.subtrace);

        iv = findViewById(R.id.iv_multiply);
        initView(iv, R.drawable.home_multiply, R.drawable.home_multiply_focus, R.raw.multiply);

        iv = findViewById(R.id.iv_divide);
        initView(iv, R.drawable.home_divide, R.drawable.home_divide_focus, R.raw.divide);

        iv = findViewById(R.id.iv_mixed);
        initView(iv, R.drawable.home_mixed, R.drawable.home_mixed_focus, R.raw.mixed);

        iv = findViewById(R.id.iv_person_center);
        initView(iv, R.drawable.home_person, R.drawable.home_person_focus, R.raw.person_center);

        iv = findViewById(R.id.iv_charts);
        initView(iv, R.drawable.home_charts, R.drawable.home_charts_focus, R.raw.charts);

    }

    /**
     * Keeps the normal image, focused image and sound id as tags on the view, so the shared
     * onFocusChange can work for every tile without a per-tile switch.
     */
    private void initView(ImageView iv, int normalImage, int focusImage, int soundResId) {

        iv.setOnClickListener(this);
        iv.setOnFocusChangeListener(this);
        iv.setImageResource(normalImage);

        iv.setTag(R.id.image_item_id, normalImage);
        iv.setTag(R.id.image_item_focus_id, focusImage);
        iv.setTag(R.id.sound_res_id, soundResId);
    }


    /**
     * isFirst false means the user is waiting after a click: a loading bar is shown, and success
     * opens the category for mTopicId while failure shows a network-error toast. On the first,
     * silent load a failure is ignored. Every success caches the list in the application and
     * schedules the ranking fetch 2 s later.
     */
    private void initData(final Boolean isFirst) {

        String url = HttpReqUrl.URL_TOPIC_LIST;
        Http.getInstance().get(url, null, new CBHandler<TopicListBean>() {
            @Override
            public void onSuccess(TopicListBean obj) {
                mBean = obj;

                if (!isFirst) {
                    LoadingBar.getInstance().hide();
                    jumpCategoryActivity(mTopicId);
                }

                FunApplication.getInstance().setTopicListBean(mBean);
                mHandler.sendEmptyMessageDelayed(MSG_RANKING_INFO, 2000);
            }

            @Override
            public void onFailure(int errCode, String eResp) {
                if (!isFirst) {
                    LoadingBar.getInstance().hide();
                    FunToast.makeText(HomeActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, this);

        // The loading bar is shown after the request is issued; cancelling it cancels all requests
        // tagged with this activity.
        if (!isFirst) {
            LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {
                @Override
                public void onCancelListener() {
                    Http.getInstance().cancel(HomeActivity.this);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when the activity is really leaving, so a pause to open another screen
        // keeps pending work, while exiting drops upgrade checks, requests and any queued ranking
        // message.
        if (HomeActivity.this.isFinishing()) {
            FunApplication.getInstance().removeCallbacksAndMessages();
            AppUpgrade.getInstance().stop();
            Http.getInstance().cancel(this);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != sc) {
            unbindService(sc);
        }
        SoundPlay.getInstance().releasePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mMusicService is null until the binding connects, so the first onResume may find nothing
        // to play; onServiceConnected starts playback in that case.
        if (mMusicService != null) {
            mMusicService.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMusicService != null) {
            mMusicService.play();
        }
    }

    @Override
    public void onBackPressed() {

        ConfirmDialog exitDialog = new ConfirmDialog(HomeActivity.this,
                getString(R.string.exit_hint), getString(R.string.exit_confirm), getString(R.string.exit_cancel));
        exitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing because cancel
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportHelper.exitAppReport(HomeActivity.this, System.currentTimeMillis() / 1000 - mStartTime);
                finish();
            }
        });
        exitDialog.show();
    }

    private void writeSharePreference(SharedPreferences sp, String type, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(type, value);
        editor.apply();
    }

    /**
     * Shows at most one honors dialog per call. A monthly item whose month differs from the stored
     * "monthly" value wins and returns at once, so a pending weekly change waits for a later call.
     * Otherwise the last weekly item in the list is compared with the stored "weekly" value.
     * Stored values default to 0, so on the first run any non-zero month or week triggers the
     * dialog; for example stored 3 and server month 4 stores 4 and shows the monthly dialog.
     */
    private void getRankInfo() {
        String url = HttpReqUrl.URL_RANK_BEST_RESULT;
        Http.getInstance().get(url, null, new CBHandler<RankBestResultBean>() {
            @Override
            public void onSuccess(RankBestResultBean obj) {
                List<RankBestResultBean.RankItem> infoList = obj.getInfos();

                SharedPreferences sp = getSharedPreferences(
                        "rank_info", Context.MODE_PRIVATE);
                RankBestResultBean.RankItem weeklyItem = null;
                for (RankBestResultBean.RankItem item : infoList) {
                    if (FunConstants.MONTHLY.equals(item.getType())) {
                        int month = sp.getInt("monthly", 0);

                        // The new month is written before the dialog is shown, so the same ranking
                        // never shows twice.
                        if (item.getMonth() != month) {
                            writeSharePreference(sp, "monthly", item.getMonth());
                            HonorsTipDialog dialog = new HonorsTipDialog(HomeActivity.this, item);
                            dialog.show();
                            return;
                        }
                    } else if (FunConstants.WEEKLY.equals(item.getType())) {
                        weeklyItem = item;
                    }
                }

                if (weeklyItem != null) {
                    int week = sp.getInt("weekly", 0);

                    if (weeklyItem.getWeek() != week) {
                        writeSharePreference(sp, "weekly", weeklyItem.getWeek());
                        HonorsTipDialog dialog = new HonorsTipDialog(HomeActivity.this, weeklyItem);
                        dialog.show();
                    }
                }


            }

            @Override
            public void onFailure(int errCode, String eResp) {
            }
        }, this);
    }

    private void jumpCategoryActivity(int id) {
        Intent intent = new Intent(HomeActivity.this, CategoryActivity.class);
        intent.putExtra(PARAM_TOPIC_ID, id);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Cancels requests still running for this screen, including a first topic-list load; mBean
        // then stays null and the topic branch below starts a fresh, visible load.
        Http.getInstance().cancel(this);
        if (R.id.iv_person_center == v.getId()) {
            ReportHelper.report(this, ReportHelper.CLICK_PERSON_CENTER);
            jumpToActivity(PersonalCenterActivity.class);
        } else if (R.id.iv_charts == v.getId()) {
            ReportHelper.report(this, ReportHelper.CLICK_CHARTS);
            jumpToActivity(RankingListActivity.class);
        } else {
            if (R.id.iv_add == v.getId()) {
                mTopicId = 1;
            } else if (R.id.iv_subtract == v.getId()) {
                mTopicId = 2;
            } else if (R.id.iv_multiply == v.getId()) {
                mTopicId = 3;
            } else if (R.id.iv_divide == v.getId()) {
                mTopicId = 4;
            } else if (R.id.iv_mixed == v.getId()) {
                mTopicId = 5;
            } else {
                mTopicId = -1;
            }
            ReportHelper.report(this, ReportHelper.CLICK_TOPIC, mTopicId);
            // Login is only started here; navigation below goes ahead either way.
            if(!LoginHelper.INSTANCE.isLogin()) {
                FunApplication.getInstance().login();
            }
            if (mBean == null) {
                initData(false);
            } else {
                jumpCategoryActivity(mTopicId);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The casts unbox the tags set in initView, so only views set up there may use this
        // listener.
        if (hasFocus) {
            ((ImageView)v).setImageResource((int) v.getTag(R.id.image_item_focus_id));
            int soundResId = (int) v.getTag(R.id.sound_res_id);
            SoundPlay.getInstance().playLocal(soundResId, 0);
        } else {
            ((ImageView)v).setImageResource((int) v.getTag(R.id.image_item_id));
        }

        AnimationUtil.INSTANCE.runShakeAnimation(v, hasFocus);
    }

    /**
     * Binding is asynchronous: the service instance arrives here and playback starts at once; on
     * disconnect the reference is cleared so the lifecycle methods skip it.
     */
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMusicService = ((MusicService.BackSoundBinder) service).getService();
            mMusicService.play();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicService = null;
        }
    };

    /**
     * Holds the activity weakly so a delayed ranking message does not keep a finished activity
     * alive; if the activity is gone the message is dropped.
     */
    static class HomeHandler extends Handler {
        private WeakReference<Activity> mWeakReference;

        public HomeHandler(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = (HomeActivity) mWeakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_RANKING_INFO:
                    activity.getRankInfo();
                    break;
            }
        }
    }

}
