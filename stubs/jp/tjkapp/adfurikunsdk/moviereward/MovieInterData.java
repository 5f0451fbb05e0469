package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's callback data of an interstitial movie ad.
 */
public class MovieInterData extends MovieData {
    public MovieInterData(String adfurikunAppId, String adnetworkKey, String adnetworkName) {
        super(adfurikunAppId, adnetworkKey, adnetworkName);
    }
}
