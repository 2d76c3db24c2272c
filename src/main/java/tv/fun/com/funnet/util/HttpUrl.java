/*
 * Builds the configuration-update URLs: each getter fills fudid into a format template, which a
 * system property can replace, then passes the result through addChannelUrl to append the app
 * version and package name from ApiManager.
 */
package tv.fun.com.funnet.util;

import android.text.TextUtils;

import tv.fun.com.funnet.ApiManager;

public class HttpUrl {
	public static final String MD5_KEY = "";
	public static final String FAV_KEY = "";
	
	/**更新Bpp地址URL--https域名*/
	private static final String awsIpUpdateHttpsUrl = "https://config.example/tv/staticips?cl=funtv&fudid=%s" ;
	/**更新Bpp地址URL--http域名*/
	private static final String awsIpUpdateHttpUrl = "http://config.example/tv/staticips?cl=funtv&fudid=%s" ;
	/**Bpp更新地址*/
	private static final String awsWhIpUpdateUrl = "https://backup.example/millet/datapost/tv/staticips?cl=funtv&fudid=%s";



	/**
	 * 获取更新Bpp地址的URL
	 */
	public static String getAwsIpHttpsUrl(String fudid) {
		// A template supplied through the system property must still hold one %s for fudid; any
		// further specifier without an argument makes String.format throw.
		String url = String.format(System.getProperty("funnet.config.httpsUrl", awsIpUpdateHttpsUrl), fudid);
		return addChannelUrl(url);
	}


	/**
	 * 获取更新Bpp地址的URL 备用Http
	 */
	public static String getAwsIpHttpUrl(String fudid) {
		String url = String.format(System.getProperty("funnet.config.httpUrl", awsIpUpdateHttpUrl), fudid);
		return addChannelUrl(url);
	}


	public static String getWhAwsIpUrl(String fudid) {
		String url = String.format(System.getProperty("funnet.config.whUrl", awsWhIpUpdateUrl), fudid);
		return addChannelUrl(url);
	}


	/**
	 * Appends with "&" when the url already has a query and with "?" otherwise, so "p?a=1" becomes
	 * "p?a=1&version=V&packageName=P". Values are appended without URL encoding, and null or empty
	 * input is returned unchanged.
	 */
	public static String addChannelUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			StringBuffer urlBuffer = new StringBuffer(url);
			if(!url.contains("?")){
				urlBuffer.append("?version=");
			}else{
				urlBuffer.append("&version=");
			}
			urlBuffer.append(ApiManager.getInstance().getAppVersion());
			urlBuffer.append("&packageName=");
			urlBuffer.append(ApiManager.getInstance().getPackageName());
			return urlBuffer.toString();
		}
		return url;
	}

}
