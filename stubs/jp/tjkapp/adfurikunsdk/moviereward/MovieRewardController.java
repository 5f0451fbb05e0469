package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * Stand-in for the SDK's native ad controller of one app id (added with AdfurikunSdk.addAppId):
 * it drives that app id's player and hands out the ad of its next playable worker.
 */
class MovieRewardController {
    private final Activity activity;
    private final String appId;
    private final RewardAdWrapper wrapper;

    MovieRewardController(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
        this.wrapper = AdfurikunSdk.wrappers.get(appId);
    }

    void setAdSize(AdSize adSize) {
        wrapper.player.context.adSize = adSize;
    }

    void onStart() {
        wrapper.onStart();
    }

    void onResume() {
        wrapper.onResume(activity);
    }

    void onPause() {
        wrapper.onPause();
    }

    void onStop() {
        wrapper.onStop();
    }

    void onDestroy() {
        AdfurikunSdk.removeAppId(appId);
    }

    /**
     * Null while no worker can play.
     */
    AdfurikunMovieNativeAdInfo getNextAdInfo() {
        AdnetworkWorker worker = (AdnetworkWorker) wrapper.player.getPlayableWorker();
        return worker == null ? null : new AdfurikunMovieNativeAdInfo(worker);
    }

    boolean isReady() {
        return wrapper.isAdReady();
    }
}
