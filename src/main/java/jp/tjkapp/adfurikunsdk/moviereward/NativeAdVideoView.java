/*
 * Shows one native ad in a black, centered frame of the given AdSize. It uses either a MovieAdView
 * for movie or video ads, or a view supplied by the ad's native content adapter otherwise.
 * bindAdInfo resets everything before choosing the path. The playback methods then act on
 * whichever path is present, checking the movie view first. A lazily created listener turns movie
 * view events into start, finish, click and error notifications on the bound ad info. A skip or
 * replay suppresses later start and finish notifications until the next reset.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.a.utils.CommonUtils;
import com.ads.view.AdViewListener;
import com.ads.view.MovieAdView;

class NativeAdVideoView extends FrameLayout {
    private Context context;
    private String appId;
    private AdNetworkAdapter nativeAdContent;
    private AdfurikunMovieNativeAdInfo adInfo;
    private AdViewListener adListener;
    /**
     * Set by skip or replay and cleared only in reset. While true, onStart and onFinish are not
     * forwarded.
     */
    private boolean skipped = false;
    private AdSize adSize;

    private MovieAdView movieView;

    public NativeAdVideoView(Context context, String appId, AdSize adSize) {
        super(context);
        this.context = context;
        this.appId = appId;
        this.adSize = adSize;

        applyLayout();
    }

    private void applyLayout() {
        setLayoutParams(new FrameLayout.LayoutParams(
                adSize.getWidth(),
                adSize.getHeight(),
                Gravity.CENTER));

        setBackgroundColor(Color.BLACK);
    }

    /**
     * reset runs first, so the previous ad's view and content are released before the new ad is
     * read.
     */
    public void bindAdInfo(AdfurikunMovieNativeAdInfo bindInfo) {
        reset();

        adInfo = bindInfo;

        nativeAdContent = adInfo.getNativeAdContent();
        // Movie and video ads get a MovieAdView. Otherwise the content adapter is only resized
        // here, and its view is added later in startPlayback.
        if (adInfo.isMovieAd() || adInfo.isVideoAd()) {
            removeAdView();
            createAdView();

        } else if (nativeAdContent != null) {
            removeAllViews();
            nativeAdContent.onDimensionsChanged(adSize.getWidth(), adSize.getHeight());
        }
    }

    public void startPlayback() {
        // The movie view takes priority. The native content view is added to the frame only on
        // start.
        if (hasAdView()) {
            movieView.start();

        } else if (hasNativeAd()) {

            addView(nativeAdContent.createView());
            nativeAdContent.resume();
        }
    }

    public void pausePlayback() {
        if (hasAdView()) {
            // Movie ads pause with pauseWithResult, while stopPlayback uses plain pause and does
            // nothing for native content.
            movieView.pauseWithResult();

        } else if (hasNativeAd()) {
            nativeAdContent.pause();
        }
    }

    public void stopPlayback() {
        if (hasAdView()) {
            movieView.pause();
        }
    }

    public void replay() {
        if (hasAdView()) {
            movieView.resume();

        } else if (hasNativeAd()) {
            nativeAdContent.resume();
        }
    }

    public void seekTo(int currentPosition, int duration) {
        if (hasAdView()) {
            // Only the movie view can seek, and only to a start position; native content ignores
            // seeks.
            movieView.setStartPlayPosition(currentPosition);
        }
    }

    public void setVideoListener(AdfurikunNativeAdVideoListener videoListener) {
        if (nativeAdContent != null) {
            nativeAdContent.setVideoListener(videoListener);
        }
    }

    protected void notifyError(AdfurikunMovieError error) {
        if (adInfo != null) {
            adInfo.notifyError(error);
        }
    }

    private void createAdView() {
        com.ads.view.AdConfig config = new com.ads.view.AdConfig();
        config.setAdType(com.ads.view.AdConfig.AdType.NATIVE_AD);
        config.setVideoFile(adInfo.getVideoFile());

        String clickUrl = adInfo.getClickUrl();
        // With a click URL, the ad is clickable and shows a sound button. Without one, it is
        // configured as end-card-only.
        if (clickUrl != null && CommonUtils.isNotBlank(clickUrl)) {
            config.setClickUrl(clickUrl);
            config.setSoundButtonVisible(true);

        } else {
            config.setEndCardOnly(true);
        }

        String endCardUrl = adInfo.getEndCardUrl();
        if (endCardUrl != null && CommonUtils.isNotBlank(endCardUrl)) {
            config.setEndCardUrl(adInfo.getEndCardUrl());
        }

        config.setWidth(adSize.getWidth());
        config.setHeight(adSize.getHeight());

        movieView = new MovieAdView(context, config);
        movieView.setAdViewListener(getAdListener());

        addView(movieView);
    }

    /**
     * Created once and reused until reset clears it, so a new ad view created after that gets a
     * fresh listener.
     */
    private AdViewListener getAdListener() {
        if (adListener == null) {
            adListener = new AdViewListener() {
                @Override
                public void onPrepared() {
                }

                @Override
                public void onStart() {
                    if (!skipped && adInfo != null) {
                        adInfo.notifyStart();
                    }
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onResume() {
                }

                @Override
                public void onSkip() {
                    skipped = true;
                }

                @Override
                public void onReplay() {
                    skipped = true;
                }

                @Override
                public void onFinish(boolean isClickedEndCard) {
                    if (!skipped && adInfo != null) {
                        adInfo.notifyFinish(isClickedEndCard);
                    }
                }

                @Override
                public void onClose(boolean isEndCard) {
                }

                @Override
                public void onFailure(MovieAdView.ErrorCode errorCode, String errorMsg) {
                    AdfurikunMovieError error = null;
                    // A network error becomes NO_NETWORK; every other failure code becomes
                    // PLAYER_ITEM_PLAY_FAILURE.
                    if (MovieAdView.ErrorCode.NETWORK_ERROR == errorCode) {
                        error = new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_NETWORK);

                    } else {
                        error = new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_PLAY_FAILURE);
                    }
                    notifyError(error);
                }

                @Override
                public void onClicked(MovieAdView.ClickTarget clickTarget) {
                    // Only clicks on the end card or the movie area count as ad clicks.
                    if ((MovieAdView.ClickTarget.END_CARD == clickTarget)
                            || (MovieAdView.ClickTarget.MOVIE_DISPLAY == clickTarget)) {
                        adInfo.notifyClick();
                    }
                }

                @Override
                public void onSoundChange(boolean isSoundAble) {
                }

                @Override
                public void onChangedPlayTime(int elapsed, int total) {
                }
            };
        }

        return adListener;
    }

    private boolean hasAdView() {
        return movieView != null;
    }

    private boolean hasNativeAd() {
        // Requires the content adapter to return a non-null view, not just to exist.
        return nativeAdContent != null && nativeAdContent.createView() != null;
    }

    private void removeAdView() {
        if (hasAdView()) {
            movieView.release();
            movieView = null;
        }
    }

    /**
     * Releases the movie view, clears child views, destroys the content adapter, and drops the ad
     * info and listener.
     */
    public void reset() {
        removeAdView();

        removeAllViews();

        if (nativeAdContent != null) {
            nativeAdContent.destroy();
            nativeAdContent = null;
        }

        adInfo = null;
        adListener = null;
        skipped = false;
    }
}
