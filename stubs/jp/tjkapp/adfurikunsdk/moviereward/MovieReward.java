package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * Stand-in for the SDK's reward movie ads of one app id, the adapter an app uses. The ad
 * configuration the ad server would send is given here.
 */
public class MovieReward extends MovieAdapterBase {

    public MovieReward(Activity activity, String appId, AdConfig config) {
        adfurikunAppId = appId;
        adNetworkType = 12;
        AdfurikunSdk.addAppId(activity, appId, adNetworkType, config);
    }
}
