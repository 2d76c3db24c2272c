/*
 * Lets the user pick one of three speeds from a test bank's time rule and returns the choice to
 * the caller. The rule arrives as a serializable extra; without it the screen closes at once. Each
 * option shows its time value next to a rounded image. Clicking an option with a positive time
 * returns that time and a difficulty of 1, 2 or 3 with RESULT_OK. Focus changes only scale the
 * options.
 */
package tv.fun.math.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.http.bean.TestBankBean;
import tv.fun.math.memory.TVImageLoader;
import tv.fun.math.utils.AnimationUtil;

public class DifficultySelectActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    /**
     * Supplies the three times: R1 for low, R2 for mid and R3 for high speed.
     */
    private TestBankBean.TimeRule mTimeRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_difficulty_select);
        initParam(getIntent());
        initViews();
    }

    private void initParam(Intent intent) {
        if (intent != null) {
            // The cast expects a TestBankBean.TimeRule. A missing extra leaves the field null, and
            // initViews then finishes the screen.
            mTimeRule = (TestBankBean.TimeRule) intent.getSerializableExtra(PARAM_TEST_SPEED);
        }
    }

    @Override
    protected void initViews() {
        // Returning right after finish keeps the getR calls below from running on a null rule.
        if (mTimeRule == null) {
            finish();
            return;
        }
        // 设置低速项的UI
        final View rlLowSpeed = findViewById(R.id.rl_low_speed);
        rlLowSpeed.setOnFocusChangeListener(this);
        rlLowSpeed.setOnClickListener(this);

        ImageView ivLowSpeed = findViewById(R.id.iv_low_speed);
        // All three images use the same radius constant, so their corners match.
        TVImageLoader.getInstance()
                                          .loadRoundImage(
                                              ivLowSpeed,
                                              R.drawable.low_speed,
                                              FunConstants.COMMON_FOCUS_RADIUS);
        TextView tvLowSpeed = rlLowSpeed.findViewById(R.id.tv_low_speed);
        tvLowSpeed.setText(String.valueOf(mTimeRule.getR1()));

        // 设置中速项的UI
        final View rlMidSpeed = findViewById(R.id.rl_mid_speed);
        rlMidSpeed.setOnFocusChangeListener(this);
        rlMidSpeed.setOnClickListener(this);

        ImageView ivMidSpeed = findViewById(R.id.iv_mid_speed);
        TVImageLoader.getInstance().loadRoundImage(
                                              ivMidSpeed,
                                              R.drawable.mid_speed,
                                              FunConstants.COMMON_FOCUS_RADIUS);
        TextView tvMidSpeed = rlMidSpeed.findViewById(R.id.tv_mid_speed);
        tvMidSpeed.setText(String.valueOf(mTimeRule.getR2()));

        // 设置高速的UI
        final View rlHighSpeed = findViewById(R.id.rl_high_speed);
        rlHighSpeed.setOnFocusChangeListener(this);
        rlHighSpeed.setOnClickListener(this);

        ImageView ivHighSpeed = findViewById(R.id.iv_high_speed);
        TVImageLoader.getInstance().loadRoundImage(
                                              ivHighSpeed,
                                              R.drawable.high_speed,
                                              FunConstants.COMMON_FOCUS_RADIUS);
        TextView tvHighSpeed = rlHighSpeed.findViewById(R.id.tv_high_speed);
        tvHighSpeed.setText(String.valueOf(mTimeRule.getR3()));

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Maps the clicked option to its time and difficulty level. For example, the mid option
        // with R2 = 60 returns time 60 and difficulty 2.
        int id = v.getId();
        int time = 0;
        int difficulty = 0;
        switch (id) {
            case R.id.rl_high_speed:
                time = mTimeRule.getR3();
                difficulty = 3;
                break;
            case R.id.rl_low_speed:
                time = mTimeRule.getR1();
                difficulty = 1;
                break;
            case R.id.rl_mid_speed:
                time = mTimeRule.getR2();
                difficulty = 2;
                break;
            default:
                break;
        }
        // A zero or negative time from the rule, or a click on any other view, keeps the screen
        // open with no result set.
        if (time > 0) {
            Intent intent = new Intent();
            intent.putExtra(BaseActivity.PARAM_TEST_TIME_LIMIT, time);
            intent.putExtra(BaseActivity.PARAM_TEST_DIFFICULTY, difficulty);
            this.setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This result carries no data, and the caller checks for data, so no test is started.
        this.setResult(RESULT_CANCELED);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The shared helper scales the option as it gains focus and is called with false when
        // focus leaves.
        AnimationUtil.INSTANCE.runFocusScaleAnimation(v, hasFocus);
    }
}
