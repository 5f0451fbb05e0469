/*
 * Helpers for the movie reward tests. They build network and ad configs, move the main looper
 * forward, and reset process-wide SDK state between tests. Ads also acts as the listener for both
 * callback interfaces: each callback becomes a line in heard, so a test can compare the whole
 * sequence of events at once. Call reset before each test, because app ids, cached flags and user
 * attributes are static.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: configurations, a listener that writes down what it hears, and cleanup. */
class Ads implements RewardListener, AdfurikunMovieObjectListener {
    final List<String> heard = new ArrayList<>();

    /** A network with its options given as name, value pairs. */
    static AdNetworkConfig network(String key, String... options) {
        // The key doubles as a suffix: key "K" gives ad id "adK" and user id "userK".
        AdNetworkConfig network = new AdNetworkConfig(key, "ad" + key);
        network.userAdId = "user" + key;
        // Options are read in name, value pairs. An odd count makes options[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < options.length; i += 2) {
            network.getExtras().putString(options[i], options[i + 1]);
        }
        return network;
    }

    static AdConfig config(AdNetworkConfig... networks) {
        AdConfig config = new AdConfig();
        config.serverTime = 1700000000;
        for (AdNetworkConfig network : networks) {
            config.adnetworks.add(network);
        }
        return config;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Forgets what lives for the whole process: app ids, cached flags, user attributes. */
    static void reset() throws Exception {
        // Copies the keys first, so the loop is not walking the live key set while removeAppId
        // runs.
        for (String appId : new ArrayList<>(AdfurikunSdk.wrappers.keySet())) {
            AdfurikunSdk.removeAppId(appId);
        }
        for (String name : new String[] {"testModeCache", "detailLogCache"}) {
            // The caches are private static fields, so reflection clears them to null; the next
            // read fills them again.
            Field field = TestFlags.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Age 0 and gender OTHER are the values used as the cleared state.
        UserAttributes.setAge(0);
        UserAttributes.setGender(AdfurikunSdk.Gender.OTHER);
    }

    private void add(String event, MovieData data) {
        // For example, a MovieRewardData with app id "A" and key "K" passed to onStartPlaying
        // gives "start MovieRewardData A K".
        heard.add(event + " " + data.getClass().getSimpleName() + " " + data.adfurikunAppId + " " + data.adnetworkKey);
    }

    public void onPrepareSuccess(String appId) { heard.add("prepare " + appId); }
    public void onPrepareSuccess() { heard.add("prepare"); }
    public void onStartPlaying(MovieData data) { add("start", data); }
    public void onFinishedPlaying(MovieData data) { add("finish", data); }
    public void onFailedPlaying(MovieData data) { add("failed", data); }
    public void onAdClose(MovieData data) { add("close", data); }
    /**
     * Every typed overload logs in the same format; only the class name in the line shows which ad
     * type called back.
     */
    public void onStartPlaying(MovieRewardData data) { add("start", data); }
    public void onStartPlaying(MovieInterData data) { add("start", data); }
    public void onStartPlaying(MovieNativeAdFlexData data) { add("start", data); }
    public void onFinishedPlaying(MovieRewardData data) { add("finish", data); }
    public void onFinishedPlaying(MovieInterData data) { add("finish", data); }
    public void onFinishedPlaying(MovieNativeAdFlexData data) { add("finish", data); }
    public void onFailedPlaying(MovieRewardData data) { add("failed", data); }
    public void onFailedPlaying(MovieInterData data) { add("failed", data); }
    public void onFailedPlaying(MovieNativeAdFlexData data) { add("failed", data); }
    public void onAdClose(MovieRewardData data) { add("close", data); }
    public void onAdClose(MovieInterData data) { add("close", data); }
    public void onAdClose(MovieNativeAdFlexData data) { add("close", data); }
}
