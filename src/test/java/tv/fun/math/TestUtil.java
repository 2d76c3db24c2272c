/*
 * Helpers shared by the Robolectric tests. await polls a value while running the paused main
 * looper, so callbacks posted from background threads are delivered between polls. upload builds
 * on await to turn the app's asynchronous Http call into a result. bindMusicService builds and
 * creates a real MusicService and registers its binder with the shadow application for that
 * component.
 */
package tv.fun.math;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import tv.fun.math.http.CBHandler;
import tv.fun.math.http.Http;
import tv.fun.math.http.HttpParams;
import tv.fun.math.http.HttpReqUrl;
import tv.fun.math.http.bean.TestResultBean;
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

    /** One finished test of 10 questions, uploaded as TestCardActivity does; waits for the server's score. */
    public static TestResultBean upload(int bank, int correct, int difficulty, int costTime) throws Exception {
        HttpParams params = new HttpParams();
        params.add("itemBankId", bank);
        params.add("correctCount", correct);
        params.add("completeCount", 10);
        params.add("totalCount", 10);
        params.add("difficulty", difficulty);
        params.add("costTime", costTime);
        // A one-slot array lets the callback pass the result out. onFailure leaves it null, so
        // await gives up and returns null.
        TestResultBean[] got = new TestResultBean[1];
        Http.getInstance().post(HttpReqUrl.URL_UPLOAD_TEST_RESULT, params, new CBHandler<TestResultBean>() {
            @Override
            public void onSuccess(TestResultBean obj) {
                got[0] = obj;
            }

            @Override
            public void onFailure(int errCode, String eResp) {
            }
        });
        return await(() -> got[0]);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static <T> T await(Callable<T> value) throws Exception {
        // Makes up to 200 tries with 25 ms sleeps, about 5 seconds plus idling time. It returns
        // the first value that is neither null nor Boolean.FALSE, otherwise null, which callers
        // assert against.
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
