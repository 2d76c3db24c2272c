/*
 * Handles the result of one backup-ip fetch. On success it parses the JSON response, collects the
 * ip array for each service host, reads the stun entries (starting NAT when constructed with
 * shouldNat), stores every list through BackUpHostUrl setters, and marks AwsIpManager successful.
 * Both success and error paths end in AwsIpManager.stopLoading(), which lets the next fetch
 * attempt run. onDataLoadError also starts NAT when it was requested.
 */
package tv.fun.com.funnet.aws;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.fun.com.funnet.nat.DiscoveryInfo;
import tv.fun.com.funnet.nat.ProxyClient;

public class OnlineUpdateIpCallback{

	private static final String TAG = "OnlineUpdateIpCallback";
	
	/**
	 * Fixed at construction. AwsIpManager always passes false, so its fetches never start NAT.
	 */
	private boolean mShouldNat = false;
	
	public OnlineUpdateIpCallback(boolean shouldNat){
		mShouldNat = shouldNat;
	}

	/**
	 * The message must be a JSON object with a "retcode" string and an "ips" object. getString or
	 * getJSONObject throws if either is missing, which jumps to the outer catch. backUpHost is not
	 * read here.
	 */
	public void onDataLoadFinished(String backUpHost, String message) {
		try {
			JSONObject resultObject = new JSONObject(message);
			String retCode = resultObject.getString("retcode");
			JSONObject obj = resultObject.getJSONObject("ips");
			// Only a retcode of exactly "200" stores anything.
			if (resultObject != null && obj != null && "200".equals(retCode)) {
				
				List<String> ja_ip = new ArrayList<String>();
				List<String> jo_ip = new ArrayList<String>();
				List<String> jm_ip = new ArrayList<String>();
				List<String> jv_ip = new ArrayList<String>();
				List<String> jl_ip = new ArrayList<String>();
				List<String> js_ip = new ArrayList<String>();
				List<String> jt_ip = new ArrayList<String>();

				List<String> fun_ip = new ArrayList<String>();
				List<String> image_ip = new ArrayList<String>();
				List<String> proxy_ip = new ArrayList<String>();
				List<String> orange_ip = new ArrayList<String>();
				List<String> activity_ip = new ArrayList<String>();
				List<String> cloud_ip = new ArrayList<String>();
				List<String> ja_tv_ip = new ArrayList<String>();
				
				// getJSONArray throws when a key is absent. All arrays are read before any setter
				// runs, so one missing key means no list is stored and no success is recorded.
				JSONArray arr_ja = obj.getJSONArray("ja.funtv.bestv.com.cn");
				for (int i = 0; i < arr_ja.length(); i++) {
					ja_ip.add(arr_ja.getString(i));
				}
				
				JSONArray arr_jo = obj.getJSONArray("jo.funtv.bestv.com.cn");
				for (int i = 0; i < arr_jo.length(); i++) {
					jo_ip.add(arr_jo.getString(i));
				}
				
				JSONArray arr_jm = obj.getJSONArray("jm.funtv.bestv.com.cn");
				for (int i = 0; i < arr_jm.length(); i++) {
					jm_ip.add(arr_jm.getString(i));
				}
				
				JSONArray arr_jv = obj.getJSONArray("jv.funtv.bestv.com.cn");
				for (int i = 0; i < arr_jv.length(); i++) {
					jv_ip.add(arr_jv.getString(i));
				}
				
				JSONArray arr_jl = obj.getJSONArray("jl.funtv.bestv.com.cn");
				for (int i = 0; i < arr_jl.length(); i++) {
					jl_ip.add(arr_jl.getString(i));
				}
				
				JSONArray arr_js = obj.getJSONArray("js.funtv.bestv.com.cn");
				for (int i = 0; i < arr_js.length(); i++) {
					js_ip.add(arr_js.getString(i));
				}
				
				JSONArray arr_jt = obj.getJSONArray("jt.funtv.bestv.com.cn");
				for (int i = 0; i < arr_jt.length(); i++) {
					jt_ip.add(arr_jt.getString(i));
				}
				
				// These two keys are not host names and are read exactly as written.
				JSONArray arr_fun = obj.getJSONArray("fun_ips");
				for (int i = 0; i < arr_fun.length(); i++) {
					fun_ip.add(arr_fun.getString(i));
				}
				
				JSONArray arr_image = obj.getJSONArray("img.funtv.bestv.com.cn");
				for (int i = 0; i < arr_image.length(); i++) {
					image_ip.add(arr_image.getString(i));
				}
				
				JSONArray arr_proxy = obj.getJSONArray("porxy_ips");
				for (int i = 0; i < arr_proxy.length(); i++) {
					proxy_ip.add(arr_proxy.getString(i));
				}

				JSONArray arr_orange = obj.getJSONArray("orange.funtv.bestv.com.cn");
				for (int i = 0; i < arr_orange.length(); i++) {
					orange_ip.add(arr_orange.getString(i));
				}
				
				JSONArray arr_activity = obj.getJSONArray("activities-tvapi.obrilor.com");
				for (int i = 0; i < arr_activity.length(); i++) {
					activity_ip.add(arr_activity.getString(i));
				}
				
				JSONArray arr_cloud = obj.getJSONArray("oss-example-bj.cnixpcloud.com");
				for (int i = 0; i < arr_cloud.length(); i++) {
					cloud_ip.add(arr_cloud.getString(i));
				}
				
				JSONArray arr_ja_tv = obj.getJSONArray("ja-tv.obrilor.com");
				for (int i = 0; i < arr_ja_tv.length(); i++) {
					ja_tv_ip.add(arr_ja_tv.getString(i));
				}
				
				// entries look like "ip_port_on"
				JSONArray arr_stun = obj.getJSONArray("stun");
				for (int i = 0; i < arr_stun.length(); i++) {
					try {
						String stunIp = arr_stun.getString(i);
						// Entries without an underscore are ignored.
						if(stunIp.contains("_")){
							String[] array = stunIp.split("_");
							String ip = array[0];
							int port = Integer.valueOf(array[1]);
							boolean on = "on".equals(array[2]);
							Log.d(TAG, "etc result stun ip:" + ip + ", port:" + port +",on:" + on);
							if(mShouldNat){
								// With NAT requested, an entry whose third part is not "on"
								// is skipped; the lists are still stored below.
								if(!on)
									continue;
								// The stun server is set only for a non-empty ip and a port other
								// than -1, but NAT is started either way.
								if(!TextUtils.isEmpty(ip) && port!=-1){
									DiscoveryInfo.setStunServer(ip);
									DiscoveryInfo.setStunPort(port);
								}
								// Called once for each accepted entry, so several "on" entries
								// start NAT several times.
								ProxyClient.getInstance().startNat();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				
				// Each array has exactly the list's size. An empty JSON array stores an empty
				// array.
				BackUpHostUrl.setRemote_ja_ips(ja_ip
						.toArray(new String[ja_ip.size()]));
				BackUpHostUrl.setRemote_jo_ips(jo_ip
						.toArray(new String[jo_ip.size()]));
				BackUpHostUrl.setRemote_jm_ips(jm_ip
						.toArray(new String[jm_ip.size()]));
				BackUpHostUrl.setRemote_jv_ips(jv_ip
						.toArray(new String[jv_ip.size()]));
				BackUpHostUrl.setRemote_jl_ips(jl_ip
						.toArray(new String[jl_ip.size()]));
				BackUpHostUrl.setRemote_jt_ips(jt_ip
						.toArray(new String[jt_ip.size()]));
				BackUpHostUrl.setRemote_js_ips(js_ip
						.toArray(new String[js_ip.size()]));
				
				BackUpHostUrl.setRemote_fun_ips(fun_ip
						.toArray(new String[fun_ip.size()]));

				BackUpHostUrl.setRemote_image_ips(image_ip
						.toArray(new String[image_ip.size()]));

				BackUpHostUrl.setRemote_proxy_ips(proxy_ip
						.toArray(new String[proxy_ip.size()]));

				BackUpHostUrl.setRemote_orange_ips(orange_ip
						.toArray(new String[orange_ip.size()]));
				
				BackUpHostUrl.setRemote_ja_tv_ips(ja_tv_ip
						.toArray(new String[ja_tv_ip.size()]));
				
				BackUpHostUrl.setRemote_cloud_ips(cloud_ip
						.toArray(new String[cloud_ip.size()]));
				
				BackUpHostUrl.setRemote_activity_ips(activity_ip
						.toArray(new String[activity_ip.size()]));
				
				// From here on, every AwsIpManager fetch method returns without requesting.
				AwsIpManager.getInstance().setLoadSuccess();
			} else {
				// A non-200 retcode stores nothing; stopLoading() below still clears the in-flight flags.
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a stored update, a non-200 retcode or any exception above.
		AwsIpManager.getInstance().stopLoading();
	}
	
	/**
	 * The error text may be empty. All in-flight flags are cleared, so a later fetch call can try
	 * again within its attempt limit.
	 */
	public void onDataLoadError(String error) {
		Log.d(TAG, error);
		AwsIpManager.getInstance().stopLoading();
		// NAT starts even though no stun server was updated on this path.
		if(mShouldNat){
			ProxyClient.getInstance().startNat();
		}
	}
}
