/*
 * Endpoint urls for the app's API, each built from a base host that can be replaced through the
 * math.host JVM system property, with the upgrade check using its own math.upgrade.host property.
 */
package tv.fun.math.http;

/**
 * Http请求链接
 */
public class HttpReqUrl {

    /**
     * The property is read once, when the class initializes, so it has to be set before any of
     * these urls is first touched; without it the default host shown is used.
     */
    public static final String HOST = System.getProperty("math.host", "http://api.mathapp.example");

    private static final String UPGRADE_HOST = System.getProperty("math.upgrade.host", "http://ota.mathapp.example");
    /**
     * Concatenated at class load as well, so the upgrade url follows whichever upgrade host was
     * resolved just above.
     */
    public static final String UPGRADE_URL = UPGRADE_HOST + "/ottauth-service/app/outgoing/update/index";

        //用户上报
    public static final String URL_USER_UPLOAD = HOST +"/api/orange/math/user/update";
        //排行榜入口（榜上榜下）
    public static final String URL_RANKING_LIST_ENTRANCE = HOST + "/api/orange/math/rank/firstPage";
        //获取排行榜规则数据
    public static final String URL_RANKING_LIST_RULE= HOST + "/api/app/activity/getRule";
        //上周冠军页面(用户上周冠军信息)
    public static final String URL_LAST_WEEK_MARK = HOST + "/api/orange/math/rank/lastWeekDetail";
        //排行榜列表详情接口
    public static final String URL_RANKING_LIST_DETAIL= HOST + "/api/orange/math/rank/infos";
        //是否在可提交的周期内以及当前用户在上个周期中是否成绩进步过接口
    public static final String URL_RANK_BEST_RESULT = HOST + "/api/orange/math/rank/bestResult";
    //功能测试加上item bank id拼接完成接口
    public static final String URL_TEST_BANK = HOST + "/api/orange/math/itemBank/info";
    //上传完测试结果的上报接口
    public static final String URL_UPLOAD_TEST_RESULT = HOST + "/api/orange/math/itemBank/uploadResult";
    //学习记录
    public static final String URL_STUDY_RECORD = HOST + "/api/orange/math/user/getStudyResult";
    //活动列表接口
    public static final String URL_TOPIC_LIST = HOST + "/api/orange/math/launcher/v1";
    //活动详情接口
    public static final String URL_TOPIC_DETAIL = HOST + "/api/orange/math/topic/getDetail";
    //手动测试入口接口
    public static final String URL_MANUAL_TEST_BANK = HOST + "/api/orange/math/itemBank/itemList";
}
