/*
 * A singleton that sends UDP messages to the stun and proxy servers and keeps per-URL state for
 * replies handled elsewhere. getStunAddress fetches server addresses over HTTP on a background
 * thread, trying three URLs in turn and falling back to a backup host for each. startNat restarts
 * discovery, and connectProxyServer and the request methods then send single datagrams from the
 * local port in DiscoveryInfo. Each send is gated on DiscoveryInfo flags, so it does nothing until
 * discovery has set them. The lock, response, cache and alive-address maps are filled and read
 * through the put and get methods.
 */
package tv.fun.com.funnet.nat;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import tv.fun.com.funnet.aws.BackUpHostUrl;
import tv.fun.com.funnet.aws.OnlineUpdateIpCallback;
import tv.fun.com.funnet.util.AESUtils;
import tv.fun.com.funnet.util.HttpUrl;
import tv.fun.com.funnet.util.HttpUtil;

public class ProxyClient {

    private static final String TAG = "Proxy";

    private static ProxyClient sInstance = null;
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 5000;

    private Discovery mDiscovery = null;

    /**
     * Counts connectProxyServer attempts, including those stopped by the limit, and its value is
     * sent in each header.
     */
    public AtomicInteger mConnectProxyNum = new AtomicInteger(0);

    /**
     * Per-URL monitor objects that releaseLock wakes with notify.
     */
    private ConcurrentHashMap<String, Object> mLock = new ConcurrentHashMap<String, Object>();
    /**
     * Per-URL response text stored by putJsonStr.
     */
    private ConcurrentHashMap<String, String> mJsonStr = new ConcurrentHashMap<String, String>();
    /**
     * Keys of the form ip_port mapped to the time in milliseconds they were last recorded.
     */
    private ConcurrentHashMap<String, Long> mAliveAddress = new ConcurrentHashMap<String, Long>();
    /**
     * Per-URL cached text, cleared by request and loadImage before each new send.
     */
    private ConcurrentHashMap<String, String> mCacheJsonStr = new ConcurrentHashMap<String, String>();

    private ProxyClient() {

    }

    public static ProxyClient getInstance() {
        if (sInstance == null) {
            sInstance = new ProxyClient();
        }
        return sInstance;
    }

    /**
     * Runs on a new thread and returns at once. The three URLs are tried in order, the first
     * non-empty result goes to the callback, and if all three are empty onDataLoadError is called;
     * an exception skips the callback.
     */
    public void getStunAddress(final String mac) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OnlineUpdateIpCallback callback = new OnlineUpdateIpCallback(true);
                    String url = HttpUrl.getAwsIpHttpUrl(mac);
                    Log.d(TAG, "" + url);
                    String result = httpGetRequest(url);
                    if (!TextUtils.isEmpty(result)) {
                        callback.onDataLoadFinished(url, result);
                        return;
                    }
                    url = HttpUrl.getWhAwsIpUrl(mac);
                    Log.d(TAG, "" + url);
                    result = httpGetRequest(url);
                    if (!TextUtils.isEmpty(result)) {
                        callback.onDataLoadFinished(url, result);
                        return;
                    }
                    url = HttpUrl.getAwsIpHttpsUrl(mac);
                    Log.d(TAG, "getAwsIpHttpsUrl, url:" + url);
                    result = httpGetRequest(url);
                    if (!TextUtils.isEmpty(result)) {
                        callback.onDataLoadFinished(url, result);
                        return;
                    }
                    callback.onDataLoadError("load etc error");
                } catch (Exception e) {
                    Log.e(TAG, "load josn error", e);
                }

            }
        }).start();
    }

    /**
     * Returns null or the first non-empty body. A failed or empty direct request is retried once
     * through the first backup host only. An empty backup list makes get(0) throw inside the try,
     * which is caught, so the result stays empty and null is returned.
     */
    private String httpGetRequest(String url){
        String result = null;
        try {
            result = HttpUtil.requestJsonGet(url);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            // 如果第一次请求失败，执行基于url的其他地址
            String[] urls = BackUpHostUrl.getBackupIpArray(BackUpHostUrl.ETC_BACK_UP);
            List<String> backUpUrlList = BackUpHostUrl.getBackUpIp(urls, url, BackUpHostUrl.ETC_BACK_UP);
            if (backUpUrlList == null) {
                return null;
            } else {
                try {
                    result = HttpUtil.requestJsonGetByBackupUrl(url, backUpUrlList.get(0), CONNECTION_TIMEOUT, READ_TIMEOUT);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(result)) {
                    return null;
                } else {//get other host success
                    return result;
                }
            }
        } else {
            return result;
        }
    }

    /**
     * interrupt only asks the old Discovery thread to stop; it is not waited for before the new
     * one starts.
     */
    public void startNat() {
        if (mDiscovery != null) {
            mDiscovery.interrupt();
            mDiscovery = null;
        }
        mDiscovery = new Discovery();
        mDiscovery.start();
    }

    /**
     * Asks the stun server to assign a proxy. It returns without sending if UDP is blocked, a
     * proxy IP is already known, or the server has not started.
     */
    public void connectProxyServer() {
        if (DiscoveryInfo.isBlockedUDP() || !TextUtils.isEmpty(DiscoveryInfo.getProxyIp())
                || !DiscoveryInfo.isServerStarted()) {
            return;
        }

        // getAndIncrement lets the values 0 to 20 through, so at most 21 requests are sent, and
        // the count placed in the header is 1 to 21.
        if (mConnectProxyNum.getAndIncrement() > 20) {
            return;
        }

        DatagramSocket sendSocket = null;
        try {
            int natType = DiscoveryInfo.getNatType(); // 获取nat类型

            sendSocket = new DatagramSocket(null);

            // Reuse must be set before bind, so the local port recorded in DiscoveryInfo can be
            // bound again; the packet then leaves from that same port.
            sendSocket.setReuseAddress(true);
            sendSocket.bind(new InetSocketAddress(DiscoveryInfo.getLocalPort()));

            SocketAddress stunServer = new InetSocketAddress(
                    InetAddress.getByName(DiscoveryInfo.getStunServer()), DiscoveryInfo.getStunPort());
            // Message type 7, with the attempt count in the header's third field.
            MessageHeader header = new MessageHeader(7, natType,
                    mConnectProxyNum.get());
            byte[] data = header.getBytes();
            DatagramPacket send = new DatagramPacket(data, data.length, stunServer);

            // Only one datagram is sent and the socket is closed in finally; no reply is read
            // here.
            sendSocket.send(send);

            Log.d(TAG, "connectProxyServer: Binding Request sent." + mConnectProxyNum);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sendSocket != null) {
                sendSocket.close();
                sendSocket = null;
            }
        }
    }

    /*
     * @param url 请求地址
     * 
     * @param param 参数
     */
    public void request(String url, String param) {
        // The checks run in order: empty URL, then no proxy IP (both logged), then UDP blocked or
        // NAT not yet successful (silent).
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is empty");
            return;
        }

        if (TextUtils.isEmpty(DiscoveryInfo.getProxyIp())) {
            Log.e(TAG, "proxyIp is empty");
            return;
        }

        if (DiscoveryInfo.isBlockedUDP() || !DiscoveryInfo.isNatSuccess()) {
            return;
        }

        // Cleared before sending, so a value cached for this URL after this point comes from the
        // new request.
        removeCacheJsonStr(url);

        DatagramSocket sendSocket = null;
        try {
            Log.d(TAG, "local port:" + DiscoveryInfo.getLocalPort() + ", proxyIp:"
                    + DiscoveryInfo.getProxyIp() + ", porxyport:" + DiscoveryInfo.getProxyPort());

            sendSocket = new DatagramSocket(null);

            sendSocket.setReuseAddress(true);
            sendSocket.bind(new InetSocketAddress(DiscoveryInfo.getLocalPort()));

            SocketAddress proxyServer = new InetSocketAddress(InetAddress.getByName(
                    DiscoveryInfo.getProxyIp()), DiscoveryInfo.getProxyPort());

            // Type 140 marks a request with parameters. The payload is the encrypted JSON itself,
            // not a MessageHeader.
            String jsonStr = getNatMessage(url, param, 140);

            byte[] data = AESUtils.encode_2(new StringBuffer(jsonStr), MessageHeader.KEY).getBytes();

            DatagramPacket send = new DatagramPacket(data, data.length, proxyServer);

            sendSocket.send(send);

            Log.d(TAG, "request: Binding Request sent.");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sendSocket != null) {
                sendSocket.close();
                sendSocket = null;
            }
        }
    }

    /**
     * 以json请求格式 说明： 此方式用于不带参数的请求，如请求图片
     * 
     * @param url
     *            请求地址
     */
    public void loadImage(String url) {
        // Same checks, socket handling and encryption as request, but the message carries type 160
        // and null params.
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "url is empty");
            return;
        }

        if (TextUtils.isEmpty(DiscoveryInfo.getProxyIp())) {
            Log.e(TAG, "proxyIp is empty");
            return;
        }

        if (DiscoveryInfo.isBlockedUDP() || !DiscoveryInfo.isNatSuccess()) {
            return;
        }

        removeCacheJsonStr(url);

        DatagramSocket sendSocket = null;
        try {
            Log.d(TAG, "local port:" + DiscoveryInfo.getLocalPort() + ", proxyIp:"
                    + DiscoveryInfo.getProxyIp() + ", porxyport:" + DiscoveryInfo.getProxyPort());

            sendSocket = new DatagramSocket(null);

            sendSocket.setReuseAddress(true);
            sendSocket.bind(new InetSocketAddress(DiscoveryInfo.getLocalPort()));

            SocketAddress proxyServer = new InetSocketAddress(InetAddress.getByName(
                    DiscoveryInfo.getProxyIp()), DiscoveryInfo.getProxyPort());

            String jsonStr = getNatMessage(url, null, 160);

            byte[] data = AESUtils.encode_2(new StringBuffer(jsonStr), MessageHeader.KEY).getBytes();

            DatagramPacket send = new DatagramPacket(data, data.length, proxyServer);

            sendSocket.send(send);

            Log.d(TAG, "request: Binding Request sent.");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sendSocket != null) {
                sendSocket.close();
                sendSocket = null;
            }
        }
    }

    /**
     * Builds the JSON body with type, url and params fields, shared by request and loadImage.
     */
    private String getNatMessage(String url, String param, int type) {

        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("url", url);
        json.put("params", param);

        return json.toJSONString();
    }

    /**
     * notify must run while holding the lock object's monitor, or it throws
     * IllegalMonitorStateException. It wakes only one waiter, and the entry is then removed, so a
     * second call for the same URL does nothing.
     */
    public void releaseLock(String url) {
        Object lock = mLock.get(url);
        if (lock != null) {
            synchronized (lock) {
                try {
                    lock.notify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mLock.remove(url);
            Log.d(TAG, "releaseLock");
        }
    }

    /**
     * Registers the object that a later releaseLock for this URL will notify; an existing entry is
     * replaced.
     */
    public void putLock(String url, Object lock) {
        mLock.put(url, lock);
    }

    public String getJsonStr(String url) {
        return mJsonStr.get(url);
    }

    /**
     * An empty URL is ignored. A null URL never reaches the map, which would throw on a null key.
     */
    public void putJsonStr(String url, String jsonStr) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mJsonStr.put(url, jsonStr);
    }

    public String getCacheJsonStr(String url) {
        return mCacheJsonStr.get(url);
    }

    public void putCacheJsonStr(String url, String jsonStr) {
        mCacheJsonStr.put(url, jsonStr);
    }

    public void removeCacheJsonStr(String url) {
        mCacheJsonStr.remove(url);
    }

    /**
     * The key is the IP, an underscore, then the port. An empty IP is ignored, and a repeated
     * address only refreshes its time.
     */
    public void putAliveAddress(String ip, int port) {
        if (!TextUtils.isEmpty(ip)) {
            StringBuffer sb = new StringBuffer(ip).append("_").append(port);
            mAliveAddress.put(sb.toString(), System.currentTimeMillis());
        }
    }

    /**
     * Returns the live map itself, so changes made by the caller affect this client's state.
     */
    public ConcurrentHashMap<String, Long> getAliveAddressList() {
        return mAliveAddress;
    }

    public void clearAliveAddress() {
        mAliveAddress.clear();
    }

}
