package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for one app id's ad configuration as the SDK's ad server sends it (the server is not
 * here; the app gives it to AdfurikunSdk.addAppId): its event types by label, its ad networks in
 * order, and the server's time.
 */
public class AdConfig {
    public final Map<String, MovieRewardConfig> events = new HashMap<>();
    public final ArrayList<AdNetworkConfig> adnetworks = new ArrayList<>();
    public long serverTime;
}
