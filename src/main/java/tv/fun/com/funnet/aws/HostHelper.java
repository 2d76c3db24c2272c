/*
 * Keeps the backup state for each service host. It holds a fixed set of host names, two membership
 * lists built once in the constructor, and one backup-host value per service that setBackUpHost
 * stores by tag. Callers test a host name with canRequest, canNatRequest or the is...Service
 * checks, and read stored values through the getters. A getter returns null until its tag has been
 * set.
 */
package tv.fun.com.funnet.aws;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HostHelper {

	private final static String TAG = "HostHelper";
	
	private static HostHelper sInstance  = null;
	
	private static final String HAS_INIT_SQLITE = "has_init_sqlite";
	
	private String backup_home_host = "jo.funtv.bestv.com.cn";
	
	private String backup_tab_url_host = "jt.funtv.bestv.com.cn";
	
	private String backup_media_host = "jm.funtv.bestv.com.cn";

	private String backup_video_host = "jv.funtv.bestv.com.cn";

	private String backup_live_host = "jl.funtv.bestv.com.cn";
	
	private String backup_search_host = "js.funtv.bestv.com.cn";

	private String backup_pay_host = "ja.funtv.bestv.com.cn";
	
	private String backup_image_host = "img.funtv.bestv.com.cn";
	
	private String backup_orange_host = "orange.funtv.bestv.com.cn";
	
	private String backup_ja_tv_host = "ja-tv.obrilor.com";
	
	private String backup_cloud_host = "oss-example-bj.cnixpcloud.com";
	
	private String backup_activity_host = "activities-tvapi.obrilor.com";
	
	private String backup_etc_host = "etc.obrilor.com";
	
	/**
	 * 13 hosts, filled in the constructor. canRequest answers from this list.
	 */
	private List<String> canBackUpHost = new ArrayList<String>();
	
	/**
	 * 11 hosts. It is the same set as canBackUpHost minus the image host and the etc host, so
	 * those two pass canRequest but fail canNatRequest.
	 */
	private List<String> canNatHost = new ArrayList<String>();
	
	/**
	 * These per-service fields start null and change only through setBackUpHost.
	 */
	private String jaBackUpHost;
	
	private String joBackUpHost;
	
	private String jmBackUpHost;
	
	private String jvBackUpHost;
	
	private String jlBackUpHost;
	
	private String jsBackUpHost;
	
	private String jtBackUpHost;
	
	private String funBackUpHost;
	
	private String imageBackUpHost;
	
	private String proxyBackUpHost;
	
	private String orangeBackUpHost;
	
	private String jatvBackUpHost;
	
	private String activityBackUpHost;
	
	private String cloudBackUpHost;
	
	private HashMap<String, Integer> proxyErrorNum;
	
	/**
	 * Builds the two lists once per instance. getInstance creates a single instance, so they are
	 * filled once.
	 */
	private HostHelper(){
		canBackUpHost.add(backup_orange_host);
		canBackUpHost.add(backup_home_host);
		canBackUpHost.add(backup_media_host);
		canBackUpHost.add(backup_video_host);
		canBackUpHost.add(backup_live_host);
		canBackUpHost.add(backup_search_host);
		canBackUpHost.add(backup_tab_url_host);
		canBackUpHost.add(backup_pay_host);
		canBackUpHost.add(backup_image_host);
		canBackUpHost.add(backup_ja_tv_host);
		canBackUpHost.add(backup_cloud_host);
		canBackUpHost.add(backup_activity_host);
		canBackUpHost.add(backup_etc_host);
		
		canNatHost.add(backup_home_host);
		canNatHost.add(backup_media_host);
		canNatHost.add(backup_video_host);
		canNatHost.add(backup_live_host);
		canNatHost.add(backup_search_host);
		canNatHost.add(backup_tab_url_host);
		canNatHost.add(backup_pay_host);
		canNatHost.add(backup_orange_host);
		canNatHost.add(backup_ja_tv_host);
		canNatHost.add(backup_cloud_host);
		canNatHost.add(backup_activity_host);
	}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance and the lists are built
	 * once.
	 */
	public static synchronized HostHelper getInstance() {
		if (sInstance == null) {
			sInstance = new HostHelper();
		}

		return sInstance;
	}
	
	
	public String getJoBackUpHost() {
		return joBackUpHost;
	}
	
	
	public String getJmBackUpHost() {
		return jmBackUpHost;
	}
	
	
	public String getJvBackUpHost() {
		return jvBackUpHost;
	}
	
	
	public String getJlBackUpHost() {
		return jlBackUpHost;
	}
	
	
	public String getJsBackUpHost() {
		return jsBackUpHost;
	}
	
	
	public String getJtBackUpHost() {
		return jtBackUpHost;
	}
	
	public String getOrangeBackUpHost() {
		return orangeBackUpHost;
	}
	
	
	public String getJatvBackUpHost() {
		return jatvBackUpHost;
	}
	
	public String getCloudBackUpHost() {
		return cloudBackUpHost;
	}
	
	public String getActivityBackUpHost() {
		return activityBackUpHost;
	}

	
	
	// tag selects which service's backup host is stored
	public synchronized void setBackUpHost(String backUpHost,int tag){
		// Tags map to services as follows: 0 ja, 1 jo, 2 jm, 3 jl, 4 jv, 5 js, 6 jt, 7 fun, 9
		// image, 10 proxy, 11 orange, 12 jatv, 13 activity, 14 cloud. Note that 3 is jl and 4 is
		// jv, unlike the order of the host fields. Any other tag, such as 8 or 15, changes
		// nothing.
		switch (tag) {
		case 0:
			jaBackUpHost = backUpHost;
			break;
		case 1:
			joBackUpHost = backUpHost;
			break;
		case 9:
			imageBackUpHost = backUpHost;
			break;
		case 10:
			proxyBackUpHost = backUpHost;
			break;
		case 7:
			funBackUpHost = backUpHost;
			break;
		case 2:
			jmBackUpHost = backUpHost;
			break;
		case 4:
			jvBackUpHost = backUpHost;
			break;
		case 3:
			jlBackUpHost = backUpHost;
			break;
		case 5:
			jsBackUpHost = backUpHost;
			break;
		case 6:
			jtBackUpHost = backUpHost;
			break;
		case 11:
			orangeBackUpHost = backUpHost;
			break;
		case 12:
			jatvBackUpHost = backUpHost;
			break;
		case 13:
			activityBackUpHost = backUpHost;
			break;
		// Tag 14 stores the cloud value. A tag with no case, such as 8, falls out of the switch
		// and leaves every field as it was.
		case 14:
			cloudBackUpHost = backUpHost;
			break;
		}
	}
	
	public String getJaBackUpHost() {
		return jaBackUpHost;
	}
	
	public String getFunBackUpHost() {
		return funBackUpHost;
	}
	
	
    public String getProxyBackUpHost() {
		return proxyBackUpHost;
	}
    
    
    /**
     * Synchronized like setBackUpHost, so this read takes the same instance lock as the writes.
     */
    public synchronized String getImageBackUpHost() {
		return imageBackUpHost;
	}
    
	/**
	 * Exact, case-sensitive string match against the list. A null argument gives false because the
	 * list holds no nulls.
	 */
	public boolean canRequest(String backUpHost){
		return canBackUpHost.contains(backUpHost);
	}
	
	/**
	 * Same exact match, against the smaller NAT list. For example, the image host returns true
	 * from canRequest and false here.
	 */
	public boolean canNatRequest(String backUpHost){
		return canNatHost.contains(backUpHost);
	}
	
	/**
	 * Matches only the pay host. The constant is on the left of equals, so a null argument returns
	 * false instead of throwing.
	 */
	public boolean isMemberService(String backUpHost){
		return backup_pay_host.equals(backUpHost);
	}
	
	/**
	 * Each is...Service check compares against one constant host with a null-tolerant equals, and
	 * a host string matches exactly one check.
	 */
	public boolean isJOService(String backUpHost){
		return backup_home_host.equals(backUpHost);
	}
	
	public boolean isJMService(String backUpHost){
		return backup_media_host.equals(backUpHost);
	}
	
	public boolean isJVService(String backUpHost){
		return backup_video_host.equals(backUpHost);
	}
	
	public boolean isJLService(String backUpHost){
		return backup_live_host.equals(backUpHost);
	}
	
	public boolean isJSService(String backUpHost){
		return backup_search_host.equals(backUpHost);
	}
	
	public boolean isJTService(String backUpHost){
		return backup_tab_url_host.equals(backUpHost);
	}
	public boolean isOrangeService(String backUpHost){
		return backup_orange_host.equals(backUpHost);
	}
	
	public boolean isJaTvService(String backUpHost){
		return backup_ja_tv_host.equals(backUpHost);
	}
	
	/**
	 * The cloud and activity checks use hosts that are also in both membership lists.
	 */
	public boolean isCloudService(String backUpHost){
		return backup_cloud_host.equals(backUpHost);
	}
	
	public boolean isActivityService(String backUpHost){
		return backup_activity_host.equals(backUpHost);
	}
	
}
