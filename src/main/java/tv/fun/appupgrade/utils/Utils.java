/*
 * Static helpers for an app-upgrade flow: querying the active network, checking, renaming and
 * deleting files, and verifying a downloaded file against an expected MD5. They also compare
 * dotted version strings and read the app's own version, the eth0 MAC address and free or total
 * disk space. Each method is independent and shares no state with the others. Most of them catch
 * exceptions and fall back to a default such as null, false, 0 or an empty string instead of
 * throwing.
 */
package tv.fun.appupgrade.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Utils {
	private static final String TAG = "Utils";
	
	/**
	 * Returns the active network from ConnectivityManager, or null when the service is missing, no
	 * network is active or the lookup throws; the two methods below both build on this result.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm != null) 
				return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Yields the ConnectivityManager type constant of the active network only while it is
	 * connected; with no network or a disconnected one the result stays -1.
	 */
	public static int getNetworkType(Context context) {
		int netType = -1;
		NetworkInfo networkInfo = getNetworkInfo(context);
		if(networkInfo != null && networkInfo.isConnected()) {
			netType = networkInfo.getType();
		}
		
		return netType;
		
	}
    
    /**
     * Checks isAvailable rather than isConnected, so it can report true for a network that is
     * present but not yet connected, where getNetworkType would give -1.
     */
    public static boolean isNetworkAvailable(Context context) {
    	NetworkInfo networkInfo = getNetworkInfo(context);
    	if(networkInfo != null && networkInfo.isAvailable()) {
    		return true;
    	}
		return false;
    }
    
    public static boolean fileExist(String path) {
    	try {
    		if(!TextUtils.isEmpty(path)) {
    			return new File(path).exists();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
    /**
     * An empty oldPath returns false at once; a null newPath makes the File constructor throw a
     * NullPointerException, which is caught and also ends in false.
     */
    public static boolean fileRename(String oldPath, String newPath) {
    	try {
    		if(!TextUtils.isEmpty(oldPath)) {
    			return new File(oldPath).renameTo(new File(newPath));
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return false;
    }
    
    public static void deleteFile(String path) {
    	if(TextUtils.isEmpty(path)) {
    		Log.e(TAG, "deleteFile path null!");
    	} else {
    		try {
        		File file = new File(path);
        		if(file.exists()) {
        			file.delete();
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	}
    }
    
    /**
     * An empty expected hash counts as a pass, so callers get true without any file being read.
     * Otherwise the result is true only when the file exists and its computed MD5 matches ignoring
     * case; an empty path, a missing file or an IOException all give false.
     */
    public static boolean checkMD5(String md5, String filePath) {
    	boolean result = false;
   	
    	Log.d(TAG, "checkMD5 md5="+md5);
    	
    	if(TextUtils.isEmpty(md5)) {
    		//如果服务器没有下发MD5，默认校验成功
    		Log.e(TAG, "checkMD5 server md5 invalid!!!");
    		result = true;
    	} else {
    		if(TextUtils.isEmpty(filePath)) {
        		Log.e(TAG, "checkMD5 path invalid!!!");
        	} else {
        		try {
            		File dataFile = new File(filePath);
            		if(dataFile.exists()) {
            			String fileMd5 = MD5Util.getFileMD5String(dataFile);
            			Log.d(TAG, "checkMD5 fileMd5="+fileMd5);
         	            if(md5.equalsIgnoreCase(fileMd5)) {
         	            	result = true;
         	            }
            		}
            	} catch (IOException e) {
            		result = false;
            		e.printStackTrace();
            	}
        	}
    	}
    
    	return result;
    }
    
    /**
	 * 版本号比较
	 * 
	 * 3.0<3.1 则返回 -1；
	 * 
	 * 3.0=3.0则返回 0；
	 * 
	 * 3.0>2.9则返回 1；
	 * 
	 * @param version1
	 * @param version2
	 * @return
	 */
	public static int compareVersion(String version1, String version2) {
		// An empty version1 gives -1 even when version2 is empty too. Segments are compared as
		// integers from left to right after dropping any suffix from the first underscore, and a
		// non-numeric segment makes Integer.valueOf throw a NumberFormatException that is not
		// caught here. For example, "1.2_5" vs "1.2.0" becomes [1,2] vs [1,2,0], the loop ends
		// equal at i=2, and the longer second version wins, giving -1.
		if(TextUtils.isEmpty(version1)) {
			//版本1为空
			return -1;
		}
		
		if(TextUtils.isEmpty(version2)) {
			//版本2为空
			return 1;
		}
		
		//去掉下划线部分，如：1.0.0_1
		if(version1.contains("_")) {
         version1 = version1.substring(0,version1.indexOf("_"));
     }
		
		if(version2.contains("_")) {
         version2 = version2.substring(0,version2.indexOf("_"));
     }
		
		String[] v1 = version1.split("\\.");
		String[] v2 = version2.split("\\.");

		int i = 0;
		int result = 0;
		
		for (; i < v1.length && i < v2.length; i++) {
			int n1 = Integer.valueOf(v1[i]);
			int n2 = Integer.valueOf(v2[i]);
			
			if (n1 > n2) {
				return 1;
			} else if (n1 < n2) {
				return -1;
			}
		}
		
		//前面各段都相等时，段数多的版本更大
		if (i != v1.length || i != v2.length) {
			if (v1.length > v2.length) {
				result = 1;
			} else {
				result = -1;
			}
		}
		
		return result;	
	} 
	
	public static String getAppVersionName(Context context) {
    	String versionName = "";
    	try {
    		PackageManager packageManager = context.getPackageManager();
    		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    		// An empty versionName leaves "", while a lookup failure returns "versionUnknown", so
    		// callers can tell the two cases apart.
    		if(packInfo != null && !TextUtils.isEmpty(packInfo.versionName)) {
    			versionName = packInfo.versionName;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		versionName = "versionUnknown";
    	}
    	
    	return versionName;
    }
    
    public static int getAppVersionCode(Context context) {
    	int versionCode = 0;
    	try {
    		PackageManager packageManager = context.getPackageManager();
    		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    		// Missing package info, a non-positive code or an exception all yield 0.
    		if(packInfo != null && packInfo.versionCode > 0) {
    			versionCode = packInfo.versionCode;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return versionCode;
    }
    
    /**
     * 获取mac地址
     * @return 设备的MAC地址
     */
    public static String getMacAddress() {
    	// Reads the sysfs address file of the eth0 interface in 24-char chunks until end of
    	// stream. On any failure the partial or empty buffer is returned, trimmed of surrounding
    	// whitespace such as the final newline.
    	final StringBuilder buf = new StringBuilder(12);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            final char[] readBuffer = new char[24];
            for (int j= 0;(j= in.read(readBuffer)) > 0;) {
                buf.append(readBuffer, 0, j);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Couldn't read mac address", ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) { }
            }
        }
        return buf.toString().trim();
    }
    
    /**
     * 获取磁盘剩余大小
     * @param dir
     */
    public static long getFreeSpace(String dir) {
    	StatFs stat = new StatFs(dir);
    	// Bytes available to the app are the available block count times the block size, for
    	// example 1000 blocks of 4096 bytes gives 4,096,000; the long getters keep large volumes
    	// from overflowing an int.
    	return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
    
    /**
     * 获取磁盘总容量
     * @param dir
     */
    public static long getTotalSpace(String dir) {
    	StatFs stat = new StatFs(dir);
    	// Same product as getFreeSpace but using the total block count, so it reports capacity
    	// rather than free space.
    	return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
    
    /**
     * Returns the application cache directory from {@link Context#getCacheDir()
     * Context.getCacheDir()}, or <i>"/data/data/[app_package_name]/cache/"</i> if that is unavailable.
     */
    public static File getCacheDirectory(Context context) {
    	File appCacheDir = context.getCacheDir();
		// Falls back to the conventional per-package cache path when getCacheDir returns null; the
		// directory is not created here.
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			Log.w("Can't define system cache directory! '%s' will be used.", cacheDirPath);
			appCacheDir = new File(cacheDirPath);
		}
		
		return appCacheDir;
    }
    
	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		return perm == PackageManager.PERMISSION_GRANTED;
	}
}
