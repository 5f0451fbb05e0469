/*
 * Plays a video ad in a FrameLayout and layers optional overlays over it (end card, clickable
 * card, privacy card, thumbnail icon, skip button, click badge and sound toggle), building each
 * from an AdConfig and reporting to an AdViewListener. A private ViewState moves from NONE to
 * PLAY, then PLAYBACK, which alternates with PAUSE and RESUME, and ends in SKIP or FINISH and then
 * CLOSE; start, pause, resume and the player callbacks all branch on it. Player progress reveals
 * overlays once their show-at times pass, and completion leads to the end card or to close. For
 * NATIVE_AD alone, a handler loop checks every second whether half the view is on screen and
 * pauses or resumes to match. Callers construct the view, set a listener, call start, and call
 * release when done.
 */
package com.ads.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.a.utils.CommonUtils;
import com.a.utils.HandlerUtils;

public class MovieAdView extends FrameLayout {

    public enum ErrorCode {
        NETWORK_ERROR,
        MOVIE_PLAYER_ERROR,
        END_CARD_INVALID_URL,
        END_CARD_LOAD_ERROR,
        CLICKABLE_CARD_INVALID_URL,
        CLICKABLE_CARD_LOAD_ERROR,
        PRIVACY_CARD_INVALID_URL,
        PRIVACY_CARD_LOAD_ERROR,
        PLAY_STORE_LOAD_ERROR,
        UNEXPECTED_ERROR,
    }

    public enum ClickTarget {
        MOVIE_DISPLAY,
        CLICKABLE_EVENT,
        CLICKABLE_CARD,
        CLICKABLE_CARD_LOAD,
        END_CARD,
        END_CARD_LOAD,
        PRIVACY_EVENT,
        PRIVACY_CARD,
        PRIVACY_CARD_LOAD,
    }

    enum ViewState {
        NONE,
        PLAY,
        PLAYBACK,
        PAUSE,
        RESUME,
        SKIP,
        FINISH,
        CLOSE,
        ERROR,
    }

    private Context context;
    private VideoPlayerView movieView;
    private CardView endCardView;
    private CardView clickableCardView;
    private CardView privacyCardView;
    private IconImageView thumbnailView;
    private SkipButtonView skipButton;
    private BadgeTextView clickableView;
    private ToggleIconView soundButton;
    private FrameLayout backgroundLayer;
    private AdViewListener adViewListener;
    private WindowManager windowManager;
    private AdConfig adConfig;
    private ViewState viewState = ViewState.NONE;
    private boolean playbackStarted = false;
    private boolean prepared = false;
    private boolean skipShown = false;
    private boolean thumbnailShown = false;
    private boolean clickableCardActive = false;
    private boolean privacyCardActive = false;
    private boolean clickableShown = false;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private int skipWidth;
    private int skipHeight;
    private Handler handler;
    private boolean visibleOnScreen = true;
    // Pauses or resumes a native ad as it moves out of or into view, re-checking every second.
    private Runnable visibilityCheck = new Runnable() {
        @Override
        public void run() {
            // The loop stops rescheduling itself once the view is detached, the context is not an
            // Activity, or release has dropped the movie.
            if ((context instanceof Activity) && (getParent() != null) && (movieView != null)) {
                Activity activity = (Activity)context;
                // Visibility is measured on the handler's thread, but every player call is posted
                // to the UI thread.
                if (isViewVisible()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Seeking is treated as an explicit pause from pause(), so the
                            // visibility loop must not restart playback in that case. A release()
                            // since the check has dropped the movie.
                            if ((movieView != null) && !movieView.isPlaying() && !movieView.isSeeking()) {
                                if (!playbackStarted) {
                                    startPlayback();
                                } else {
                                    resumePlayback(false);
                                }
                                visibleOnScreen = true;
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((movieView != null) && movieView.isPlaying() && !movieView.isSeeking()) {
                                pausePlayback(false);
                                visibleOnScreen = false;
                            }
                        }
                    });
                }
                // Reposts itself, so a single scheduleVisibilityCheck keeps the check running
                // every second until cancelVisibilityCheck removes it.
                HandlerUtils.postDelayed(handler, visibilityCheck, 1000);
            }
        }
    };

    public MovieAdView(Context context, AdConfig adConfig) {
        super(context);
        this.context = context;
        this.adConfig = adConfig;
        setupViews();
    }

    /**
     * Child views are added in this order, so later ones draw on top. The thumbnail must come
     * before the skip button, and the skip button before the clickable card, because each reads
     * the previous one's size for its layout. Only native ads get a handler, and the visibility
     * helpers do nothing for other types.
     */
    private void setupViews() {
        // Set up this view.
        this.setLayoutParams(new LayoutParams(adConfig.getWidth(), adConfig.getHeight(), Gravity.CENTER));
        if (isNativeAd()) {
            handler = HandlerUtils.createHandler("sample_native_ad_view");
        }

        // Set up views inside this view.
        setupBackground();
        setupMovie();
        setupEndCard();
        setupThumbnail();
        setupSkipButton();
        setupClickableCard();
        setupSoundButton();
    }

    private void setupBackground() {
        // The flex type keeps the view itself transparent and draws black at 50% alpha through a
        // separate layer, which updateSize and resetSize resize along with the view.
        if (AdConfig.AdType.NATIVE_AD_FLEX == adConfig.getAdType()) {
            this.setBackgroundColor(Color.TRANSPARENT);
            backgroundLayer = new FrameLayout(context);
            backgroundLayer.setBackgroundColor(Color.BLACK);
            backgroundLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            backgroundLayer.setAlpha(0.5f);
            this.addView(backgroundLayer);
        } else {
            this.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Chooses a path from the current state: after the finish it restarts the end card, after a
     * pause it resumes, in end-card-only mode it goes straight to the finish, and otherwise it
     * begins playback.
     */
    public void start() {
        // While a clickable or privacy card covers the movie, start is ignored until that card is
        // closed.
        if (clickableCardActive || privacyCardActive) return;

        if (ViewState.FINISH == viewState) {
            if (endCardView != null) {
                endCardView.start();
            }
            if (movieView != null) {
                movieView.setVisibility(VISIBLE);
            }
        } else if (ViewState.PAUSE == viewState) {
            if (movieView != null) {
                // Clears the seeking flag that pause() set, since resumePlayback refuses to resume
                // while the movie reports seeking.
                movieView.setSeeking(false);
            }
            resume();
        } else if (adConfig.isEndCardOnly()) {
            if (endCardView != null) {
                // The state becomes FINISH before the callbacks, so a later close reports
                // shouldReward as true; onFinish gets false because no movie played.
                setViewStatus(ViewState.FINISH);
                endCardView.start();
                showEndCard();
                if (adViewListener != null) {
                    adViewListener.onStart();
                    adViewListener.onFinish(false);
                }
            }
        } else {
            // PLAY, not PLAYBACK, is what makes startPlayback fire onStart exactly once for this
            // start.
            setViewStatus(ViewState.PLAY);
            startPlayback();
        }
    }

    /**
     * Resets the shown flags for the skip button, thumbnail and badge, so onProgress reveals each
     * again at its show-at time on the replay.
     */
    public void replay() {
        if (movieView != null) {
            setViewStatus(ViewState.PLAY);
            if (skipButton != null) {
                skipShown = false;
                skipButton.setVisibility(INVISIBLE);
            }
            if (thumbnailView != null) {
                thumbnailShown = false;
                thumbnailView.setVisibility(INVISIBLE);
            }
            if (adViewListener != null) {
                adViewListener.onReplay();
            }
            movieView.stop();
            if (clickableView != null) {
                clickableView.setVisibility(View.INVISIBLE);
            }
            clickableShown = false;
        }
    }

    public void resume() {
        // A native ad that is off screen is not resumed here; the visibility loop resumes it once
        // at least half of it is visible again.
        if (clickableCardActive || privacyCardActive || (isNativeAd() && !visibleOnScreen)) return;
        if ((endCardView != null) && (ViewState.FINISH == viewState)) {
            endCardView.resume();
        }
        if (prepared) {
            resumePlayback(true);
        }
    }

    public void pause() {
        // A successful pause is marked as seeking so the visibility loop leaves the movie paused;
        // only start() clears that mark.
        if (pauseWithResult()) {
            movieView.setSeeking(true);
        }
    }

    /**
     * Returns the player's pause result, or false when a card is open, the movie is not yet
     * prepared or playback is not running.
     */
    public boolean pauseWithResult() {
        if (clickableCardActive || privacyCardActive) return false;
        if ((endCardView != null) && (ViewState.FINISH == viewState)) {
            endCardView.pause();
        }
        if (prepared) {
            return pausePlayback(true);
        }
        return false;
    }

    public void updateSize(int newWidth, int newHeight) {
        // Ignores a size of zero or less, and any call made before layout params exist.
        if ((this.getLayoutParams() == null) || (newWidth <= 0) || (newHeight <= 0)) return;
        adConfig.setWidth(newWidth);
        adConfig.setHeight(newHeight);
        LayoutParams newParams = new LayoutParams(adConfig.getWidth(), adConfig.getHeight(), Gravity.CENTER);
        this.setLayoutParams(newParams);
        if (backgroundLayer != null) {
            backgroundLayer.setLayoutParams(newParams);
        }
        if (endCardView != null) {
            endCardView.updateSize();
        }
        if (clickableCardView != null) {
            clickableCardView.updateSize();
        }
        if (clickableView != null) {
            clickableView.updateMaxWidth(newWidth);
        }
        if (movieView != null) {
            movieView.updateLayoutSize();
        }
    }

    /**
     * Unlike updateSize, this applies the size without checks and has the children reset rather
     * than update their layout.
     */
    public void resetSize(int width, int height) {
        adConfig.setWidth(width);
        adConfig.setHeight(height);
        LayoutParams newParams = new LayoutParams(adConfig.getWidth(), adConfig.getHeight(), Gravity.CENTER);
        this.setLayoutParams(newParams);
        if (backgroundLayer != null) {
            backgroundLayer.setLayoutParams(newParams);
        }
        if (endCardView != null) {
            endCardView.resetSize();
        }
        if (clickableCardView != null) {
            clickableCardView.resetSize();
        }
        if (clickableView != null) {
            clickableView.updateMaxWidth(width);
        }
        if (movieView != null) {
            movieView.refreshLayoutSize();
        }
    }

    public void setAdViewListener(final AdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    /**
     * Returns 0 when there is no movie, as in end-card-only mode or after release.
     */
    public int getPlayTime() {
        if (movieView != null) {
            return movieView.getProgress();
        }
        return 0;
    }

    public void setStartPlayPosition(int position) {
        if (movieView != null) {
            movieView.setSeekOnPrepare(position);
        }
    }

    private void setupMovie() {
        // End-card-only ads have no movie, which is why movieView is null-checked throughout.
        if (adConfig.isEndCardOnly()) return;
        movieView = new VideoPlayerView(context, adConfig);
        movieView.setListener(new VideoPlayerView.VideoStateListener() {
            @Override public void onTick(int progress) {}
            @Override
            public void onStart() {
                if (adViewListener != null) {
                    adViewListener.onPrepared();
                }
                // Pause and resume do nothing until this first start report sets prepared.
                prepared = true;
            }
            @Override
            public void onSeekDone() {
                // After a seek, a native ad restarts only when visible; other ads restart at once.
                if (isNativeAd()) {
                    if (visibleOnScreen) {
                        startPlayback();
                    }
                } else {
                    startPlayback();
                }
            }
            @Override
            public void onCompleted() {
                if (ViewState.FINISH != viewState) {
                    // If the end card has not loaded by the time the movie ends, the view reports
                    // NETWORK_ERROR and stays in its current state instead of finishing.
                    if ((endCardView != null) && !endCardView.isReady()) {
                        notifyError(ErrorCode.NETWORK_ERROR, null);
                    } else {
                        onMovieFinished();
                    }
                }
            }
            @Override
            public void onError() {
                notifyError(ErrorCode.MOVIE_PLAYER_ERROR, null);
            }
            @Override
            public void onProgress(int progress, int duration) {
                // Each overlay shows once the play time reaches its show-at seconds.
                showSkipButtonAt(progress);
                showThumbnailAt(progress);
                showClickableCardAt(progress);
                if (adViewListener != null) {
                    adViewListener.onChangedPlayTime(progress, duration);
                }
            }
        });
        movieView.setOnClickListener(new DoubleTapListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps count only while the movie plays; a full-screen clickable card has no
                // badge, so the tap is also passed on as the badge event.
                if (movieView.isPlaying()) {
                    notifyClick(ClickTarget.MOVIE_DISPLAY);
                    if (adConfig.getClickableCard() != null && adConfig.getClickableCard().isFullScreen()) {
                        onClickableEvent();
                    }
                }
            }
        });
        this.addView(movieView);
    }

    private void startPlayback() {
        // In end-card-only mode start() sets FINISH without a prepared movie, so there is nothing
        // to play.
        if (!prepared && (ViewState.FINISH == viewState)) {
            return; // After end card is shown.
        }
        if (endCardView != null) {
            endCardView.setVisibility(INVISIBLE);
            endCardView.start();
        }
        if (movieView != null) {
            movieView.refreshLayoutSize();
        }
        // NONE means start() has not been called, so a seek completing early does not begin
        // playback.
        if (ViewState.PAUSE == viewState) {
            resume();
        } else if (ViewState.NONE != viewState) {
            scheduleVisibilityCheck();
            // Playback begins only when at least half the view is on screen; otherwise the state
            // stays as it was, and for native ads the loop scheduled above retries each second.
            if (isViewVisible()) {
                if ((ViewState.PLAY == viewState) && (adViewListener != null)) {
                    adViewListener.onStart();
                }
                movieView.start();
                setViewStatus(ViewState.PLAYBACK);
                playbackStarted = true;
            }
        }
    }

    /**
     * Only a running playback can pause. needCheck is true for user pauses and card openings,
     * which stop the visibility loop; the loop passes false so that it keeps running and can
     * resume when the view comes back.
     */
    private boolean pausePlayback(boolean needCheck) {
        if (ViewState.PLAYBACK == viewState) {
            setViewStatus(ViewState.PAUSE);
            if (adViewListener != null) {
                adViewListener.onPause();
            }
            if (needCheck) {
                cancelVisibilityCheck();
            }
            if (movieView != null) {
                return movieView.pause();
            }
        }
        return false;
    }

    /**
     * Resumes only from PAUSE and never while the movie is marked as seeking. RESUME holds only
     * until the movie restarts, when the state becomes PLAYBACK; needCheck restarts the visibility
     * loop for paths that stopped it.
     */
    private void resumePlayback(boolean needCheck) {
        if ((ViewState.PAUSE == viewState) && ((movieView == null) || !movieView.isSeeking())) {
            setViewStatus(ViewState.RESUME);
            if (adViewListener != null) {
                adViewListener.onResume();
            }
            if (movieView != null) {
                movieView.resume();
                setViewStatus(ViewState.PLAYBACK);
            }
            if (needCheck) {
                scheduleVisibilityCheck();
            }
        }
    }

    private void skip() {
        // movieView and the video info are non-null here, because the skip button exists only when
        // both do.
        movieView.pause();
        if (adViewListener != null) {
            adViewListener.onSkip();
        }
        setViewStatus(ViewState.SKIP);
        // Example: skippable and online shows the end card, or closes if there is none; offline or
        // not skippable closes at once. Either way close reports no reward, since the state is
        // SKIP.
        if (adConfig.getVideoInfo().isSkippable() && CommonUtils.isNetworkConnected(context)) {
            showEndCardOrClose();
        } else {
            close();
        }
    }

    private void onMovieFinished() {
        // Only a running playback finishes, so a completion report arriving after FINISH or SKIP
        // is ignored.
        if (ViewState.PLAYBACK == viewState) {
            cancelVisibilityCheck();
            setViewStatus(ViewState.FINISH);
            if (adViewListener != null) {
                adViewListener.onFinish(true);
            }
            // Show end card or close.
            showEndCardOrClose();
        }
    }

    private void close() {
        if (adViewListener != null) {
            // The reward is granted only when the state is FINISH, which is reached after full
            // playback or in end-card-only mode.
            adViewListener.onClose(ViewState.FINISH == viewState);
        }
        setViewStatus(ViewState.CLOSE);
        ((ViewGroup)this.getParent()).removeView(this);
    }

    private void notifyError(ErrorCode errorCode, String url) {
        if (adViewListener != null) {
            adViewListener.onFailure(errorCode, url);
        }
        // Errors stop the native visibility loop but leave the state unchanged.
        cancelVisibilityCheck();
    }

    private void setupSkipButton() {
        if (adConfig.isEndCardOnly()) return;
        // The thumbnail icon size, or 0 when there is no thumbnail, is handed to the skip button
        // for its layout.
        if (thumbnailView != null) {
            thumbnailWidth = thumbnailView.getIconWidth();
            thumbnailHeight = thumbnailView.getIconHeight();
        }
        VideoInfo videoInfo = adConfig.getVideoInfo();
        // A skip time below 0 means no skip button at all.
        if ((videoInfo != null) && videoInfo.hasSkipAfter()) {
            skipButton = new SkipButtonView(context, adConfig, thumbnailWidth, thumbnailHeight);
            skipButton.setOnClickListener(new DoubleTapListener() {
                @Override
                public void onSingleClick(View v) {
                    skip();
                }
            });
            skipButton.setVisibility(INVISIBLE);
            this.addView(skipButton);
        }
        // Show at once when skipping is allowed from the start.
        showSkipButtonAt(0);
    }

    private void showSkipButtonAt(int currentTime) {
        VideoInfo videoInfo = adConfig.getVideoInfo();
        // Example: with skipAfterSeconds 0 the button shows during setup, and with 5 it shows at
        // the first progress of 5 or more. The shown flag is set even without a button, so the
        // check runs only once.
        if (!skipShown && (videoInfo != null) && videoInfo.hasSkipAfter() && (videoInfo.getSkipAfterSeconds() <= currentTime)) {
            if (skipButton != null) {
                skipButton.setVisibility(VISIBLE);
            }
            skipShown = true;
        }
    }

    private void setupEndCard() {
        if (CommonUtils.isNotBlank(adConfig.getEndCardUrl())) {
            endCardView = new CardView(context, adConfig, AdWebView.CardType.END_CARD);
            endCardView.setVisibility(INVISIBLE);
            endCardView.configure(
                !adConfig.isEndCardOnly(),
                !(AdConfig.AdType.NATIVE_AD == adConfig.getAdType())
            );
            endCardView.setListener(new CardView.Listener() {
                @Override
                public void onClose() {
                    close();
                }
                @Override
                public void onReplay() {
                    replay();
                }
                @Override
                public void onClick(String clickedUrl) {
                    // A click reports END_CARD_LOAD only when there is a URL and the card has
                    // loaded; otherwise it reports END_CARD.
                    if ((clickedUrl == null) || !endCardView.isReady()) {
                        notifyClick(ClickTarget.END_CARD);
                    } else {
                        notifyClick(ClickTarget.END_CARD_LOAD);
                    }
                }
                @Override
                public void onError(String errorUrl, boolean noInternet) {
                    // Failures flagged as no-internet are not reported; other failures count as
                    // load errors when a network is connected and as invalid URLs when none is.
                    if (adViewListener != null && !noInternet) {
                        if (CommonUtils.isNetworkConnected(context)) {
                            adViewListener.onFailure(ErrorCode.END_CARD_LOAD_ERROR, errorUrl);
                        } else {
                            adViewListener.onFailure(ErrorCode.END_CARD_INVALID_URL, errorUrl);
                        }
                    }
                }
            });
            this.addView(endCardView);
        }
    }

    private void showEndCard() {
        if (movieView != null) {
            movieView.setVisibility(INVISIBLE);
        }
        endCardView.setVisibility(VISIBLE);
        // Brought to front so it covers the skip button, badge and other overlays added after it.
        endCardView.bringToFront();
        endCardView.resume();
    }

    private void showEndCardOrClose() {
        if (endCardView != null) {
            showEndCard();
        } else {
            String url = adConfig.getEndCardUrl();
            if (CommonUtils.isNotBlank(url)) {
                // The view closes before the URL is opened, so a failure in openLink is still
                // reported through the listener, which is cleared only by release.
                close();
                openLink(AdWebView.CardType.END_CARD, AdUtils.resolveDeepLink(url, true));
            } else {
                close();
            }
        }
    }

    private void setupClickableCard() {
        if (adConfig.isEndCardOnly()) return;
        CardConfig cardConfig = adConfig.getClickableCard();
        // The card needs a valid config and an image URL that AdUtils accepts as a web URL; later,
        // only http or https URLs get an in-view card.
        if ((cardConfig == null) || !cardConfig.isValid() || !CommonUtils.isNotBlank(cardConfig.getImageUrl()) || !AdUtils.isWebUrl(cardConfig.getImageUrl())) return;

        String imageUrl = cardConfig.getImageUrl();
        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            clickableCardView = new CardView(context, adConfig, AdWebView.CardType.CLICKABLE_CARD);
            clickableCardView.setVisibility(INVISIBLE);
            clickableCardView.configure(
                    false,
                    true
            );
            clickableCardView.setListener(new CardView.Listener() {
                @Override
                public void onClose() {
                    hideClickableCard();
                }
                @Override
                public void onReplay() {
                }
                @Override
                public void onClick(String clickedUrl) {
                    if ((clickedUrl == null) || !clickableCardView.isReady()) {
                        notifyClick(ClickTarget.CLICKABLE_CARD);
                    } else {
                        notifyClick(ClickTarget.CLICKABLE_CARD_LOAD);
                    }
                }
                @Override
                public void onError(String errorUrl, boolean noInternet) {
                    if (adViewListener != null && !noInternet) {
                        if (CommonUtils.isNetworkConnected(context)) {
                            adViewListener.onFailure(ErrorCode.CLICKABLE_CARD_LOAD_ERROR, errorUrl);
                        } else {
                            adViewListener.onFailure(ErrorCode.CLICKABLE_CARD_INVALID_URL, errorUrl);
                        }
                    }
                }
            });
            this.addView(clickableCardView);
        }
        // A full-screen card gets no badge; taps on the movie stand in for it.
        if (CardConfig.CardPosition.FULL_SCREEN != cardConfig.getPosition()) {
            if (skipButton != null) {
                skipWidth = skipButton.getLayoutWidth();
                skipHeight = skipButton.getLayoutHeight();
            }
            clickableView = new BadgeTextView(context, adConfig, thumbnailWidth, thumbnailHeight, skipWidth, skipHeight);
            clickableView.setOnClickListener(new DoubleTapListener() {
                @Override
                public void onSingleClick(View v) {
                    onClickableEvent();
                }
            });
            clickableView.setVisibility(INVISIBLE);
            this.addView(clickableView);
        }
        // Show at once when the clickable card is available from the start.
        showClickableCardAt(0);
    }

    private void showClickableCard() {
        if (!clickableCardActive) {
            // The flag is set before pausing so start, pause and resume are ignored while the card
            // is open.
            clickableCardActive = true;
            pausePlayback(true);
            movieView.setVisibility(INVISIBLE);
            clickableCardView.setVisibility(VISIBLE);
            clickableCardView.bringToFront();
            clickableCardView.resume();
            clickableCardView.start();
        }
    }

    /**
     * The flag is cleared first; resumePlayback runs with needCheck true to restart the native
     * visibility loop that the pause stopped.
     */
    private void hideClickableCard() {
        clickableCardActive = false;
        resumePlayback(true);
        movieView.setVisibility(VISIBLE);
        clickableCardView.setVisibility(INVISIBLE);
        clickableCardView.pause();
    }

    private void onClickableCardClicked() {
        if (clickableCardView != null) {
            showClickableCard();
        } else {
            CardConfig cardConfig = adConfig.getClickableCard();
            openLink(AdWebView.CardType.CLICKABLE_CARD, AdUtils.resolveDeepLink(cardConfig.getImageUrl(), true));
        }
    }

    private void showClickableCardAt(int currentTime) {
        CardConfig cardConfig = adConfig.getClickableCard();
        // Until the show time passes, clickableShown stays false, and onClickableEvent ignores
        // taps on the badge and on a full-screen movie.
        if (!clickableShown && (cardConfig != null) && cardConfig.isValid() && (cardConfig.getShowAtSeconds() <= currentTime)) {
            if (clickableView != null) {
                clickableView.setVisibility(VISIBLE);
            }
            clickableShown = true;
        }
    }

    private void setupThumbnail() {
        Thumbnail thumbnail = adConfig.getThumbnail();
        // The privacy card exists only alongside a thumbnail that has both a URL and a decoded
        // bitmap.
        if ((thumbnail != null) && CommonUtils.isNotBlank(thumbnail.getUrl()) && (thumbnail.getBitmap() != null)) {
            setupPrivacyCard();
            thumbnailView = new IconImageView(context, adConfig);
            thumbnailView.setOnClickListener(new DoubleTapListener() {
                @Override
                public void onSingleClick(View v) {
                    showPrivacyCard();
                }
            });
            thumbnailView.setVisibility(INVISIBLE);
            this.addView(thumbnailView);
            // Show at once when the thumbnail is available from the start.
            showThumbnailAt(0);
        }
    }

    private void showThumbnailAt(int currentTime) {
        Thumbnail thumbnail = adConfig.getThumbnail();
        // Unlike the clickable card, no validity check applies here, so a negative show time
        // displays the icon at setup.
        if (!thumbnailShown && (thumbnail != null) && (thumbnail.getShowAtSeconds() <= currentTime)) {
            if (thumbnailView != null) {
                thumbnailView.setVisibility(VISIBLE);
            }
            thumbnailShown = true;
        }
    }

    private void onClickableEvent() {
        if (clickableShown) {
            notifyClick(ClickTarget.CLICKABLE_EVENT);
            onClickableCardClicked();
        }
    }

    /**
     * The privacy card is never added to this view; showPrivacyCard attaches it to the window the
     * first time it opens.
     */
    private void setupPrivacyCard() {
        privacyCardView = new CardView(context, adConfig, AdWebView.CardType.PRIVACY_CARD);
        privacyCardView.configure(
                false,
                true
        );
        privacyCardView.setListener(new CardView.Listener() {
            @Override
            public void onClose() {
                hidePrivacyCard();
            }
            @Override
            public void onReplay() {
            }
            @Override
            public void onClick(String clickedUrl) {
                if ((clickedUrl == null) || !privacyCardView.isReady()) {
                    notifyClick(ClickTarget.PRIVACY_CARD);
                } else {
                    notifyClick(ClickTarget.PRIVACY_CARD_LOAD);
                }
            }
            @Override
            public void onError(String errorUrl, boolean noInternet) {
                if (adViewListener != null && !noInternet) {
                    if (CommonUtils.isNetworkConnected(context)) {
                        adViewListener.onFailure(ErrorCode.PRIVACY_CARD_LOAD_ERROR, errorUrl);
                    } else {
                        adViewListener.onFailure(ErrorCode.PRIVACY_CARD_INVALID_URL, errorUrl);
                    }
                }
            }
        });
        privacyCardView.setVisibility(GONE);
    }

    private void showPrivacyCard() {
        if (!privacyCardActive) {
            privacyCardActive = true;
            pausePlayback(true);
            privacyCardView.resume();
            privacyCardView.start();
            // A non-null windowManager marks the card as already attached, so it is added only
            // once and is then just shown or hidden.
            if (windowManager == null) {
                windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        0,
                        0,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT
                );
                windowManager.addView(privacyCardView, params);
            }
            privacyCardView.setVisibility(VISIBLE);
            AdUtils.hideSystemUi(privacyCardView);
        }
    }

    /**
     * The card stays attached to the window and is only set to GONE; release detaches it.
     */
    private void hidePrivacyCard() {
        privacyCardActive = false;
        resumePlayback(true);
        privacyCardView.pause();
        privacyCardView.setVisibility(GONE);
    }

    private void setupSoundButton() {
        if (adConfig.isEndCardOnly() || !adConfig.isSoundButtonVisible()) return;
        soundButton = new ToggleIconView(context);
        soundButton.setOnClickListener(new DoubleTapListener() {
            @Override
            public void onSingleClick(View v) {
                // The checked state is read before it flips. Example: unchecked turns sound on,
                // reports onSoundChange(true), then becomes checked, so after each tap the checked
                // state matches the sound setting just applied.
                if (movieView != null) {
                    movieView.setSoundEnabled(!soundButton.isChecked());
                }
                if (adViewListener != null) {
                    adViewListener.onSoundChange(!soundButton.isChecked());
                }
                soundButton.setChecked(!soundButton.isChecked());
            }
        });
        this.addView(soundButton);
    }

    private void notifyClick(ClickTarget clickTarget) {
        if (adViewListener != null) {
            adViewListener.onClicked(clickTarget);
        }
    }

    private synchronized void openLink(AdWebView.CardType cardType, String url) {
        try {
            AdUtils.openUrl(context, url);
        } catch (Exception e) {
            if (CommonUtils.isNotBlank(url) && url.startsWith("market://")) {
                notifyError(ErrorCode.PLAY_STORE_LOAD_ERROR, url);
            } else if (AdWebView.CardType.END_CARD == cardType){
                notifyError(ErrorCode.END_CARD_LOAD_ERROR, url);
            } else {
                notifyError(ErrorCode.CLICKABLE_CARD_LOAD_ERROR, url);
            }
        }
    }

    private void setViewStatus(ViewState viewState) {
        this.viewState = viewState;
    }

    private boolean isNativeAd() {
        // Only NATIVE_AD qualifies; NATIVE_AD_FLEX gets neither the handler nor the visibility
        // loop.
        return AdConfig.AdType.NATIVE_AD == adConfig.getAdType();
    }

    private void scheduleVisibilityCheck() {
        if (isNativeAd()) {
            // Cancelling first keeps at most one pending check, so repeated scheduling does not
            // start parallel loops.
            cancelVisibilityCheck();
            HandlerUtils.postDelayed(handler, visibilityCheck, 1000);
        }
    }

    private void cancelVisibilityCheck() {
        if (isNativeAd()) {
            HandlerUtils.removeCallback(handler, visibilityCheck);
        }
    }

    private boolean isViewVisible() {
        // At least 50 percent of the view must be on screen for it to count as visible.
        return AdUtils.isViewVisibleAtPercent(this, 50);
    }

    public void release() {
        // The loop is stopped first so a pending check cannot touch views that are being
        // destroyed.
        cancelVisibilityCheck();
        if (movieView != null) {
            movieView.destroy();
            movieView = null;
        }
        if (endCardView != null) {
            endCardView.release();
            endCardView = null;
        }
        if (clickableCardView != null) {
            clickableCardView.release();
            clickableCardView = null;
        }
        if (privacyCardView != null) {
            if (windowManager != null) {
                // The privacy card is detached from the window before it is hidden and released;
                // hidePrivacyCard's resume does nothing here because the movie is already gone.
                windowManager.removeViewImmediate(privacyCardView);
            }
            hidePrivacyCard();
            privacyCardView.release();
            privacyCardView = null;
        }
        if (thumbnailView != null) {
            thumbnailView.release();
            thumbnailView = null;
        }
        if (skipButton != null) {
            skipButton.release();
            skipButton = null;
        }
        if (clickableView != null) {
            clickableView.release();
            clickableView = null;
        }
        if (soundButton != null) {
            soundButton.recycle();
            soundButton = null;
        }
        this.removeAllViews();
        handler = null;
        // The state, listener, config and context are cleared, so the view is meant only for
        // disposal after this.
        viewState = null;
        adViewListener = null;
        adConfig = null;
        context = null;
        CommonUtils.runGc();
    }
}
