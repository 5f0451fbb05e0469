package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's player of one app id (the SDK's core is not here): it makes the worker
 * (AdnetworkWorker_key) of each network in the app id's configuration whose network is here,
 * loads them, and is the PlayConfig a worker's play is handed. Its workers tell its listener.
 */
class MoviePlayer extends PlayConfig {
    final RewardAdContext context;
    final List<AdnetworkWorker> workers = new ArrayList<>();
    RewardListener listener;
    // Since when no ad has been ready: sent with a nofill.
    long nofillFrom = System.currentTimeMillis();

    MoviePlayer(String appId, int adType) {
        context = new RewardAdContext(appId, adType, AdfurikunSdk.getCurrentActivity());
        for (AdNetworkConfig network : context.configManager.getConfig().adnetworks) {
            AdnetworkWorker worker = newWorker(network.adnetworkKey);
            if (worker == null) {
                continue;
            }
            worker.player = this;
            context.adnetworkName = worker.getAdnetworkName();
            worker.initialize(context.activity, network, context);
            if (worker.isEnable()) {
                worker.initWorker();
                workers.add(worker);
            }
        }
        AdEventReporter.sendAppInit(context);
    }

    private AdnetworkWorker newWorker(String adnetworkKey) {
        try {
            return (AdnetworkWorker) Class.forName(MoviePlayer.class.getPackage().getName() + ".AdnetworkWorker_" + adnetworkKey)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            AdfurikunSdk.getLogger().warning("adfurikun", "[" + context.appId + "] no worker for " + adnetworkKey + ": " + e);
            return null;
        }
    }

    /**
     * The workers that told they have an ad ready, first ready first.
     */
    List<AdNetwork> getReadyWorkers() {
        return context.readyQueue;
    }

    /**
     * The first ready worker that can play now, or null.
     */
    AdNetwork getPlayableWorker() {
        for (AdNetwork worker : context.readyQueue) {
            if (worker.isPrepared()) {
                return worker;
            }
        }
        return null;
    }

    void setListener(RewardListener listener) {
        this.listener = listener;
    }

    boolean isPlaying() {
        for (AdnetworkWorker worker : workers) {
            if (worker.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    void notifyNoNetwork() {
        AdfurikunSdk.getLogger().warning("adfurikun", "[" + context.appId + "] no network");
    }

    void notifyNotPrepared() {
        AdEventReporter.sendAdNoFill(context, nofillFrom);
    }

    void notifyPlayError(String adnetworkKey, int code, String message) {
        AdEventReporter.sendVideoError(context, adnetworkKey, new StatusInfo("PlayError", code, message));
    }

    /**
     * Each worker that is not ready and plays nothing looks up an ad; one still loading from an
     * earlier lookup counts a retry. One whose ad is still there (a native ad leaves it to the
     * network) is ready again.
     */
    void load() {
        for (AdnetworkWorker worker : workers) {
            if (worker.isPlaying() || context.readyQueue.contains(worker)) {
                continue;
            }
            if (worker.isPrepared()) {
                worker.notifyPrepareSuccess();
                continue;
            }
            if (context.prepareQueue.contains(worker)) {
                worker.retryCount++;
            } else {
                context.prepareQueue.add(worker);
                worker.lookupTime = System.currentTimeMillis();
            }
            AdEventReporter.sendAdLookup(context, worker.getAdnetworkKey());
            worker.preload();
        }
    }

    void start() {
        load();
    }

    void resume(Activity activity) {
        setActivity(activity);
        for (AdnetworkWorker worker : workers) {
            worker.resume(activity);
        }
        load();
    }

    void pause() {
        for (AdnetworkWorker worker : workers) {
            worker.pause();
        }
    }

    void stop() {
        for (AdnetworkWorker worker : workers) {
            worker.stop();
        }
    }

    void destroy() {
        for (AdnetworkWorker worker : workers) {
            worker.destroy();
        }
        workers.clear();
        context.prepareQueue.clear();
        context.readyQueue.clear();
    }

    void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    void setActivity(Activity activity) {
        context.activity = activity;
    }
}
