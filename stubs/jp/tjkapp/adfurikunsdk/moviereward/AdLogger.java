package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the SDK's logger: lines go to android.util.Log under the given tag; detail lines
 * only when the manifest's adfurikun_detail_log is on.
 */
class AdLogger {
    private static AdLogger instance;
    private Context context;

    /**
     * One logger; a non-null context replaces the one it reads the flag with.
     */
    static synchronized AdLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AdLogger();
        }
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    void d(String tag, String message) {
        Log.d(tag, message);
    }

    void debug(String tag, String message) {
        Log.d(tag, message);
    }

    void detail(String tag, String message) {
        if (context != null && TestFlags.isDetailLogEnabled(context)) {
            Log.d(tag, message);
        }
    }

    void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    void info(String tag, String message) {
        Log.i(tag, message);
    }

    void warning(String tag, String message) {
        Log.w(tag, message);
    }

    void logException(String tag, Exception e) {
        Log.w(tag, String.valueOf(e), e);
    }
}
