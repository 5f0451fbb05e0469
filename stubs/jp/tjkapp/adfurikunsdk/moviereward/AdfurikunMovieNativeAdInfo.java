package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the SDK's native ad: the ad of one ready worker. What it shows comes with the
 * network's options: "native_type" ("movie" or "video": shown as a movie; else the network's
 * native content), "video_file" (the movie's path), "click_url" and "end_card_url". What its view
 * tells is that worker's play.
 */
public class AdfurikunMovieNativeAdInfo {
    private final AdnetworkWorker worker;
    private final Bundle options;
    // A network's own native content; none of the networks here has one.
    AdNetworkAdapter nativeAdContent;

    AdfurikunMovieNativeAdInfo(AdnetworkWorker worker) {
        this.worker = worker;
        this.options = worker.extras;
    }

    public AdNetworkAdapter getNativeAdContent() {
        return nativeAdContent;
    }

    public boolean isMovieAd() {
        return "movie".equals(options.getString("native_type"));
    }

    public boolean isVideoAd() {
        return "video".equals(options.getString("native_type"));
    }

    File getVideoFile() {
        return options.containsKey("video_file") ? new File(options.getString("video_file")) : null;
    }

    public String getClickUrl() {
        return options.getString("click_url");
    }

    public String getEndCardUrl() {
        return options.getString("end_card_url");
    }

    void notifyStart() {
        worker.notifyPlayStart();
        worker.handlePlayStart();
        worker.play();
    }

    void notifyFinish(boolean withClose) {
        worker.logger.detail("adfurikun", worker.getLogPrefix() + " native finish, close " + withClose);
        worker.notifyPlayFinish();
        worker.handlePlayFinish();
        worker.finishPlaying();
    }

    void notifyError(AdfurikunMovieError error) {
        worker.logger.warning("adfurikun", worker.getLogPrefix() + " native error " + error.errorType);
        worker.notifyPlayFailed();
        worker.finishPlaying();
    }

    void notifyClick() {
        worker.logger.info("adfurikun", worker.getLogPrefix() + " native click");
    }
}
