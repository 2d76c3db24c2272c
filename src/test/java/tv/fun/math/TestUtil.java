package tv.fun.math;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.fun.math.utils.MusicService;

import java.util.concurrent.Callable;

/** Waits for work on OkHttp or other threads that posts back to the paused main looper. */
public class TestUtil {

    /** Robolectric's bindService hands out no binder by itself: give it the real MusicService's, as Android would. */
    public static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        return service;
    }

    public static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        return null;
    }
}
