package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the AppLovin video network's worker (the network's SDK is not here), the base of
 * keys 6011 to 6015: there is no video to fetch or show; a load is ready, and a play starts,
 * finishes and closes, each on the UI thread.
 */
class AdnetworkWorker_AppLovin extends AdnetworkWorker {
    protected String adnetworkKey;
    private boolean loaded;

    @Override
    String getAdnetworkKey() {
        return adnetworkKey;
    }

    @Override
    String getAdnetworkName() {
        return "AppLovin";
    }

    /**
     * This stand-in is the network's SDK, so it is always here.
     */
    @Override
    boolean isEnable() {
        return true;
    }

    @Override
    void initWorker() {
        logger.d("adfurikun", getLogPrefix() + " init");
    }

    @Override
    public void preload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                notifyPrepareSuccess();
            }
        });
    }

    @Override
    boolean isPrepared() {
        return loaded && !isPlaying();
    }

    @Override
    void play(final PlayConfig config) {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.detail("adfurikun", getLogPrefix() + " play, sound " + config.soundEnabled);
                notifyPlayStart();
                handlePlayStart();
                play();
                notifyPlayFinish();
                handlePlayFinish();
                notifyAdClosed();
                finishPlaying();
            }
        });
    }
}
