/*
 * Builds the personal-center menu of account, study record, version and about tiles, each with a
 * rounded image and a scale animation on focus. Clicks open the matching screen, except the
 * version tile, which restarts the app-upgrade check. A badge marks the version tile when the
 * upgrade component reports a new version, and the account name is refreshed on every resume.
 */
package tv.fun.math.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.fun.appupgrade.AppUpgrade;
import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.login.LoginHelper;
import tv.fun.math.memory.TVImageLoader;
import tv.fun.math.utils.AnimationUtil;
import tv.fun.math.utils.ReportHelper;

public class PersonalCenterActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {
    private String TAG = "PersonalCenterActivity";

    private TextView mTvAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        initViews();
    }

    @Override
    protected void initViews() {
        ImageView iv = findViewById(R.id.iv_account);
        TVImageLoader.getInstance().loadRoundImage(iv, R.drawable.pc_login, FunConstants.COMMON_FOCUS_RADIUS);
        View view = findViewById(R.id.rl_account);
        view.setOnFocusChangeListener(this);
        view.setOnClickListener(this);

        iv = findViewById(R.id.iv_record);
        TVImageLoader.getInstance().loadRoundImage(iv, R.drawable.pc_learn_record, FunConstants.COMMON_FOCUS_RADIUS);
        // The account value text lives inside the account container, so it is looked up from that
        // view rather than the whole layout.
        mTvAccount = view.findViewById(R.id.tv_account_value);

        view = findViewById(R.id.fl_record);
        view.setOnFocusChangeListener(this);
        view.setOnClickListener(this);

        view = findViewById(R.id.fl_version);
        view.setOnFocusChangeListener(this);
        view.setOnClickListener(this);

        iv = findViewById(R.id.iv_version);
        TVImageLoader.getInstance().loadRoundImage(iv, R.drawable.pc_version, FunConstants.COMMON_FOCUS_RADIUS);

        // At this point view is the version container, so the badge is found inside it; the badge
        // keeps its default visibility when no new version is reported.
        if (AppUpgrade.getInstance().getNewVersion()) {
            iv = view.findViewById(R.id.iv_new_version);
            iv.setImageResource(R.drawable.new_version);
            iv.setVisibility(View.VISIBLE);
        }

        view = findViewById(R.id.fl_about);
        view.setOnFocusChangeListener(this);
        view.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume rather than onCreate so the name is current after returning from the
        // account screen.
        mTvAccount.setText(LoginHelper.INSTANCE.getAccountName());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AnimationUtil.INSTANCE.runFocusScaleAnimation(v, hasFocus);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_account: {
                jumpToActivity(AccountDetailActivity.class);
                break;
            }

            case R.id.fl_record: {
                ReportHelper.report(this, ReportHelper.CLICK_STUDY_MARK);
                jumpToActivity(StudyRecordActivity.class);
                break;
            }

            case R.id.fl_version: {
                // Stops any running upgrade work before starting a new check, so a click never
                // runs two at once.
                AppUpgrade.getInstance().stop();
                AppUpgrade.getInstance().start(true, null, null);
                break;
            }

            case R.id.fl_about: {
                jumpToActivity(AboutActivity.class);
                break;
            }
        }
    }

}
