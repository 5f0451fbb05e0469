package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's listener of a MoviePlayer: the plays of its app id's ads, and each
 * time one of its networks has an ad ready.
 */
interface RewardListener extends AdfurikunMovieListener {
    void onPrepareSuccess(String appId);
}
