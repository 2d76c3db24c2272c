package tv.fun.math;

/** Robolectric uses this in place of FunApplication: the stub server runs and the app points at it before it starts. */
public class TestFunApplication extends FunApplication {

    @Override
    public void onCreate() {
        StubBackend.server();
        super.onCreate();
    }
}
