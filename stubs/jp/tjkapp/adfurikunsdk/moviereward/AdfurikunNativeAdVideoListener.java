package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's app listener of a network's native video; only the networks' native
 * content (not here) calls it, so it has no calls of its own here.
 */
public interface AdfurikunNativeAdVideoListener {
}
