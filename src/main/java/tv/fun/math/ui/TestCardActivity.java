/*
 * Runs a timed multiple-choice arithmetic quiz driven by remote-control keys. The questions come
 * from a serialized list in the launching intent, or they are generated on a worker thread from a
 * rule. A start animation plays first. After that, a main-thread Handler drives the 200 ms
 * countdown ticks, the switch to the next question and the result upload. A question ends only in
 * checkAnswer, from either a click or a timeout. mIsFilter gates both key input and answer
 * handling, and onPause, onResume and mIsStopManual rebuild the pending messages after the screen
 * was left.
 */
package tv.fun.math.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpParams;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.ManualTestBankBean;
import tv.fun.math.http.bean.TestBankBean;
import tv.fun.math.http.bean.TestResultBean;
import tv.fun.math.mathExpression.BaseExpression;
import tv.fun.math.mathExpression.ThreeExpression;
import tv.fun.math.mathExpression.ThreeExpressionCmp;
import tv.fun.math.mathExpression.TwoExpression;
import tv.fun.math.mathExpression.TwoExpressionCmp;
import tv.fun.math.memory.TVImageLoader;
import tv.fun.math.utils.AnimationUtil;
import tv.fun.math.utils.SoundPlay;
import tv.fun.math.utils.TestData;
import tv.fun.math.utils.TestItemResult;
import tv.fun.math.widgets.ConfirmDialog;
import tv.fun.math.widgets.FunToast;
import tv.fun.math.widgets.LoadingBar;
import tv.fun.math.widgets.RoundProgressView;

/**
 * Shows one question at a time from mTestDataList, with up to three answer options (A, B, C) and a
 * round countdown, and records each answer for the result screen.
 */
public class TestCardActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {

    private static final String TAG = "TestCardActivity";
    /**
     * Message codes handled by the Handler built in initHandler.
     */
    private static final int MSG_START_TEST = 20;
    private static final int MSG_COUNTDOWN = 257;
    private static final int MSG_RESULT_DIALOG = 258;
    private static final int MSG_NEXT_QUESTION = 259;
    /**
     * Request code for the result screen, checked in onActivityResult.
     */
    private static final int TEST_RESULT = 1;

    /**
     * Questions of the current run, indexed by mCurrentIndex; cleared and refilled before each
     * run.
     */
    private List<TestData> mTestDataList = new ArrayList<TestData>();
    private AnimationDrawable mAnimationDrawable;

    private RoundProgressView mRpvCountdown;
    private TextView mTvCountdown;

    private TextView mTvQuestion0;
    private TextView mTvQuestion1;
    private TextView mTvQuestion2;

    private View mViewOptionB;
    private View mViewOptionC;

    private TextView mTvOptionA;
    private TextView mTvOptionB;
    private TextView mTvOptionC;

    /*** test information **/
    private int mType;
    /**
     * Seconds per question; the countdown runs in 200 ms ticks, so a question gets mTimeLimit * 5
     * ticks.
     */
    private int mTimeLimit;  //(second)/question
    private int mDifficulty;
    private int mTestBankId;
    TextView mNumber;
    /**
     * True while no answer is accepted: during the start animation, and between an answer and the
     * next question. While true, dispatchKeyEvent swallows every key except back. It starts true
     * so that keys are blocked until the first question shows.
     */
    private boolean mIsFilter = true;
    private int mCurrentIndex;
    /**
     * Ticks left for the current question, from mTimeLimit * 5 down to 0; onPause keeps it so the
     * countdown can resume from the same tick.
     */
    private int mCountDown;
    /**
     * Result icons of options A, B and C in that order, so a list index equals an answer index 0
     * to 2.
     */
    private List<ImageView> mIvResultList = new ArrayList<ImageView>();
    private int mCorrectCount;
    /**
     * Run of consecutive right answers; reset by any wrong answer or timeout.
     */
    private int mContinueRight;
    private List<TestItemResult> mTestItemResultList = new ArrayList<TestItemResult>();
    /**
     * Ticks used over all answered questions; divided by 5 into whole seconds for the upload.
     */
    private int mTotalTime;
    private String mTitleIcon;

    /**
     * Number of questions to generate; a value above zero, together with mRule, selects generated
     * mode.
     */
    private int mTestListCount;
    private TestBankBean.Rule mRule;

    /**
     * Tells onResume whether it must restart the message flow that onPause removed.
     */
    private boolean mIsStopManual;

    private View mStartView;


    /**
     * Created in initHandler on the main thread; it stays null if init finishes early, hence the
     * null checks in onPause and onResume.
     */
    Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_card);
        init();
    }

    /**
     * Reads the test setup from the intent. A fixed question list starts the test at once.
     * Generated mode starts later, from the async task's onPostExecute.
     */
    protected void init() {
        Intent intent = getIntent();
        List<TestBankBean.TestItem> testItemList = null;
        if (intent != null) {
            testItemList =
                    (List<TestBankBean.TestItem>) intent.getSerializableExtra(PARAM_TEST_DATA_LIST);
            mTimeLimit = intent.getIntExtra(PARAM_TEST_TIME_LIMIT, 0);
            mDifficulty = intent.getIntExtra(PARAM_TEST_DIFFICULTY, 0);
            mTestBankId = intent.getIntExtra(PARAM_TEST_BANK_ID, 0);
            mTestListCount = intent.getIntExtra(PARAM_TEST_DATA_COUNT, 0);
            mTitleIcon = intent.getStringExtra(PARAM_TEST_TITLE_ICON);
            if (mTestListCount > 0) {
                mRule = (TestBankBean.Rule) intent.getSerializableExtra(PARAM_TEST_DATA_RULE);
                mType = intent.getIntExtra(PARAM_TEST_DATA_TYPE, 0);
            }

        }
        // Without a time limit or a bank id there is nothing to run, so the activity closes before
        // any view or handler is set up.
        if (mTimeLimit == 0 || mTestBankId == 0) {
            finish();
            return;
        }
        initViews();
        initHandler();
        // A non-empty serialized list wins over the rule, even when both are present.
        if (testItemList != null && testItemList.size() > 0) {
            manualDataToTestDataList(testItemList);
            startTest();
        } else {
            if (mRule != null && mTestListCount > 0) {
                autoDataToTestDataList();
            } else {
                finish();
                return;
            }
        }
        // Keeps the first onResume after init from restarting anything.
        mIsStopManual = false;
    }


    /**
     * Resets the per-run counters so a retry starts clean. It shows the start overlay, and 3.5 s
     * later MSG_START_TEST shows the first question. mIsFilter is already true here, from its
     * initial value or from the last checkAnswer.
     */
    private void startTest() {
        mCurrentIndex = 0;
        mTotalTime = 0;
        mCorrectCount = 0;
        mContinueRight = 0;
        mTestItemResultList.clear();
        mViewOptionB.requestFocus();
        mStartView = findViewById(R.id.fl_start_countdown);
        mStartView.setVisibility(View.VISIBLE);
        ImageView iv = findViewById(R.id.iv_start_countdown);
        mAnimationDrawable = (AnimationDrawable) iv.getDrawable();
        mAnimationDrawable.start();
        handler.sendEmptyMessageDelayed(MSG_START_TEST, 3500L);
    }


    /**
     * Used for a retry when the run came from a fixed list: it fetches that bank again from the
     * server. Both outcomes hide the loading bar. An empty list, a failure or a cancel closes the
     * activity, and a cancel also drops the requests tagged with this activity.
     */
    private void getManualTestList() {
        HttpParams params = new HttpParams();
        params.add("itemBankId", mTestBankId);
        Http.getInstance().get(HttpReqUrl.URL_MANUAL_TEST_BANK, params,
                new CBHandler<ManualTestBankBean>() {
            @Override
            public void onSuccess(ManualTestBankBean obj) {
                LoadingBar.getInstance().hide();
                List<TestBankBean.TestItem> testItemList = obj.getItems();
                if (testItemList == null || testItemList.size() <= 0) {
                    TestCardActivity.this.finish();
                    return;
                }
                manualDataToTestDataList(testItemList);
                startTest();
            }

            @Override
            public void onFailure(int errCode, String eResp) {
                LoadingBar.getInstance().hide();
                FunToast.makeText(TestCardActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                TestCardActivity.this.finish();
            }
        }, this);
        LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {
            @Override
            public void onCancelListener() {
                Http.getInstance().cancel(TestCardActivity.this);
                TestCardActivity.this.finish();
            }
        });
    }

    /**
     * The three options share one layout with a tv_option text and an iv_result icon; adding them
     * as A, B, C sets the icon list order.
     */
    @Override
    protected void initViews() {
        if (mTitleIcon != null && !"".equals(mTitleIcon)) {
            ImageView ivTitle = findViewById(R.id.iv_title);
            TVImageLoader.getInstance().loadGlideImage(ivTitle, mTitleIcon);
        }
        mNumber = findViewById(R.id.number);
        mRpvCountdown = findViewById(R.id.rpv_countdown);
        mTvCountdown = findViewById(R.id.tv_countdown);
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling twice.
        float fontSize = getResources().getDimension(R.dimen.text_size_36);
        mTvCountdown.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        mTvQuestion0 = findViewById(R.id.tv_question_0);
        mTvQuestion1 = findViewById(R.id.tv_question_1);
        mTvQuestion2 = findViewById(R.id.tv_question_2);

        View optionA = findViewById(R.id.include_option_a);
        optionA.setOnClickListener(this);
        optionA.setOnFocusChangeListener(this);
        mTvOptionA = optionA.findViewById(R.id.tv_option);
        ImageView ivResultA = optionA.findViewById(R.id.iv_result);
        mIvResultList.add(ivResultA);

        mViewOptionB = findViewById(R.id.include_option_b);
        mViewOptionB.setOnClickListener(this);
        mViewOptionB.setOnFocusChangeListener(this);
        mTvOptionB = mViewOptionB.findViewById(R.id.tv_option);
        ImageView ivResultB = mViewOptionB.findViewById(R.id.iv_result);
        mIvResultList.add(ivResultB);

        mViewOptionC = findViewById(R.id.include_option_c);
        mViewOptionC.setOnClickListener(this);
        mViewOptionC.setOnFocusChangeListener(this);
        mTvOptionC = mViewOptionC.findViewById(R.id.tv_option);
        ImageView ivResultC = mViewOptionC.findViewById(R.id.iv_result);
        mIvResultList.add(ivResultC);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the filter is on, a non-back key returns true and never reaches a view. Back always
        // goes through to super.
        return (mIsFilter && event.getKeyCode() !=
                KeyEvent.KEYCODE_BACK) || super.dispatchKeyEvent(event);
    }


    /**
     * Rounds the remaining ticks up to whole seconds. For example, 23 ticks gives 4 with remainder
     * 3, which shows as 5; 25 ticks gives 5; 0 gives 0.
     */
    private String getCountDown() {
        int countDown = mCountDown / 5;
        if (mCountDown % 5 > 0) {
            countDown += 1;
        }
        String format = getString(R.string.time_format);
        return String.format(format, countDown);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Each tick paints first and checks afterwards, so 0 is shown before the
                    // timeout. With a 10 s limit, the values 50 down to 0 are painted and the
                    // timeout comes about 10.2 s after the question appears.
                    case MSG_COUNTDOWN:
                        mRpvCountdown.setProgress(mCountDown);
                        mTvCountdown.setText(getCountDown());
                        if (mCountDown == 0) {
                            // A timeout counts as answer -1. checkAnswer removes all pending
                            // messages, so no further tick follows.
                            checkAnswer(-1);
                        } else {
                            mCountDown--;
                            sendEmptyMessageDelayed(MSG_COUNTDOWN, 200L);
                        }
                        break;
                    case MSG_NEXT_QUESTION:
                        nextQuestion();
                        break;
                    case MSG_RESULT_DIALOG:
                        showTestResult();
                        break;

                    // Hides the start overlay after its animation and shows the question at
                    // mCurrentIndex.
                    case MSG_START_TEST:
                        mAnimationDrawable.stop();
                        mStartView.setVisibility(View.GONE);
                        nextQuestion();
                        break;
                }
            }
        };
    }

    /**
     * An underscore marks the blank, which is drawn as a dotted box; only the first underscore
     * counts. For example, "3+4=_" gives "3+4=" and a box, "_+4=7" gives a box and "+4=7", and
     * "3+_=7" gives "3+", a box and "=7". Text without an underscore fills the first view alone.
     * Questions longer than 14 characters get the smaller font.
     */
    private void setExpression(String question) {

        float fontSize = getResources().getDimension(R.dimen.dimen_160px);
        if (question.length() > 14) {
            fontSize = getResources().getDimension(R.dimen.test_option_font_0);
        }

        int pos = question.indexOf("_");
        if (-1 == pos) {
            mTvQuestion0.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            mTvQuestion0.setText(question);
            mTvQuestion0.setBackgroundResource(0);
            mTvQuestion1.setVisibility(View.GONE);
            mTvQuestion2.setVisibility(View.GONE);
        } else if (pos == 0) {
            mTvQuestion0.setText("");
            mTvQuestion0.setBackgroundResource(R.drawable.shape_dotted_big_square);
            mTvQuestion1.setBackgroundResource(0);
            mTvQuestion1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            mTvQuestion1.setText(question.substring(1));
            mTvQuestion1.setVisibility(View.VISIBLE);
            mTvQuestion2.setVisibility(View.GONE);
        } else if (pos == question.length() - 1) {
            mTvQuestion0.setBackgroundResource(0);
            mTvQuestion0.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            mTvQuestion0.setText(question.substring(0, question.length() - 1));
            mTvQuestion1.setText("");
            mTvQuestion1.setBackgroundResource(R.drawable.shape_dotted_big_square);
            mTvQuestion1.setVisibility(View.VISIBLE);
            mTvQuestion2.setVisibility(View.GONE);
        } else {
            mTvQuestion0.setBackgroundResource(0);
            mTvQuestion0.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            mTvQuestion0.setText(question.substring(0, pos));
            mTvQuestion1.setText("");
            mTvQuestion1.setBackgroundResource(R.drawable.shape_dotted_big_square);
            mTvQuestion1.setVisibility(View.VISIBLE);
            mTvQuestion2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            mTvQuestion2.setText(question.substring(pos + 1));
            mTvQuestion2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs mCurrentIndex to be below the list size; callers ensure it. It shows the question,
     * resets the countdown and progress maximum to mTimeLimit * 5, and hides the last question's
     * icons. Only then does it clear mIsFilter to accept answers, with the first tick 200 ms
     * later.
     */
    private void nextQuestion() {
        TestData testData = mTestDataList.get(mCurrentIndex);
        setExpression(testData.getQuestion());
        setOption(testData);
        mCountDown = mTimeLimit * 5;
        mRpvCountdown.setMax(mCountDown);
        mTvCountdown.setText(getCountDown());
        mNumber.setText(getFinishedRatio());
        for (ImageView view : mIvResultList) {
            view.setVisibility(View.INVISIBLE);
        }
        mIsFilter = false;
        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 200L);
    }

    /**
     * The longest option picks one font size for all options: more than 3 characters uses the
     * smaller font. At least two options are needed; option C is hidden when there are only two.
     * Focus goes back to B, the middle option.
     */
    private void setOption(TestData testData) {
        List<String> optionList = testData.getOptions();
        int maxLen = 0;
        for (String option : optionList) {
            if (option.length() > maxLen) {
                maxLen = option.length();
            }
        }
        float fontSize = getResources().getDimension(R.dimen.test_option_font_0);
        if (maxLen > 3) {
            fontSize = getResources().getDimension(R.dimen.test_option_font_1);
        }
        mTvOptionA.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mTvOptionA.setText(optionList.get(0));
        mTvOptionB.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mTvOptionB.setText(optionList.get(1));
        if (optionList.size() > 2) {
            mTvOptionC.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            mTvOptionC.setText(optionList.get(2));
            mViewOptionC.setVisibility(View.VISIBLE);
        } else {
            mViewOptionC.setVisibility(View.GONE);
        }
        mViewOptionB.requestFocus();
    }

    /**
     * Uploads the run's score. completeCount and totalCount are both the list size, and costTime
     * uses integer division, so 123 ticks are sent as 24 s. On success it opens the result screen
     * for TEST_RESULT and clears mIsStopManual, so coming back does not restart a question. On
     * failure it shows a toast and closes.
     */
    private void showTestResult() {

        HttpParams params = new HttpParams();
        params.add("itemBankId", mTestBankId);
        params.add("correctCount", mCorrectCount);
        params.add("completeCount", mTestDataList.size());
        params.add("totalCount", mTestDataList.size());
        params.add("difficulty", mDifficulty);
        params.add("costTime", (mTotalTime / 5));
        Http.getInstance().post(HttpReqUrl.URL_UPLOAD_TEST_RESULT, params,
                new CBHandler<TestResultBean>() {
            @Override
            public void onSuccess(TestResultBean obj) {
                LoadingBar.getInstance().hide();
                Intent intent = new Intent(TestCardActivity.this, TestResultActivity.class);
                intent.putExtra(PARAM_TEST_RESULT_BEAN, obj);
                intent.putExtra(PARAM_TEST_RESULT_LIST, (Serializable) mTestItemResultList);
                intent.putExtra(PARAM_TEST_RESULT_RIGHT, mCorrectCount);
                intent.putExtra(PARAM_TEST_RESULT_WRONG, (mTestDataList.size() - mCorrectCount));
                mIsStopManual = false;
                startActivityForResult(intent, TEST_RESULT);
            }

            @Override
            public void onFailure(int errCode, String eResp) {
                LoadingBar.getInstance().hide();
                FunToast.makeText(TestCardActivity.this, R.string.network_error,
                        Toast.LENGTH_SHORT).show();
                TestCardActivity.this.finish();
            }
        }, this);

        LoadingBar.getInstance().show(this, new LoadingBar.LoadingDataObserver() {
            @Override
            public void onCancelListener() {
                Http.getInstance().cancel(TestCardActivity.this);
                TestCardActivity.this.finish();
            }
        });
    }

    /**
     * One-based position of the current question; index 0 of 10 gives "1/10".
     */
    public String getFinishedRatio() {
        int testSize = mTestDataList.size();
        return (mCurrentIndex + 1) + "/" + testSize;
    }


    /**
     * Does not call super, so back never closes the screen directly. It only acts while a run is
     * in progress, with the overlay hidden and questions left; at any other time it does nothing.
     */
    @Override
    public void onBackPressed() {
        // mStartView is only set once the test has been started
        if (mStartView != null && mStartView.getVisibility() != View.VISIBLE) {
            if (mTestDataList != null && mCurrentIndex < mTestDataList.size()) {
                ConfirmDialog dialog = new ConfirmDialog(this, R.string.test_not_finish,
                        R.string.test_leave, R.string.test_go_on);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Going on sends again the message removed below. That is
                        // MSG_NEXT_QUESTION if the last question was already answered (filter on);
                        // otherwise it is a countdown tick that continues from the kept
                        // mCountDown.
                        mIsStopManual = true;
                        if (mIsFilter) {
                            handler.sendEmptyMessage(MSG_NEXT_QUESTION);
                        } else {
                            handler.sendEmptyMessage(MSG_COUNTDOWN);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TestCardActivity.this.finish();
                    }
                });
                mIsStopManual = false;
                dialog.show();
                // Removing every pending message freezes the countdown, or the question switch,
                // while the dialog is open.
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Removes all pending messages, so no tick or switch fires while the screen is hidden;
     * mCountDown keeps its value for onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mIsStopManual is false on the first resume after init and after a path that resumes the
        // test itself (back dialog, result screen). Otherwise onPause removed all messages, and
        // this restarts the start animation, the pending question switch or the countdown from
        // the saved tick. Nothing is pending before the first start, nor while the result uploads
        // or the next run loads, whose callbacks go on by themselves.
        if (handler != null && mIsStopManual && mStartView != null) {
            if (mStartView.getVisibility() == View.VISIBLE) {
                startTest();
            } else if (mIsFilter) {
                if (mCurrentIndex < mTestDataList.size()) {
                    handler.sendEmptyMessage(MSG_NEXT_QUESTION);
                }
            } else {
                handler.sendEmptyMessage(MSG_COUNTDOWN);
            }
        }
        // Any later pause and resume must restart the flow, unless a path clears this flag again
        // first.
        mIsStopManual = true;
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked view to an answer index 0 to 2; an unknown id stays -1, which
        // checkAnswer treats like a timeout.
        int answer = -1;
        switch (view.getId()) {
            case R.id.include_option_a:
                answer = 0;
                break;
            case R.id.include_option_b:
                answer = 1;
                break;
            case R.id.include_option_c:
                answer = 2;
                break;
        }
        checkAnswer(answer);
    }

    /**
     * Ends the current question. The mIsFilter guard, set at once, makes only the first of a click
     * or a timeout count. It records the result (CORRECT, 1 for wrong, 2 for timeout), always
     * marks the right option, and adds the ticks used. For example, with a 10 s limit and 30 ticks
     * left, 50 - 30 = 20 ticks are added; a timeout adds all 50.
     */
    private synchronized void checkAnswer(int answer) {
        if (!mIsFilter) {
            TestItemResult testItemResult = new TestItemResult();
            testItemResult.setExpression(mTestDataList.get(mCurrentIndex).getQuestion());
            mIsFilter = true;
            int soundResId;
            int rightAnswer = mTestDataList.get(mCurrentIndex).getAnswer();
            if (answer == rightAnswer) {
                mCorrectCount++;
                mContinueRight++;
                // Three or more right answers in a row play a different sound from a single right
                // answer.
                if (mContinueRight >= 3) {
                    soundResId = R.raw.very_good;
                } else {
                    soundResId = R.raw.right_answer;
                }
                testItemResult.setType(TestItemResult.CORRECT);
                testItemResult.setSelectAnswer(mTestDataList.get(mCurrentIndex).getCorrectOption());
            } else {
                mContinueRight = 0;
                if (answer == -1) {
                    soundResId = R.raw.time_out;
                    testItemResult.setType(2);
                    testItemResult.setSelectAnswer(" ");
                } else {
                    soundResId = R.raw.wrong_answer;
                    mIvResultList.get(answer).setImageResource(R.drawable.wrong);
                    mIvResultList.get(answer).setVisibility(View.VISIBLE);
                    testItemResult.setType(1);
                    testItemResult.setSelectAnswer(mTestDataList.get(mCurrentIndex).getOptions().get(answer));
                }
                testItemResult.setAnswer(mTestDataList.get(mCurrentIndex).getCorrectOption());
            }
            mTestItemResultList.add(testItemResult);
            mIvResultList.get(rightAnswer).setImageResource(R.drawable.right_tip);
            mIvResultList.get(rightAnswer).setVisibility(View.VISIBLE);
            mTotalTime += (mTimeLimit * 5 - mCountDown);
            mCurrentIndex++;
            // Stops the countdown before moving on. The last question goes straight to the upload,
            // with no sound and no delay.
            handler.removeCallbacksAndMessages(null);
            if (mCurrentIndex >= mTestDataList.size()) {
                showTestResult();
            } else {
                SoundPlay.getInstance().playLocal(soundResId, 0);
                // Leaves the right and wrong icons visible for 2 s before the next question
                // replaces them.
                handler.sendEmptyMessageDelayed(MSG_NEXT_QUESTION, 2000L);
            }
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Passes 1.4 for both axes and the focus state to the shared scale animation, and mirrors
        // focus into the selected state of the inner fl_option for its drawables.
        AnimationUtil.INSTANCE.runFocusScaleAnimation(v,
                1.4f, 1.4f, hasFocus);

        View view = v.findViewById(R.id.fl_option);
        if (null != view) {
            view.setSelected(hasFocus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A try-again result regenerates random questions in generated mode, or fetches the fixed
        // bank again; any other result from the result screen closes this one. Other request codes
        // fall through to super.
        if (requestCode == TEST_RESULT) {
            if (data != null) {
                boolean isTryAgain = data.getBooleanExtra(PARAM_TEST_TRY_AGAIN, false);
                if (isTryAgain) {
                    if (mRule != null && mTestListCount > 0) {
                        autoDataToTestDataList();
                        return;
                    }
                    getManualTestList();
                    return;
                }
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the current list with a conversion of each received item, keeping their order.
     */
    private void manualDataToTestDataList(List<TestBankBean.TestItem> list) {
        mTestDataList.clear();
        for (TestBankBean.TestItem item : list) {
            mTestDataList.add(item.toTestData());
        }
    }

    /**
     * Generation runs off the main thread; the test starts from onPostExecute once enough
     * questions exist.
     */
    private void autoDataToTestDataList() {
        GenerateExpressionAsyncTask task = new GenerateExpressionAsyncTask();
        task.execute();
    }


    /**
     * Turns the rule's operator string into a bitmask (+ 1, - 2, * 4, / 8), so "+-" gives 3. X
     * picks the two- or three-operand classes, and the comparison type picks their Cmp variants.
     * Any other X returns the list collected so far, which is empty on the first pass. Candidates
     * equal to an accepted one are dropped. Attempts are capped at 100 per wanted question, so 10
     * questions allow 1000 tries, and a narrow rule can return fewer than asked.
     */
    private List<BaseExpression> generateExpression() {
        Random rand = new Random();
        int operatorFlag = 0;
        String operator = mRule.getY();
        if (operator.contains("+")) {
            operatorFlag |= 1;
        }

        if (operator.contains("-")) {
            operatorFlag |= 2;
        }

        if (operator.contains("*")) {
            operatorFlag |= 4;
        }

        if (operator.contains("/")) {
            operatorFlag |= 8;
        }
        List<BaseExpression> expressionList = new ArrayList<BaseExpression>();
        int count = 0;
        int limitTotal = mTestListCount * 100;
        int index = 0;
        while (count < mTestListCount && index < limitTotal) {
            index++;
            BaseExpression test;
            if (2 == mRule.getX()) {
                if (mType != FunConstants.RANDOM_TYPE_CMP) {
                    test = new TwoExpression(mRule.getA(), mRule.getB(),
                            mRule.getC(), mRule.getD(), operatorFlag, rand);
                } else {
                    test = new TwoExpressionCmp(mRule.getA(), mRule.getB(),
                            mRule.getC(), mRule.getD(), operatorFlag, rand);
                }
            } else if (3 == mRule.getX()) {
                if (mType != FunConstants.RANDOM_TYPE_CMP) {
                    test = new ThreeExpression(mRule.getA(), mRule.getB(),
                            mRule.getC(), mRule.getD(), operatorFlag, rand);
                } else {
                    test = new ThreeExpressionCmp(mRule.getA(), mRule.getB(),
                            mRule.getC(), mRule.getD(), operatorFlag, rand);
                }
            } else {
                return expressionList;
            }
            // The scan reaches count only when no accepted expression matched, which is when the
            // candidate is kept.
            int i = 0;
            for (; i < count; i++) {
                if (test.isEqual(expressionList.get(i))) {
                    break;
                }
            }
            if (i == count) {
                expressionList.add(test);
                count++;
            }
        }
        return expressionList;
    }

    /**
     * Builds the run's questions on a worker thread and starts the test on the main thread, or
     * shows params_error and closes if the rule gave too few distinct questions.
     */
    class GenerateExpressionAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Cleared here so a retry does not keep the previous run's questions.
            mTestDataList.clear();
            Random rand = new Random();
            List<BaseExpression> expressionList = generateExpression();
            for (BaseExpression item : expressionList) {
                mTestDataList.add(item.toTestData(rand, mType));
            }
            // True only when generation reached the wanted count.
            return mTestDataList.size() >= mTestListCount;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                startTest();
            } else {
                FunToast.makeText(TestCardActivity.this,
                        R.string.params_error, Toast.LENGTH_SHORT).show();
                TestCardActivity.this.finish();
            }
        }
    }

}
