/*
 * Base class for a single ad network adapter in the movie-reward flow. initialize copies the
 * activity, handler, app key, extras, placement and ad ids from the shared RewardAdContext and the
 * per-network AdNetworkConfig. The other methods read these fields, so initialize must run first.
 * Subclasses supply the four abstract hooks, and the lifecycle methods such as preload, pause and
 * destroy do nothing here unless overridden. Two helpers check whether the app's package matches
 * the declared one and whether a network's SDK class can be loaded.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import com.ads.device.DeviceInfo;
import com.a.utils.CommonUtils;

abstract class AdNetwork {
    protected Activity activity;
    protected AdLogger logger;
    protected RewardAdContext adConfig;
    protected Handler handler;
    protected String packageName;
    protected String declaredPackageName;

    protected String appKey;
    protected Bundle extras;
    protected String adnetworkName;
    protected String placementId;
    protected String adId;
    protected int networkId;
    protected int sdkType;
    protected boolean isTestMode;

    abstract void initWorker();
    abstract boolean isEnable();
    abstract String getAdnetworkKey();
    abstract boolean isPrepared();

    protected void initialize(Activity activity, AdNetworkConfig config, RewardAdContext adConfig) {
        this.activity = activity;
        this.handler = adConfig.handler;
        this.appKey = adConfig.appKey;
        this.extras = config.getExtras();
        this.adnetworkName = adConfig.adnetworkName;
        this.placementId = config.placementId;
        this.adId = config.adId;
        String currentLang = LocaleUtil.getLanguage();
        // networkId is set only when the current language has an entry; otherwise it keeps its
        // earlier value, which is 0 on a fresh instance.
        if (config.languageNetworkIds.containsKey(currentLang)) {
            this.networkId = config.languageNetworkIds.get(currentLang);
        }

        logger = AdLogger.getInstance(activity);
        this.adConfig = adConfig;
        // The name is lower-cased here, but checkPackageName compares it exactly, so a declared
        // name containing capitals never matches.
        packageName = this.activity.getApplication().getPackageName().toLowerCase();
        // Only the exact string "1" turns test mode on; null or any other value leaves it false.
        isTestMode = "1".equals(config.testFlag);
        DeviceInfo.init(activity, null);
    }

    public void update(Bundle params) {
    }

    protected void preload() {
    }


/**
 * 各アドネットワークの設定を返す
 */
    protected AdSize getConfig() {
        // This reads adConfig, so it throws NullPointerException if initialize has not run.
        return adConfig.adSize;
    }

    protected void destroy() {
    }

    protected void reset() {
    }

    protected void pause() {
    }

    protected void stop() {
    }

    protected boolean checkPackageName() {
        boolean result = true;

        // initialize does not set declaredPackageName; while it is null, equals returns false and
        // the check fails.
        if (!packageName.equals(declaredPackageName)) {
            logger.warning("adfurikun", "*******************************************************");
            logger.warning("adfurikun", "It is different from the package name that is declared.");
            logger.warning("adfurikun", "Please AppID is sure not wrong.");
            logger.warning("adfurikun", "アプリのパッケージ名が申告されているものと違うようです。");
            logger.warning("adfurikun", "広告枠IDが間違っていないか確認してください。");
            logger.warning("adfurikun", "アプリのパッケージ名: " + packageName);
            logger.warning("adfurikun", "申請中のパッケージ名: " + declaredPackageName);
            logger.warning("adfurikun", "*******************************************************");
            result = false;
        }

        return result;
    }

    protected boolean checkSdkExists(String networkName, String sdkClassName) {
        boolean result = false;

        // If either name is null or empty, the method returns false without trying to load a
        // class.
        if (!CommonUtils.isEmpty(networkName) && !CommonUtils.isEmpty(sdkClassName)) {
            try {
                // Class.forName either returns the class or throws, so a missing SDK ends in the
                // catch below and the method returns false.
                Class sdkClass = Class.forName(sdkClassName);
                if (sdkClass != null) {
                    result = true;
                }

                if (!result) {
                    logger.warning("adfurikun", networkName + " : sdk not found.");
                }
            } catch (ClassNotFoundException e) {
                // 取得できない場合は何もしない
            }
        }

        return result;
    }
}
