package tv.fun.appupgrade.common;

/**
 * The stored download record (see StoreHelper).
 */
public class DownloadInfo {
    public String url;
    public int vercode;
    public long totalsize;
    public long currpos;
    public String md5;
    public int state;           // 0 none, 1 downloading, 2 done, 3 failed, 4 cancelled
    public String filepath;
    public long modifytime;
    public String vername;
    public boolean force;
}
