/*
 * Holds a server reply to an update check (a status code, a message and an optional nested Result)
 * and exposes it through the BaseUpgradeInfo accessors. Each accessor reads from result and
 * returns null, or 0 for numbers, when result is absent, so callers can query any field without a
 * null check.
 */
package tv.fun.appupgrade.common;

import tv.fun.appupgrade.base.BaseUpgradeInfo;

public class UpgradeInfo implements BaseUpgradeInfo {
    public int retCode;
    public String retMsg;
    public Result result;
    
    public static class Result {
    	public String channel;			// 渠道标识
    	public String pkgName;			// 包名
    	public String verName;			// 	版本号名
    	public int verCode;				// 	版本号编码
    	public String apkUrl;			// 	下载地址
    	public long pkgSize;			// 	安装包大小
    	public String md5;				// 	安装包MD5校验码
    	public int type;				// 	更新类型
    	public String pubTime;			// 	发布时间
    	public String updateLog;		// 	更新日志
    	public int isForcedUpdate;		// 	是否强制更新，1 表示强制
    	public String name;
    }

    @Override
    public boolean hasUpgrade() {
        // An update counts only when the status is exactly 200 and a payload is present, so a 200
        // reply with a null result still returns false.
        return retCode == 200 && result != null;
    }

    @Override
    public boolean isForceUpgrade() {
        // This ignores retCode, so a payload with isForcedUpdate 1 reports forced even when
        // hasUpgrade is false; any other value yields false.
        return result != null && result.isForcedUpdate == 1;
    }

    @Override
    public String channel() {
        return result != null ? result.channel : null;
    }

    @Override
    public String pkgName() {
        return result != null ? result.pkgName : null;
    }

    @Override
    public String versionName() {
        return result != null ? result.verName : null;
    }

    @Override
    public int versionCode() {
        // 0 stands for no version when result is null.
        return result != null ? result.verCode : 0;
    }

    @Override
    public String upgradeMsg() {
        return result != null ? result.updateLog : null;
    }

    @Override
    public String downloadUrl() {
        return result != null ? result.apkUrl : null;
    }

    @Override
    public long fileSize() {
        return result != null ? result.pkgSize : 0;
    }

    @Override
    public String fileMd5() {
        return result != null ? result.md5 : null;
    }

    @Override
    public String publishTime() {
        return result != null ? result.pubTime : null;
    }
}
