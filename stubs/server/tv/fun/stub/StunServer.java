// Stand-in for the UDP stun/rendezvous server that funnet's Discovery and ProxyClient.connectProxyServer talk to.
package tv.fun.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the AES header the client sends (the cipher of funnet's AESUtils, with the key given here:
 * MessageHeader.KEY). Type 7 (connectProxyServer) introduces two different waiting peers to each
 * other; any other type (Discovery's binding request) gets back the sender's address as seen here.
 * Usage: java tv.fun.stub.StunServer PORT [KEY]
 */
public class StunServer extends Thread {
    private final DatagramSocket socket;
    private final String key;
    private InetSocketAddress waiting;

    public StunServer(int port, String key) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.key = key;
        setDaemon(true);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                return;
            }
            try {
                int header = Integer.parseInt(decrypt(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)));
                int type = (header >> 16) & 0xff;
                InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
                if (type != 7) {
                    send("{\"type\":" + type + ",\"clientIp\":\"" + from.getAddress().getHostAddress()
                            + "\",\"clientPort\":" + from.getPort() + "}", from);
                } else if (waiting == null || waiting.equals(from)) {
                    waiting = from;
                } else {
                    send(peer(from), waiting);
                    send(peer(waiting), from);
                    waiting = null;
                }
            } catch (Exception e) {
                System.err.println("StunServer: bad request from " + p.getSocketAddress() + ": " + e);
            }
        }
    }

    // each side then punches towards the other with type-130 packets
    private static String peer(InetSocketAddress a) {
        return "{\"type\":7,\"proxyClientIp\":\"" + a.getAddress().getHostAddress() + "\",\"proxyClientPort\":" + a.getPort()
                + ",\"delay\":200,\"msgCount\":10}";
    }

    private void send(String json, InetSocketAddress to) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private String decrypt(String text) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StunServer s = new StunServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
        System.out.println("StunServer on 127.0.0.1:" + s.getPort());
        s.run();
    }
}
