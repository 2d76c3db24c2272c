/*
 * Sends usage events to StatisticService as ContentValues. Every event carries the same common
 * fields: empty h_mode and h_sn, the app version, the channel, the click type and the user id.
 * Each report overload then fills sp_id, p_id, prod_id and utime, putting an empty string in any
 * field it does not take. Every path ends in report(Context, ContentValues), which does nothing
 * for a null context and otherwise sends the event and logs it.
 */
package tv.fun.math.utils;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obrilor.statistic.StatisticService;

import tv.fun.math.http.HttpParamValue;

public class ReportHelper {

    public static final String SERVICE_NAME = "fun_ott";
    public static final String FUNC_NAME = "math";

    public static final String APP_VER = "app_ver";
    public static final String SOURCE = "source";
    public static final String CLICK_TYPE = "click_type";
    public static final String SP_ID = "sp_id";
    public static final String P_ID = "p_id";
    public static final String PROD_ID = "prod_id";
    public static final String ERR = "err";
    public static final String NUB = "nub";
    public static final String U_TIME = "utime";
    public static final String OK = "ok";
    public static final String ORDER_NU = "order_nu";
    public static final String USER_ID = "user_id";

    public static final int START_APP = 1;
    public static final int CLICK_TOPIC = 2;
    public static final int CLICK_CHARTS = 3;
    public static final int CLICK_PERSON_CENTER = 4;
    public static final int CLICK_STUDY_MARK = 5;
    public static final int TEST_BANK_DLG_START = 6;
    public static final int TEST_BANK_DLG_CANCEL = 9;
    public static final int TEST_TRY_AGAIN = 10;
    public static final int EXIT_APP = 11;

    /**
     * Version, channel and account id are read from HttpParamValue at each call, so every event
     * shows their current values.
     */
    private static ContentValues getCommonValues(int clickType){
        ContentValues cv = new ContentValues();
        cv.put("h_mode", "");
        cv.put(APP_VER, HttpParamValue.getInstance().getVersion());
        cv.put("h_sn", "");
        cv.put(SOURCE, HttpParamValue.getInstance().getChannel());
        cv.put(CLICK_TYPE, clickType);
        cv.put(USER_ID, HttpParamValue.getInstance().getAccountId());
        return cv;
    }

    public static void report(Context context, int clickType){
        ContentValues cv = getCommonValues(clickType);
        cv.put(SP_ID, "");
        cv.put(P_ID, "");
        cv.put(PROD_ID, "");
        cv.put(U_TIME, "");
        report(context, cv);
    }

    public static void report(Context context ,int clickType ,int spId){
        ContentValues cv = getCommonValues(clickType);
        cv.put(SP_ID, spId);
        cv.put(P_ID, "");
        cv.put(PROD_ID, "");
        cv.put(U_TIME, "");
        report(context, cv);
    }

    public static void report(Context context, int clickType, int spId, int pId){
        ContentValues cv = getCommonValues(clickType);
        cv.put(SP_ID, spId);
        cv.put(P_ID, pId);
        cv.put(PROD_ID, "");
        cv.put(U_TIME, "");
        report(context, cv);
    }

    /**
     * The exit event stores utime as a decimal string, for example 1500 becomes "1500".
     */
    public static void exitAppReport(Context context, long utime) {
        ContentValues cv = getCommonValues(EXIT_APP);
        cv.put(SP_ID, "");
        cv.put(P_ID, "");
        cv.put(PROD_ID, "");
        cv.put(U_TIME, String.valueOf(utime));
        report(context, cv);
    }

    /**
     * Every sent event is also logged at error level, whatever its click type.
     */
    public static void report(Context context, ContentValues cv){
        if (null != context){
            StatisticService.report(context, SERVICE_NAME, FUNC_NAME, cv);
            Log.e("ReportHelper", cv.toString());
        }
    }
}
