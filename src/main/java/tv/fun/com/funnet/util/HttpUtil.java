/*
 * Blocking HTTP helpers that return the whole response body as a String and rethrow every failure
 * to the caller. The POST helpers choose the Content-Type by trying to parse the parameter as
 * JSON, write it as UTF-8, and read the reply line by line. The GET helpers read the body only on
 * status 200. The backup variants connect to a second URL while sending the first URL's host in
 * the Host header, plus a TV_BACKUP header.
 */
package tv.fun.com.funnet.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**http 请求工具
 */
public class HttpUtil {
	/**
	 * Default connect and read timeouts, in milliseconds, for the overloads that take no explicit
	 * timeouts.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int CONNECTION_TIMEOUT_SHORT = 5000;
	public static final int READ_TIMEOUT = 5000;
	private static final String TAG = HttpUtil.class.getSimpleName();
	/**
	 * 默认的参数发送
	 *
	 * @param url
	 *            发送请求的URL
	 * @param jsonParams
	 *            请求参数，JSON 或 name1=value1&name2=value2 的形式。
	 * @return URL所代表远程资源的响应
	 * @throws Exception
	 */
	public static String requestJsonPost(String url, String jsonParams)
			throws Exception {
		return requestJsonPost(url, jsonParams, CONNECTION_TIMEOUT, READ_TIMEOUT);
	}

	/**
	 * 根据url地址实现post请求
	 */
	public static String requestJsonPost(String url, String param,int connectTimeout,int readTimeout)
			throws Exception {
		Log.d(TAG, "sendPost:" + url);
		String result = "";
		DataOutputStream out = null;
		BufferedReader in = null;
		URLConnection conn;
		// content-type
		JSONObject object = null;
		// Example: "{\"a\":1}" parses, so it is sent as application/json, while "a=1&b=2" fails to
		// parse, the exception is printed, and form encoding is used.
		try{
			 object = JSON.parseObject(param);
		}catch (Exception e){
			e.printStackTrace();
		}
		String contentType = "application/x-www-form-urlencoded";
		if(object != null){
			contentType = "application/json";
		}
		// A failure at any step, including an HTTP error status surfacing from getInputStream, is
		// rethrown after the finally block closes whichever streams were opened.
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			conn = realUrl.openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",contentType);
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new DataOutputStream(conn.getOutputStream());
			// 发送请求参数
			out.write(param.getBytes("UTF-8"));
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String line;
			// Lines are joined without their line breaks, so a multi-line body comes back as one
			// line; the reader decodes with the platform default charset.
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// 使用finally块来关闭输出流、输入流
			try {
				// Close failures are only printed, so they cannot replace the result or the
				// exception already propagating.
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据URL获取到 此链接的json
	 *
	 * @param url
	 *            在网络上的url
	 * @throws Exception
	 */
	public static String requestJsonGet(String url) throws Exception {
		return requestJsonGet(url, CONNECTION_TIMEOUT, READ_TIMEOUT);
	}

	/**
	 * Connects explicitly, then reads the body only for status 200; for any other status the
	 * stream handed to StringUtil stays null.
	 */
	public static String requestJsonGet(String url,int connectTimeout,int readTimeout)
			throws Exception {
		URL mUrl;
		try {
			mUrl = new URL(url);
		} catch (Exception e) {
			throw e;
		}
		HttpURLConnection urlconn;
		try {
			// The cast assumes an http or https URL; any other scheme throws ClassCastException to
			// the caller.
			urlconn = (HttpURLConnection) mUrl.openConnection();
			urlconn.setConnectTimeout(connectTimeout);
			urlconn.setReadTimeout(readTimeout);
			urlconn.setRequestProperty("Content-Type", "application/json");
			urlconn.connect();
		} catch (Exception e) {
			throw e;
		}
		InputStream inputStream = null;
		try {
			if (urlconn.getResponseCode() == 200) {
				inputStream = urlconn.getInputStream();
			}
			return StringUtil.inputStream2UTF8_String(inputStream);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 根据URL获取到 此链接的json
	 * @param oldUrl    源url，用作Host
	 * @param newUrl    实际连接的备用url
	 * @throws Exception
	 */
    public static String requestJsonGetByBackupUrl(String oldUrl,String newUrl,int connectTimeout,int readTimeout)
			throws Exception {
		// Same flow as requestJsonGet, but the connection goes to newUrl while the Host header
		// carries oldUrl's host, so the server at newUrl sees the request as addressed to that
		// host.
		URL mOldUrl;
		URL mNewUrl;
		try {
			mOldUrl = new URL(oldUrl);
			mNewUrl = new URL(newUrl);
		} catch (Exception e) {
			throw e;
		}
		HttpURLConnection urlconn;
		try {
			urlconn = (HttpURLConnection) mNewUrl.openConnection();
			urlconn.setConnectTimeout(connectTimeout);
			urlconn.setReadTimeout(readTimeout);
			urlconn.setRequestProperty("Content-Type", "application/json");
			urlconn.setRequestProperty("Host", mOldUrl.getHost());
			urlconn.setRequestProperty("TV_BACKUP", "");
		} catch (Exception e) {
			throw e;
		}
		InputStream inputStream = null;
		try {
			// No explicit connect here: getResponseCode opens the connection itself.
			if (urlconn.getResponseCode() == 200) {
				inputStream = urlconn.getInputStream();
			}
			return StringUtil.inputStream2UTF8_String(inputStream);

		} catch (Exception e) {
			throw e;
		}
	}


	/**
	 * 根据url地址实现post请求
	 * @param oldUrl    源url，用作Host
	 * @param newUrl    实际连接的备用url
	 * @throws Exception
	 */
	public static String requestJsonPostByBackupUrl(String oldUrl,String newUrl,int connectTimeout,int readTimeout,String param)
			throws Exception {
		// Mirrors requestJsonPost and adds the Host override from oldUrl and the TV_BACKUP header;
		// both URLs are parsed inside the try, so a malformed one is rethrown like any other
		// failure.
		Log.d(TAG, "sendPost:" + newUrl);
		String result = "";
		DataOutputStream out = null;
		BufferedReader in = null;
		URLConnection conn;
		// content-type
		JSONObject object = null;
		try{
			object = JSON.parseObject(param);
		}catch (Exception e){
			e.printStackTrace();
		}
		String contentType = "application/x-www-form-urlencoded";
		if(object != null){
			contentType = "application/json";
		}
		try {
			URL realUrl = new URL(newUrl);
			URL mOldUrl = new URL(oldUrl);
			// 打开和URL之间的连接
			conn = realUrl.openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestProperty("Host", mOldUrl.getHost());
			conn.setRequestProperty("TV_BACKUP", "");
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",contentType);
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new DataOutputStream(conn.getOutputStream());
			// 发送请求参数
			out.write(param.getBytes("UTF-8"));
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// 使用finally块来关闭输出流、输入流
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
}
