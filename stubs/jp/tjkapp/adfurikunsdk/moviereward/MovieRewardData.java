package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's callback data of a reward movie ad.
 */
public class MovieRewardData extends MovieData {
    public MovieRewardData(String adfurikunAppId, String adnetworkKey, String adnetworkName) {
        super(adfurikunAppId, adnetworkKey, adnetworkName);
    }
}
