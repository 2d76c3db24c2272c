// Stand-in for the statistics service, which can't be had here: logs each report and appends it to files/statistic.log.
package com.obrilor.statistic;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

public class StatisticService {
    private static final String TAG = "StatisticService";

    public static synchronized void report(Context context, String service, String func, ContentValues values) {
        String line = service + "\t" + func + "\t" + values;
        Log.i(TAG, line);
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "statistic.log"), true)) {
            writer.write(line + "\n");
        } catch (Exception e) {
            Log.w(TAG, "cannot write statistic.log", e);
        }
    }
}
