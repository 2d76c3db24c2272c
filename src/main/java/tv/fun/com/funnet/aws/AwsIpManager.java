/*
 * Fetches the remote backup-ip list over three channels (BJ http, WH http, BJ https) on one
 * background thread and hands each response to an OnlineUpdateIpCallback. Each channel has its own
 * in-flight flag and attempt counter, and all channels share one success flag. The callback closes
 * the cycle: it calls stopLoading() to clear every flag and, after a stored update,
 * setLoadSuccess(), after which no channel fetches again.
 */
package tv.fun.com.funnet.aws;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tv.fun.com.funnet.ApiManager;
import tv.fun.com.funnet.util.HttpUrl;
import tv.fun.com.funnet.util.HttpUtil;

public class AwsIpManager {

	private final static String TAG = "AwsIpManager";
	private static AwsIpManager sInstance = null;
	
	/**
	 * Only ever set to true, by setLoadSuccess(), so once a response has been stored every later
	 * fetch call does nothing.
	 */
	private AtomicBoolean loadSuccess = new AtomicBoolean(false);
	private AtomicBoolean isBJLoading = new AtomicBoolean(false);
	private AtomicInteger mBJLoadCount = new AtomicInteger(0);
	
	private AtomicBoolean isBJHttpsLoading = new AtomicBoolean(false);
	private AtomicInteger mBJHttpsLoadCount = new AtomicInteger(0);
	
	private AtomicBoolean isWHLoading = new AtomicBoolean(false);
	private AtomicInteger mWHLoadCount = new AtomicInteger(0);

	/**
	 * One worker thread with a queue of capacity one and DiscardPolicy, so at most one task runs
	 * and one waits. For example, three quick calls give one running task, one queued task, and a
	 * third that is silently dropped.
	 */
	private ExecutorService mExecutor = new ThreadPoolExecutor(1, 
			1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(1),
			new ThreadFactory() {

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "AwsIpThread");
		}

	}, new ThreadPoolExecutor.DiscardPolicy());

	private AwsIpManager() {}

	public static AwsIpManager getInstance() {
		if (sInstance == null) {
			sInstance = new AwsIpManager();
		}

		return sInstance;

	}
	
	public void getAwsIpByHttp() {
		mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Skips the attempt if any channel already succeeded, this channel is in flight,
				// or it has used its 5 attempts. The count rises before the request, so failed
				// attempts count too. A sixth run after five attempts does nothing.
				if (!loadSuccess.get() && !isBJLoading.get() && mBJLoadCount.get() < MAX_LOAD_COUNT) {
					Log.d(TAG, "load bj http aws count:" + mBJLoadCount.get());
					isBJLoading.set(true);
					// Only the single worker thread changes the counters, so this get-then-set
					// does not race with another increment.
					mBJLoadCount.set(mBJLoadCount.get() + 1);
					// false means the callback never starts NAT for these fetches.
					OnlineUpdateIpCallback callback = new OnlineUpdateIpCallback(false);
					String mac = ApiManager.getInstance().getMac();
					String url = HttpUrl.getAwsIpHttpUrl(mac);
					Log.d(TAG, "getAwsIpByHttp, url:" + url);
					// Runs synchronously. The callback clears the in-flight flag before this
					// returns, except on the early return for null backup ips.
					httpGetRequest(url, callback);
					try {
						// Holds the only worker for 500 ms after each request, which delays any
						// queued task.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void getWhAwsIpByHttp() {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (!loadSuccess.get() && !isWHLoading.get() && mWHLoadCount.get() < MAX_LOAD_COUNT) {
					Log.d(TAG, "load wh aws count:" + mWHLoadCount.get());
					isWHLoading.set(true);
					mWHLoadCount.set(mWHLoadCount.get() + 1);
					OnlineUpdateIpCallback callback = new OnlineUpdateIpCallback(false);
					String mac = ApiManager.getInstance().getMac();
					String url = HttpUrl.getWhAwsIpUrl(mac);
					Log.d(TAG, "getWhAwsIp, url:" + url);
					httpGetRequest(url, callback);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void getAwsIpByHttps() {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The https channel allows a single attempt (MAX_HTTPS_LOAD_COUNT is 1).
				if (!loadSuccess.get() && !isBJHttpsLoading.get() && mBJHttpsLoadCount.get() < MAX_HTTPS_LOAD_COUNT) {
					Log.d(TAG, "load bj https aws count:" + mBJHttpsLoadCount.get());
					isBJHttpsLoading.set(true);
					mBJHttpsLoadCount.set(mBJHttpsLoadCount.get() + 1);
					OnlineUpdateIpCallback callback = new OnlineUpdateIpCallback(false);
					String mac = ApiManager.getInstance().getMac();
					String url = HttpUrl.getAwsIpHttpsUrl(mac);
					Log.d(TAG, "getAwsIpByHttps, url:" + url);
					httpGetRequest(url, callback);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	public int getBJHttpAwsRequestCount() {
		return mBJLoadCount.get();
	}
	
	public int getBJHttpsAwsRequestCount() {
		return mBJHttpsLoadCount.get();
	}
	
	public int getWhAwsRequestCount() {
		return mWHLoadCount.get();
	}

	/**
	 * Clears all three flags together, whichever channel finished.
	 */
	public void stopLoading() {
		isBJLoading.set(false);
		isBJHttpsLoading.set(false);
		isWHLoading.set(false);
	}
	
	public void setLoadSuccess() {
		loadSuccess.set(true);
	}
	
	private void httpGetRequest(String url, OnlineUpdateIpCallback callback) {
		String resultData = null;
		boolean success = false;
		try {
			resultData = HttpUtil.requestJsonGet(url);
			if (!TextUtils.isEmpty(resultData)) {
				success = true;
			}
		} catch (Exception e) {
			success = false;
		}
		
		// direct request failed: retry through a backup ip
		if (!success){
			// Every channel falls back to the ETC_BACK_UP backup set.
			int tag = BackUpHostUrl.ETC_BACK_UP;
			try {
				String[] backUpUrls =  BackUpHostUrl.getBackupIpArray(tag);
				List<String> ips = BackUpHostUrl.getBackUpIp(backUpUrls, url, tag);
				// On null the method returns without calling the callback.
				if (ips == null){
					return;
				}
				// Only the first backup ip is tried. An empty list throws here and is caught as a
				// failure.
				resultData = HttpUtil.requestJsonGetByBackupUrl(url, ips.get(0), CONNECTION_TIMEOUT, READ_TIMEOUT);
				// Marked successful even when the body is empty; the empty case is reported as an
				// error below.
				success = true;
			} catch (Exception e) {
				success = false;
			}
			
		}
		
		if (success) {
			if (!TextUtils.isEmpty(resultData)) {
				// A body starting with "<" is taken as a markup page rather than JSON and is
				// reported as an error with a user-facing message.
				if (resultData.startsWith("<")) {
					resultData = "当前网络异常，请重启路由器后再试";
					if (callback != null)
						callback.onDataLoadError(resultData);
				} else {
					if (callback != null)
						callback.onDataLoadFinished(url, resultData);
				}
			} else {// data is null
				if (callback != null)
					callback.onDataLoadError("");
			}
		} else {
			if (callback != null)
				callback.onDataLoadError("");
		}
		
	}
	
	public static final int MAX_HTTPS_LOAD_COUNT = 1;
	
	public static final int MAX_LOAD_COUNT = 5;
	
	/**
	 * Timeouts in milliseconds, used only for the backup-ip request.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;

	public static final int READ_TIMEOUT = 5000;
}
