package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's listener of one movie ad's play.
 */
public interface AdfurikunMovieListener {
    void onStartPlaying(MovieData data);

    void onFinishedPlaying(MovieData data);

    void onFailedPlaying(MovieData data);

    void onAdClose(MovieData data);
}
