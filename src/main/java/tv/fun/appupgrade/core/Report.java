/*
 * Sends upgrade telemetry through StatisticService for update checks, downloads, installs and user
 * clicks. Each report method builds a ContentValues with a shared set of device fields (build
 * increment, model, network kind, MAC, app version, and channel and app name from the config). It
 * adds fields for its event, logs the values and sends them to the server and function named in
 * ReportConfig. init must run first: until then reportConfig is null, the first field access
 * throws, and the catch block only prints the stack trace, so the event is dropped.
 */
package tv.fun.appupgrade.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.obrilor.statistic.StatisticService;

import tv.fun.appupgrade.base.BaseUpgradeInfo;
import tv.fun.appupgrade.common.DownloadInfo;
import tv.fun.appupgrade.common.ReportConfig;
import tv.fun.appupgrade.utils.Utils;

public class Report {

	/**
	 * Click codes passed to reportClick and sent as o_type.
	 */
	public static final int CLICK_TYPE_CHECK_UPGRADE 	= 3;		// 升级检测 
	public static final int CLICK_TYPE_DO_UPGRADE		= 4;		// 立刻升级
	public static final int CLICK_TYPE_IGNORE_UPGRADE	= 5;		// 忽略升级
	
	private static final String TAG = "Report";
	private static Report instance;

	private ReportConfig reportConfig;
	private Context context;

	private Report() {}
	public static Report getInstance() {
		if (instance == null) {
			synchronized (Report.class) {
				if (instance == null) {
					instance = new Report();
				}
			}
		}
		return instance;
	}

	/**
	 * Every call replaces both fields, so the singleton keeps whichever context and config it was
	 * given last.
	 */
	public void init(Context context, ReportConfig reportConfig) {
		this.context = context;
		this.reportConfig = reportConfig;
	}

	/**
	 * Reports an update check. tver and ok are sent unchanged, and any exception is printed and
	 * swallowed.
	 */
	public void reportRequest(String tver, int ok) {
		try {
			ContentValues queryString = new ContentValues();
			queryString.put("rom_ver", Build.VERSION.INCREMENTAL);
			queryString.put("app_type", reportConfig.appType);
			queryString.put("ctime", System.currentTimeMillis());
			queryString.put("app_ver", Utils.getAppVersionName(context));
			// Spaces are stripped from the model, so a model like "TV 55 X" is sent as "TV55X".
			queryString.put("h_mode", Build.MODEL.replaceAll(" ", ""));
			queryString.put("net_type", getNetworkType(context));
			queryString.put("source", reportConfig.channel);
			queryString.put("appmode", reportConfig.appName);
			queryString.put("mac", Utils.getMacAddress());
			queryString.put("mem", getDataDirTotalSpace());
			queryString.put("tdisk", getDownloadTotalSpace(context));
			queryString.put("fdisk", getDownloadFreeSpace(context));
			queryString.put("tver", tver);
			queryString.put("ok", ok);
			Log.d(TAG, "reportRequest:" + queryString.toString());
			StatisticService.report(context, reportConfig.serverName, reportConfig.funcRequest, queryString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the offered package's version name, URL and size from the check result; p_type is
	 * always 1. A null upgradeInfo throws before the send, and the catch block drops the event.
	 */
	public void reportDownload(BaseUpgradeInfo upgradeInfo, int ok) {
		try {
			ContentValues queryString = new ContentValues();
			queryString.put("rom_ver", Build.VERSION.INCREMENTAL);
			queryString.put("app_type", reportConfig.appType);
			queryString.put("ctime", System.currentTimeMillis());
			queryString.put("app_ver", Utils.getAppVersionName(context));
			queryString.put("h_mode", Build.MODEL.replaceAll(" ", ""));
			queryString.put("net_type", getNetworkType(context));
			queryString.put("source", reportConfig.channel);
			queryString.put("appmode", reportConfig.appName);
			queryString.put("mac", Utils.getMacAddress());
			queryString.put("mem", getDataDirTotalSpace());
			queryString.put("tdisk", getDownloadTotalSpace(context));
			queryString.put("fdisk", getDownloadFreeSpace(context));
			queryString.put("tver", upgradeInfo.versionName());
			queryString.put("ok", ok);
			queryString.put("d_addr", upgradeInfo.downloadUrl());
			queryString.put("p_size", upgradeInfo.fileSize());
			queryString.put("p_type", 1);
			Log.d(TAG, "reportDownload:" + queryString.toString());
			StatisticService.report(context, reportConfig.serverName, reportConfig.funcDownload, queryString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes version, URL and total size from the stored DownloadInfo rather than a
	 * BaseUpgradeInfo. utype turns the force flag into 1 for forced and 0 otherwise.
	 */
	public void reportInstall(DownloadInfo downloadInfo, int ok) {
		try {
			ContentValues queryString = new ContentValues();
			queryString.put("rom_ver", Build.VERSION.INCREMENTAL);
			queryString.put("app_type", reportConfig.appType);
			queryString.put("ctime", System.currentTimeMillis());
			queryString.put("app_ver", Utils.getAppVersionName(context));
			queryString.put("h_mode", Build.MODEL.replaceAll(" ", ""));
			queryString.put("net_type", getNetworkType(context));
			queryString.put("source", reportConfig.channel);
			queryString.put("appmode", reportConfig.appName);
			queryString.put("mac", Utils.getMacAddress());
			queryString.put("mem", getDataDirTotalSpace());
			queryString.put("tdisk", getDownloadTotalSpace(context));
			queryString.put("fdisk", getDownloadFreeSpace(context));
			queryString.put("tver", downloadInfo.vername);
			queryString.put("ok", ok);
			queryString.put("d_addr", downloadInfo.url);
			queryString.put("tsize", downloadInfo.totalsize);
			queryString.put("utype", downloadInfo.force ? 1 : 0);
			queryString.put("p_type", 1);
			Log.d(TAG, "reportInstall:" + queryString.toString());
			StatisticService.report(context, reportConfig.serverName, reportConfig.funcInstall, queryString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only the shared device fields plus o_type, without storage figures or version fields.
	 */
	public void reportClick(int clicktype) {
		try {
			ContentValues queryString = new ContentValues();
			queryString.put("rom_ver", Build.VERSION.INCREMENTAL);
			queryString.put("app_type", reportConfig.appType);
			queryString.put("ctime", System.currentTimeMillis());
			queryString.put("app_ver", Utils.getAppVersionName(context));
			queryString.put("h_mode", Build.MODEL.replaceAll(" ", ""));
			queryString.put("net_type", getNetworkType(context));
			queryString.put("source", reportConfig.channel);
			queryString.put("appmode", reportConfig.appName);
			queryString.put("mac", Utils.getMacAddress());

			queryString.put("o_type", clicktype);
			Log.d(TAG, "reportClick:" + queryString.toString());
			StatisticService.report(context, reportConfig.serverName, reportConfig.funcClick, queryString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 上报取值: 1 wifi 2 eth 3 2g/3g/4g, 其他为 -1
	private static int getNetworkType(Context context) {
		// -1 remains for every type not matched below. The reported values do not follow case
		// order: Wi-Fi is 1, ethernet is 2 and mobile is 3.
		int netType = -1;
		switch (Utils.getNetworkType(context)) {
		case ConnectivityManager.TYPE_WIFI:
			netType = 1;
			break;
		case ConnectivityManager.TYPE_MOBILE:
			netType = 3;
			break;
		case ConnectivityManager.TYPE_ETHERNET:
			netType = 2;
			break;
		}
		return netType;
	}

	// 应用数据目录总储存空间大小 (MB)
	private static long getDataDirTotalSpace() {
		long totalSpace = 0L;
		try {
			// Dividing by 1048576 (1024*1024) truncates to whole megabytes, so 1,610,612,736
			// becomes 1536 and anything under 1 MB becomes 0. 0 is also returned when the lookup
			// throws.
			totalSpace = Utils.getTotalSpace(Environment.getDataDirectory().getPath()) / (1024 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalSpace;
	}

	// 下载目录总储存空间大小 (MB)
	private static long getDownloadTotalSpace(Context context) {
		long totalSpace = 0L;
		try {
			// Both download-space helpers measure the volume holding the cache directory from
			// Utils, and a failure there yields 0.
			String downloadPath = Utils.getCacheDirectory(context).getAbsolutePath();
			totalSpace = Utils.getTotalSpace(downloadPath) / (1024 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalSpace;
	}

	// 下载目录剩余储存空间大小 (MB)
	private static long getDownloadFreeSpace(Context context) {
		long freeSpace = 0L;
		try {
			String downloadPath = Utils.getCacheDirectory(context).getAbsolutePath();
			// This uses the same truncation, so 0 can mean either under 1 MB free or a failed
			// lookup.
			freeSpace = Utils.getFreeSpace(downloadPath) / (1024 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return freeSpace;
	}
}
