/*
 * Static helpers shared across the app: device facts (the eth0 MAC read from sysfs, screen size, a
 * system property read by reflection, and whether certain packages are installed), text loading
 * from assets and raw resources, the image cache directory, time parsing and formatting, URL
 * encoding, and turning topic data into a flat CategoryItem list. The methods are independent
 * except that isFunTVPlatform builds on checkPackageListInstalled and keeps its answer in two
 * static fields. Most failures are caught and turned into a default return value such as an empty
 * string, 0, null or partial text.
 */
package tv.fun.math.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.fun.math.R;
import tv.fun.math.http.HttpParamValue;
import tv.fun.math.http.bean.CardInfoBean;
import tv.fun.math.http.bean.TopicDetailBean;

/**
 * Describe: Utils   * 描述：工具类
 */
public class Utils {

    //是否是风行平台
    private static boolean sFuntvChecked = false;
    /**
     * Holds the cached answer; it is meaningful only once sFuntvChecked is true, which
     * isFunTVPlatform sets right after storing it.
     */
    private static boolean sIsFuntv = false;

    /**
     * 获取本机的MAC
     *
     * @return
     */
    public static String getLocalEthMacAddress() {
        // Whatever was read before a failure is kept, so an unreadable file yields an empty string
        // rather than an exception; the final trim removes surrounding whitespace such as a
        // trailing newline.
        StringBuilder buf = new StringBuilder(12);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(
                    "/sys/class/net/eth0/address"));
            char[] cbuf = new char[24];
            int count;
            // read returns -1 at end of file, which ends the loop; 24 chars per read is more than
            // the 17-character colon-separated MAC text needs.
            while ((count = br.read(cbuf)) > 0) {
                buf.append(cbuf, 0, count);
            }
        } catch (Exception e) {
            Log.e("yinwei", "Couldn't read mac address", e);
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf.toString().trim();
    }

    /**
     * 获取屏幕宽
     *
     * @param context
     * @return
     */
    public static int getScreenWidthPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高
     *
     * @param context
     * @return
     */
    public static int getScreenHeightPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 检查一个集合内的包名是否已安装
     *
     * @param packageList
     * @return
     */
    public static boolean checkPackageListInstalled(Context context, String[] packageList) {
        // Stops at the first installed package; a null or empty array gives false.
        boolean hasInstall = false;
        if (packageList != null && packageList.length > 0) {
            int packageListLength = packageList.length;
            for (int i = 0; i < packageListLength; i++) {
                if (checkPackageInstalled(context, packageList[i])) {
                    hasInstall = true;
                    break;
                }
            }
        }
        return hasInstall;
    }

    /**
     * 校验某个包名是否已安装
     *
     * @param packageName
     * @return
     */
    private static boolean checkPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps removed while keeping their data, so
            // those count as installed too.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception other than NameNotFoundException was caught, and that
        // case is reported as installed.
        return true;
    }

    public static boolean isFunTVPlatform(Context context) {
        // The package check runs once per process; later calls return the cached result even if
        // those packages are installed or removed afterwards.
        if (!sFuntvChecked) {
            sIsFuntv = checkPackageListInstalled(context, new String[]{
                    "tv.fun.settings", "com.bestv.ott", "tv.fun.children"
            });
            sFuntvChecked = true;
        }
        return sIsFuntv;
    }

    /**
     * 从assets 文件夹中读取文件
     *
     * @param context
     * @param fileName 文件名+文件类型
     */
    public static String getFromAssets(Context context, String fileName) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            //BufferedReader设置缓存，防止数据读取丢失
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // readLine strips line terminators and none are added back, so a multi-line file comes
            // back as one joined line; on failure the text read so far, possibly empty, is
            // returned.
            while ((line = bufReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * 从res/raw文件夹中读取指定id的文件
     *
     * @param context
     * @param resId   资源id
     * @return
     */
    public static String getFromRaw(Context context, int resId) {
        StringBuffer result = new StringBuffer();
        try {
            InputStream is = context.getResources().openRawResource(resId);
            InputStreamReader inputReader = new InputStreamReader(is);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Unlike getFromAssets, a newline follows every line including the last, and any
            // failure returns null instead of partial text.
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
            bufReader.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result.toString();
    }

    /**
     * 获取文件缓存路径
     *
     * @param context
     * @return
     */
    public static File getDiskCacheDir(Context context) {
        File cacheDir;
        // The external cache is used only while external storage is mounted; the returned File
        // names an images subdirectory that this method does not create.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, "images");
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" date string.
     *
     * @param time Date string.
     * @return Seconds since the epoch, or 0 if null or unparsable.
     */
    public static long dateStringToLong(String time) {
        if (time == null)
            return 0;
        // SimpleDateFormat parses in the device's default time zone, so the same string gives
        // different values on devices set to different zones; a parse failure leaves ts at 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        long ts = 0;
        try {
            date = formatter.parse(time);
            ts = date.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ts;
    }

    public static String secToHourFormat(int seconds) {
        // Hours are not capped: 3725 gives 01:02:05 and 360000 gives 100:00:00, since %02d only
        // sets a minimum width.
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Formats as mm:ss, whole hours are dropped.
     *
     * @param seconds
     * @return
     */
    public static String secToMinuteFormat(int seconds) {
        // For 3725 this gives 02:05, because minutes come from seconds % 3600.
        return String.format("%02d:%02d", seconds % 3600 / 60, seconds % 60);
    }

    /**
     * URLEncoder uses form encoding, so a space becomes + rather than %20; null or empty input
     * gives an empty string.
     */
    public static String getUTF8EncodeString(String string) {
        try {
            if (!TextUtils.isEmpty(string)) {
                return URLEncoder.encode(string, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isFunsionChannel() {
        HttpParamValue.getInstance().getChannel();
        return false;
    }

    public static void requestFail(int reqcode, final String msg) {
    }

    /**
     * Flattens the groups into one list: each group adds a type 0 heading carrying its name, then
     * one type 1 item per card with its name, corner tag, image, lock flag and object id. Two
     * groups of three cards give eight items in group order; null infos give an empty list.
     */
    public static List<CategoryItem> topicBeanToList(TopicDetailBean bean) {
        List<CategoryItem> retList = new ArrayList<>();
        List<TopicDetailBean.TopicList> list = bean.getInfos();
        if (list != null) {
            for (TopicDetailBean.TopicList item : list) {
                // 小标题
                CategoryItem titleItem = new CategoryItem();
                titleItem.setName(item.getName());
                titleItem.setType(0);
                retList.add(titleItem);

                // 分目录内内容
                List<CardInfoBean> cardList = item.getDetails();
                for (CardInfoBean cardItem : cardList) {
                    CategoryItem contentItem = new CategoryItem();
                    contentItem.setName(cardItem.getName());
                    contentItem.setType(1);
                    contentItem.setCornerTag(cardItem.getCornerTag());
                    contentItem.setImage(cardItem.getImage());
                    contentItem.setLock(cardItem.isLock());
                    contentItem.setObjectId(cardItem.getObjectId());
                    retList.add(contentItem);
                }
            }
        }
        return retList;
    }

    /**
     * Indexed by digit value, so position n holds the drawable for digit n.
     */
    private static final int[] resArray = {R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four
            , R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine};

    /**
     * digit must be 0..9, or ArrayIndexOutOfBoundsException is thrown.
     */
    public static int getResId(int digit) {
        return resArray[digit];
    }

    public static String getSystemProperty(String key) {
        // The single space is returned only when the reflective call fails; otherwise the value
        // comes from SystemProperties.get with "unknown" passed as its fallback.
        String value = " ";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method methodGet = c.getDeclaredMethod("get", new Class[]{String.class, String.class});
            value = (String) methodGet.invoke(null, new Object[]{key, "unknown"});

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // errors are ignored, the default value is returned
        }
        return value;
    }

    public static String getDate(Context context, String dateStr) {
        String date = "";
        try {
            String format = context.getString(R.string.date_s);
            // Only the last two dash-separated parts are used, so "A-B-C" fills the format with B
            // then C; a null string or one without a dash throws, and the method returns an empty
            // string.
            String[] parts = dateStr.split("-");
            date = String.format(format, parts[parts.length - 2], parts[parts.length - 1]);
        } catch (Exception e) {
            //NO ops
        }
        return date;
    }

    /**
     * Index 0 holds 十 rather than a zero digit, because intToUppercase uses it as the tens word
     * and never needs a character for zero.
     */
    private static final String[] NUM = new String[]{
            "十", "一", "二", "三", "四", "五", "六", "七", "八", "九"
    };

    public static String intToUppercase(int number) {
        String strNum = "";
        // Only 1..100 are converted; anything else gives "". For example, 7 gives 七, 15 gives 十五,
        // 35 gives 三十五 and 100 gives 一百.
        if (number <= 100 && number >= 1) {
            if (number < 10) {
                strNum = strNum + NUM[number];
            } else {
                if (number < 20) {
                    strNum = NUM[0];
                    if (number % 10 > 0) {
                        strNum = strNum + NUM[(number % 10)];
                    }
                } else {
                    // Trace for 40: NUM[4] + NUM[0] gives 四十 and the zero remainder adds nothing;
                    // 100 takes the first branch and gives 一百.
                    strNum = strNum + (number == 100 ? NUM[1] + "百" : NUM[number / 10] + NUM[0]);
                    if (number % 10 > 0) {
                        strNum = strNum + NUM[(number % 10)];
                    }
                }
            }
        }
        return strNum;
    }
}
