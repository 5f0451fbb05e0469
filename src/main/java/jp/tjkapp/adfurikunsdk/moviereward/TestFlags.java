package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.os.Bundle;

/**
 * Test mode and logging flags.
 *
 * Values are resolved once from manifest meta-data and then cached for the
 * lifetime of the process.
 */
class TestFlags {

    public static int maxRetryCount = 4;

    private static Boolean testModeCache;
    private static Boolean detailLogCache;

    /**
     * Checks if test mode is enabled.
     * <p/>
     * Uses a static cache to avoid repeated meta-data lookups.
     *
     * @param context context used to read the meta-data
     * @return true if test mode is enabled
     */
    public static boolean isTestMode(Context context) {
        // The first call fixes the result for the whole process. Later calls ignore their context.
        if (testModeCache != null) {
            return testModeCache;
        }

        Bundle metaData = LocaleUtil.getMetaData(context);
        // Missing meta-data is cached as false, so it is never read again.
        if (metaData == null) {
            testModeCache = false;
        } else {
            // An absent key reads as false.
            testModeCache = metaData.getBoolean("adfurikun_test", false);
        }
        return testModeCache;
    }

    /**
     * Checks if detailed logging is enabled.
     * <p/>
     * Uses a static cache to avoid repeated meta-data lookups.
     *
     * @param context context used to read the meta-data
     * @return true if detailed logging is enabled
     */
    public static boolean isDetailLogEnabled(Context context) {
        if (detailLogCache != null) {
            return detailLogCache;
        }

        // Cached separately from test mode, with the same first-call-wins rule.
        Bundle metaData = LocaleUtil.getMetaData(context);
        if (metaData == null) {
            detailLogCache = false;
        } else {
            detailLogCache = metaData.getBoolean("adfurikun_detail_log", false);
        }
        return detailLogCache;
    }

}
