/*
 * Tests the practice flow end to end against the stub server: the topic grid, the bank info
 * dialog, the speed screen, the question card, the upload and the result screen with its try-again
 * button. choose() drives the screens from the grid to the speed choice and returns the intent
 * that starts the test. start() and awaitStart() wait out the start animation. answer() reads the
 * shown question and works out the right option with its own small arithmetic evaluator (holds and
 * eval), then answers right, wrong or not at all. result() waits for the upload and opens the
 * result screen. The later tests build layout managers on bare lists to check focus movement, and
 * check what leaving or pausing a running test does.
 */
package tv.fun.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.fun.math.FunConstants;
import tv.fun.math.R;
import tv.fun.math.StubBackend;
import tv.fun.math.TestUtil;
import tv.fun.math.adapter.TestResultListAdapter;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.http.bean.TestBankBean;
import tv.fun.math.utils.CategoryItem;
import tv.fun.math.utils.TestItemResult;
import tv.fun.math.widgets.ConfirmDialog;
import tv.fun.math.widgets.FunGridLayoutManager;
import tv.fun.math.widgets.FunLinearLayoutManager;
import tv.fun.math.widgets.TestBankInfoDialog;

/** Practice: topic grid, bank info, speed, questions, upload and result, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp") // a TV screen: the whole grid is laid out
public class PracticeTest {
    /**
     * Option views in on-screen order. answer() uses the indexes 0 to 2 into this array, and so
     * does the explicit-bank last answer.
     */
    private static final int[] OPTIONS = {R.id.include_option_a, R.id.include_option_b, R.id.include_option_c};
    /**
     * Indexed by the speed argument of choose(), 0 to 2. The test expects difficulty to equal
     * speed + 1.
     */
    private static final int[] SPEEDS = {R.id.rl_low_speed, R.id.rl_mid_speed, R.id.rl_high_speed};
    private static final int[] SPEED_TEXTS = {R.id.tv_low_speed, R.id.tv_mid_speed, R.id.tv_high_speed};
    /**
     * How answer() responds: RIGHT clicks the correct option, WRONG clicks the next one along,
     * TIMEOUT clicks nothing and lets the question time out.
     */
    private static final int RIGHT = 0, WRONG = 1, TIMEOUT = 2;

    /**
     * Set by card(), and read after choose() by tests that need the grid or the activity's started
     * intents.
     */
    private CategoryActivity cat;
    /**
     * The bank info dialog found by choose(). A test reads its total line after choosing.
     */
    private TestBankInfoDialog info;

    @Before
    public void loggedIn() throws Exception {
        // The server is emptied first, then the test waits until the start-up login has stored an
        // account id, because every practice request needs one.
        StubBackend.server().reset();
        assertNotNull(TestUtil.await(() -> HttpParamValue.getInstance().getAccountId()));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every message and timer due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Opens the topic grid and returns the bank's card. */
    private View card(int topic, int bank) throws Exception {
        cat = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra(BaseActivity.PARAM_TOPIC_ID, topic)).setup().get();
        RecyclerView grid = cat.findViewById(R.id.rlv_category);
        // The grid fills after its data arrives, so each poll idles 20 ms and then scans the
        // laid-out children for one whose tag is the wanted bank's item. Returning null keeps the
        // wait going.
        return TestUtil.await(() -> {
            idle(20);
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object tag = grid.getChildAt(i).getTag();
                if (tag instanceof CategoryItem && ((CategoryItem) tag).getObjectId() == bank) {
                    return grid.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** Topic grid, bank card, info dialog, speed 0..2: returns the intent CategoryActivity starts the test with. */
    private Intent choose(int topic, int bank, int speed) throws Exception {
        card(topic, bank).performClick();
        // Waits until the newest dialog is a showing TestBankInfoDialog. The card click may open
        // it only after an info request.
        info = TestUtil.await(() -> ShadowDialog.getLatestDialog() instanceof TestBankInfoDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (TestBankInfoDialog) ShadowDialog.getLatestDialog() : null);
        info.findViewById(R.id.include_ok).performClick();
        // CategoryActivity opens the speed screen for a result, so the test runs that screen
        // itself and hands its result back with receiveResult.
        ShadowActivity.IntentForResult toSpeed = shadowOf(cat).getNextStartedActivityForResult();
        DifficultySelectActivity speedScreen = Robolectric.buildActivity(DifficultySelectActivity.class,
                toSpeed.intent).setup().get();
        speedScreen.findViewById(SPEEDS[speed]).performClick();
        shadowOf(cat).receiveResult(toSpeed.intent, shadowOf(speedScreen).getResultCode(),
                shadowOf(speedScreen).getResultIntent());
        Intent test = shadowOf(cat).getNextStartedActivity();
        // The time limit in the test intent must equal the number shown on the chosen speed tile.
        assertEquals(Integer.parseInt(text(speedScreen.findViewById(SPEED_TEXTS[speed]))),
                test.getIntExtra(BaseActivity.PARAM_TEST_TIME_LIMIT, 0));
        assertEquals(speed + 1, test.getIntExtra(BaseActivity.PARAM_TEST_DIFFICULTY, 0));
        assertEquals(bank, test.getIntExtra(BaseActivity.PARAM_TEST_BANK_ID, 0));
        return test;
    }

    /** Starts the test, sees the start animation run, waits to the first question. */
    private static TestCardActivity start(Intent intent) throws Exception {
        // setup() runs create, start and resume, which starts the countdown animation.
        TestCardActivity card = Robolectric.buildActivity(TestCardActivity.class, intent).setup().get();
        awaitStart(card);
        return card;
    }

    private static void awaitStart(TestCardActivity card) throws Exception {
        // Waits for the countdown overlay and checks its frame animation is running.
        assertNotNull(TestUtil.await(() -> card.findViewById(R.id.fl_start_countdown).getVisibility() == View.VISIBLE));
        assertTrue(((AnimationDrawable) ((ImageView) card.findViewById(R.id.iv_start_countdown)).getDrawable()).isRunning());
        // 3500 ms of looper time is enough for the overlay to end, after which it must be gone.
        idle(3500);
        assertEquals(View.GONE, card.findViewById(R.id.fl_start_countdown).getVisibility());
    }

    /** Reads the shown question, answers it as asked, checks the one option that holds is marked right. */
    private static String answer(TestCardActivity card, int how) {
        // A question is shown as up to three parts with the blank between them. If part 0 is empty
        // the blank leads, as in "_" + q1. Otherwise it is q0 + "_" + q2, where q2 is added only
        // when visible.
        String q0 = text(card.findViewById(R.id.tv_question_0)), q1 = text(card.findViewById(R.id.tv_question_1));
        boolean has2 = card.findViewById(R.id.tv_question_2).getVisibility() == View.VISIBLE;
        String question = q0.isEmpty() ? "_" + q1 : q0 + "_" + (has2 ? text(card.findViewById(R.id.tv_question_2)) : "");
        List<Integer> right = new ArrayList<>();
        // Two-option questions hide option c, so only the shown options are tried.
        int shown = card.findViewById(R.id.include_option_c).getVisibility() == View.VISIBLE ? 3 : 2;
        for (int i = 0; i < shown; i++) {
            if (holds(question, text(card.findViewById(OPTIONS[i]).findViewById(R.id.tv_option)))) {
                right.add(i);
            }
        }
        // Exactly one shown option may satisfy the question. The question text is the failure
        // message.
        assertEquals(question, 1, right.size());
        int r = right.get(0);
        ImageView mark = card.findViewById(OPTIONS[r]).findViewById(R.id.iv_result);
        if (how != TIMEOUT) {
            // WRONG clicks (r + 1) % shown, the option after the right one, wrapping around. With
            // 3 shown and r = 2 that is option 0.
            card.findViewById(OPTIONS[how == RIGHT ? r : (r + 1) % shown]).performClick();
        }
        // Waits up to 100 × 200 ms = 20 s of looper time, long enough for a timeout to mark the
        // answer.
        for (int i = 0; i < 100 && mark.getVisibility() != View.VISIBLE; i++) {
            idle(200);
        }
        // In all three cases the right option is the one marked with the right-answer image.
        assertEquals(question, R.drawable.right_tip, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // Moves past the pause after marking, so the next question is shown before the next read.
        idle(2000);
        return question;
    }

    private static boolean holds(String question, String option) {
        // Puts the option into the blank and drops spaces. For example "3 + _ = 7" with option "4"
        // becomes "3+4=7".
        String s = question.replace("_", option).replace(" ", "");
        // The relation sign is the largest of the three indexes, since an absent sign gives -1.
        // The code expects exactly one sign.
        int at = Math.max(s.indexOf('='), Math.max(s.indexOf('>'), s.indexOf('<')));
        double l = eval(s.substring(0, at)), r = eval(s.substring(at + 1));
        // Checks the relation found in the text. "=" is tested as exact double equality, which
        // holds for these whole-number results.
        return s.charAt(at) == '>' ? l > r : s.charAt(at) == '<' ? l < r : l == r;
    }

    /** + - × ÷ with the usual precedence. */
    private static double eval(String s) {
        // term collects a run of × and ÷. When + or - follows, term is added to or taken from sum
        // with the sign saved in add. Only unsigned digit runs are read as numbers.
        double sum = 0, term = 1;
        char add = '+', mul = '×';
        // Each pass reads one number starting at i. j stops at the operator after it, and i moves
        // past that operator.
        for (int i = 0, j; i < s.length(); i = j + 1) {
            for (j = i; j < s.length() && Character.isDigit(s.charAt(j)); j++) ;
            double n = Double.parseDouble(s.substring(i, j));
            term = mul == '×' ? term * n : term / n;
            // The end of the string counts as "+", so the last term is added to sum.
            char c = j < s.length() ? s.charAt(j) : '+';
            if (c == '+' || c == '-') {
                sum += add == '+' ? term : -term;
                add = c;
                term = 1;
                // After closing a term, the next number starts a new product, so mul resets to ×.
                // Trace of "2+3×4-6÷2": 2 is added, then 3 × 4 = 12 is added, then 6 ÷ 2 = 3 is
                // taken away, giving 11.
                c = '×';
            }
            mul = c;
        }
        return sum;
    }

    /** Waits for the upload and opens the result screen with what TestCardActivity sent it. */
    private static TestResultActivity result(TestCardActivity card) throws Exception {
        // peek leaves the intent in the queue. The wait ends only when the next started activity
        // is the result screen, because the upload finishes asynchronously.
        Intent shown = TestUtil.await(() -> {
            Intent next = shadowOf(card).peekNextStartedActivity();
            return next != null && TestResultActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        return Robolectric.buildActivity(TestResultActivity.class, shown).setup().get();
    }

    private static String stat(Activity screen, int include) {
        // Each stat block has its own include id and shows its value in a shared tv_number view.
        return text(screen.findViewById(include).findViewById(R.id.tv_number));
    }

    @Test
    public void eachRuleTypeAndOperandCountGivesTheAskedNumberOfDistinctRightQuestions() throws Exception {
        // topic, bank: random (2, 3 operands), random2 (2, 3), random3 (2, 3)
        int[][] banks = {{1, 101}, {5, 501}, {1, 102}, {2, 202}, {1, 103}, {5, 503}};
        int[] types = {FunConstants.RANDOM_TYPE_NORMAL, FunConstants.RANDOM_TYPE_REVERSE, FunConstants.RANDOM_TYPE_CMP};
        for (int b = 0; b < banks.length; b++) {
            // b % 3 cycles the speed, types[b / 2] picks this pair's rule type, and 2 + b % 2 is
            // the operand count.
            Intent intent = choose(banks[b][0], banks[b][1], b % 3);
            int type = types[b / 2];
            assertEquals(type, intent.getIntExtra(BaseActivity.PARAM_TEST_DATA_TYPE, 0));
            TestBankBean.Rule rule = (TestBankBean.Rule) intent.getSerializableExtra(BaseActivity.PARAM_TEST_DATA_RULE);
            assertEquals(2 + b % 2, rule.getX());
            int count = intent.getIntExtra(BaseActivity.PARAM_TEST_DATA_COUNT, 0);
            TestCardActivity card = start(intent);
            Set<String> questions = new HashSet<>();
            for (int i = 0; i < count; i++) {
                String q = answer(card, RIGHT);
                // Only normal questions end with an empty result slot.
                assertEquals(q, type == FunConstants.RANDOM_TYPE_NORMAL, q.endsWith("= _"));
                // Only comparison questions lack "=".
                assertEquals(q, type == FunConstants.RANDOM_TYPE_CMP, !q.contains("="));
                // Deleting everything but the four operator signs leaves operands minus one.
                // Digits and "=", ">" and "<" are all removed.
                assertEquals(q, rule.getX() - 1, q.replaceAll("[^-+×÷]", "").length());
                questions.add(q);
            }
            if (rule.getX() == 2) { // three operands are told apart by their nesting, which two can print alike
                // Two-operand questions must all differ. Three-operand ones are not checked,
                // because two of them can print the same.
                assertEquals(count, questions.size());
            }
            assertEquals(String.valueOf(count), stat(result(card), R.id.include_correct));
        }
    }

    @Test
    public void fullRunUploadsItsCountsShowsThemAndTryAgainStartsANewRun() throws Exception {
        Intent intent = choose(1, 101, 1);
        RecyclerView grid = cat.findViewById(R.id.rlv_category);
        // The grid's span lookup must give titles the full 6-column width and give each bank card
        // 1 column.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        int titles = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            boolean title = grid.getAdapter().getItemViewType(i) == 0;
            assertEquals(title ? 6 : 1, spans.getSpanSize(i));
            titles += title ? 1 : 0;
        }
        // Topic 1 has three titles among 9 grid items, so it has six bank cards.
        assertEquals(3, titles); // topic 1: banks of three grades
        assertEquals(9, grid.getAdapter().getItemCount());
        // The info dialog's total line shows 10 questions, matching the 10 answers given below.
        assertEquals(String.format(cat.getString(R.string.test_bank_total_s), 10),
                text(info.findViewById(R.id.include_total).findViewById(R.id.tv_intruction)));

        TestCardActivity card = start(intent);
        View a = card.findViewById(R.id.include_option_a), b = card.findViewById(R.id.include_option_b);
        // Option b has focus when the run starts, and option a must accept focus.
        assertTrue(b.hasFocus() && a.requestFocus());
        // only the focused option is highlighted
        assertTrue(a.findViewById(R.id.fl_option).isSelected());
        assertFalse(b.findViewById(R.id.fl_option).isSelected());
        for (int i = 0; i < 10; i++) {
            assertEquals((i + 1) + "/10", text(card.findViewById(R.id.number)));
            // Questions 1 to 6 are answered right, 7 to 9 wrong, and 10 is left to time out.
            answer(card, i < 6 ? RIGHT : i < 9 ? WRONG : TIMEOUT);
        }
        TestResultActivity screen = result(card);
        // the server scores the upload: 6 of 10 right at speed 2
        assertEquals("60", text(screen.findViewById(R.id.tv_mark)));
        assertEquals("6", stat(screen, R.id.include_correct));
        assertEquals("4", stat(screen, R.id.include_wrong));
        assertEquals("60%", stat(screen, R.id.include_correct_rate));
        assertEquals("12", stat(screen, R.id.include_flowers));
        List<?> rows = (List<?>) screen.getIntent().getSerializableExtra(BaseActivity.PARAM_TEST_RESULT_LIST);
        List<Integer> types = new ArrayList<>();
        for (Object row : rows) {
            types.add(((TestItemResult) row).getType());
        }
        // The result rows keep answer order, with type 0 for right, 1 for wrong and 2 for timed
        // out.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 1, 1, 1, 2), types); // right, wrong, timeout
        RecyclerView list = screen.findViewById(R.id.rcv_test_list);
        TestResultListAdapter adapter = (TestResultListAdapter) list.getAdapter();
        assertEquals(10, adapter.getItemCount());
        // a row view recycled from the timed-out question to a right one drops its correction
        TestResultListAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 9);
        assertEquals(String.format(screen.getString(R.string.correct_answer_s),
                ((TestItemResult) rows.get(9)).getAnswer()), text(row.itemView.findViewById(R.id.tv_anwer)));
        adapter.bindViewHolder(row, 0);
        assertEquals("", text(row.itemView.findViewById(R.id.tv_anwer)));

        screen.findViewById(R.id.include_try_again).performClick();
        // Try again opens something for a result from the card. The test passes the result
        // screen's result back so the card restarts.
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        awaitStart(card);
        assertFalse(card.isFinishing());
        assertEquals("1/10", text(card.findViewById(R.id.number)));
    }

    @Test
    public void explicitBankRunsItsItemsAndTryAgainFetchesThemAgain() throws Exception {
        Intent intent = choose(1, 104, 0);
        // Bank 104 carries a fixed item list instead of a generation rule.
        assertNull(intent.getSerializableExtra(BaseActivity.PARAM_TEST_DATA_RULE));
        List<?> items = (List<?>) intent.getSerializableExtra(BaseActivity.PARAM_TEST_DATA_LIST);
        TestCardActivity card = start(intent);
        for (Object item : items) {
            // The card must ask the listed items in list order.
            assertEquals(((TestBankBean.TestItem) item).getQuestion(), answer(card, RIGHT));
        }
        TestResultActivity screen = result(card);
        assertEquals(String.valueOf(items.size()), stat(screen, R.id.include_correct));

        screen.findViewById(R.id.include_try_again).performClick();
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        awaitStart(card);
        // After try again, the run starts again from the first listed item.
        assertEquals(((TestBankBean.TestItem) items.get(0)).getQuestion(), answer(card, RIGHT));
    }

    @Test
    public void bankInfoWithNoDataShowsNoDataInsteadOfTheDialog() throws Exception {
        // An empty reply to the bank info request must end in the no-data toast, with no dialog
        // shown.
        StubBackend.server().setEmptyReply("/api/orange/math/itemBank/info");
        card(1, 101).performClick();
        assertEquals(cat.getString(R.string.no_data), TestUtil.await(ShadowToast::getTextOfLatestToast));
        assertFalse(ShadowDialog.getLatestDialog() instanceof TestBankInfoDialog);
    }

    @Test
    public void leavingAndComingBackDuringARunCarriesItOn() throws Exception {
        Intent intent = choose(1, 104, 0);
        List<?> items = (List<?>) intent.getSerializableExtra(BaseActivity.PARAM_TEST_DATA_LIST);
        ActivityController<TestCardActivity> run = Robolectric.buildActivity(TestCardActivity.class, intent).setup();
        TestCardActivity card = run.get();
        // Pausing and resuming while the start animation plays must not break or skip it.
        run.pause().resume(); // during the start animation
        awaitStart(card);
        assertEquals("1/" + items.size(), text(card.findViewById(R.id.number)));

        card.onBackPressed();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.include_cancel).performClick(); // go on
        idle(1000);
        // After this second pause and resume the countdown must keep moving.
        run.pause().resume();
        TextView countdown = card.findViewById(R.id.tv_countdown);
        String shown = text(countdown);
        idle(1000);
        assertNotEquals(shown, text(countdown));

        for (int i = 1; i < items.size(); i++) {
            answer(card, RIGHT);
        }
        int last = ((TestBankBean.TestItem) items.get(items.size() - 1)).getAnswer();
        // The last item's answer field is used as an index into OPTIONS. Answering the final
        // question starts the upload.
        card.findViewById(OPTIONS[last]).performClick(); // starts the upload
        // A pause and resume while the upload is running must still end on the result screen.
        run.pause().resume();
        assertEquals(String.valueOf(items.size()), stat(result(card), R.id.include_correct));
    }

    @Test
    public void failedUploadShowsTheNetworkErrorAndCloses() throws Exception {
        // a bank the server does not know: its upload is refused
        Intent intent = choose(1, 104, 2).putExtra(BaseActivity.PARAM_TEST_BANK_ID, 999);
        TestCardActivity card = start(intent);
        // Lets eight questions time out without a click. The run then ends with the refused
        // upload.
        for (int i = 0; i < 8; i++) {
            answer(card, TIMEOUT);
        }
        assertNotNull(TestUtil.await(card::isFinishing));
        assertEquals(card.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    /** A 200 x 150 px list of n focusable 100 px cells on a plain screen: the second row is cut. */
    private static RecyclerView cells(RecyclerView.LayoutManager manager, int n) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View v = new View(parent.getContext());
                v.setFocusable(true);
                v.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(v) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return n;
            }
        });
        // The fixed 200 × 150 size makes the second row or cell fall partly outside the list.
        host.setContentView(list, new ViewGroup.LayoutParams(200, 150));
        idle(20);
        return list;
    }

    @Test
    public void gridAndListMadeWithoutTheirViewScrollToACutRowAndUpReachesTheFirstCell() {
        // The layout manager is built with only the application context and no view, as the test
        // name says.
        FunGridLayoutManager grid = new FunGridLayoutManager(RuntimeEnvironment.getApplication(), 2, RecyclerView.VERTICAL, false);
        List<CategoryItem> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            items.add(new CategoryItem());
            // Every item is set to type 1, so no cell is treated as a title.
            items.get(i).setType(1);
        }
        grid.setRelateData(items);
        RecyclerView g = cells(grid, 6);
        // Down from cell 0 in the 2-column grid must reach cell 2, in the cut second row.
        View below = g.focusSearch(grid.findViewByPosition(0), View.FOCUS_DOWN);
        assertEquals(2, grid.getPosition(below));
        assertEquals(0, grid.getPosition(g.focusSearch(below, View.FOCUS_UP))); // straight up, not to column 1

        // The linear manager must likewise move focus down from cell 0 into the partly shown cell
        // 1.
        FunLinearLayoutManager linear = new FunLinearLayoutManager(RuntimeEnvironment.getApplication(), RecyclerView.VERTICAL, false);
        RecyclerView l = cells(linear, 3);
        assertEquals(1, linear.getPosition(l.focusSearch(linear.findViewByPosition(0), View.FOCUS_DOWN)));
    }

    @Test
    public void backDuringATestAsksToLeaveOrGoOn() throws Exception {
        TestCardActivity card = start(choose(1, 101, 0));
        TextView countdown = card.findViewById(R.id.tv_countdown);
        // One second of looper time lets the question countdown move before back is pressed.
        idle(1000);
        card.onBackPressed();
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        String frozen = text(countdown);
        // While the confirm dialog shows, three seconds pass and the countdown must not change.
        idle(3000);
        assertEquals(frozen, text(countdown));
        ask.findViewById(R.id.include_cancel).performClick(); // go on
        idle(1000);
        assertFalse(frozen.equals(text(countdown)));

        card.onBackPressed();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.include_ok).performClick(); // leave
        assertTrue(card.isFinishing());
    }
}
