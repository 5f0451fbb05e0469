package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

/**
 * Stand-in for the SDK's worker base (the SDK's core is not here): one network's ads for its
 * MoviePlayer. A network's worker loads and plays; the notify and handle calls here tell the
 * player's listener and keep the player's queues and events.
 */
abstract class AdnetworkWorker extends AdNetwork {
    // Set once a play has completed, so later callbacks of that play are dropped.
    protected boolean finished;
    MoviePlayer player;
    // Lookups made again while still loading, and when loading began.
    int retryCount;
    long lookupTime;
    private boolean playing;

    abstract String getAdnetworkName();

    abstract void play(PlayConfig config);

    protected String getLogPrefix() {
        return "[" + adConfig.appId + "] " + getAdnetworkName() + "(" + getAdnetworkKey() + ")";
    }

    protected boolean isPlaying() {
        return playing;
    }

    /**
     * The network shows the ad now.
     */
    protected void play() {
        playing = true;
    }

    /**
     * The network's option "cancel_disabled" keeps the user from closing the ad early.
     */
    protected boolean isCancelDisabled() {
        return extras.getBoolean("cancel_disabled");
    }

    protected boolean isProvideTestMode() {
        return true;
    }

    /**
     * Whether the network's SDK (its class) is in the app.
     */
    protected boolean isAdnetworkAvailable(String adnetworkKey, String className) {
        boolean available = checkSdkExists(getAdnetworkName(), className);
        if (!available) {
            logger.d("adfurikun", getLogPrefix() + " " + adnetworkKey + " is not available");
        }
        return available;
    }

    public void resume(Activity activity) {
        this.activity = activity;
    }

    MovieData getMovieData() {
        return new MovieData(adConfig.appId, getAdnetworkKey(), getAdnetworkName());
    }

    /**
     * The first tell of a loaded ad enters the ready queue with its retries and time taken; the
     * first ready ad of the player is its fill.
     */
    protected void notifyPrepareSuccess() {
        if (!adConfig.readyQueue.contains(this)) {
            boolean fill = adConfig.readyQueue.isEmpty();
            adConfig.readyQueue.add(this);
            AdEventReporter.sendAdReady(adConfig, getAdnetworkKey(), retryCount, System.currentTimeMillis() - lookupTime);
            retryCount = 0;
            if (fill) {
                AdEventReporter.sendAdFill(adConfig);
            }
        }
        if (player.listener != null) {
            player.listener.onPrepareSuccess(adConfig.appId);
        }
    }

    protected void notifyPlayStart() {
        if (player.listener != null) {
            player.listener.onStartPlaying(getMovieData());
        }
    }

    /**
     * The shown ad leaves the queues.
     */
    protected void handlePlayStart() {
        leaveQueues();
        AdEventReporter.sendVideoImpression(adConfig, getAdnetworkKey());
    }

    protected void notifyPlayFinish() {
        if (player.listener != null) {
            player.listener.onFinishedPlaying(getMovieData());
        }
    }

    protected void handlePlayFinish() {
        AdEventReporter.sendVideoFinish(adConfig, getAdnetworkKey());
    }

    protected void notifyPlayFailed() {
        player.notifyPlayError(getAdnetworkKey(), 0, getAdnetworkName() + " failed to play");
        if (player.listener != null) {
            player.listener.onFailedPlaying(getMovieData());
        }
    }

    protected void notifyAdClosed() {
        AdEventReporter.sendVideoClose(adConfig, getAdnetworkKey());
        if (player.listener != null) {
            player.listener.onAdClose(getMovieData());
        }
    }

    /**
     * The play is over: the player looks up the next ad.
     */
    protected void finishPlaying() {
        playing = false;
        leaveQueues();
        player.load();
    }

    private void leaveQueues() {
        adConfig.readyQueue.remove(this);
        adConfig.prepareQueue.remove(this);
        if (adConfig.readyQueue.isEmpty()) {
            player.nofillFrom = System.currentTimeMillis();
        }
    }
}
