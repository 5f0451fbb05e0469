package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * Stand-in for the SDK's interstitial movie ads of one app id, the adapter an app uses. The ad
 * configuration the ad server would send is given here.
 */
public class MovieInter extends MovieAdapterBase {

    public MovieInter(Activity activity, String appId, AdConfig config) {
        adfurikunAppId = appId;
        adNetworkType = 14;
        AdfurikunSdk.addAppId(activity, appId, adNetworkType, config);
    }
}
