/*
 * Shows the outcome of a finished test: counts of right and wrong answers, correct rate, flowers
 * earned, score, and a scrollable list of per-question results. onCreate reads the data from the
 * launching intent in initParam and only then builds the views in initViews, because initViews
 * reads mBean and mItemList. The two buttons end the activity with RESULT_OK and a boolean extra
 * telling the caller whether the user chose to try again.
 */
package tv.fun.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fun.math.R;
import tv.fun.math.adapter.TestResultListAdapter;
import tv.fun.math.http.bean.TestResultBean;
import tv.fun.math.utils.ReportHelper;
import tv.fun.math.utils.SoundPlay;
import tv.fun.math.utils.TestItemResult;
import tv.fun.math.widgets.FunLinearLayoutManager;

public class TestResultActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView mRecyclerView;
    private ImageView mIvHint;
    private TextView mTvHint;

    private TestResultListAdapter mAdapter;
    private List<TestItemResult> mItemList;

    private int mCorrectCount;
    private int mWrongCount;

    private TestResultBean mBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_reuslt);
        initParam(getIntent());
        initViews();
    }

    /**
     * Missing int extras fall back to 0. Without an intent it builds sample data instead: a bean
     * with fixed values and twelve items.
     */
    private void initParam(Intent i){
        if(i != null) {
            mBean = (TestResultBean) i.getSerializableExtra(PARAM_TEST_RESULT_BEAN);
            mItemList = (List<TestItemResult>) i.getSerializableExtra(PARAM_TEST_RESULT_LIST);
            mCorrectCount = i.getIntExtra(PARAM_TEST_RESULT_RIGHT, 0);
            mWrongCount = i.getIntExtra(PARAM_TEST_RESULT_WRONG, 0);
        }else {
            mBean = new TestResultBean();
            mBean.setCorrectRate("98%");
            mBean.setFlowerCount(9);
            mBean.setScore(90);
            mBean.setLimit(false);
            mCorrectCount = 90;
            mWrongCount = 10;
            mItemList = new ArrayList<TestItemResult>();
            // Item types cycle through (j + 1) % 3, so j = 0, 1, 2, 3 gives types 1, 2, 0, 1.
            for (int j = 0; j < 12; j++){
                TestItemResult bean = new TestItemResult();
                bean.setType(((j + 1)%3));
                bean.setExpression("10+21=31");
                bean.setAnswer("10");
                mItemList.add(bean);
            }
        }
    }

    /**
     * Requires initParam to have run, and requires mItemList to be non-null because its size is
     * read below.
     */
    @Override
    protected void initViews() {
        //Right count
        View incCorrect = findViewById(R.id.include_correct);
        // The four summary rows reuse one included layout, so each is filled the same way by
        // initIncludeView with an icon, a label resource and the value text.
        initIncludeView(incCorrect, R.drawable.test_right, R.string.right_NO, "" + mCorrectCount);

        //Wrong count
        View incWrong = findViewById(R.id.include_wrong);
        initIncludeView(incWrong, R.drawable.test_wrong, R.string.wrong_NO, "" + mWrongCount);

        //Correct rate
        View incCorrectRate = findViewById(R.id.include_correct_rate);
        initIncludeView(incCorrectRate, R.drawable.test_rate, R.string.correct_rate_1, mBean.getCorrectRate());

        //Flowers
        View incFlowers = findViewById(R.id.include_flowers);
        int resId;
        // The flower row label depends on the bean's limit flag: flowers_info_0 when limited,
        // flowers_info_1 otherwise.
        if (mBean.isLimit()) {
            resId = R.string.flowers_info_0;
        }else {
            resId = R.string.flowers_info_1;
        }
        initIncludeView(incFlowers, R.drawable.test_flower, resId, "" + mBean.getFlowerCount());

        //Mark
        TextView tvMark = findViewById(R.id.tv_mark);
        tvMark.setText("" + mBean.getScore());

        //Try again
        View incTryAgain = findViewById(R.id.include_try_again);
        incTryAgain.setOnClickListener(this);
        ((TextView) incTryAgain.findViewById(R.id.tv_title)).setText(R.string.try_again);

        //Go back
        View incGoBack = findViewById(R.id.include_go_back);
        incGoBack.setOnClickListener(this);
        ((TextView) incGoBack.findViewById(R.id.tv_title)).setText(R.string.go_back);

        //Result list
        mRecyclerView = findViewById(R.id.rcv_test_list);
        FunLinearLayoutManager layoutManager = new FunLinearLayoutManager(this, mRecyclerView);
        // With ten items or fewer the paging hint area is hidden and no boundary listener is set.
        // With more, the hint text and icon follow the list's scroll boundary.
        if (mItemList.size() <= 10){
            findViewById(R.id.rl_hint).setVisibility(View.GONE);
        }else{
            mTvHint = findViewById(R.id.tv_hint);
            mIvHint = findViewById(R.id.iv_hint);
            layoutManager.setListener(new FunLinearLayoutManager.OnBoundaryListener() {
                @Override
                public void onBoundary(int boundary) {
                    // Boundary 1 shows the next-page hint and boundary 2 the previous-page hint.
                    // Any other value leaves the hint as it was.
                    if (1 == boundary){
                        mIvHint.setImageResource(R.drawable.next_page);
                        mTvHint.setText(R.string.turn_down);
                    }else if (2 == boundary){
                        mIvHint.setImageResource(R.drawable.last_page);
                        mTvHint.setText(R.string.turn_up);
                    }
                }
            });
        }
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new TestResultListAdapter(this, mItemList);
        mRecyclerView.setAdapter(mAdapter);

        // The result sound plays through the shared SoundPlay player after a 200 ms delay.
        SoundPlay.getInstance().playLocal(R.raw.mark, 200);
    }

    /**
     * The view must contain iv_image, tv_name and tv_number. The value is set as plain text and
     * the label from a string resource.
     */
    private void initIncludeView(View view , int tipResId, int nameResId, String value){
        //Tip
        ImageView ivTip = view.findViewById(R.id.iv_image);
        ivTip.setImageResource(tipResId);
        //Title
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText(nameResId);
        //Number
        TextView tvNumber = view.findViewById(R.id.tv_number);
        tvNumber.setText(value);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Leaving with back gives RESULT_CANCELED and no try-again extra.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Only the two included buttons produce a result. Any other clicked view returns at once
     * without finishing.
     */
    @Override
    public void onClick(View v) {
        boolean tryAgain;
        int id = v.getId();
        switch (id) {
            case R.id.include_try_again:
                tryAgain = true;
                // Only the try-again choice is reported to statistics.
                ReportHelper.report(TestResultActivity.this, ReportHelper.TEST_TRY_AGAIN);
                break;
            case R.id.include_go_back:
                tryAgain = false;
                break;
            default:
                return;
        }
        // Both buttons send RESULT_OK, so the caller must read the boolean extra to tell them
        // apart.
        Intent i = new Intent();
        i.putExtra(PARAM_TEST_TRY_AGAIN, tryAgain);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
