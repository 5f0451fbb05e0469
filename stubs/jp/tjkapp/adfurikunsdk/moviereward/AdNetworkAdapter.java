package jp.tjkapp.adfurikunsdk.moviereward;

import android.view.View;

/**
 * Stand-in for a network's native ad content, which the network's adapter implements (none of
 * the networks here has one): its view, sized and driven by NativeAdVideoView.
 */
public interface AdNetworkAdapter {
    void onDimensionsChanged(int width, int height);

    /**
     * A new view of the content on each call.
     */
    View createView();

    void pause();

    void resume();

    void destroy();

    void setVideoListener(AdfurikunNativeAdVideoListener listener);
}
