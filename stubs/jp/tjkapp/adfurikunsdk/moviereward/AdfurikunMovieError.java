package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's error of a native movie ad.
 */
public class AdfurikunMovieError {

    public enum MovieErrorType {
        NO_NETWORK,
        PLAYER_ITEM_PLAY_FAILURE,
    }

    final MovieErrorType errorType;

    public AdfurikunMovieError(MovieErrorType errorType) {
        this.errorType = errorType;
    }
}
