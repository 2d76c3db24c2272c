/*
 * String helpers for blank checks, text width measurement, stream decoding, path splitting, paging
 * URLs, dates and full-width text. Each method is static and keeps no shared state, so they can be
 * called in any order.
 */
package tv.fun.com.funnet.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
    public static boolean isEmpty(String str) {
        // Returns true for null, an empty string, a whitespace-only string, or the literal text
        // "null".
        return TextUtils.isEmpty(str) || (str != null && ("".equals(str.trim())))
                || (str != null && ("null".equals(str)));
    }

    /**
     * 根据字符串预期字号大小,获取该字符串在默认density条件下占的宽度
     */
    public static int measureTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        // Returns the pixel width of the text's tight bounds, taking textSize as a pixel size with
        // no density scaling.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    public static int calcTextWidth(String text, float textSize, DisplayMetrics dm) {
        Paint paint = new Paint();
        // The size is scaled by screen density plus 0.5, so 20 at density 1.5 gives 30.5.
        paint.setTextSize(textSize * dm.density + 0.5f);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();

    }


    /**
     * 将输入流转换为字符串
     */
    public static String inputStream2UTF8_String(InputStream inputStream)
            throws Exception {
        if (null == inputStream) {
            return null;
        }
        ByteArrayOutputStream bos = null;
        // Reads in 4 KB chunks until read returns -1, then decodes all collected bytes at once as
        // UTF-8, so multi-byte characters split across chunks still decode correctly.
        byte[] buf = new byte[1024 * 4];
        int len = 0;
        int len_count = 0;
        try {
            bos = new ByteArrayOutputStream();
            while (-1 != (len = inputStream.read(buf))) {
                len_count += len;
                bos.write(buf, 0, len);
            }
            return new String(bos.toByteArray(), "utf-8");
        } catch (Exception e) {
            throw e;
        } finally {
            // Both streams are closed on success and on failure, so the caller must not reuse
            // inputStream afterwards.
            try {
                bos.close();
            } catch (Exception e) {
                throw e;
            } finally {
                if (null != inputStream) {
                    inputStream.close();
                }
            }
        }
    }


    /**
     * 将 mediaid 每 3 个字符插入一个 "/"，拆分为多级目录路径
     */
    public static String calculateHashForPicture(String mediaid) {
        // Recursively splits the text into 3-character groups: "1234567" becomes "123/456/7". A
        // text of 3 characters or fewer comes back unchanged, and mediaid must not be null.
        if (mediaid.length() > 3) {
            return (mediaid.substring(0,3)+"/"+calculateHashForPicture(mediaid.substring(3)));
        }
        return mediaid;
    }

    public static String getCategoryByParseFilterUrl(String url) {
        String category = null;
        if (url == null) {
            category = null;
        } else if (url.contains("?")) {
            category = String.valueOf(url.hashCode());
        } else if (url.contains("special")) {
            int index = url.lastIndexOf("/");
            // The last segment keeps its leading slash: ".../special/12" gives "special/12".
            String lastSegment = url.substring(index);
            category = "special" + lastSegment;
        } else if (url.contains("staff")) {
            int index = url.lastIndexOf("/");
            String lastSegment = url.substring(index);
            category = "staff" + lastSegment;
        } else {
            // Any other non-null URL falls into this one shared category.
            category = "sevenupdates";
        }
        return category;
    }

    public static String getNextCategoryByParseFilterUrl(String url) {
        String newUrl = url;
        if (url == null) {
            newUrl = null;
        } else if (url.contains("pg=")) {

            // Increments the page number: "list?pg=3&sz=20" splits into "list?" and "3&sz=20", the
            // value ends at the "&", and the result is "list?pg=4&sz=20". Without a trailing "&"
            // the value runs to the end, so "x?pg=9" becomes "x?pg=10". A non-numeric value makes
            // parseInt throw.
            String[] urlArray = url.split("pg=");
            int length = urlArray[1].indexOf("&");
            if (length < 0) {
                length = urlArray[1].length();
            }
            String strValue = urlArray[1].substring(0, length);
            int newPage = Integer.parseInt(strValue);
            strValue = "" + (newPage + 1);
            newUrl = urlArray[0] + "pg=" + strValue + urlArray[1].substring(length);
        }
        return newUrl;
    }


    /**
     * 获取当前时间
     */

    public static String getCurrentDate() {
        // Formats today's date as yyyy-MM-dd in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String getStoreId(String cpId) {

        if (TextUtils.isEmpty(cpId)) {
            return null;
        }

        if (cpId.contains("?")) {
            // Takes the text between the first and second "?": "abc?123" gives "123". A trailing
            // "?" as in "abc?" splits into one element, so the input is returned unchanged.
            String[] urlStrArray = cpId.split("\\?");
            if (urlStrArray.length != 1) {
                cpId = urlStrArray[1];
            }
        }
        return cpId;
    }
    public static String toSBC(String input) {

        if (TextUtils.isEmpty(input)) {
            return null;
        }

        // 半角转全角：
        char[] c = input.toCharArray();
        // Every character below 127 is converted: space (32) becomes 12288, and any other
        // character is shifted by 65248, so 'A' (65) becomes 65313. Characters at 127 or above are
        // kept. Empty input returns null.
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
            } else if (c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }



}
