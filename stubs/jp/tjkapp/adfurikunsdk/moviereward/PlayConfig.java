package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for what a worker's play is handed (a MoviePlayer is one): sound on or off.
 */
class PlayConfig {
    boolean soundEnabled = true;
}
