package tv.fun.com.funnet.nat;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;

/**
 * Binds the local UDP port, asks the stun server for this socket's public address, records the
 * result in DiscoveryInfo and then serves ProxyServer on the same socket.
 */
class Discovery extends Thread {
    private static final String TAG = "Proxy";
    // binding request: the stun server answers {"clientIp","clientPort"} as it sees the sender
    private static final int BINDING_REQUEST = 1;
    private static final int TRY_NUM = 3;
    private volatile DatagramSocket mSocket;

    @Override
    public void run() {
        DiscoveryInfo.reset();
        try {
            mSocket = new DatagramSocket(null);
            mSocket.setReuseAddress(true);
            mSocket.bind(new InetSocketAddress(0));
            if (isInterrupted()) {
                mSocket.close();
                return;
            }
            DiscoveryInfo.setLocalPort(mSocket.getLocalPort());
            MappedAddress mapped = bindingRequest();
            if (mapped == null) {
                DiscoveryInfo.setBlockedUDP(true);
                mSocket.close();
                return;
            }
            DiscoveryInfo.setPublicIP(mapped.getPublicIp());
            DiscoveryInfo.setPublicPort(mapped.getPublicPort());
            if (mapped.getPublicPort() == mSocket.getLocalPort()
                    && NetworkInterface.getByInetAddress(mapped.getPublicIp()) != null) {
                DiscoveryInfo.setOpenAccess(true);
            } else {
                // one server can't tell the cone types apart: assume the strictest one punching handles
                DiscoveryInfo.setPortRestrictedCone(true);
            }
            Log.d(TAG, "discovery natType:" + DiscoveryInfo.getNatType() + ", public:" + mapped.getPublicIp() + ":" + mapped.getPublicPort());
            new ProxyServer(mSocket).startServer();
        } catch (Exception e) {
            if (!isInterrupted()) {
                Log.e(TAG, "discovery error", e);
            }
        }
    }

    private MappedAddress bindingRequest() throws Exception {
        byte[] data = new MessageHeader(BINDING_REQUEST, DiscoveryInfo.getNatType(), DiscoveryInfo.getAwsType()).getBytes();
        InetSocketAddress server = new InetSocketAddress(InetAddress.getByName(DiscoveryInfo.getStunServer()), DiscoveryInfo.getStunPort());
        mSocket.setSoTimeout(1000);
        for (int i = 0; i < TRY_NUM; i++) {
            mSocket.send(new DatagramPacket(data, data.length, server));
            DatagramPacket receive = new DatagramPacket(new byte[1024], 1024);
            try {
                mSocket.receive(receive);
                String json = new String(receive.getData(), 0, receive.getLength(), "UTF-8");
                return new MappedAddress(JSONObject.parseObject(json));
            } catch (SocketTimeoutException e) {
                Log.d(TAG, "binding request timed out, try:" + i);
            }
        }
        return null;
    }

    // closes the socket, which ends a waiting receive and the ProxyServer loop
    @Override
    public void interrupt() {
        super.interrupt();
        DatagramSocket socket = mSocket;
        if (socket != null) {
            socket.close();
        }
    }
}
