/*
 * Drives the app's self-upgrade end to end under Robolectric. The application's own startup
 * initialises AppUpgrade. The tests then start checks, read the UpgradeActivity intents it
 * launches, build that activity from them, and click through download, retry, ignore and install.
 * Along the way they check the files, the stored markers and the statistics log. AppUpgrade,
 * UpgradeManager, StoreHelper, RetrofitService and Report keep static instances, so these and
 * FileProvider's root cache are cleared before the class and after each test, and the server's
 * upgrade settings are restored. This lets each test's fresh application set everything up again,
 * and setUp waits for that before any test calls start.
 */
package tv.fun.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.fun.math.TestUtil.text;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.DownloadInfo;
import tv.fun.appupgrade.core.DownloadListener;
import tv.fun.appupgrade.core.Report;
import tv.fun.appupgrade.core.RequestListener;
import tv.fun.appupgrade.core.RetrofitService;
import tv.fun.appupgrade.core.StoreHelper;
import tv.fun.appupgrade.core.UpgradeManager;
import tv.fun.appupgrade.ui.UpgradeActivity;
import tv.fun.appupgrade.utils.MD5Util;
import tv.fun.math.BuildConfig;
import tv.fun.math.FunApplication;
import tv.fun.math.StubBackend;
import tv.fun.math.TestUtil;
import tv.fun.math.ui.HomeActivity;
import tv.fun.math.ui.PersonalCenterActivity;
import tv.fun.stub.MathServer;

/** Self-upgrade through AppUpgrade as FunApplication sets it up, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * One above the installed version code, so the server offers an upgrade unless a test changes
     * it.
     */
    private static final int NEW = BuildConfig.VERSION_CODE + 1;
    private static final String NAME = "1.0.1.2";
    private MathServer server;
    private FunApplication app;

    /** The upgrade parts are process singletons: drop them so each test's FunApplication sets them up anew. */
    @BeforeClass
    public static void resetSingletons() throws Exception {
        // Starts the shared server first, which sets the host properties before any singleton is
        // rebuilt.
        StubBackend.server();
        // Nulls each class's private static instance field by reflection; if one of these fields
        // is renamed, getDeclaredField throws and the whole class fails.
        for (Class<?> c : new Class<?>[]{AppUpgrade.class, UpgradeManager.class, StoreHelper.class, RetrofitService.class, Report.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots of the first test's app otherwise
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        server = serverDefaults();
        app = (FunApplication) RuntimeEnvironment.getApplication();
        Field inited = AppUpgrade.class.getDeclaredField("inited");
        inited.setAccessible(true);
        // Polls until AppUpgrade's inited field is non-null and not false; assertNotNull fails the
        // test if initialisation doesn't finish within TestUtil.await's 200 tries.
        assertNotNull(TestUtil.await(() -> inited.get(AppUpgrade.getInstance())));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the current instance before resetSingletons discards it.
        AppUpgrade.getInstance().stop();
        serverDefaults();
        resetSingletons();
    }

    /** The stub server's own upgrade settings, also left so for the tests after these. */
    private static MathServer serverDefaults() {
        MathServer s = StubBackend.server();
        s.setApkCorrupt(false);
        s.setApkCut(0);
        s.setUpgradeVersion(NEW, NAME, false);
        return s;
    }

    /**
     * Waits for the next activity the application starts and checks that it is UpgradeActivity
     * with the given ui_state. A missing extra reads as 0, which matches neither 1 (the loading
     * screen here) nor 2 (the result screen).
     */
    private Intent next(int uiState) throws Exception {
        Intent i = TestUtil.await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("no upgrade screen", i);
        assertEquals(UpgradeActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(uiState, i.getIntExtra("ui_state", 0));
        return i;
    }

    private UpgradeActivity dialog() throws Exception {
        // A check started with false, and no listeners, opens the result dialog when an upgrade is
        // on offer.
        AppUpgrade.getInstance().start(false, null, null);
        return Robolectric.buildActivity(UpgradeActivity.class, next(2)).setup().get();
    }

    private void awaitRetry(UpgradeActivity ui) throws Exception {
        // Retry shows as the upgrade button's text changing to do_retry, with the ignore button
        // hidden.
        assertNotNull(TestUtil.await(() -> text(ui, R.id.btn_do_upgrade).equals(ui.getString(R.string.do_retry))));
        assertEquals(View.GONE, ui.findViewById(R.id.btn_ignore_upgrade).getVisibility());
    }

    private boolean reported(String func, int ok) throws Exception {
        // Scans the app's statistic.log for a line that begins with upgrade, the function name and
        // a tab, and whose ok equals the given value as a whole word; thanks to the \b boundaries,
        // ok=1 does not match ok=10.
        for (String line : Files.readAllLines(new File(app.getFilesDir(), "statistic.log").toPath())) {
            if (line.startsWith("upgrade\t" + func + "\t") && line.matches(".*\\bok=" + ok + "\\b.*")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backgroundCheckAfterHomeOpensDialogWithBothVersions() throws Exception {
        // Gives bindService a binder before HomeActivity is built, as TestUtil.bindMusicService
        // describes.
        TestUtil.bindMusicService();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs 20 seconds of scheduled main-looper work; within that time the background check
        // must have launched UpgradeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        UpgradeActivity ui = Robolectric.buildActivity(UpgradeActivity.class, next(2)).setup().get();
        String title = text(ui, R.id.title);
        // The title must carry both the offered version name and the installed one.
        assertTrue(title, title.contains(NAME) && title.contains(BuildConfig.VERSION_NAME));
        assertTrue(text(ui, R.id.detail).contains(NAME));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.btn_ignore_upgrade).getVisibility());
        assertTrue(AppUpgrade.getInstance().getNewVersion());
        assertTrue(reported("request", 1));
    }

    @Test
    public void forcedUpgradeHidesIgnoreAndBlocksBack() throws Exception {
        server.setUpgradeVersion(NEW, NAME, true);
        UpgradeActivity ui = dialog();
        assertEquals(View.GONE, ui.findViewById(R.id.btn_ignore_upgrade).getVisibility());
        ui.onBackPressed();
        assertFalse(ui.isFinishing());
    }

    @Test
    public void upgradeDownloadsCheckedFileMarksVersionAndInstalls() throws Exception {
        UpgradeActivity ui = dialog();
        ui.findViewById(R.id.rl_do_upgrade).performClick();
        // The activity finishing itself marks the end of download and install; the progress bar
        // and title must then read 100.
        assertNotNull(TestUtil.await(ui::isFinishing));
        assertEquals(100, ((ProgressBar) ui.findViewById(R.id.progress)).getProgress());
        assertEquals(ui.getString(R.string.progress_title, 100), text(ui, R.id.progress_title));
        BaseUpgradeInfo info = UpgradeManager.getInstance().getUpgradeInfo();
        // The stored download record gives the apk path, which must lie in the cache dir and match
        // the upgrade info's MD5.
        File apk = new File(StoreHelper.getInstance().loadDownloadInfo().filepath);
        assertEquals(app.getCacheDir(), apk.getParentFile());
        assertEquals(info.fileMd5(), MD5Util.getFileMD5String(apk));
        assertEquals(NEW, StoreHelper.getInstance().getMarkedInstallVersion());
        // next() already took the dialog's intent, so the next started activity is the install.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the end of the content URI's path is checked, so the test doesn't depend on how
        // FileProvider names the cache root.
        assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/" + apk.getName()));
        assertTrue(reported("download", 1));
    }

    @Test
    public void cutOffDownloadResumesFromStoredPosition() throws Exception {
        List<Integer> progress = new CopyOnWriteArrayList<>();
        // Records every progress value so the resumed run's first report can be checked.
        AppUpgrade.getInstance().start(false, null, new DownloadListener() {
            public void onStart() { }
            public void onProgress(int p) { progress.add(p); }
            public void onFinish(int state, String msg, int code, String path) { }
        });
        UpgradeActivity ui = Robolectric.buildActivity(UpgradeActivity.class, next(2)).setup().get();
        // Set after the dialog is up: the server cuts the apk after 48 KiB, so the first download
        // stops there and the UI offers retry.
        server.setApkCut(48 * 1024);
        ui.findViewById(R.id.rl_do_upgrade).performClick();
        awaitRetry(ui);
        DownloadInfo rec = StoreHelper.getInstance().loadDownloadInfo();
        // The stored position and the partial file's length must both be 48 * 1024 = 49152 bytes.
        assertEquals(48 * 1024, rec.currpos);
        assertEquals(rec.currpos, new File(rec.filepath).length());

        // Dropping the first run's values means the first report seen belongs to the retry, which
        // must already be at least 50 rather than starting near zero.
        progress.clear();
        ui.findViewById(R.id.rl_do_upgrade).performClick();
        assertNotNull(TestUtil.await(ui::isFinishing));
        assertTrue(progress.toString(), progress.get(0) >= 50);
        assertEquals(rec.md5, MD5Util.getFileMD5String(new File(rec.filepath)));
    }

    @Test
    public void downloadStillInstallsWhenARequestIsCancelledMeanwhile() throws Exception {
        AtomicInteger cancels = new AtomicInteger();
        AppUpgrade.getInstance().start(false, null, new DownloadListener() {
            public void onStart() { }
            public void onProgress(int p) {
                if (cancels.getAndIncrement() == 0) {  // a check started and cancelled while the apk downloads
                    AppUpgrade.getInstance().start(false, null, null);
                    // A new check is started and cancelled at once, on the first progress report
                    // only, while the apk is still downloading.
                    UpgradeManager.getInstance().cancelRequest();
                }
            }
            public void onFinish(int state, String msg, int code, String path) { }
        });
        UpgradeActivity ui = Robolectric.buildActivity(UpgradeActivity.class, next(2)).setup().get();
        ui.findViewById(R.id.rl_do_upgrade).performClick();
        assertNotNull(TestUtil.await(ui::isFinishing));
        // The cancel has cleared the held upgrade info, yet the install version still gets marked
        // as NEW.
        assertNull(UpgradeManager.getInstance().getUpgradeInfo());
        assertEquals(NEW, StoreHelper.getInstance().getMarkedInstallVersion());
    }

    @Test
    public void corruptedFileIsRefusedAndRetryStartsOver() throws Exception {
        // The served apk no longer matches its MD5, so the download must be refused.
        server.setApkCorrupt(true);
        UpgradeActivity ui = dialog();
        ui.findViewById(R.id.rl_do_upgrade).performClick();
        awaitRetry(ui);
        DownloadInfo rec = StoreHelper.getInstance().loadDownloadInfo();
        // The bad file is removed, no version is marked, no install starts, and the download is
        // reported with ok=0.
        assertFalse(new File(rec.filepath).exists());
        assertEquals(0, StoreHelper.getInstance().getMarkedInstallVersion());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(reported("download", 0));

        // With the server serving the good file again, retry downloads it to the recorded path and
        // ends with the recorded MD5.
        server.setApkCorrupt(false);
        ui.findViewById(R.id.rl_do_upgrade).performClick();
        assertNotNull(TestUtil.await(ui::isFinishing));
        assertEquals(rec.md5, MD5Util.getFileMD5String(new File(rec.filepath)));
    }

    @Test
    public void ignoredVersionStaysSilentOnBackgroundCheckOnly() throws Exception {
        UpgradeActivity ui = dialog();
        ui.findViewById(R.id.rl_ignore_upgrade).performClick();
        assertTrue(ui.isFinishing());
        AtomicInteger state = new AtomicInteger();
        AppUpgrade.getInstance().start(false, new RequestListener() {
            public void onStart() { }
            public void onFinish(int s, String msg, BaseUpgradeInfo info) { state.set(s); }
        }, null);
        assertNotNull(TestUtil.await(() -> state.get() != 0));
        // The check without true must end with state 5 and start no activity.
        assertEquals(5, state.get());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Starting with true shows the loading screen and then the dialog for the same ignored
        // version.
        AppUpgrade.getInstance().start(true, null, null);
        next(1);
        next(2);
    }

    @Test
    public void versionNotAboveInstalledGivesNoUpgradeToastOnVersionTile() throws Exception {
        // The server offers only the installed version code, so there is nothing to upgrade.
        server.setUpgradeVersion(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, false);
        PersonalCenterActivity pc = Robolectric.setupActivity(PersonalCenterActivity.class);
        pc.findViewById(tv.fun.math.R.id.fl_version).performClick();
        ActivityController<UpgradeActivity> c = Robolectric.buildActivity(UpgradeActivity.class, next(1)).setup();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.loadingbar).getVisibility());
        // The state-2 intent reaches the open loading screen through onNewIntent, which shows the
        // no_upgrade toast.
        c.newIntent(next(2));
        assertEquals(app.getString(R.string.no_upgrade), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateMarkerClearsNewVersionFlagOnceInstalledVersionReachedMarked() throws Exception {
        StoreHelper store = StoreHelper.getInstance();
        // First round: NEW is marked, but the package still has the build's version code, so the
        // new-version flag stays set and install is reported with ok=0.
        store.setNewVersion(true);
        store.markInstallVersion(NEW);
        AppUpgrade.getInstance().updateMarker();
        assertTrue(AppUpgrade.getInstance().getNewVersion());
        assertTrue(reported("install", 0));

        store.markInstallVersion(NEW);
        // Raising the shadow package's versionCode to NEW lets the installed version reach the
        // mark, which is set again before the second round.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = NEW;
        AppUpgrade.getInstance().updateMarker();
        assertFalse(AppUpgrade.getInstance().getNewVersion());
        assertTrue(reported("install", 1));
    }
}
