/*
 * Gathers device, app and network facts for ad events through static methods; the class is never
 * instantiated. The advertising id is the only shared state. init fetches it once on a background
 * thread into a cached field, and getIfa and isLimitAdTracking reuse that cache. If init has not
 * finished, those getters load the id themselves on the calling thread. The other getters read
 * Build, system properties, the resource configuration or system services on every call.
 */
package com.ads.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.a.utils.CommonUtils;
import com.ads.logging.AdsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * Device, app and network facts that ad events carry. Strings are never null ("" when unknown);
 * device and connection types use the OpenRTB codes.
 */
public class DeviceInfo {
    /**
     * Set only by a successful load. It stays null while loading fails, so each later call tries
     * again.
     */
    private static AdvertisingIdClient.Info adInfo;

    /**
     * Loads the advertising id off the calling thread (Play services refuse the main thread), then
     * runs onReady when given.
     */
    public static void init(Context context, final Runnable onReady) {
        // The application context is captured instead of the given one, so the thread does not
        // keep an Activity alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // onReady runs on this background thread, not the caller's, and it also runs when
                // the id could not be loaded.
                loadAdInfo(appContext);
                if (onReady != null) {
                    onReady.run();
                }
            }
        }, "DeviceInfo").start();
    }

    /**
     * Synchronized so that init's thread and a getter called meanwhile never both query the id;
     * the second caller waits and gets the cached result. A failed load is only logged and returns
     * null.
     */
    private static synchronized AdvertisingIdClient.Info loadAdInfo(Context context) {
        if (adInfo == null) {
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (Exception e) {
                AdsLogger.debug("advertising id not loaded: " + e);
            }
        }
        return adInfo;
    }

    public static String getIfa(Context context) {
        AdvertisingIdClient.Info info = loadAdInfo(context);
        // Empty when the id could not be loaded or the service returned no id.
        return (info == null || info.getId() == null) ? "" : info.getId();
    }

    public static boolean isLimitAdTracking(Context context) {
        AdvertisingIdClient.Info info = loadAdInfo(context);
        // An unknown id counts as not limited.
        return info != null && info.isLimitAdTrackingEnabled();
    }

    public static String getUserAgent() {
        return orEmpty(System.getProperty("http.agent"));
    }

    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    public static String getModel() {
        return orEmpty(Build.MODEL);
    }

    public static String getMaker() {
        return orEmpty(Build.MANUFACTURER);
    }

    private static Locale getLocale(Context context) {
        // Uses the first locale of the configuration's list; getLocales needs API 24 or later.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    /**
     * 5 (tablet) from a smallest width of 600dp, else 4 (phone).
     */
    public static int getDeviceType(Context context) {
        // For example, a smallestScreenWidthDp of 600 gives 5 and 411 gives 4. The smallest width
        // does not change when the device rotates.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 5 : 4;
    }

    /**
     * 0 unknown or none, 1 ethernet, 2 wifi, 3 cellular.
     */
    public static int getConnectionType(Context context) {
        NetworkInfo info = CommonUtils.getActiveNetworkInfo(context);
        // A network that exists but is not connected returns 0, the same as no network.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            // Any other type, such as Bluetooth or VPN, also falls back to 0.
            default:
                return 0;
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service gets an empty name.
        return manager == null ? "" : orEmpty(manager.getNetworkOperatorName());
    }

    public static String getAppVersion(Context context) {
        try {
            return orEmpty(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppBundle(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        // Converts the label, a CharSequence that may carry styling, to a plain String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
