/*
 * Tests the personal centre screens against the stub math server: the login made at start-up, the
 * account screen and its switch dialog, the study record with its last-week rank, the loading
 * animation and the about screen. The App subclass clears the server and login state before each
 * application start. setUp then waits until that start-up login has posted its account update.
 * upload() moves the server's clock to a given day and records one finished test there, so the
 * record tests can place results in different weeks. tearDown puts the clock and the server's up
 * state back after each test.
 */
package tv.fun.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.fun.math.TestUtil.text;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.util.Map;

import tv.fun.math.BuildConfig;
import tv.fun.math.FunApplication;
import tv.fun.math.R;
import tv.fun.math.StubBackend;
import tv.fun.math.TestUtil;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.login.LoginHelper;
import tv.fun.math.widgets.FrameAnimator;
import tv.fun.stub.MathServer;

/** Personal centre against the stub server: start-up login, account, study record, last-week rank, about. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalCenterTest.App.class)
public class PersonalCenterTest {

    /** Each test starts as a new process would: stub server up and emptied, no login state left from earlier tests. */
    public static class App extends FunApplication {
        /**
         * Both resets run before super.onCreate, so whatever the application starts in onCreate
         * finds an emptied server and a zero login state, not the state a previous test left
         * behind.
         */
        @Override
        public void onCreate() {
            StubBackend.server().reset();
            LoginHelper.INSTANCE.mLoginState = 0;
            super.onCreate();
        }
    }

    /**
     * The shared stub server, taken again in setUp after the App has reset it.
     */
    private MathServer server;
    /**
     * Parameters the server recorded for this device's account update. They are null if the update
     * never arrived before TestUtil.await gave up, and the first test reports exactly that case.
     */
    private Map<String, String> sent;

    @Before
    public void setUp() throws Exception {
        // The account id is read inside the polled lambda on every try, because it is only known
        // once the start-up login has stored it.
        server = StubBackend.server();
        // the start-up login ends with user/update, posted after the token and id are stored
        sent = TestUtil.await(() -> server.account(String.valueOf(HttpParamValue.getInstance().getAccountId())));
    }

    @After
    public void tearDown() {
        // upload() moves the server clock and one test takes the server down, so both are undone
        // here or the next test would inherit them.
        server.setClock(Clock.system(StubBackend.ZONE));
        server.setDown(false);
    }

    private PersonalCenterActivity personalCenter() {
        // setup() takes the activity through create, start and resume, so the tiles are laid out
        // and clickable when it returns.
        return Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
    }

    /** One finished test as TestCardActivity uploads it, on the server's day given. */
    private void upload(String day, int bank, int correct, int difficulty) throws Exception {
        // Shifts the server's "now" to the given day before the upload, so the record lands in
        // that day's week and month.
        StubBackend.at(day);
        // The trailing 65 is passed through unchanged. A null reply means the server refused the
        // upload.
        assertNotNull(TestUtil.upload(bank, correct, difficulty, 65));
    }

    @Test
    public void startUpLogsInAsVisitorAndSendsTokenAndIdOnTheNextRequest() {
        // Fails with its own message when setUp's wait timed out, rather than with a null pointer
        // further down.
        assertNotNull("user/update never reached the server", sent);
        String id = HttpParamValue.getInstance().getAccountId(), token = HttpParamValue.getInstance().getAccountToken();
        assertTrue(LoginHelper.INSTANCE.isLogin());
        assertTrue(LoginHelper.INSTANCE.isMacAccount());
        assertFalse(id.isEmpty());
        assertFalse(token.isEmpty());
        // The id and token stored by the login must be the ones the next request carried, which
        // shows the request parameters are filled from the stored values.
        assertEquals(id, sent.get("account_id"));
        assertEquals(token, sent.get("token"));
        assertEquals(HttpParamValue.getInstance().getMac(), sent.get("mac"));
    }

    @Test
    public void accountScreenShowsTheNameAndNeitherChoiceChangesTheMacAccount() {
        PersonalCenterActivity pc = personalCenter();
        String name = LoginHelper.INSTANCE.getAccountName(), token = HttpParamValue.getInstance().getAccountToken();
        assertFalse(name.isEmpty());
        // The account tile shows the same name LoginHelper holds.
        assertEquals(name, text(pc, R.id.tv_account_value));
        pc.findViewById(R.id.rl_account).performClick();
        AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class,
                shadowOf(pc).getNextStartedActivity()).setup().get();
        assertEquals(name, text(detail, R.id.tv_account));
        // the default (visitor) account when it already is the MAC account, then the sign-in page (refused here)
        for (int choice : new int[]{R.id.default_account, R.id.obrilor_account}) {
            detail.findViewById(R.id.fl_switch_account).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, dialog.findViewById(choice).getVisibility());
            dialog.findViewById(choice).performClick();
            // Lets posted main-looper work run, so the dialog dismissal and any toast are in place
            // before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(name, text(detail, R.id.tv_account));
            assertEquals(token, HttpParamValue.getInstance().getAccountToken());
            // Passes when no toast was shown at all, and also when a different toast was shown.
            assertNotEquals(detail.getString(R.string.account_switch_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void studyRecordShowsTwoUploadedTestsAndOpensLastWeekRank() throws Exception {
        // 8 right at difficulty 2 gives the 16 flowers checked on the month bar and on the rank
        // list.
        upload("2024-02-21", 101, 8, 2); // Wednesday of last week: 16 flowers, on last week's list
        // 5 right at difficulty 1 gives 5 flowers. The week total is 5 and the month total is 16 +
        // 5 = 21, since the two days fall in different weeks of the same month.
        upload("2024-02-28", 201, 5, 1); // this week: 5 flowers
        PersonalCenterActivity pc = personalCenter();
        pc.findViewById(R.id.fl_record).performClick();
        StudyRecordActivity record = Robolectric.buildActivity(StudyRecordActivity.class,
                shadowOf(pc).getNextStartedActivity()).setup().get();
        // The record is fetched asynchronously, so the test polls until the completion count holds
        // text.
        assertNotNull(TestUtil.await(() -> record.findViewById(R.id.tv_complete_time) != null
                && text(record, R.id.tv_complete_time).length() > 0));
        assertEquals("2次", text(record, R.id.tv_complete_time));
        assertEquals("20题", text(record, R.id.tv_complete_item_count));
        View week = record.findViewById(R.id.include_week_flowers), month = record.findViewById(R.id.include_month_flowers);
        assertEquals("5", text(week, R.id.tv_flowers));
        assertEquals("5", text(week.findViewById(R.id.ProBar_primary), R.id.tv_count));
        assertEquals("21", text(month, R.id.tv_flowers));
        assertEquals("16", text(month.findViewById(R.id.ProBar_mid_grade), R.id.tv_count));
        ListView list = record.findViewById(R.id.lvw_record_list);
        // Row 0 is bank 201's test, uploaded second, ahead of bank 101's: the list shows the later
        // upload first.
        assertEquals("10以内减法", text(list.getAdapter().getView(0, null, list), R.id.tv_test_bank));
        assertEquals("10以内加法", text(list.getAdapter().getView(1, null, list), R.id.tv_test_bank));
        assertEquals(View.GONE, record.findViewById(R.id.tv_no_data).getVisibility());

        record.findViewById(R.id.include_last_week).performClick();
        LastWeekRankActivity rank = Robolectric.buildActivity(LastWeekRankActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        ListView marks = rank.findViewById(R.id.lvw_mark_list);
        // The rank list's adapter is set only once the rank reply arrives, so the test waits for
        // it.
        assertNotNull(TestUtil.await(() -> marks.getAdapter()));
        assertEquals("1", text(marks.getAdapter().getView(0, null, marks), R.id.tv_ranking));
        assertEquals("16", text(marks.getAdapter().getView(0, null, marks), R.id.tv_flowers));
        // The title starts with the year and number of the week the first upload was placed in.
        assertTrue(text(rank, R.id.tv_title).startsWith("2024年第8周"));
    }

    @Test
    public void studyRecordWithoutTestsShowsNoDataAndOnlyATipForLastWeek() throws Exception {
        // With no uploads since the reset, the record fetch returns nothing.
        StudyRecordActivity record = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
        assertNotNull(TestUtil.await(() -> record.findViewById(R.id.tv_complete_time) != null
                && text(record, R.id.tv_complete_time).length() > 0));
        assertEquals("0次", text(record, R.id.tv_complete_time));
        assertEquals(View.VISIBLE, record.findViewById(R.id.tv_no_data).getVisibility());
        record.findViewById(R.id.include_last_week).performClick();
        // Clicking last week with no ranking starts no activity and only shows the tip toast.
        assertNull(shadowOf(record).getNextStartedActivity());
        assertEquals(record.getString(R.string.not_ranking_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyRecordOnNetworkFailureShowsTheErrorAndCloses() throws Exception {
        server.setDown(true);
        StudyRecordActivity record = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
        // With the server down, the activity closes itself once the request fails.
        assertTrue(TestUtil.await(record::isFinishing));
        assertEquals(record.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studyRecordLeftWhileLoadingTakesItsLoadingDialogDown() throws Exception {
        // Only create() runs, so the activity is never started or resumed and the loading dialog
        // is still up.
        StudyRecordActivity record = Robolectric.buildActivity(StudyRecordActivity.class).create().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is recognised by its surface view, which is where the frame animation
        // is drawn.
        assertNotNull(loading.findViewById(R.id.surface));
        record.finish();
        // Finishing the activity must dismiss the dialog, not leave it showing over nothing.
        assertNotNull(TestUtil.await(() -> !loading.isShowing()));
    }

    @Test
    public void loadingAnimationOfTwoFramesWaitsForStartThenPlays() throws Exception {
        // Any activity serves here. It only provides a context for the surface view.
        SurfaceView surface = new SurfaceView(Robolectric.buildActivity(Activity.class).setup().get());
        FrameAnimator animator = new FrameAnimator(surface.getContext());
        animator.init(surface, new int[]{R.drawable.loading_0, R.drawable.loading_1});
        // Robolectric never creates a real surface, so each registered callback is told by hand
        // that the surface now exists.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // Gives the animator time to start on its own after the surface appears. It must still be
        // idle until start() is called.
        Thread.sleep(300);
        assertFalse(animator.isRunning());
        animator.start();
        assertNotNull(TestUtil.await(animator::isRunning));
        animator.stop();
    }

    @Test
    public void aboutTileOpensAboutWithNameAndVersion() {
        PersonalCenterActivity pc = personalCenter();
        pc.findViewById(R.id.fl_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(pc).getNextStartedActivity()).setup().get();
        // The version line is the application name, one space, and the build's version name.
        assertEquals(about.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME, text(about, R.id.tv_about_version));
    }
}
