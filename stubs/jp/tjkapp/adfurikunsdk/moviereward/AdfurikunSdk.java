package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import com.a.utils.CommonUtils;
import com.ads.event.EventSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's core (its ad server and most networks are not here): it keeps the
 * current Activity, a RewardAdWrapper per app id, and the app's adapters, to which it passes what
 * the app ids' players tell. The ad configuration the ad server would send for an app id is given
 * by the caller of addAppId.
 */
public class AdfurikunSdk {

    // Sent as its ordinal: keep the order.
    public enum Gender {
        MALE,
        FEMALE,
        OTHER,
    }

    private static Activity activity;
    static final Map<String, RewardAdWrapper> wrappers = new HashMap<>();
    private static final List<MovieAdapterBase> adapters = new ArrayList<>();

    // Each adapter keeps what is for its own app id.
    private static final RewardListener toAdapters = new RewardListener() {
        @Override
        public void onPrepareSuccess(String appId) {
            for (MovieAdapterBase adapter : new ArrayList<>(adapters)) {
                adapter.notifyPrepareSuccess(appId);
            }
        }

        @Override
        public void onStartPlaying(MovieData data) {
            for (MovieAdapterBase adapter : new ArrayList<>(adapters)) {
                adapter.notifyStartPlaying(data);
            }
        }

        @Override
        public void onFinishedPlaying(MovieData data) {
            for (MovieAdapterBase adapter : new ArrayList<>(adapters)) {
                adapter.notifyFinishedPlaying(data);
            }
        }

        @Override
        public void onFailedPlaying(MovieData data) {
            for (MovieAdapterBase adapter : new ArrayList<>(adapters)) {
                adapter.notifyFailedPlaying(data);
            }
        }

        @Override
        public void onAdClose(MovieData data) {
            for (MovieAdapterBase adapter : new ArrayList<>(adapters)) {
                adapter.notifyAdClose(data);
            }
        }
    };

    /**
     * Takes an app id with the ad configuration the ad server sent for it (adType: 12 reward, 14
     * interstitial, 16 native ad flex): its player makes its workers now and loads on start or
     * resume. An app id added again starts over with the new configuration.
     */
    public static void addAppId(Activity activity, String appId, int adType, AdConfig config) {
        removeAppId(appId);
        setActivity(activity);
        EventSender.init(activity.getApplicationContext());
        ConfigManager.setConfig(appId, config);
        RewardAdWrapper wrapper = new RewardAdWrapper(appId, adType);
        wrapper.setListener(toAdapters);
        wrappers.put(appId, wrapper);
    }

    static void addMovieAdapter(MovieAdapterBase adapter) {
        if (!adapters.contains(adapter)) {
            adapters.add(adapter);
        }
    }

    static void removeMovieAdapter(MovieAdapterBase adapter) {
        adapters.remove(adapter);
    }

    static void play(String appId) {
        RewardAdWrapper wrapper = wrappers.get(appId);
        if (wrapper == null) {
            getLogger().warning("adfurikun", "[" + appId + "] unknown app id");
            return;
        }
        wrapper.play();
    }

    static boolean isPrepared(String appId) {
        RewardAdWrapper wrapper = wrappers.get(appId);
        return wrapper != null && wrapper.isAdReady();
    }

    /**
     * On for the whole app by its manifest, or for an app id with a network in test mode that
     * provides one.
     */
    static boolean isTestMode(String appId) {
        RewardAdWrapper wrapper = wrappers.get(appId);
        if (wrapper == null) {
            return false;
        }
        if (TestFlags.isTestMode(activity)) {
            return true;
        }
        for (AdnetworkWorker worker : wrapper.player.workers) {
            if (worker.isTestMode && worker.isProvideTestMode()) {
                return true;
            }
        }
        return false;
    }

    static void startLoading(String appId) {
        RewardAdWrapper wrapper = wrappers.get(appId);
        if (wrapper != null) {
            wrapper.onResume(activity);
        }
    }

    static void stopLoading(String appId) {
        RewardAdWrapper wrapper = wrappers.get(appId);
        if (wrapper != null) {
            wrapper.onPause();
        }
    }

    static void setActivity(Activity activity) {
        AdfurikunSdk.activity = activity;
        for (RewardAdWrapper wrapper : wrappers.values()) {
            wrapper.setActivity(activity);
        }
    }

    static void removeAppId(String appId) {
        RewardAdWrapper wrapper = wrappers.remove(appId);
        if (wrapper != null) {
            wrapper.onDestroy();
        }
        ConfigManager.removeConfig(appId);
    }

    static Activity getCurrentActivity() {
        return activity;
    }

    static boolean isNetworkAvailable() {
        return CommonUtils.isNetworkConnected(activity);
    }

    static AdLogger getLogger() {
        return AdLogger.getInstance(activity);
    }

    /**
     * This app runs the SDK without a plugin (such as a game engine's), which would name itself.
     */
    static String getPluginType() {
        return null;
    }

    static String getPluginVersion() {
        return null;
    }
}
