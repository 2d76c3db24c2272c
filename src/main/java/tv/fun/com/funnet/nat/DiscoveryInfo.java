package tv.fun.com.funnet.nat;

import android.util.Log;

import java.net.InetAddress;

import tv.fun.com.funnet.ApiManager;

public class DiscoveryInfo {

	private static final String TAG = "Proxy";

	public static int discoveryThreadNum = 0;
	public static int timerThreadNum = 0;

	private static int localPort = -1;

	private static String stunServer = System.getProperty("funnet.stunServer", "");
	private static int stunPort = Integer.getInteger("funnet.stunPort", 18889);
	private static boolean openAccess = false;
	private static boolean blockedUDP = false;
	private static boolean fullCone = false;
	private static boolean restrictedCone = false;
	private static boolean portRestrictedCone = false;
	private static boolean symmetric = false;
	private static boolean symmetricUDPFirewall = false;

	private static InetAddress publicIP = null;
	private static int publicPort = -1;
	private static boolean validAws = false;

	private static String proxyIp = null;
	private static int proxyPort = -1;

	private static boolean natSuccess = false;
	private static boolean serverStarted = false;
	private static boolean natTypeSendSuccess = false;

	public static void reset() {
		openAccess = false;
		blockedUDP = false;
		fullCone = false;
		restrictedCone = false;
		portRestrictedCone = false;
		symmetric = false;
		symmetricUDPFirewall = false;
		publicIP = null;
		publicPort = -1;
		validAws = false;
		proxyIp = null;
		proxyPort = -1;
		localPort = -1;
		natTypeSendSuccess = false;
		natSuccess = false;
		serverStarted = false;
	}

	/**
	 * @return the localPort
	 */
	public static int getLocalPort() {
		return localPort;
	}

	/**
	 * @param localPort
	 *            the localPort to set
	 */
	public static void setLocalPort(int localPort) {
		DiscoveryInfo.localPort = localPort;
	}

	public static void setStunServer(String stunServer) {
		if (ApiManager.getInstance().isTestP2P()) {
			DiscoveryInfo.stunServer = "";
		} else {
			DiscoveryInfo.stunServer = stunServer;
		}
		Log.d(TAG, "stunServer: " + DiscoveryInfo.stunServer);
	}

	public static String getStunServer() {
		return DiscoveryInfo.stunServer;
	}

	public static void setStunPort(int stunPort) {
		DiscoveryInfo.stunPort = stunPort;
	}

	public static int getStunPort() {
		return DiscoveryInfo.stunPort;
	}

	public static boolean isOpenAccess() {
		return openAccess;
	}

	public static void setOpenAccess(boolean openAccess) {
		DiscoveryInfo.openAccess = openAccess;
	}

	public static boolean isBlockedUDP() {
		return blockedUDP;
	}

	public static void setBlockedUDP(boolean blockedUdp) {
		blockedUDP = blockedUdp;
	}

	/**
	 * @return the fullcone
	 */
	public static boolean isFullCone() {
		return fullCone;
	}

	/**
	 * @param fullcone
	 *            the fullcone to set
	 */
	public static void setFullCone(boolean fullcone) {
		DiscoveryInfo.fullCone = fullcone;
	}

	/**
	 * @return the restrictedcone
	 */
	public static boolean isRestrictedCone() {
		return restrictedCone;
	}

	/**
	 * @param restrictedcone
	 *            the restrictedcone to set
	 */
	public static void setRestrictedCone(boolean restrictedcone) {
		DiscoveryInfo.restrictedCone = restrictedcone;
	}

	/**
	 * @return the portrestrictedcone
	 */
	public static boolean isPortRestrictedCone() {
		return portRestrictedCone;
	}

	/**
	 * @param portRestrictedcone
	 *            the portrestrictedcone to set
	 */
	public static void setPortRestrictedCone(boolean portRestrictedcone) {
		DiscoveryInfo.portRestrictedCone = portRestrictedcone;
	}

	/**
	 * @return the symmetric
	 */
	public static boolean isSymmetric() {
		return symmetric;
	}

	/**
	 * @param symmetric
	 *            the symmetric to set
	 */
	public static void setSymmetric(boolean symmetric) {
		DiscoveryInfo.symmetric = symmetric;
	}

	/**
	 * @return the symmetricUDPFirewall
	 */
	public static boolean isSymmetricUDPFirewall() {
		return symmetricUDPFirewall;
	}

	/**
	 * @param symmetricUdpFirewall
	 *            the symmetricUDPFirewall to set
	 */
	public static void setSymmetricUDPFirewall(boolean symmetricUdpFirewall) {
		DiscoveryInfo.symmetricUDPFirewall = symmetricUdpFirewall;
	}

	/**
	 * @return the publicIP
	 */
	public static InetAddress getPublicIP() {
		return publicIP;
	}

	/**
	 * @param publicIp
	 *            the publicIP to set
	 */
	public static void setPublicIP(InetAddress publicIp) {
		DiscoveryInfo.publicIP = publicIp;
	}

	/**
	 * @return the publicPort
	 */
	public static int getPublicPort() {
		return publicPort;
	}

	/**
	 * @param publicPort
	 *            the publicPort to set
	 */
	public static void setPublicPort(int publicPort) {
		DiscoveryInfo.publicPort = publicPort;
	}

	/**
	 * @return the validAws
	 */
	public static boolean isValidAws() {
		return validAws;
	}

	/**
	 * @param validAws
	 *            the validAws to set
	 */
	public static void setValidAws(boolean validAws) {
		DiscoveryInfo.validAws = validAws;
	}

	/**
	 * @return the proxyIp
	 */
	public static String getProxyIp() {
		return proxyIp;
	}

	/**
	 * @param proxyIp
	 *            the proxyIp to set
	 */
	public static void setProxyIp(String proxyIp) {
		DiscoveryInfo.proxyIp = proxyIp;
	}

	/**
	 * @return the proxyPort
	 */
	public static int getProxyPort() {
		return proxyPort;
	}

	/**
	 * @param proxyPort
	 *            the proxyPort to set
	 */
	public static void setProxyPort(int proxyPort) {
		DiscoveryInfo.proxyPort = proxyPort;
	}

	/**
	 * @return the natSuccess
	 */
	public static boolean isNatSuccess() {
		return natSuccess;
	}

	/**
	 * @param natSuccess
	 *            the natSuccess to set
	 */
	public static void setNatSuccess(boolean natSuccess) {
		DiscoveryInfo.natSuccess = natSuccess;
	}

	/**
	 * @return the serverStarted
	 */
	public static boolean isServerStarted() {
		return serverStarted;
	}

	/**
	 * @param serverStarted
	 *            the serverStarted to set
	 */
	public static void setServerStarted(boolean serverStarted) {
		DiscoveryInfo.serverStarted = serverStarted;
	}

	/**
	 * @return the natTypeSendSuccess
	 */
	public static boolean isNatTypeSendSuccess() {
		return natTypeSendSuccess;
	}

	/**
	 * @param natTypeSendSuccess
	 *            the natTypeSendSuccess to set
	 */
	public static void setNatTypeSendSuccess(boolean natTypeSendSuccess) {
		DiscoveryInfo.natTypeSendSuccess = natTypeSendSuccess;
	}
	
	public static int getNatType() {
		int natType = 0;
		if (openAccess) {
			natType = 4;
		} else if (fullCone) {
			natType = 1;
		} else if (restrictedCone) {
			natType = 2;
		} else if (portRestrictedCone) {
			natType = 3;
		} else if (symmetric) {
			natType = 10;
		}
		return natType;
	}

	public static int getAwsType() {
		return validAws ? 1 : 2;
	}
}
