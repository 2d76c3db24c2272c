/*
 * Checks HomeActivity's behaviour with the stub server behind the application: tile focus images
 * and sounds, the screen each tile opens, background music following Home's lifecycle, the weekly
 * and monthly honours dialog, and the back/exit dialog with the statistics it writes. startHome
 * starts the server, binds MusicService, builds Home and waits for the topic list before
 * returning. Tests that fix the server's clock rely on tearDown to put it back on the system
 * clock, so later tests don't run on a frozen day.
 */
package tv.fun.math.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.fun.math.FunApplication;
import tv.fun.math.R;
import tv.fun.math.StubBackend;
import tv.fun.math.TestUtil;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.utils.MusicService;
import tv.fun.math.widgets.HonorsTipDialog;
import tv.fun.math.utils.SoundPlay;

/** Home: tiles, focus images, background music, honours dialog, exit dialog and reports, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void tearDown() {
        StubBackend.server().setClock(Clock.system(StubBackend.ZONE));
    }

    private static ActivityController<HomeActivity> startHome() throws Exception {
        StubBackend.server();
        TestUtil.bindMusicService();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        assertNotNull(TestUtil.await(() -> FunApplication.getInstance().getTopicListBean()));
        return c;
    }

    private static String statistics(HomeActivity home) throws Exception {
        // Returns the whole statistics log as UTF-8 text, for regex checks against its
        // tab-separated lines.
        return new String(Files.readAllBytes(new File(home.getFilesDir(), "statistic.log").toPath()), "UTF-8");
    }

    @Test
    public void focusSwapsTheTileImageAndPlaysItsSound() throws Exception {
        HomeActivity home = startHome().get();
        // Gives every media source a 60 s length so the shadow player can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ImageView add = home.findViewById(R.id.iv_add), charts = home.findViewById(R.id.iv_charts);
        assertTrue(charts.requestFocus());
        // Focus swaps the tile to its focus image; the shadow drawable's resource id shows which
        // image was set.
        assertEquals(R.drawable.home_charts_focus, shadowOf(charts.getDrawable()).getCreatedFromResId());
        // The player is nested: SoundPlay's mPlayer holds an object whose own mPlayer is the
        // MediaPlayer.
        MediaPlayer sound = ReflectionHelpers.getField(ReflectionHelpers.getField(SoundPlay.getInstance(), "mPlayer"), "mPlayer");
        assertNotNull(TestUtil.await(sound::isPlaying));
        assertTrue(add.requestFocus());
        assertEquals(R.drawable.home_add_focus, shadowOf(add.getDrawable()).getCreatedFromResId());
        // Moving focus away restores the charts tile's plain image.
        assertEquals(R.drawable.home_charts, shadowOf(charts.getDrawable()).getCreatedFromResId());
        SoundPlay.getInstance().playUrl("http://127.0.0.1/sound.mp3", 0);  // the same player takes a sound by its address
        // Playback of the new address is not yet running right after playUrl; it plays only once
        // await has idled the looper.
        assertFalse(sound.isPlaying());
        assertNotNull(TestUtil.await(sound::isPlaying));
    }

    @Test
    public void tilesOpenTheirScreensAndReportTheClicks() throws Exception {
        HomeActivity home = startHome().get();
        // Tile order maps to topic ids 1 to 5: the i-th tile must pass i + 1, so the mixed tile
        // passes 5.
        int[] topics = {R.id.iv_add, R.id.iv_subtract, R.id.iv_multiply, R.id.iv_divide, R.id.iv_mixed};
        for (int i = 0; i < topics.length; i++) {
            home.findViewById(topics[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(i + 1, next.getIntExtra(BaseActivity.PARAM_TOPIC_ID, 0));
        }
        home.findViewById(R.id.iv_person_center).performClick();
        assertEquals(PersonalCenterActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_charts).performClick();
        assertEquals(RankingListActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // One line under fun_ott and math must hold click_type=2 followed later by sp_id=5.
        assertTrue(Pattern.compile("fun_ott\tmath\t.*click_type=2 .*sp_id=5 ").matcher(statistics(home)).find());
    }

    @Test
    public void musicPlaysWhileHomeIsShownAndPausesWhenItStops() throws Exception {
        StubBackend.server();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicService music = TestUtil.bindMusicService();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        MediaPlayer player = ReflectionHelpers.getField(music, "mPlayer");
        // Once set up, Home has the bound service's player running; pause and stop halt it, and
        // restart and resume start it again.
        assertTrue(player.isPlaying());
        c.pause().stop();
        assertFalse(player.isPlaying());
        c.restart().resume();
        assertTrue(player.isPlaying());
    }

    /** Uploads one scored test for the logged-in account on the given server day, through the app's Http. */
    private static void uploadAt(String day) throws Exception {
        // Moves the server's day first, then waits for the account id before uploading bank 101
        // with 8 of 10 correct, difficulty 1 and 40 s.
        StubBackend.at(day);
        assertNotNull(TestUtil.await(() -> HttpParamValue.getInstance().getAccountId()));
        assertNotNull(TestUtil.upload(101, 8, 1, 40));
    }

    /** Starts Home, waits out the 2 s rank check and returns the honours dialog it shows, or null. */
    private static Dialog honours() throws Exception {
        // Counts the dialogs already shown, so an older one isn't taken for this start's result.
        int before = ShadowDialog.getShownDialogs().size();
        ActivityController<HomeActivity> c = startHome();
        // Covers the 2 s rank check; await then keeps idling until a new dialog appears or it
        // gives up.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Dialog d = TestUtil.await(() -> ShadowDialog.getShownDialogs().size() > before ? ShadowDialog.getLatestDialog() : null);
        // Tears Home down, so the next call builds a fresh one as a new start would.
        c.pause().stop().destroy();
        return d;
    }

    private static String desc(Dialog d) {
        return ((TextView) d.findViewById(R.id.tv_result_desc)).getText().toString();
    }

    @Test
    public void aNewWeekShowsTheHonoursDialogOnce() throws Exception {
        StubBackend.server().reset();
        uploadAt("2025-06-11");  // Wednesday of ISO week 24
        // A week after the upload, so the finished week is 24.
        StubBackend.at("2025-06-18");
        Dialog d = honours();
        assertTrue(d instanceof HonorsTipDialog);
        assertEquals(d.getContext().getString(R.string.honors_hint_week_d, 24), desc(d));
        // A second start must show no dialog, as the week was already announced.
        assertNull(honours());
    }

    @Test
    public void aNewMonthComesFirstAndTheWeekOnTheNextStart() throws Exception {
        StubBackend.server().reset();
        uploadAt("2025-06-25");  // in June and in ISO week 26
        StubBackend.at("2025-07-02");
        // Across the month end, the month 6 dialog comes first with its detail view invisible; the
        // week 26 dialog follows on the next start, then none.
        Dialog d = honours();
        assertEquals(d.getContext().getString(R.string.honors_hint_month_d, 6), desc(d));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.include_view_detail).getVisibility());
        d = honours();
        assertEquals(d.getContext().getString(R.string.honors_hint_week_d, 26), desc(d));
        assertNull(honours());
    }

    @Test
    public void backAsksAndExitFinishesWithTheSessionTime() throws Exception {
        // Whole seconds before Home starts, used to bound the reported time from above.
        long from = System.currentTimeMillis() / 1000;
        HomeActivity home = startHome().get();
        home.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps Home open.
        d.findViewById(R.id.include_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        View exit = ShadowDialog.getLatestDialog().findViewById(R.id.include_ok);
        assertEquals(home.getString(R.string.exit_confirm), ((TextView) exit.findViewById(R.id.tv_title)).getText().toString());
        exit.performClick();
        assertTrue(home.isFinishing());
        long to = System.currentTimeMillis() / 1000;
        // seconds since Home opened, plus the 3 s of the splash
        Matcher m = Pattern.compile("\tmath\t.*click_type=11 .*utime=(\\d+)").matcher(statistics(home));
        assertTrue(m.find());
        long utime = Long.parseLong(m.group(1));
        // If 1 s passes during the test, utime must lie between 3 and 4.
        assertTrue(utime + " s", utime >= 3 && utime <= to - from + 3);
    }
}
