/*
 * Reads the public address a server saw for this client from a JSON packet's "clientIp" and
 * "clientPort" fields, resolving the IP text with InetAddress.
 */
package tv.fun.com.funnet.nat;

import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;

public class MappedAddress {
	private InetAddress publicIp;
	private int publicPort;

	public MappedAddress(JSONObject packet) throws Exception {
		String ip = packet.getString("clientIp");
		// getByName throws if the text cannot be resolved, and the constructor passes that
		// exception to its caller.
		publicIp = InetAddress.getByName(ip);
		publicPort = packet.getIntValue("clientPort");
	}

	public InetAddress getPublicIp() {
		return publicIp;
	}

	public int getPublicPort() {
		return publicPort;
	}
}
