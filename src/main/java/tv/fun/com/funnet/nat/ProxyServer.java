/*
 * Runs a UDP endpoint for NAT traversal. startServer blocks on the given socket and hands each
 * datagram to a background task, which parses it as JSON and dispatches on its "type" field. A
 * type 7 message from the configured stun address names a peer and starts hole punching: repeated
 * type 130 sends continue until the peer's own 130 arrives and marks NAT as done. Once a peer is
 * known, its type 140 requests are fetched over HTTP and the answer goes back in numbered type 150
 * chunks. Incoming 150 and 170 chunks are reassembled in ProxyClient's cache and released when
 * complete; mPeer and mNatSuccess are shared across these tasks.
 */
package tv.fun.com.funnet.nat;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.fun.com.funnet.ApiManager;
import tv.fun.com.funnet.util.AESUtils;
import tv.fun.com.funnet.util.HttpUtil;
import tv.fun.com.funnet.util.ImageUtil;

public class ProxyServer {
    private final static String TAG = "Proxy";
    /**
     * Delimiter of the "$<position>$" placeholders used while reassembling chunked replies.
     */
    private final static String CHARACTER = "$";

    private DatagramSocket mSocket;
    /**
     * Set by the peer's type 130 message, which stops the punching loop of a type 7 message; that
     * loop clears it again before it starts.
     */
    private AtomicBoolean mNatSuccess = new AtomicBoolean(false);
    private int mLocalPort;
    // the peer the stun server introduced last: NAT, requests and replies are taken only from it
    private volatile SocketAddress mPeer;


    /**
     * The given socket is only read from; replies go out through short-lived sockets created in
     * sendMessage.
     */
    public ProxyServer(DatagramSocket mSocket) {
        this.mSocket = mSocket;
        this.mLocalPort = DiscoveryInfo.getLocalPort();
        Log.d(TAG, " ProxyServer mLocalPort:" + mLocalPort);
    }

    /**
     * Blocks the calling thread until receive throws, for example after stopServer closes the
     * socket; the loop then ends and is not restarted here.
     */
    public void startServer() {
        DiscoveryInfo.setServerStarted(true);
        DatagramPacket receive;
        while(true) {
            try {
                // Zero means no timeout, so receive waits indefinitely for the next datagram.
                mSocket.setSoTimeout(0);
                // A fresh 51200-byte buffer per packet is needed because the packet is handed to
                // another thread; reusing one buffer would let the next receive overwrite data
                // still being parsed. Longer datagrams are truncated to this size.
                receive = new DatagramPacket(new byte[50*1024], 50*1024);
                mSocket.receive(receive);
                handlePacket(receive);
            } catch (Exception e1) {
                e1.printStackTrace();
                break;
            }
        }
    }

    /**
     * Parsing and replying run on ApiManager's executor so the receive loop is not held up; every
     * exception is caught and printed inside the task.
     */
    private void handlePacket(final DatagramPacket receive) {
        ApiManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String clientIp = receive.getAddress().getHostAddress();
                    int clientPort = receive.getPort();
                    // Recorded for every datagram before parsing, so even unparseable or unknown
                    // packets mark the sender as alive.
                    ProxyClient.getInstance().putAliveAddress(clientIp, clientPort);
                    String receiveJson = MessageHeader.parseHeader(receive.getData(), receive.getLength());
                    Log.d(TAG, "udpServer receiveJson:" + receiveJson + ", clientIp:" + clientIp + ",clientPort:" + clientPort);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(receiveJson);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(jsonObject != null){
                        int receiveType = jsonObject.getIntValue("type");
                        // False until a type 7 message has set mPeer, so types 140, 130, 150 and
                        // 170 are ignored before then and when they come from any other address.
                        boolean fromPeer = receive.getSocketAddress().equals(mPeer);
                        switch (receiveType) {
                            // Not gated by fromPeer, unlike the other request types.
                            case 160:
                                Log.d(TAG, "CLIENT_IMG_URL_REQUEST_MSG");
                                String imageUrl = jsonObject.getString("url");
                                Log.d(TAG, "url:" + imageUrl);
                                loadImage(clientIp, clientPort, imageUrl);
                                break;
                            case 140:
                                Log.d(TAG, "CLIENT_URL_REQUEST_MSG");
                                if (!fromPeer) {
                                    break;
                                }
                                String url = jsonObject.getString("url");
                                String params = jsonObject.getString("params");
                                Log.d(TAG, "url:" + url + ", params:" + params);
                                // The HTTP fetch and the chunked reply both run on this executor
                                // task.
                                startRequest(clientIp, clientPort, url, params);
                                break;

                            case 130:
                                Log.d(TAG, "CLIENT_NAT_MSG");
                                if (!fromPeer) {
                                    break;
                                }
                                // Setting this ends the punching loop still running in the type 7
                                // task, and the sender's address becomes the proxy address.
                                mNatSuccess.set(true);
                                DiscoveryInfo.setNatSuccess(true);

                                Log.d(TAG, "natSuccess fromIp:" + clientIp + ", fromPort:" + clientPort);
                                DiscoveryInfo.setProxyIp(clientIp);
                                DiscoveryInfo.setProxyPort(clientPort);
                                break;

                            case 7:
                                Log.d(TAG, "CLIENT_PROXY_IP_MSG");
                                // Accepted only when the source equals the stun server address and
                                // port from DiscoveryInfo.
                                if (!receive.getSocketAddress().equals(new InetSocketAddress(
                                        DiscoveryInfo.getStunServer(), DiscoveryInfo.getStunPort()))) {
                                    break;
                                }
                                // Cleared first so a new introduction punches again, even if an
                                // earlier peer had succeeded.
                                mNatSuccess.set(false);
                                String proxyIp = jsonObject.getString("proxyClientIp");
                                int proxyPort = jsonObject.getIntValue("proxyClientPort");
                                mPeer = new InetSocketAddress(proxyIp, proxyPort);
                                int delay = jsonObject.getIntValue("delay");
                                int msgCount = jsonObject.getIntValue("msgCount");
                                Log.d(TAG, "udpServer proxyIp:" + proxyIp + ", proxyPort:" + proxyPort + ",delay:" + delay);
                                // keep punching until the peer answers with a NAT message
                                for (int i = 0; !mNatSuccess.get() && i <= msgCount; i++) {
                                    try {
                                        // An interrupt only cuts one wait short; it is printed and
                                        // the message is still sent.
                                        Thread.sleep(delay);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    sendMessage(proxyIp, proxyPort, null, "hello!", 130);
                                }
                                break;
                            case 150:
                                if (fromPeer) {
                                    handleJson(jsonObject);
                                }
                                break;
                            case 170:
                                if (fromPeer) {
                                    handleImageJson(jsonObject);
                                }
                                break;
                            case 9:
                                // Heartbeat: it needs no work beyond the alive-address update made
                                // above.
                                Log.d(TAG, "CLIENT_BEAT_MSG fromIp:" + clientIp + ", fromPort:" + clientPort);
                                break;

                            default:
                                break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadImage(String clientIp, int clientPort, String url) {
    }


    /**
     * Makes up to 2 attempts with 1000 ms connect and read timeouts; null params means GET,
     * otherwise POST. An empty body counts as a failure, just like an exception. When both
     * attempts fail, nothing is sent back.
     */
    private void startRequest(String clientIp, int clientPort, String url, String params) {
        int retryTimes = 2;
        String results = null;
        boolean success = false;
        for (int j = 0; j < retryTimes; j++) {
            try {
                if (params == null) {
                    results = HttpUtil.requestJsonGet(url, 1000, 1000);
                } else {
                    results = HttpUtil.requestJsonPost(url, params, 1000, 1000);
                }
                if (!TextUtils.isEmpty(results)) {
                    success = true;
                }else {
                    success = false;
                    Log.e(TAG, "load josn INVALID_JSON");
                }
            } catch (Exception e) {
                success = false;
                Log.e(TAG, "load josn error", e);
            }
            if (success) {
                break;
            }
        }
        if (success) {
            Log.d(TAG, "startRequest success url:" + url);
            // The reply goes to the requesting address as type 150 chunks tagged with the request
            // url, which the receiving side uses as its cache key.
            splitPackage(clientIp, clientPort, url, results, 150);
        }
    }

    /**
     * Sends a single unnumbered message: -1 leaves count and position out of the JSON.
     */
    private void sendMessage(String clientIp, int clientPort, String url, String natMessage, int type) {
        sendMessage(clientIp, clientPort, url, natMessage, -1, -1, type);
    }

    private void sendMessage(String clientIp, int clientPort, String url, String natMessage, int count, int position, int type) {
        DatagramSocket datagramSocket = null;
        try {
            // Created unbound so address reuse can be enabled before binding to the port
            // DiscoveryInfo gives as local, and the packet then leaves from that port. The socket
            // is closed in finally whether or not the send worked.
            datagramSocket = new DatagramSocket(null);
            datagramSocket.setReuseAddress(true);
            datagramSocket.bind(new InetSocketAddress(DiscoveryInfo.getLocalPort()));
            SocketAddress address = new InetSocketAddress(clientIp, clientPort);
            String message = getNatMessage(url, natMessage, count, position, type);
            // getBytes without a charset encodes with the platform default.
            byte[] data = message.getBytes();
            DatagramPacket send = new DatagramPacket(data, data.length, address);
            datagramSocket.send(send);
            Log.d(TAG, "sendMessage nat:" + message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }

    /**
     * Builds {type, message} and adds url, count and position only when they are set; an empty
     * path or -1 means absent.
     */
    private String getNatMessage(String path, String message, int count, int position, int type) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("message", message);
        if (!TextUtils.isEmpty(path)) {
            json.put("url", path);
        }
        if (count != -1) {
            json.put("count", count);
        }
        if (position != -1) {
            json.put("position", position);
        }
        return json.toJSONString();
    }

    /**
     * Encodes the message with AESUtils.encode_2, cuts the result into slices of at most 40960
     * characters, and sends each slice with the total count and its index. Example: 100000
     * characters gives 100000/40960 = 2 with remainder 18080, so count is 3 and the slices are
     * [0,40960), [40960,81920) and [81920,100000) at positions 0 to 2.
     */
    private void splitPackage(String clientIp, int clientPort, String path, String message, int type) {
        String messageResult = AESUtils.encode_2(new StringBuffer(message), "");
        List<String> array = new ArrayList<>();
        int len = messageResult.length();
        int maxLen = 1024 * 40;
        if (len > maxLen) {
            int count = len / maxLen;
            if (len % maxLen != 0) {
                count = count + 1;
                Log.d(TAG, "count:" + count + ", url:" + path);
            }

            for (int i = 0; i < count; i++) {
                // The end index is clamped to len so the last, shorter slice does not overrun.
                String chunk = messageResult.substring(i * maxLen, (i + 1) * maxLen > len ? len : (i + 1) * maxLen);
                array.add(chunk);
            }

        } else {
            // A result of 40960 characters or fewer is sent as one chunk with count 1 and position
            // 0.
            array.add(messageResult);
        }
        for (int i = 0; i < array.size(); i++) {
            sendMessage(clientIp, clientPort, path, array.get(i), array.size(), i, type);
        }
    }


    /**
     * Synchronized so two chunks of the same url handled at once cannot both read the same partial
     * string and lose one update. The chunk replaces the placeholder for its position. Once no "$"
     * remains, the joined text is decrypted with AESUtils.decrypt, stored as the url's result,
     * dropped from the partial cache, and the url's lock is released; otherwise the partial string
     * is saved back.
     */
    private synchronized void handleJson(JSONObject jsonObject) {
        String requestUrl = jsonObject.getString("url");
        String json = jsonObject.getString("message");
        int count = jsonObject.getIntValue("count");
        int position = jsonObject.getIntValue("position");
        Log.d(TAG, "CLIENT_JSON_REQUEST_MSG,count:" + count + ", position:" + position);
        if (!TextUtils.isEmpty(requestUrl)) {
            String stringResult = ProxyClient.getInstance().getCacheJsonStr(requestUrl);
            // This is the first chunk seen for the url, so it starts from the placeholder string
            // for count chunks. A count of 0 or less yields null, and the replace below then
            // throws into the task's catch.
            if(stringResult == null){
                stringResult = createCacheJson(count);
            }
            StringBuffer cacheChar = new StringBuffer(CHARACTER);
            cacheChar.append(position).append(CHARACTER);
            // A repeated chunk finds its placeholder already gone and changes nothing.
            stringResult = stringResult.replace(cacheChar.toString(), json);
            if (!stringResult.contains(CHARACTER)) {
                Log.d(TAG, "result:" + stringResult);
                stringResult = AESUtils.decrypt(new StringBuffer(stringResult), "");
                ProxyClient.getInstance().putJsonStr(requestUrl, stringResult);
                ProxyClient.getInstance().removeCacheJsonStr(requestUrl);
                ProxyClient.getInstance().releaseLock(requestUrl);

            } else {
                ProxyClient.getInstance().putCacheJsonStr(requestUrl, stringResult);
            }
        }
    }

    /**
     * Same reassembly as handleJson, but the finished text is stored as it is through
     * ImageUtil.put, without decrypting, and the partial entry is removed before storing.
     */
    private synchronized void handleImageJson(JSONObject jsonObject) {
        String requestUrl = jsonObject.getString("url");
        String json = jsonObject.getString("message");
        int count = jsonObject.getIntValue("count");
        int position = jsonObject.getIntValue("position");
        Log.d(TAG, "CLIENT_IMG_REQUEST_MSG,count:" + count + ", position:" + position);
        if (!TextUtils.isEmpty(requestUrl)) {
            String stringResult = ProxyClient.getInstance().getCacheJsonStr(requestUrl);
            if(stringResult == null){
                stringResult = createCacheJson(count);
            }
            StringBuffer cacheChar = new StringBuffer(CHARACTER);
            cacheChar.append(position).append(CHARACTER);
            stringResult = stringResult.replace(cacheChar.toString(), json);
            if (!stringResult.contains(CHARACTER)) {
                Log.d(TAG, "CLIENT_IMG_REQUEST_MSG,result:" + stringResult);
                ProxyClient.getInstance().removeCacheJsonStr(requestUrl);
                ImageUtil.put(requestUrl, stringResult);
                ProxyClient.getInstance().releaseLock(requestUrl);
            } else {
                ProxyClient.getInstance().putCacheJsonStr(requestUrl, stringResult);
            }
        }
    }

    // builds "$0$$1$...$n$" placeholders that the received chunks replace one by one; the closing
    // "$" keeps "$1$" from matching inside "$10$"
    private String createCacheJson(int count) {
        String stringResult = null;
        if(count > 0){
            // Example: count 3 yields "$0$$1$$2$", one placeholder per expected position.
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < count; i++) {
                stringBuffer.append(CHARACTER);
                stringBuffer.append(i);
                stringBuffer.append(CHARACTER);
            }
            stringResult =  stringBuffer.toString();
        }
        return stringResult;
    }


    /**
     * Closing the socket makes the blocked receive in startServer throw, which ends its loop;
     * mSocket is nulled so a second call does nothing.
     */
    public void stopServer() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
