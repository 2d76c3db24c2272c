/*
 * Exercises ApiManager and its helpers against a local config server and a STUN server, both
 * started once for the class. Before init, system properties point the config routes, backup list,
 * STUN host and port at those servers. The tests cover direct GET and POST, the backup channel,
 * config parsing into BackUpHostUrl lists, reassembly of a chunked proxy reply, NAT discovery
 * results and the disk file cache. The manager is one shared instance for every test, so the
 * backup switch is turned off again in finally blocks and the config callback test restores the
 * lists.
 */
package tv.fun.com.funnet;

import android.app.Application;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.fun.com.funnet.aws.AwsIpManager;
import tv.fun.com.funnet.aws.BackUpHostUrl;
import tv.fun.com.funnet.aws.OnlineUpdateIpCallback;
import tv.fun.com.funnet.nat.DiscoveryInfo;
import tv.fun.com.funnet.nat.MessageHeader;
import tv.fun.com.funnet.nat.ProxyClient;
import tv.fun.com.funnet.nat.ProxyServer;
import tv.fun.com.funnet.util.AESUtils;
import tv.fun.com.funnet.util.HttpUrl;
import tv.fun.com.funnet.util.ImageUtil;
import tv.fun.math.TestUtil;
import tv.fun.stub.FunnetConfigServer;
import tv.fun.stub.StunServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** ApiManager's jobs against the config and stun stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiManagerTest {
    // a host the backup channel serves (one of HostHelper's backup-capable names); never contacted itself
    private static final String BACKUP_HOST_URL = "http://jo.funtv.bestv.com.cn";
    private static String base;

    @BeforeClass
    public static void startStandInsAndInit() throws Exception {
        // Port 0 lets the system choose a free port; getPort then reports it.
        StunServer stun = new StunServer(0, MessageHeader.KEY);
        stun.start();
        FunnetConfigServer config = new FunnetConfigServer(0, stun.getPort());
        base = "http://127.0.0.1:" + config.getPort();
        // All three routes use the same staticips path; the %s is later filled from the MAC, as
        // HttpUrl.getAwsIpHttpUrl(getMac()) does below.
        for (String route : new String[]{"httpUrl", "httpsUrl", "whUrl"}) {
            System.setProperty("funnet.config." + route, base + "/tv/staticips?fudid=%s");
        }
        // defaults differ from the config's lists ("localhost" instead of 127.0.0.1), both local
        System.setProperty("funnet.backupIps", "http://localhost:" + config.getPort());
        System.setProperty("funnet.stunServer", "127.0.0.1");
        System.setProperty("funnet.stunPort", String.valueOf(stun.getPort()));
        File cache = Files.createTempDirectory("funnet-cache").toFile();
        // init must follow every property above; the cache directory is a new temporary one.
        ApiManager.getInstance().init("tv.fun.math", "1.0", "00:11:22:33:44:55", cache, 10 * 1024 * 1024);
    }

    @Test
    public void directGetAndPostReturnServedJson() {
        // The config server's reply echoes method, path, query and body. A null parameter makes a
        // GET, and a non-null one makes a POST with that body.
        JSONObject get = JSON.parseObject(ApiManager.getInstance().requestJson(base + "/api/list?page=2", null));
        assertEquals("GET", get.getString("method"));
        assertEquals("/api/list", get.getString("path"));
        assertEquals("page=2", get.getString("query"));

        JSONObject post = JSON.parseObject(ApiManager.getInstance().requestJson(base + "/api/save", "{\"id\":7}"));
        assertEquals("POST", post.getString("method"));
        assertEquals("{\"id\":7}", post.getString("body"));
    }

    @Test
    public void backupChannelFetchesSameJson() {
        String direct = ApiManager.getInstance().requestJson(base + "/api/list?page=2", null);
        // With the switch on, the request to the backup-capable host goes over the backup channel
        // and must return the same string as the direct call.
        ApiManager.getInstance().setTestBackupIp(true);
        try {
            assertEquals(direct, ApiManager.getInstance().requestJson(BACKUP_HOST_URL + "/api/list?page=2", null));
        } finally {
            ApiManager.getInstance().setTestBackupIp(false);
        }
    }

    @Test
    public void postSendsNonAsciiParamsAsUtf8() {
        // Non-ASCII text must arrive unchanged both directly and over the backup channel; a
        // charset mismatch on either side would alter it.
        String param = "name=小明&grade=二年级";
        assertEquals(param, JSON.parseObject(ApiManager.getInstance().requestJson(base + "/api/user", param)).getString("body"));
        ApiManager.getInstance().setTestBackupIp(true);
        try {
            String viaBackup = ApiManager.getInstance().requestJson(BACKUP_HOST_URL + "/api/user", param);
            assertEquals(param, JSON.parseObject(viaBackup).getString("body"));
        } finally {
            ApiManager.getInstance().setTestBackupIp(false);
        }
    }

    @Test
    public void configFetchFillsBackupIpLists() throws Exception {
        final String[] served = {base};
        // The config fetch from init runs off the test thread, so wait until the JM list is
        // exactly the base URL; the ORANGE list must then match too.
        assertNotNull(TestUtil.await(() -> Arrays.equals(served, BackUpHostUrl.getBackupIpArray(BackUpHostUrl.JM_BACK_UP))));
        assertArrayEquals(served, BackUpHostUrl.getBackupIpArray(BackUpHostUrl.ORANGE_BACK_UP));
    }

    @Test
    public void configAnswerEndsLoadingAndStunOffKeepsLists() throws Exception {
        final String[] served = {base};
        assertNotNull(TestUtil.await(() -> Arrays.equals(served, BackUpHostUrl.getBackupIpArray(BackUpHostUrl.JM_BACK_UP))));
        String config = ApiManager.getInstance().requestJson(HttpUrl.getAwsIpHttpUrl(ApiManager.getInstance().getMac()), null);
        String other = "http://127.0.0.2:8090";
        // Reads the private loading flag so each callback call can be checked to clear it.
        AtomicBoolean loading = ReflectionHelpers.getField(AwsIpManager.getInstance(), "isBJLoading");
        try {
            loading.set(true); // a config fetch in flight, until its answer is handled
            // Turning "200" into "500" makes a failed answer; loading must still end.
            new OnlineUpdateIpCallback(false).onDataLoadFinished(base, config.replace("\"200\"", "\"500\""));
            assertFalse(loading.get());

            loading.set(true);
            // With the address swapped and every _on turned to _off, the answer must still end
            // loading and replace the JM list with the other address.
            new OnlineUpdateIpCallback(true).onDataLoadFinished(base, config.replace(base, other).replace("_on", "_off"));
            assertFalse(loading.get());
            assertArrayEquals(new String[]{other}, BackUpHostUrl.getBackupIpArray(BackUpHostUrl.JM_BACK_UP));
        } finally {
            // Feeds the original answer back, so later tests find base in the lists again.
            new OnlineUpdateIpCallback(false).onDataLoadFinished(base, config);
        }
    }

    @Test
    public void proxyReplyInElevenChunksIsJoinedWhole() {
        String url = base + "/api/big";
        // 32000 repeats of ten digits give a 320000-character list.
        String reply = "{\"list\":\"" + "0123456789".repeat(32000) + "\"}";
        String sent = AESUtils.encode_2(new StringBuffer(reply), MessageHeader.KEY);
        // Ceiling division into chunks of 40 * 1024 = 40960 characters. A count of 11 means the
        // encoded text is between 409601 and 450560 characters long.
        int size = 40 * 1024, count = (sent.length() + size - 1) / size; // as the sending side splits it
        assertEquals(11, count);
        // The receiver gets a null constructor argument. handleJson is private, so it is called by
        // reflection, one chunk per call in position order.
        ProxyServer receiver = new ProxyServer(null);
        for (int i = 0; i < count; i++) {
            JSONObject chunk = new JSONObject();
            chunk.put("url", url);
            chunk.put("count", count);
            chunk.put("position", i);
            chunk.put("message", sent.substring(i * size, Math.min(sent.length(), (i + 1) * size)));
            ReflectionHelpers.callInstanceMethod(receiver, "handleJson", ReflectionHelpers.ClassParameter.from(JSONObject.class, chunk));
        }
        // ProxyClient must hand back the joined, decoded reply under the chunks' url, equal to the
        // original text.
        assertEquals(reply, ProxyClient.getInstance().getJsonStr(url));
    }

    @Test
    public void discoveryFillsDiscoveryInfoFromStunServer() throws Exception {
        // Discovery runs in the background after init. Once it reports started, the public port
        // and IP must equal the local port and the loopback address.
        assertNotNull(TestUtil.await(DiscoveryInfo::isServerStarted));
        assertFalse(DiscoveryInfo.isBlockedUDP());
        assertTrue(DiscoveryInfo.getLocalPort() > 0);
        assertEquals(DiscoveryInfo.getLocalPort(), DiscoveryInfo.getPublicPort());
        assertEquals(InetAddress.getLoopbackAddress(), DiscoveryInfo.getPublicIP());
        assertTrue(DiscoveryInfo.isOpenAccess());
        assertEquals(4, DiscoveryInfo.getNatType());
    }

    @Test
    public void storedFileIsFoundByGetFileFromDisk() throws Exception {
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, 42};
        String url = base + "/img/a.png";
        // The bytes are stored Base64-encoded under the url; getFileFromDisk must return a file
        // holding the decoded bytes.
        ImageUtil.put(url, Base64.encodeToString(image, Base64.DEFAULT));

        File file = ApiManager.getInstance().getFileFromDisk(url);
        assertNotNull(file);
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        InputStream in = ImageUtil.readFile(file);
        // The stream from readFile reports all seven bytes as available.
        assertEquals(image.length, in.available());
        in.close();
    }
}
