/*
 * Base for the app's screens: it reports each resume and pause to the Umeng analytics agent and
 * defines the intent extra keys the screens use to pass data. Subclasses that override onResume or
 * onPause must call super to keep the analytics calls paired.
 */
package tv.fun.math.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

    /**
     * Sender and receiver must use the same constant. For example, CategoryActivity puts
     * PARAM_TEST_SPEED and DifficultySelectActivity reads it.
     */
    public static final String PARAM_TOPIC_ID    = "topic_id";
    public static final String PARAM_TEST_BANK_ID    = "test_bank_id";
    public static final String PARAM_TEST_TIME_LIMIT    = "test_time_limit";
    public static final String PARAM_TEST_DIFFICULTY    = "test_difficulty";
    public static final String PARAM_TEST_DATA_LIST    = "test_data_list";
    public static final String PARAM_TEST_TITLE_ICON    = "test_title_icon";
    public static final String PARAM_RANKING_TYPE    = "ranking_list_type";
    public static final String PARAM_RANKING_NUMBER    = "ranking_list_number";
    public static final String PARAM_RANKING_GRADE_LIST    = "ranking_list_grade_list";
    public static final String PARAM_RANKING_GRADE    = "ranking_list_grade";
    public static final String PARAM_RANKING_LIST_TOPIC_ID    = "ranking_list_topicId";
    public static final String PARAM_TEST_RESULT_LIST            = "test_result_list";
    public static final String PARAM_TEST_RESULT_RIGHT            = "test_result_right";
    public static final String PARAM_TEST_RESULT_WRONG            = "test_result_wrong";
    public static final String PARAM_TEST_RESULT_BEAN            = "test_result_bean";
    public static final String PARAM_TEST_DATA_RULE              = "test_data_rule";
    public static final String PARAM_TEST_DATA_COUNT              = "test_data_count";
    public static final String PARAM_TEST_DATA_TYPE              = "test_data_type";
    public static final String PARAM_TEST_TRY_AGAIN     = "test_try_again";
    public static final String PARAM_TEST_SPEED     = "test_speed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty hook; subclasses override it to set up their views, as DifficultySelectActivity does
     * from its onCreate.
     */
    protected void initViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume report is matched by the onPause report below, so the analytics session
        // covers the time this screen is in the foreground.
        MobclickAgent.onResume(this);
    }

    /**
     * Starts the given screen with no extras; screens that need parameters build their own Intent.
     */
    protected void jumpToActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
