package tv.fun.appupgrade.common;

/**
 * Fields sent with every upgrade report, and the service and function names they go to.
 */
public class ReportConfig {
    public int appType;
    public String appName;
    public String channel;
    public String serverName;
    public String funcRequest;
    public String funcDownload;
    public String funcInstall;
    public String funcClick;

    /**
     * A new instance each time, since the Builder changes it.
     */
    public static ReportConfig getDefault() {
        ReportConfig config = new ReportConfig();
        config.serverName = "upgrade";
        config.funcRequest = "request";
        config.funcDownload = "download";
        config.funcInstall = "install";
        config.funcClick = "click";
        return config;
    }
}
