/*
 * Robolectric tests of the charts screens, run against the stub math server. Each test first
 * uploads results through the server's HTTP API, then walks Home, the charts entrance and the
 * ranking detail in order. Robolectric does not launch started activities, so each screen is built
 * from the intent the previous one recorded. The checks cover texts, drawable resource ids, podium
 * slots and list rows. setUp gives each test a reset server, a fixed date and a logged-in account
 * id; tearDown brings the server back up and restores its clock.
 */
package tv.fun.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.fun.math.TestUtil.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;

import tv.fun.math.FunApplication;
import tv.fun.math.R;
import tv.fun.math.StubBackend;
import tv.fun.math.TestUtil;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.login.LoginHelper;
import tv.fun.math.utils.Utils;
import tv.fun.stub.MathServer;

/** Charts from Home on against the stub server: entrance, rules, ranking detail, grade and topic choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi") // the 1080p TV screen the layouts are drawn for
public class RankingTest {
    /**
     * Reset in every setUp. Its setDown and setClock state is undone in tearDown, so a test that
     * stops the server or fixes its date does not affect the next one.
     */
    private MathServer server;
    /**
     * Account id of the app's login, the one the screens mark as the user's own. Tests upload
     * results for it and for made-up ids such as "20002".
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        server = StubBackend.server();
        server.reset();
        StubBackend.at("2024-02-28"); // a Wednesday of a leap February, ISO week 9
        // The supplier yields null until LoginHelper reports a login, so this waits for the app's
        // login and fails the test if none arrives.
        me = TestUtil.await(() -> LoginHelper.INSTANCE.isLogin() ? HttpParamValue.getInstance().getAccountId() : null);
        assertNotNull(me);
    }

    @After
    public void tearDown() {
        server.setDown(false);
        server.setClock(Clock.system(StubBackend.ZONE));
    }

    /**
     * With a body the request is sent as a form POST, without one as a GET. Any retCode other than
     * 200 fails the test, and the raw "data" field is returned as a string for the caller to
     * parse.
     */
    private String call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject o = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(200, o.getIntValue("retCode"));
            return o.getString("data");
        }
    }

    /** One finished test of 10 questions at speed level 1: one flower per right answer. */
    private void upload(String account, int bank, int correct) throws Exception {
        // The account is URL-encoded because it goes straight into a form body. With correct=5
        // this records 5 of 10 right, which the screens below count as 5 flowers.
        call("/api/orange/math/itemBank/uploadResult", "account_id=" + URLEncoder.encode(account, "UTF-8")
                + "&itemBankId=" + bank + "&correctCount=" + correct
                + "&completeCount=10&totalCount=10&difficulty=1&costTime=60");
    }

    /**
     * Opens the charts entrance the way a user does: Home's charts button, followed by the intent
     * Home recorded. It returns once the week title has text, which means the entrance data has
     * arrived.
     */
    private RankingListActivity openCharts() throws Exception {
        TestUtil.bindMusicService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until the application holds the topic list before the charts button is clicked.
        assertNotNull(TestUtil.await(() -> FunApplication.getInstance().getTopicListBean()));
        home.findViewById(R.id.iv_charts).performClick();
        RankingListActivity a = Robolectric.buildActivity(RankingListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(TestUtil.await(() -> text(a, R.id.tv_week_title).length() > 0));
        return a;
    }

    private RankingListDetailActivity openList(RankingListActivity a, int panel) throws Exception {
        a.findViewById(panel).performClick();
        RankingListDetailActivity d = Robolectric.buildActivity(RankingListDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // Stops waiting either when the first podium slot appears or when the activity finishes
        // after a failed load. Callers assert which of the two happened.
        TestUtil.await(() -> d.isFinishing() || d.findViewById(R.id.include_rank_0).getVisibility() == View.VISIBLE);
        return d;
    }

    /** The account shown on a podium slot, null when the slot is hidden. */
    private static String podium(Activity a, int slot) {
        View v = a.findViewById(slot);
        return v.getVisibility() == View.VISIBLE ? text(v, R.id.tv_account) : null;
    }

    /**
     * Resource id of the drawable the ImageView was created from, as recorded by Robolectric.
     * Tests compare it with R.drawable ids.
     */
    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a full MENU press, down then up. On the entrance it opens the rules dialog, and on the
     * detail screen the grade dialog.
     */
    private static void menu(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void entranceShowsTheUsersWeeklyAndMonthlyLists() throws Exception {
        // Last week's result falls in the same February, so the week total and the month total
        // differ.
        StubBackend.at("2024-02-20"); // last week, same month
        upload(me, 201, 3);
        StubBackend.at("2024-02-28");
        upload(me, 202, 5);
        upload("20002", 202, 10);
        RankingListActivity a = openCharts();
        // Only this week's upload counts: 5. The month total adds the 3 flowers from 2024-02-20,
        // giving 8.
        assertEquals(a.getString(R.string.week_flowers_d, 5), text(a, R.id.tv_week_flowers));
        assertEquals(a.getString(R.string.month_flowers_d, 8), text(a, R.id.tv_month_flowers));
        assertEquals(a.getString(R.string.week_rank_s, Utils.intToUppercase(9)), text(a, R.id.tv_week_title));
        // Week 9 of 2024 runs from Monday 26 February to Sunday 3 March, so the 2, 26 and 3, 3
        // arguments carry month and day of both ends of the week across the month boundary.
        assertEquals(a.getString(R.string.week_rank_desc_d, 5, 2, 26, 3, 3), text(a, R.id.tv_week_desc));
        assertEquals(a.getString(R.string.month_rank_s, Utils.intToUppercase(2)), text(a, R.id.tv_month_title));
        // 29 is the last day of February in the leap year 2024.
        assertEquals(a.getString(R.string.month_rank_desc_d, 2, 2, 2, 29), text(a, R.id.tv_month_desc));
        // The user has a result in the previous week, so the last-week mark opens
        // LastWeekRankActivity. With no results, failuresShowToasts expects a toast instead.
        assertEquals(R.drawable.entrance_rank, image(a, R.id.iv_last_week_rank));
        a.findViewById(R.id.fl_last_week_mark).performClick();
        assertEquals(LastWeekRankActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the list of the topic and grade where the user has most flowers, with all topics as tabs
        RankingListDetailActivity weekly = openList(a, R.id.fl_week_rank);
        // Week 9 and grade 2 come from the fixed date and from the user's bank 202 upload. The
        // focused tab is index 1 of the 5 topic tabs.
        assertEquals(R.drawable.weekly, image(weekly, R.id.iv_type));
        assertEquals(Utils.getResId(9), image(weekly, R.id.iv_num1));
        assertEquals(R.drawable.grade_2, image(weekly, R.id.iv_difficulty));
        ViewGroup tabs = weekly.findViewById(R.id.ll_topics);
        assertEquals(5, tabs.getChildCount());
        assertTrue(tabs.getChildAt(1).hasFocus());
        // With 10 flowers against the user's 5, 20002 takes first place.
        assertEquals("20002", podium(weekly, R.id.include_rank_0));
        RankingListDetailActivity monthly = openList(a, R.id.fl_month_rank);
        assertEquals(R.drawable.monthly, image(monthly, R.id.iv_type));
        assertEquals(Utils.getResId(2), image(monthly, R.id.iv_num1));
        // The user is second on the monthly list, behind 20002's 10 flowers.
        assertEquals(me, podium(monthly, R.id.include_rank_1));
    }

    @Test
    public void titleNumbersAreWrittenUpToAHundred() {
        // Checks the Chinese numerals for a single digit, a two-digit number and the upper bound
        // of one hundred.
        assertEquals("九 三十五 一百", Utils.intToUppercase(9) + " " + Utils.intToUppercase(35) + " " + Utils.intToUppercase(100));
    }

    @Test
    public void rulesDialogShowsTheServersRules() throws Exception {
        // The expected rule text is fetched straight from the server, so the test does not
        // hard-code it.
        JSONObject rule = JSON.parseObject(call("/api/app/activity/getRule?appType=math&ruleType=mathRanking", null));
        menu(openCharts());
        // The entrance also shows a dialog of its own while loading, so the wait is for a dialog
        // that contains the agreement text.
        assertTrue(TestUtil.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.agreement_text) != null));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(rule.getString("title"), text(dialog, R.id.agreement_title));
        assertEquals(rule.getString("content"), text(dialog, R.id.agreement_text));
    }

    @Test
    public void detailOrdersAccountsByResultsAndMarksTheUsersPlace() throws Exception {
        upload(me, 202, 5);
        upload("20002", 202, 10);
        RankingListDetailActivity d = openList(openCharts(), R.id.fl_week_rank);
        assertEquals("20002", podium(d, R.id.include_rank_0));
        assertEquals("10", text(d.findViewById(R.id.include_rank_0), R.id.tv_flower_count));
        assertEquals(me, podium(d, R.id.include_rank_1));
        assertEquals("5", text(d.findViewById(R.id.include_rank_1), R.id.tv_flower_count));
        // Only two accounts have results, so the third podium slot stays hidden.
        assertNull(podium(d, R.id.include_rank_2));
        View mark = d.findViewById(R.id.iv_my_rank);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The user is second, and the mark sits at the 570px left offset of that podium slot.
        assertEquals(d.getResources().getDimensionPixelOffset(R.dimen.dimen_570px),
                ((RelativeLayout.LayoutParams) mark.getLayoutParams()).leftMargin);
    }

    @Test
    public void choosingAnotherGradeOrTopicReloadsThatList() throws Exception {
        upload(me, 202, 5);
        // Grade 3 scores are 30001:9, 30002:7, 30003:5 and 30004:3. The user adds 4, which puts
        // the user fourth.
        for (int k = 1; k <= 4; k++) upload("3000" + k, 203, 11 - 2 * k);
        upload(me, 203, 4);
        upload("30005", 106, 1);
        RankingListDetailActivity d = openList(openCharts(), R.id.fl_week_rank);
        // The user's best grade here is 2 (5 flowers there against 4 in bank 203), and no one else
        // has a grade 2 result, so the user leads that list.
        assertEquals(me, podium(d, R.id.include_rank_0));

        menu(d);
        Dialog grades = ShadowDialog.getLatestDialog();
        // Grade entries in the dialog are found by their Integer tag.
        grades.findViewById(R.id.ll_grade).findViewWithTag(3).performClick();
        // Picking grade 3 reloads the list asynchronously, so the test waits for 30001 (9 flowers)
        // to reach first place.
        assertTrue(TestUtil.await(() -> "30001".equals(podium(d, R.id.include_rank_0))));
        assertEquals(R.drawable.grade_3, image(d, R.id.iv_difficulty));
        assertEquals("30003", podium(d, R.id.include_rank_2));
        // The user is not on the podium (fourth), so the podium mark is hidden and the user's list
        // row is marked instead.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.iv_my_rank).getVisibility());
        // places 4 and 5 are list rows; the user's own row is marked
        RecyclerView list = d.findViewById(R.id.rcv_rank_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // draws the next frames
        // Places 4 and 5 are the only rows beyond the podium. The rows exist only after the looper
        // has run the layout.
        assertEquals(2, list.getChildCount());
        assertEquals("4", text(list.getChildAt(0), R.id.tv_ranking));
        assertEquals(me, text(list.getChildAt(0), R.id.tv_account));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_my_rank).getVisibility());
        assertEquals("30004", text(list.getChildAt(1), R.id.tv_account));
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_my_rank).getVisibility());

        ((ViewGroup) d.findViewById(R.id.ll_topics)).getChildAt(0).requestFocus();
        // Focusing tab 0 alone triggers a reload; with grade 3 kept, bank 106 holds a single
        // result, so only the first slot is shown.
        assertTrue(TestUtil.await(() -> "30005".equals(podium(d, R.id.include_rank_0))));
        assertNull(podium(d, R.id.include_rank_1));
    }

    @Test
    public void aListOpenedWithoutATopicLoadsTheFocusedTab() throws Exception {
        upload(me, 106, 5);
        RankingListActivity a = openCharts();
        a.findViewById(R.id.fl_week_rank).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        // Without this extra the detail screen starts with no topic. It must then load whichever
        // tab gets focus.
        list.removeExtra("ranking_list_topicId");
        RankingListDetailActivity d = Robolectric.buildActivity(RankingListDetailActivity.class, list).setup().get();
        ((ViewGroup) d.findViewById(R.id.ll_topics)).getChildAt(0).requestFocus();
        assertTrue(TestUtil.await(() -> me.equals(podium(d, R.id.include_rank_0))));
    }

    @Test
    public void cancellingTheLoadingEntranceDropsItsRequest() throws Exception {
        ActivityController<RankingListActivity> c;
        // The lock is held across setup and cancel so the entrance request cannot be answered
        // before the activity is destroyed.
        synchronized (server) { // the stub answers nothing while its lock is held
            c = Robolectric.buildActivity(RankingListActivity.class).setup();
            // The latest dialog here is the entrance's loading dialog, and cancelling it finishes
            // the activity.
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
        }
        // Once the lock is released the pending reply arrives. await gives null when its condition
        // never holds, so this proves the reply was not applied to the destroyed activity.
        assertNull(TestUtil.await(() -> text(c.get(), R.id.tv_week_title).length() > 0));
    }

    @Test
    public void failuresShowToasts() throws Exception {
        RankingListActivity a = openCharts();
        // No results were uploaded, so the last-week mark only shows a toast and starts nothing.
        a.findViewById(R.id.fl_last_week_mark).performClick();
        assertEquals(a.getString(R.string.not_ranking_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With the server down, the rules request, the detail list and a fresh entrance each fail:
        // the rules show a toast, and the two screens finish.
        server.setDown(true);
        menu(a);
        assertTrue(TestUtil.await(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(openList(a, R.id.fl_week_rank).isFinishing());
        // A new entrance is built because `a` already loaded its data before the server went down.
        RankingListActivity again = Robolectric.buildActivity(RankingListActivity.class).setup().get();
        assertTrue(TestUtil.await(again::isFinishing));
        server.setDown(false);
        menu(a); // the failed rules were not kept: MENU asks again
        assertTrue(TestUtil.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.agreement_text) != null));
    }
}
