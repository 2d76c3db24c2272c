/*
 * Shows a study report screen driven by a D-pad. onCreate starts a network request under a loading
 * bar. On success, the returned bean is stored, initViews binds the views and refreshUI fills
 * them. On failure or cancel, the screen closes. The record list starts low, under the summary
 * panels. Pressing down lifts it and hides the panels, further presses page eleven rows at a time,
 * and up pages back until it restores the layout. mIsUp, mFocusView and the hint views are state
 * shared by the key handler, putBack and the back button.
 */
package tv.fun.math.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.adapter.StudyRecordAdapter;
import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.StudyRecordBean;
import tv.fun.math.utils.AnimationUtil;
import tv.fun.math.utils.Utils;
import tv.fun.math.widgets.FunToast;
import tv.fun.math.widgets.LoadingBar;
import tv.fun.math.widgets.StudyProgressBar;

/**
 * 学习报告详情
 */
public class StudyRecordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private ListView mLvwRecordList;
    private StudyRecordAdapter mAdapter;
    private StudyRecordBean mBean;
    /**
     * Last panel that gained focus, starting as the last-week panel, so putBack can return focus
     * to it.
     */
    private View mFocusView;
    private View mllContainer;
    private TextView mTvListTitle;
    /**
     * True while the list is lifted to the 240px top margin with the summary container hidden; set
     * by turnPage and cleared by putBack.
     */
    private boolean mIsUp;
    private ImageView mIvHint;
    private TextView mTvHint;
    /**
     * Rows per page jump; in integer division PAGE_SIZE / 2 is 5, so lists of five rows or fewer
     * never page and hide their hints.
     */
    public static final int PAGE_SIZE = 11;
    private ImageView mIvRank0;
    private ImageView mIvRank1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);
        initData();
    }

    @Override
    protected void initViews() {
        mLvwRecordList = findViewById(R.id.lvw_record_list);
        mAdapter = new StudyRecordAdapter(this);
        mLvwRecordList.setAdapter(mAdapter);
        mTvListTitle = findViewById(R.id.tv_list_title);
        mTvHint = findViewById(R.id.tv_hint);
        mIvHint = findViewById(R.id.iv_hint);
        mllContainer = findViewById(R.id.ll_container);

        View lastWeekStudy = findViewById(R.id.include_last_week);
        lastWeekStudy.setOnFocusChangeListener(this);
        lastWeekStudy.setOnClickListener(this);
        mIvRank0 = lastWeekStudy.findViewById(R.id.iv_ranking_0);
        mIvRank1 = lastWeekStudy.findViewById(R.id.iv_ranking_1);
        mFocusView = lastWeekStudy;

        View studyFlowers = findViewById(R.id.include_flowers);
        studyFlowers.setOnClickListener(this);
        studyFlowers.setOnFocusChangeListener(this);

        View studySummary = findViewById(R.id.include_study_summary);
        studySummary.setOnClickListener(this);
        studySummary.setOnFocusChangeListener(this);
    }

    /**
     * Linear search of the bean's flowers by type; when nothing matches or the list is null,
     * returns a new Flowers carrying only the type. Requires mBean to be set.
     */
    StudyRecordBean.Flowers getFlowerTypeData(String type) {
        StudyRecordBean.Flowers ret = null;
        List<StudyRecordBean.Flowers> flowerList = mBean.getFlowers();
        if (flowerList != null) {
            for (StudyRecordBean.Flowers item : flowerList) {
                if (type.equals(item.getType())) {
                    ret = item;
                    break;
                }
            }
        }

        if (ret == null) {
            ret = new StudyRecordBean.Flowers();
            ret.setType(type);
        }
        return ret;
    }

    private void refreshUI() {

        // Guards every bean access below; refreshUI runs only after a response has been stored.
        if (mBean == null) {
            return;
        }

        StudyRecordBean.Flowers flowerItem = getFlowerTypeData(FunConstants.WEEKLY);
        if (flowerItem != null) {
            View weekFlowers = findViewById(R.id.include_week_flowers);
            initFlowers(flowerItem, weekFlowers);
        }

        flowerItem = getFlowerTypeData(FunConstants.MONTHLY);
        if (flowerItem != null) {
            View monthFlowers = findViewById(R.id.include_month_flowers);
            initFlowers(flowerItem, monthFlowers);
        }

        TextView tvCompleteTime = findViewById(R.id.tv_complete_time);
        // The summary object is dereferenced without a check for all three fields.
        tvCompleteTime.setText(String.format(getString(R.string.times_d), mBean.getSummary().getTestTimes()));

        TextView tvCompleteItemCnt = findViewById(R.id.tv_complete_item_count);
        tvCompleteItemCnt.setText(String.format(getString(R.string.questions_d), mBean.getSummary().getCompleteItemCount()));

        TextView tvCostTime = findViewById(R.id.tv_cost_time);
        tvCostTime.setText(Utils.secToHourFormat(mBean.getSummary().getCostTime()));

        // A flag of 1 means the user is ranked this week; onClick reads the same flag to decide
        // whether to open the rank screen.
        if (1 == mBean.getInWeeklyList()) {
            mIvRank0.setImageResource(R.drawable.rank);
            mIvRank1.setImageResource(R.drawable.rank_tip);
        } else {
            mIvRank0.setImageResource(R.drawable.rank_not);
            mIvRank1.setImageResource(R.drawable.rank_not_tip);
        }

        // A null list and an empty list are treated alike as no data.
        if (mBean.getRecords() == null || mBean.getRecords().size() == 0){
            View emptyView = findViewById(R.id.tv_no_data);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Same threshold as turnPage, so a list too short to page also shows no paging hint.
        if (mBean.getRecords() == null || mBean.getRecords().size() <= PAGE_SIZE / 2){
            mIvHint.setVisibility(View.GONE);
            mTvHint.setVisibility(View.GONE);
        }
        mAdapter.setData(mBean.getRecords());
    }

    /**
     * Fills one flowers panel: the label follows the type, and the total count is shown and passed
     * to each bar for scaling. Difficulty 1 goes to the primary bar, 2 to the mid bar and any
     * other value to the high bar; a repeated difficulty overwrites the earlier one.
     */
    private void initFlowers(StudyRecordBean.Flowers flowerItem, View containerView) {
        TextView flowersType = containerView.findViewById(R.id.tv_flowers_type);
        if (FunConstants.WEEKLY.equals(flowerItem.getType())) {
            flowersType.setText(R.string.week_flowers);
        } else {
            flowersType.setText(R.string.month_flowers);
        }

        TextView tvFlowerCount = containerView.findViewById(R.id.tv_flowers);
        tvFlowerCount.setText(String.valueOf(flowerItem.getTotalCount()));

        List<StudyRecordBean.DetailItem> detailItemList = flowerItem.getDetails();
        if (detailItemList != null) {
            for (StudyRecordBean.DetailItem item : detailItemList) {
                if (1 == item.getDifficulty()) {
                    StudyProgressBar primary = containerView.findViewById(R.id.ProBar_primary);
                    primary.setData(item, flowerItem.getTotalCount());
                } else if (2 == item.getDifficulty()) {
                    StudyProgressBar midGrade = containerView.findViewById(R.id.ProBar_mid_grade);
                    midGrade.setData(item, flowerItem.getTotalCount());
                } else {
                    StudyProgressBar highGrade = containerView.findViewById(R.id.ProBar_high_grade);
                    highGrade.setData(item, flowerItem.getTotalCount());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Requests tagged with this activity are cancelled only when it is finishing, so a pause
        // for another screen leaves the request running.
        if (isFinishing()) {
            Http.getInstance().cancel(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // The activity is passed as the request tag that onPause uses to cancel. The callback
        // stores the bean before initViews and refreshUI because both read it.
        Http.getInstance().get(HttpReqUrl.URL_STUDY_RECORD, null, new CBHandler<StudyRecordBean>() {
            @Override
            public void onSuccess(StudyRecordBean obj) {
                LoadingBar.getInstance().hide();
                mBean = obj;
                initViews();
                refreshUI();
            }

            @Override
            public void onFailure(int errCode, String eResp) {
                FunToast.makeText(StudyRecordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                LoadingBar.getInstance().hide();
                finish();
            }

        }, this);
        // Cancelling the loading bar closes the screen instead of leaving an empty page.
        LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {
            @Override
            public void onCancelListener() {
                finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                turnPage(false);
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                turnPage(true);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * Trace with 30 rows. Down at row 0 lifts the list and shows the next hint. Down again jumps
     * to 11, then to 22, where 22+11 >= 30 switches to the last-page hint. A further down does
     * nothing. Up goes to 11 and then 0, and up at 0 calls putBack.
     */
    private void turnPage(boolean nextPage) {
        if (mAdapter != null && mAdapter.getCount() > PAGE_SIZE / 2) {

            int currentSelect = mLvwRecordList.getSelectedItemPosition();

            if (nextPage) {
                // Row 0 covers two cases: the first press lifts the list, and a press once lifted
                // jumps to the second page.
                if (currentSelect == 0) {
                    if (!mIsUp) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLvwRecordList.getLayoutParams();
                        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_240px);
                        mLvwRecordList.setLayoutParams(params);
                        mllContainer.setVisibility(View.INVISIBLE);
                        // The title becomes focusable to take focus away from the now hidden
                        // panels.
                        mTvListTitle.setFocusable(true);
                        mTvListTitle.requestFocus();
                        mIsUp = true;
                        if (mAdapter.getCount() > PAGE_SIZE){
                            showTurnPageHint(true);
                        } else {
                            showTurnPageHint(false);
                        }
                    } else {
                        mLvwRecordList.setSelection(PAGE_SIZE);
                        currentSelect = PAGE_SIZE;
                        showTurnPageHint(currentSelect);
                    }
                } else {
                    // Advances only when the target row exists.
                    if (currentSelect + PAGE_SIZE < mAdapter.getCount()) {
                        currentSelect += PAGE_SIZE;
                        mLvwRecordList.setSelection(currentSelect);
                        showTurnPageHint(currentSelect);
                    }

                }
            } else {
                // Going back always leaves a later page, so the next-page hint is restored.
                if (currentSelect - PAGE_SIZE >= 0) {
                    currentSelect -= PAGE_SIZE;
                    mLvwRecordList.setSelection(currentSelect);
                    showTurnPageHint(true);
                }  else if (currentSelect == 0) {
                    putBack();
                }
            }
        }
    }

    /**
     * Reverses the lift: 640px margin, panels shown, focus back on the remembered panel. Focus
     * moves before the title is made unfocusable so it never rests on a view that cannot hold it.
     */
    private void putBack(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLvwRecordList.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_640px);
        mLvwRecordList.setLayoutParams(params);
        mllContainer.setVisibility(View.VISIBLE);
        mFocusView.requestFocus();
        mTvListTitle.setFocusable(false);
        mIsUp = false;
        showTurnPageHint(true);
    }

    /**
     * Switches to the last-page hint when the page starting at currentSelect reaches the end; it
     * never switches back, so backward moves use the boolean form.
     */
    private void showTurnPageHint(int currentSelect){
        if (currentSelect + PAGE_SIZE >= mAdapter.getCount()){
            showTurnPageHint(false);
        }
    }

    /**
     * false shows the last-page image and text, true shows the next-page ones.
     */
    private void showTurnPageHint(boolean nextPage){
        if (!nextPage) {
            mIvHint.setImageResource(R.drawable.last_page);
            mTvHint.setText(R.string.last_page);
        } else {
            mIvHint.setImageResource(R.drawable.next_page);
            mTvHint.setText(R.string.next_page);
        }
    }

    /**
     * Builds thirty identical sample records whose flower counts run from 0 to 29.
     */
    private List<StudyRecordBean.Record> testData() {
        List<StudyRecordBean.Record> list = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            StudyRecordBean.Record record = new StudyRecordBean.Record();
            record.setCorrectRate("90.9");
            record.setCostTime("12分2秒");
            record.setDifficulty("中级");
            record.setFlowerCount(i);
            record.setItemBankName("二年级数学上");
            record.setUpdateTime("2019-03-21 10-09");
            record.setScore(99.8f);
            list.add(record);
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // Only the last-week panel acts on click; the flowers and summary panels are registered
        // but fall through. mBean is set before initViews registers this listener.
        if (R.id.include_last_week == v.getId()) {
            if (1 == mBean.getInWeeklyList()) {
                jumpToActivity(LastWeekRankActivity.class);
            } else {
                FunToast.makeText(this, R.string.not_ranking_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the list is lifted, back returns to row 0 and restores the layout instead of
        // closing the screen.
        if (mIsUp){
            mLvwRecordList.setSelection(0);
            putBack();
        } else {
            finish();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Scales the view to 1.04 on focus gain and back on loss, and records the focused panel
        // for putBack.
        AnimationUtil.INSTANCE.runFocusScaleAnimation(v, 1.04f, 1.04f, hasFocus);
        if (hasFocus) {
            mFocusView = v;
        }
    }
}
