package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * Stand-in for the SDK's native ad (flex) movie ads of one app id, the adapter an app uses. The ad
 * configuration the ad server would send is given here.
 */
public class MovieNativeAdFlex extends MovieAdapterBase {

    public MovieNativeAdFlex(Activity activity, String appId, AdConfig config) {
        adfurikunAppId = appId;
        adNetworkType = 16;
        AdfurikunSdk.addAppId(activity, appId, adNetworkType, config);
    }
}
