/*
 * Process-wide singleton that holds the caller's package name, app version and MAC, an optional
 * disk cache, two test switches and a five-thread executor, and fetches JSON through up to three
 * channels. requestJson first calls the URL directly with one retry, then falls back to backup IP
 * addresses chosen by host category, and finally to a NAT-traversal proxy via ProxyClient. The
 * test switches force the backup or proxy channel by skipping the others. One of the init methods
 * is expected to run before any request, so that the identity fields are set and ProxyClient has
 * started its STUN address lookup.
 */
package tv.fun.com.funnet;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.fun.com.funnet.aws.BackUpHostUrl;
import tv.fun.com.funnet.aws.HostHelper;
import tv.fun.com.funnet.imageload.DiskCacheKey;
import tv.fun.com.funnet.nat.DiscoveryInfo;
import tv.fun.com.funnet.nat.ProxyClient;
import tv.fun.com.funnet.util.HttpUtil;

public class ApiManager {
	private final static String TAG = "ApiManager";
	private String mPackageName;
	private String mAppVersion;
	private String mMac;
	private DiskCache mDiskCache;
	private boolean testBackupIp = false;
	private boolean testP2P = false;
	/**
	 * Five fixed threads with an unbounded queue, so extra tasks wait rather than being rejected;
	 * every thread carries the TAG name.
	 */
	private ExecutorService mExecutor = new ThreadPoolExecutor(5,5,0L,TimeUnit.MILLISECONDS,
		      new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
		        public Thread newThread(Runnable r) {
		          return new Thread(r, TAG);
		        }
		      });
	//首次请求连接超时时间
	private static final int FIRST_CONNECT_OUT_TIME = 3000;
	//重试请求连接超时时间
	private static final int SECOND_CONNECT_OUT_TIME = 2000;
	//请求重试次数
	private static final int TRY_TIME = 2;

	private ApiManager() {
	}
	
	private static ApiManager sInstance = null;
	
	/**
	 * Lazily creates the single instance on the first call; there is no locking around the null
	 * check.
	 */
	public static ApiManager getInstance() {
		if(sInstance == null) {
			sInstance = new ApiManager();
		}
		return sInstance;
	}
	
	/**
	 * Leaves any disk cache from an earlier init untouched and starts the proxy client's STUN
	 * lookup with the MAC.
	 */
	public void init(String packageName, String appVersion, String mac) {
		mPackageName = packageName;
		mAppVersion = appVersion;
		mMac = mac;
		ProxyClient.getInstance().getStunAddress(mMac);
	}
	
	public void init(String packageName, String appVersion, String mac, File diskCachePath, long diskCacheSize) {
		mPackageName = packageName;
		mAppVersion = appVersion;
		mMac = mac;
		
		// The cache is built only for a non-null directory and a positive byte size; otherwise
		// mDiskCache keeps its previous value, which is null on first use.
		if(diskCachePath != null && diskCacheSize > 0) {
			mDiskCache = DiskLruCacheWrapper.get(diskCachePath, diskCacheSize);
		}
		
		ProxyClient.getInstance().getStunAddress(mMac);
	}
	
	public void setTestBackupIp(boolean testBackupIp) {
		this.testBackupIp = testBackupIp;
	}
	
	//设置是否测试内网穿透
	public void setTestP2P(boolean testP2p) {
		this.testP2P = testP2p;
	}
	
	public boolean isTestP2P() {
		return this.testP2P;
	}
	
	public boolean isTestBackupIp() {
		return testBackupIp;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public String getAppVersion(){
		return mAppVersion;
	}
	
	public String getMac(){
		return mMac;
	}
	
	public DiskCache getDiskCache() {
		return mDiskCache;
	}
	
	/**
     * 在磁盘中查找文件
     * @param url
     * @return file 返回文件
     */
    public File getFileFromDisk(String url) {
    	if(TextUtils.isEmpty(url)) {
    		return null;
    	}
    	
    	if(mDiskCache == null) {
    		return null;
    	}
    	
        // The key wraps the URL in an ObjectKey with the empty signature, so only entries stored
        // under that same key construction are found.
        return mDiskCache.get(new DiskCacheKey(new ObjectKey(url), EmptySignature.obtain()));
    }
	
	/**
	 * 该方法同步调用，必须非UI线程调用
	 * url : 访问url
	 * params : 定义访问参数，如果为null，则采用get访问。
	 * 如果不为null，则采用post访问
	 */
	public String requestJson(String url, String params){
		Log.d(TAG, "doin,url="+url);
		
		String jsonStr = null;
		boolean result = false;
		
		//第一通道：直接请求url
		for (int i = 0; i < TRY_TIME; i++) {
			// The direct channel runs only when neither test switch is set and useDns allows it;
			// otherwise the loop is left at once and result stays false. GET uses a 3000 ms
			// connect timeout on the first try and 2000 ms on the retry, while POST takes neither
			// timeout. An empty body counts as a failure and triggers the retry.
			if(!testBackupIp && !testP2P && (getInstance().useDns(url))) {
				try {
					int outTime = FIRST_CONNECT_OUT_TIME;
					
					if(i == 1) {
						//第二次重试使用更短的连接超时时间
						outTime = SECOND_CONNECT_OUT_TIME;
					}
					
					if(params == null){
						//get方式
						jsonStr = HttpUtil.requestJsonGet(url, outTime, 5000);
					} else {
						//post方式
						jsonStr = HttpUtil.requestJsonPost(url, params);
					}
				
					if(!TextUtils.isEmpty(jsonStr)) {
						result = true;
					} else {
						Log.e(TAG, "load josn INVALID_JSON");
					}
				} catch (Exception e) {
					Log.e(TAG, "load josn error", e);
					result = false;
				}
				
				if(result) {
					break;
				}
			} else {
				break;
			}
		}
		
		//第二通道backup ip通道
		if((result == false) && !testP2P) {
			jsonStr = getInstance().requestByBackupAwsIPs(url,params);
			if(!TextUtils.isEmpty(jsonStr)) {
				result = true;
			}
		}
		
		//第三通道 内网穿透通道
		if(!result &&  !testBackupIp) {
			jsonStr = getInstance().requestByP2P(url,params);
		}
		
		return jsonStr;
	}
	
	/**
	 * Skips the direct call only after more than five backup successes have been counted
	 * (sErrorNum can reach at most 6), and only for hosts the backup channel accepts; every other
	 * case keeps using the direct URL.
	 */
	private boolean useDns(String url){
		if(BackUpHostUrl.sErrorNum > 5) {
			String host = BackUpHostUrl.getHost(url);
			if(HostHelper.getInstance().canRequest(host)) {
				return false;
			}
		}
		
		return true;
	}
	
	private String requestByBackupAwsIPs(String url,String param){
		String jsonStr = null;
		String host = BackUpHostUrl.getHost(url);
		if(HostHelper.getInstance().canRequest(host)) {
			boolean result = false;
			// Picks 0 or 1 with roughly equal odds and passes it as a boolean to getBackUpIp,
			// spreading clients across the backup list.
			double dt  = Math.random() * 100;
			int clientID = (dt > 50) ? 1 : 0;
			String[] ipArrays = new String[]{};
			int tag = BackUpHostUrl.NO_BACK_UP;
			// The first matching host category decides both the tag and the IP array. A host that
			// matches none keeps an empty array, so the loop below never runs and null is
			// returned.
			if(HostHelper.getInstance().isMemberService(host)) {
				tag = BackUpHostUrl.JA_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isJOService(host)) {
				tag = BackUpHostUrl.JO_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isJMService(host)) {
				tag = BackUpHostUrl.JM_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isJVService(host)) {
				tag = BackUpHostUrl.JV_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isJLService(host)) {
				tag = BackUpHostUrl.JL_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isJSService(host)) {
				tag = BackUpHostUrl.JS_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isJTService(host)) {
				tag = BackUpHostUrl.JT_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isOrangeService(host)){
				tag = BackUpHostUrl.ORANGE_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isJaTvService(host)) {
				tag = BackUpHostUrl.JA_TV_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			} else if(HostHelper.getInstance().isCloudService(host)) {
				tag = BackUpHostUrl.CLOUD_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			}else if(HostHelper.getInstance().isActivityService(host)) {
				tag = BackUpHostUrl.ACTIVITY_BACK_UP;
				ipArrays = BackUpHostUrl.getBackupIpArray(tag);
			}
			Log.d(TAG, "tag:"+tag);
			for (int i=0;i<ipArrays.length;i++) {
				// Element 0 of the returned list is the address actually requested, and on success
				// element 1 is saved as the host's backup for this tag. A failed or empty reply
				// clears that backup with null before the loop moves to the next index.
				List<String> ips = BackUpHostUrl.getBackUpIp(ipArrays,i,clientID == 1,url,tag);
				if(ips != null) {
					try{
						if(param == null) {
							jsonStr = HttpUtil.requestJsonGetByBackupUrl(url,ips.get(0), 1000, 5000);
						} else{
							jsonStr = HttpUtil.requestJsonPostByBackupUrl(
						        	url,ips.get(0), 1000, 5000, param);
						}
						if(!TextUtils.isEmpty(jsonStr)) {
							HostHelper.getInstance().setBackUpHost(ips.get(1), tag);
							result = true;
							if (BackUpHostUrl.sErrorNum <=5) {
								BackUpHostUrl.sErrorNum += 1;
							}
						} else {
							Log.e(TAG, "load josn INVALID_JSON");
							HostHelper.getInstance().setBackUpHost(null, tag);
						}
					} catch(Exception e) {
						Log.e(TAG, "load josn error", e);
						HostHelper.getInstance().setBackUpHost(null, tag);
					}
					
				}
				if(result) {
					break;
				}
			}
		}
		return jsonStr;
	}
	
	private String requestByP2P(String url,String param){
		String jsonStr = null;
		String host = BackUpHostUrl.getHost(url);
		// Returns a reply the proxy client already holds for this URL if there is one. Otherwise,
		// when NAT traversal has succeeded, it sends the request and waits up to 5000 ms on a
		// fresh lock registered under the URL before reading the reply again. When NAT traversal
		// has not succeeded, it only starts connecting to the proxy server and returns the empty
		// result.
		if(HostHelper.getInstance().canNatRequest(host)){
			jsonStr = ProxyClient.getInstance().getJsonStr(url);
			if(TextUtils.isEmpty(jsonStr)){
				if(DiscoveryInfo.isNatSuccess()){
					ProxyClient.getInstance().request(url,param);
					Log.d(TAG,"ProxyClient.getInstance().request start");
					Object lock = new Object();
					// The lock is registered while its monitor is held, so another thread cannot
					// call notify on it until wait has released the monitor.
					synchronized(lock){
						ProxyClient.getInstance().putLock(url, lock);
						try {
							lock.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.d(TAG,"ProxyClient.getInstance().request end");
			        jsonStr = ProxyClient.getInstance().getJsonStr(url);
				}else{
					ProxyClient.getInstance().connectProxyServer();
				}
			}
		}
		return jsonStr;
	}


	
	/**
	 * Queues the task on the shared pool, where it runs on one of the five TAG-named threads.
	 */
	public void execute(Runnable runnable) {
		mExecutor.execute(runnable);
	}
}
