/*
 * Callbacks MovieAdView sends as playback moves through start, pause, progress, skip, finish and
 * close, plus clicks, sound toggles and failures with the URL that failed.
 */
package com.ads.view;

public interface AdViewListener {
    void onPrepared();
    void onStart();
    void onPause();
    void onResume();
    void onReplay();
    void onChangedPlayTime(int playTime, int totalDuration);
    void onSkip();
    void onFinish(boolean withClose);
    void onClose(boolean shouldReward);
    void onClicked(MovieAdView.ClickTarget clickTarget);
    void onFailure(MovieAdView.ErrorCode errorCode, String errorUrl);
    void onSoundChange(boolean isSoundOn);
}
