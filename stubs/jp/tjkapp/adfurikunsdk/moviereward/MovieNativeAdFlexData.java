package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's callback data of a native ad (flex) movie ad.
 */
public class MovieNativeAdFlexData extends MovieData {
    public MovieNativeAdFlexData(String adfurikunAppId, String adnetworkKey, String adnetworkName) {
        super(adfurikunAppId, adnetworkKey, adnetworkName);
    }
}
