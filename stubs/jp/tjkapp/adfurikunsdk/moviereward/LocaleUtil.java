package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Locale;

/**
 * Stand-in for the SDK's helpers: the current language, the UI thread and the manifest's
 * meta-data.
 */
class LocaleUtil {

    /**
     * The default locale's language code (ISO 639, two letters where it has them).
     */
    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Runs later on the Activity's UI thread.
     */
    static void post(Activity activity, Runnable runnable) {
        new Handler(activity.getMainLooper()).post(runnable);
    }

    /**
     * The application's meta-data, or null when there is none.
     */
    static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
