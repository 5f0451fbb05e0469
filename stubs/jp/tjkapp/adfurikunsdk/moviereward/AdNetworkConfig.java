package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for one ad network's entry in the ad server's configuration: its key (which worker
 * runs it), the ad slot's id, and the network's own options (extras, such as AMoAd's "sid" and
 * "tag").
 */
public class AdNetworkConfig {
    public final String adnetworkKey;
    public final String adId;
    public String placementId;
    public String userAdId;
    // "1" turns the network's test mode on.
    public String testFlag;
    // The network's id per two-letter language.
    public final Map<String, Integer> languageNetworkIds = new HashMap<>();
    private final Bundle extras = new Bundle();

    public AdNetworkConfig(String adnetworkKey, String adId) {
        this.adnetworkKey = adnetworkKey;
        this.adId = adId;
    }

    public Bundle getExtras() {
        return extras;
    }
}
