package tv.fun.math;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import tv.fun.stub.MathServer;

/** Starts one stub backend per class loader and points HttpReqUrl's hosts at it; call before the app reads them. */
public class StubBackend {
    public static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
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

    /** Fixes the server's clock at noon, Beijing time, of the given day (yyyy-MM-dd). */
    public static void at(String day) {
        server().setClock(Clock.fixed(Instant.parse(day + "T04:00:00Z"), ZONE));
    }
}
