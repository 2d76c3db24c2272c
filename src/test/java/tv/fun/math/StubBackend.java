package tv.fun.math;

import tv.fun.stub.MathServer;

/** Starts one stub backend per class loader and points HttpReqUrl's hosts at it; call before the app reads them. */
public class StubBackend {
    private static MathServer server;

    public static synchronized MathServer server() {
        if (server == null) {
            server = MathServer.start(0);
            String host = "http://127.0.0.1:" + server.getPort();
            System.setProperty("math.host", host);
            System.setProperty("math.upgrade.host", host);
        }
        return server;
    }
}
