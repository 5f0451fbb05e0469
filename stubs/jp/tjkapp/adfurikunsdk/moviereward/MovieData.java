package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's callback data: the app id the ad was for and the network that gave it.
 */
public class MovieData {
    public final String adfurikunAppId;
    public final String adnetworkKey;
    public final String adnetworkName;

    public MovieData(String adfurikunAppId, String adnetworkKey, String adnetworkName) {
        this.adfurikunAppId = adfurikunAppId;
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }
}
