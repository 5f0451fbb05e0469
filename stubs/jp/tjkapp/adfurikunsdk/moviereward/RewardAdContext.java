package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for what one app id's MoviePlayer shares with its workers and events: the UI thread's
 * handler, the app id and its session, the Activity, the configuration, and the queues of
 * workers loading (prepare) and with an ad ready (ready).
 */
class RewardAdContext {
    final Handler handler = new Handler(Looper.getMainLooper());
    final String appId;
    final String appKey;
    final String sessionId = UUID.randomUUID().toString();
    final int bannerType;
    final ConfigManager configManager;
    final List<AdNetwork> prepareQueue = new ArrayList<>();
    final List<AdNetwork> readyQueue = new ArrayList<>();
    Activity activity;
    // The name of the network the worker being set up runs.
    String adnetworkName;
    // Set for native ads.
    AdSize adSize;

    RewardAdContext(String appId, int bannerType, Activity activity) {
        this.appId = appId;
        // The networks know the app by its app id.
        this.appKey = appId;
        this.bannerType = bannerType;
        this.activity = activity;
        this.configManager = new ConfigManager(appId);
    }
}
