package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's app listener of a MovieAdapterBase: the data's type tells the adapter's
 * kind (reward, interstitial, native ad flex).
 */
public interface AdfurikunMovieObjectListener {
    void onPrepareSuccess();

    void onStartPlaying(MovieRewardData data);

    void onStartPlaying(MovieInterData data);

    void onStartPlaying(MovieNativeAdFlexData data);

    void onFinishedPlaying(MovieRewardData data);

    void onFinishedPlaying(MovieInterData data);

    void onFinishedPlaying(MovieNativeAdFlexData data);

    void onFailedPlaying(MovieRewardData data);

    void onFailedPlaying(MovieInterData data);

    void onFailedPlaying(MovieNativeAdFlexData data);

    void onAdClose(MovieRewardData data);

    void onAdClose(MovieInterData data);

    void onAdClose(MovieNativeAdFlexData data);
}
