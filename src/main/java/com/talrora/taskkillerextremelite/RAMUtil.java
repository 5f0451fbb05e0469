/*
 * Reports device memory in MB. Total RAM comes from /proc/meminfo and available RAM from
 * ActivityManager. getTotalMem caches the total in MyPref, while getMemFraction reads both values
 * fresh and divides them.
 */
package com.talrora.taskkillerextremelite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RAMUtil {


    // Total RAM in MB, read from the first line of /proc/meminfo
    private static long totalMem() {
        long total = 0;
        try {
            String path = "/proc/meminfo";
            String line;

            try {

                RandomAccessFile reader = new RandomAccessFile(path, "r");

                line = reader.readLine();


                reader.close();
            } catch (IOException e) {
                // A read failure yields 0.
                return total;
            }
            // The first run of digits on that line is the kB figure, and dividing by 1024 gives
            // MB; for example, 3,000,000 kB becomes 2929 MB.
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(line);
            if (m.find()) {

                try {
                    total = Long.parseLong(m.group()) / 1024;
                } catch (java.lang.NumberFormatException nfe) {
                    total = 0;
                }

            } else {
                total = 0;
            }

        } catch (Exception e) {
        }
        return total;
    }


    private static long availMem(Context c) {

        ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, and integer division by 1,048,576 truncates to whole MB.
        long availableMegs = memoryInfo.availMem / 1048576L;
        return availableMegs;
    }

    public static long getTotalMem(Context c) {

        long tm = 0;

        SharedPreferences shPref = c.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Only a positive cached value is used, so a stored 0 makes every call read /proc/meminfo
        // again.
        if (shPref.getLong("total_ram", 0) > 0) {
            return shPref.getLong("total_ram", 0);
        } else {
            tm = totalMem();
            shPref.edit().putLong("total_ram", tm).commit();

        }

        return tm;
    }

    public static long getAvailMem(Context c) {

        return availMem(c);
    }

    public static float getMemFraction(Context c) {
        float f = 0;

        long tm = totalMem();
        long am = availMem(c);
        // Both values are in MB, so the result is a plain fraction; for example, 1000 / 2929 is
        // about 0.34.
        f = (float) am / tm;


        return f;
    }

}
