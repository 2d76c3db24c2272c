/*
 * Runs the app from its launcher activity under Robolectric and prints each screen it reaches. The
 * stub server is started and MusicService bound before SplashActivity is built. Three seconds of
 * main-looper time then let the splash start HomeActivity, and the test builds Home from that
 * intent. Home must show all seven tiles, and the topic list must arrive from the server before
 * its JSON is printed.
 */
package tv.fun.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import tv.fun.math.ui.HomeActivity;
import tv.fun.math.ui.SplashActivity;

/** The README's start command: launches the launcher activity against the stub server and prints the screens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashCountsDownToHomeWithSevenTilesAndTopics() throws Exception {
        StubBackend.server();
        TestUtil.bindMusicService();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("screen: " + splash.get().getLocalClassName());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        System.out.println("screen: " + home.getLocalClassName());
        int[] tiles = {R.id.iv_add, R.id.iv_subtract, R.id.iv_multiply, R.id.iv_divide, R.id.iv_mixed,
                R.id.iv_person_center, R.id.iv_charts};
        for (int id : tiles) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The topic list is delivered through the main looper, so await idles it until the bean is
        // non-null.
        assertNotNull(TestUtil.await(() -> FunApplication.getInstance().getTopicListBean()));
        System.out.println("topics: " + com.alibaba.fastjson.JSON.toJSONString(FunApplication.getInstance().getTopicListBean()));
    }
}
