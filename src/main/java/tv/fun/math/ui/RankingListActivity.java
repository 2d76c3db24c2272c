/*
 * Shows the ranking entrance screen: it loads one RankingListEntranceBean from the ranking
 * entrance URL and only then builds the views from it. The views are a flowers tile, weekly and
 * monthly ranking tiles, and a last-week mark. The network callback stores the bean in mBean and
 * calls initViews, so every view and click handler depends on that fetch having succeeded. Clicks
 * open the study record, the ranking detail screen or the last-week ranking. The menu key fetches
 * the rule text once and caches it in a dialog.
 */
package tv.fun.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;

import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpParams;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.RankingListEntranceBean;
import tv.fun.math.http.bean.RankingListRuleBean;
import tv.fun.math.utils.AnimationUtil;
import tv.fun.math.utils.Utils;
import tv.fun.math.widgets.FunToast;
import tv.fun.math.widgets.InstructionsDialog;
import tv.fun.math.widgets.LoadingBar;

public class RankingListActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Set only by the entrance request's success callback; initViews, jumpToRankingDetail and the
     * last-week click read it, so they must not run before that callback.
     */
    private RankingListEntranceBean mBean;
    /**
     * Created after the first successful rule request and reused afterwards; it stays null after a
     * failed request, so the next menu press asks again.
     */
    private InstructionsDialog mInstructionsDialog;
    /**
     * Set as a side effect of getWeekDesc and read by getMonthDesc, so initViews has to build the
     * week text before the month text.
     */
    private boolean mIsLeapYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        // initViews is not called here: the layout stays without data until the request in
        // initData returns.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Requests were started with this activity as their tag, so this drops pending callbacks
        // that would otherwise touch views after destruction.
        Http.getInstance().cancel(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        View flFlowers = findViewById(R.id.fl_flowers);
        flFlowers.setOnFocusChangeListener(this);
        flFlowers.requestFocus();
        flFlowers.setOnClickListener(this);
        AnimationUtil.INSTANCE.runFocusScaleAnimation(flFlowers, true);
        TextView tvWeekFlowers = flFlowers.findViewById(R.id.tv_week_flowers);
        // The weekly and monthly flower counts are both shown on the flowers tile.
        tvWeekFlowers.setText(String.format(getString(R.string.week_flowers_d), mBean.getWeeklyFlowerCount()));
        TextView tvMonthFlowers = flFlowers.findViewById(R.id.tv_month_flowers);
        tvMonthFlowers.setText(String.format(getString(R.string.month_flowers_d), mBean.getMonthlyFlowerCount()));

        View flWeekRank = findViewById(R.id.fl_week_rank);
        flWeekRank.setOnClickListener(this);
        flWeekRank.setOnFocusChangeListener(this);
        TextView tvWeekTitle = flWeekRank.findViewById(R.id.tv_week_title);
        String week = Utils.intToUppercase(mBean.getWeek());
        tvWeekTitle.setText(String.format(getString(R.string.week_rank_s), week));
        TextView tvWeekDesc = flWeekRank.findViewById(R.id.tv_week_desc);
        tvWeekDesc.setText(getWeekDesc(mBean.getMonth()));

        View flMonthRank = findViewById(R.id.fl_month_rank);
        flMonthRank.setOnClickListener(this);
        flMonthRank.setOnFocusChangeListener(this);
        TextView tvMonthTitle = flMonthRank.findViewById(R.id.tv_month_title);
        String month = Utils.intToUppercase(mBean.getMonth());
        tvMonthTitle.setText(String.format(getString(R.string.month_rank_s), month));
        TextView tvMonthDesc = flMonthRank.findViewById(R.id.tv_month_desc);
        tvMonthDesc.setText(getMonthDesc());

        View flLastWeekMark = findViewById(R.id.fl_last_week_mark);
        flLastWeekMark.setOnFocusChangeListener(this);
        flLastWeekMark.setOnClickListener(this);
        ImageView ivLastWeekRank = flLastWeekMark.findViewById(R.id.iv_last_week_rank);
        // Only the value 1 counts as being on last week's list; any other value shows the
        // not-ranked image, matching the check in onClick.
        if (1 == mBean.getInWeeklyList()) {
            ivLastWeekRank.setImageResource(R.drawable.entrance_rank);
        } else {
            ivLastWeekRank.setImageResource(R.drawable.entrance_not_rank);
        }
    }

    /**
     * Builds the weekly description from the remaining days and the week's start and end month and
     * day. The date strings are split on "-", and the last two parts are read as month and day, so
     * a year-month-day string works, and so does a month-day one. Any missing part, a non-numeric
     * part or a null string throws, and the catch leaves the result as the empty string.
     */
    private String getWeekDesc(int month) {
        String s = "";
        try {
            String[] startTime = mBean.getWeekStartTime().split("-");
            String[] endTime = mBean.getWeekEndTime().split("-");
            int startTimeDay = Integer.parseInt(startTime[startTime.length - 1]);
            int startTimeMonth = Integer.parseInt(startTime[startTime.length - 2]);
            int endTimeDay = Integer.parseInt(endTime[endTime.length - 1]);
            int endTimeMonth = Integer.parseInt(endTime[endTime.length - 2]);
            // The year is read only for a February ranking month whose start string has three
            // parts. A year divisible by 400 is leap; one divisible by 4 but not by 100 is leap; a
            // year divisible by 100 but not 400 is not. The flag is only ever set to true here.
            if (2 == month && 3 == startTime.length) {
                int year = Integer.parseInt(startTime[0]);
                if (year % 400 == 0)
                    mIsLeapYear = true;
                else if (year % 4 == 0 && year % 100 != 0)
                    mIsLeapYear = true;

            }
            s = String.format(getString(R.string.week_rank_desc_d), mBean.getWeekRemainDays(),
                    startTimeMonth, startTimeDay, endTimeMonth, endTimeDay);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Builds the monthly description with the month's day count taken from a non-leap table. For
     * example, month 4 gives index 3 and 30 days. A month outside 1..12 throws on the array index,
     * and the empty string is returned. The month number is passed twice to the format string,
     * followed by the day count.
     */
    private String getMonthDesc() {
        String s = "";
        try {
            int i = mBean.getMonth() - 1;
            int day = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}[i];
            // mIsLeapYear is only set when the month is February, so this override to 29 applies
            // to February.
            if (mIsLeapYear) day = 29;
            s = String.format(getString(R.string.month_rank_desc_d), mBean.getMonthRemainDays(),
                    mBean.getMonth(), mBean.getMonth(), day);
        } catch (Exception e) {
        }
        return s;
    }

    private void initData() {

        // The request is started before the loading bar is shown; the bar is hidden again in both
        // callbacks.
        Http.getInstance().get(HttpReqUrl.URL_RANKING_LIST_ENTRANCE, null, new CBHandler<RankingListEntranceBean>() {
            @Override
            public void onSuccess(RankingListEntranceBean rankingListEntranceBean) {
                LoadingBar.getInstance().hide();
                mBean = rankingListEntranceBean;
                initViews();
            }

            @Override
            public void onFailure(int errCode, String eResp) {
                FunToast.makeText(RankingListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                LoadingBar.getInstance().hide();
                // Without entrance data the screen has nothing to show, so a failed request closes
                // it after the toast.
                finish();
            }
        }, this);
        LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {
            @Override
            public void onCancelListener() {
                // Dismissing the loading bar leaves the screen without waiting for the response.
                finish();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rst;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showRuleDialog();
                rst = true;
                break;
            default:
                rst = super.onKeyUp(keyCode, event);
                break;
        }
        return rst;
    }

    /**
     * Shows the cached dialog if it exists. Otherwise it requests the math ranking rule and builds
     * the dialog from its title and content on success. Cancelling the loading bar cancels the
     * activity's requests but keeps the screen open.
     */
    private void showRuleDialog() {
        if (mInstructionsDialog != null) {
            mInstructionsDialog.show();
        } else {
            HttpParams params = new HttpParams();
            params.add("appType", "math");
            params.add("ruleType", "mathRanking");
            Http.getInstance().get(HttpReqUrl.URL_RANKING_LIST_RULE, params, new CBHandler<RankingListRuleBean>() {
                @Override
                public void onSuccess(RankingListRuleBean bean) {
                    LoadingBar.getInstance().hide();
                    mInstructionsDialog = new InstructionsDialog(RankingListActivity.this, bean.getTitle(), bean.getContent());
                    mInstructionsDialog.show();
                }

                @Override
                public void onFailure(int errCode, String eResp) {
                    FunToast.makeText(RankingListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    LoadingBar.getInstance().hide();
                }
            }, this);
            LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {
                @Override
                public void onCancelListener() {
                    Http.getInstance().cancel(RankingListActivity.this);
                }
            });
        }
    }

    /**
     * Opens the detail screen with the list of grades and the ranking type. A WEEKLY type sends
     * the week number, weekly grade and weekly topic id; any other type sends the monthly
     * counterparts.
     */
    private void jumpToRankingDetail(String type) {
        Intent intent = new Intent(this, RankingListDetailActivity.class);
        // The detail screen reads this extra back with getIntegerArrayListExtra, so the grades
        // have to be an integer ArrayList for that read to return them.
        intent.putExtra(PARAM_RANKING_GRADE_LIST, (Serializable) mBean.getGrades());
        intent.putExtra(PARAM_RANKING_TYPE, type);

        if (FunConstants.WEEKLY.equals(type)) {
            intent.putExtra(PARAM_RANKING_NUMBER, mBean.getWeek());
            intent.putExtra(PARAM_RANKING_GRADE, mBean.getWeeklyGrade());
            intent.putExtra(PARAM_RANKING_LIST_TOPIC_ID, mBean.getWeeklyTopicId());
        } else {
            intent.putExtra(PARAM_RANKING_NUMBER, mBean.getMonth());
            intent.putExtra(PARAM_RANKING_GRADE, mBean.getMonthlyGrade());
            intent.putExtra(PARAM_RANKING_LIST_TOPIC_ID, mBean.getMonthlyTopicId());
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_flowers:
                jumpToActivity(StudyRecordActivity.class);
                break;
            case R.id.fl_month_rank:
                jumpToRankingDetail(FunConstants.MONTHLY);
                break;
            case R.id.fl_week_rank:
                jumpToRankingDetail(FunConstants.WEEKLY);
                break;
            case R.id.fl_last_week_mark:
                // A user not on last week's list gets a toast instead of the last-week screen.
                if (1 == mBean.getInWeeklyList()) {
                    jumpToActivity(LastWeekRankActivity.class);
                } else {
                    FunToast.makeText(RankingListActivity.this, R.string.not_ranking_tip, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AnimationUtil.INSTANCE.runFocusScaleAnimation(v, hasFocus);
    }
}
