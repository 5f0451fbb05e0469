package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's keeper of the ad server's configurations: here they are what the app
 * gave for each app id; a later one replaces the earlier.
 */
class ConfigManager {
    private static final Map<String, AdConfig> configs = new ConcurrentHashMap<>();
    private final String appId;

    ConfigManager(String appId) {
        this.appId = appId;
    }

    static void setConfig(String appId, AdConfig config) {
        configs.put(appId, config);
    }

    static void removeConfig(String appId) {
        configs.remove(appId);
    }

    AdConfig getConfig() {
        return configs.get(appId);
    }
}
