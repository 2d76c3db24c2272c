// Stand-in for the backup-IP config service that funnet's HttpUrl points at, plus a JSON echo for ApiManager.requestJson.
package tv.fun.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Any path ending in /staticips answers the config: every "ips" list holds this server's own address
 * (as the client reached it) and "stun" the given stun port on 127.0.0.1. Any other path echoes the
 * request as JSON. Usage: java tv.fun.stub.FunnetConfigServer PORT [STUN_PORT]
 */
public class FunnetConfigServer {
    // the "ips" keys the config parser (OnlineUpdateIpCallback) requires
    private static final String[] IP_KEYS = {"ja.funtv.bestv.com.cn", "jo.funtv.bestv.com.cn", "jm.funtv.bestv.com.cn",
            "jv.funtv.bestv.com.cn", "jl.funtv.bestv.com.cn", "js.funtv.bestv.com.cn", "jt.funtv.bestv.com.cn", "fun_ips",
            "img.funtv.bestv.com.cn", "porxy_ips", "orange.funtv.bestv.com.cn", "activities-tvapi.obrilor.com",
            "oss-example-bj.cnixpcloud.com", "ja-tv.obrilor.com"};
    private final HttpServer server;
    private final int stunPort;

    public FunnetConfigServer(int port, int stunPort) throws IOException {
        this.stunPort = stunPort;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only paths ending in /staticips get the config; every other request is echoed back as
        // JSON instead of being answered by a real endpoint.
        String reply = path.endsWith("/staticips") ? config(ex.getRequestHeaders().getFirst("Host"), query)
                : "{\"retCode\":200,\"method\":" + quote(ex.getRequestMethod()) + ",\"path\":" + quote(path)
                + ",\"query\":" + quote(query) + ",\"body\":" + quote(body) + "}";
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String config(String host, String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (isEmpty(params.get("fudid")) || isEmpty(params.get("packageName"))) {
            return "{\"retcode\":\"400\",\"msg\":\"fudid and packageName are required\"}";
        }
        StringBuilder sb = new StringBuilder("{\"retcode\":\"200\",\"ips\":{");
        for (String key : IP_KEYS) {
            sb.append(quote(key)).append(":[").append(quote("http://" + host)).append("],");
        }
        sb.append("\"stun\":[");
        if (stunPort > 0) {
            sb.append(quote("127.0.0.1_" + stunPort + "_on"));
        }
        return sb.append("]}}").toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // JSON string; non-ASCII as \\uXXXX so the reply reads the same in any client charset
    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        FunnetConfigServer s = new FunnetConfigServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("FunnetConfigServer on 127.0.0.1:" + s.getPort());
    }
}
