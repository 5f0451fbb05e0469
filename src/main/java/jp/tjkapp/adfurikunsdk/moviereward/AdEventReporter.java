/*
 * Builds JSON analytics events for the reward-ad lifecycle and posts each one through EventSender.
 * Every send* method passes to dispatchEvent only the arguments its event uses, with zero or null
 * for the rest. dispatchEvent looks up the event's config by label and stops unless it is enabled.
 * It then fills an "ext" object according to the event type and nests it as "event" inside a
 * payload of app, device, SDK and optional user info. The payload is posted to the configured URL.
 * One static callback only logs the start, finish and retry of each post, and any exception is
 * logged rather than thrown to the caller.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ads.device.DeviceInfo;
import com.a.utils.CommonUtils;
import com.ads.event.EventSender;
import com.veltanex.sdk.VeltaNex;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdEventReporter {

    /**
     * Used as a prefix in the verbose messages written by the shared callback below.
     */
    private static String logTag = AdEventReporter.class.getSimpleName();

    /**
     * One shared callback for every event. It is re-set on EventSender before each post and only
     * writes verbose logs.
     */
    private static EventSender.EventCallback eventListener = new EventSender.EventCallback() {
                @Override
                public void onStartEvent(String url) {
                    // send start
                    AdfurikunSdk.getLogger().verbose("adfurikun", String.format("%s: onStartEvent url= %s", logTag, url));
                }

                @Override
                public void onFinishEvent(String url, boolean isSuccess) {
                    // send finish
                    AdfurikunSdk.getLogger().verbose("adfurikun", String.format("%s: onFinishEvent url= %s, isSuccess= %b", logTag, url, isSuccess));
                }

                @Override
                public void onRetryEvent(String url, int retryCount) {
                    AdfurikunSdk.getLogger().verbose("adfurikun", String.format("%s: onRetryEvent url= %s, retryCount= %d", logTag, url, retryCount));
                }
            };

    /**
     * APP_INIT has no single network key; its ext lists every configured adnetwork key instead.
     */
    protected static void sendAppInit(RewardAdContext ctx) {
        dispatchEvent(ctx, null, 0, 0, 0, null, MovieRewardConfig.MovieRewardEvent.APP_INIT);
    }

    protected static void sendAdLookup(RewardAdContext ctx, String adnetworkKey) {
        dispatchEvent(ctx, adnetworkKey, 0, 0, 0, null, MovieRewardConfig.MovieRewardEvent.AD_LOOKUP);
    }

    /**
     * retryCount and tryTime are read only in the AD_READY branch of dispatchEvent.
     */
    protected static void sendAdReady(RewardAdContext ctx, String adnetworkKey, int retryCount, long tryTime) {
        dispatchEvent(ctx, adnetworkKey, retryCount, tryTime, 0, null, MovieRewardConfig.MovieRewardEvent.AD_READY);
    }

    protected static void sendVideoImpression(RewardAdContext ctx, String adnetworkKey) {
        dispatchEvent(ctx, adnetworkKey, 0, 0, 0, null, MovieRewardConfig.MovieRewardEvent.VIDEO_IMPRESSION);
    }

    protected static void sendVideoFinish(RewardAdContext ctx, String adnetworkKey) {
        dispatchEvent(ctx, adnetworkKey, 0, 0, 0, null, MovieRewardConfig.MovieRewardEvent.VIDEO_FINISH);
    }

    protected static void sendVideoClose(RewardAdContext ctx, String adnetworkKey) {
        dispatchEvent(ctx, adnetworkKey, 0, 0, 0, null, MovieRewardConfig.MovieRewardEvent.VIDEO_CLOSE);
    }

    /**
     * statusInfo is read only for VIDEO_ERROR, where it fills the three error_* fields.
     */
    protected static void sendVideoError(RewardAdContext ctx, String adnetworkKey, StatusInfo statusInfo) {
        dispatchEvent(ctx, adnetworkKey, 0, 0, 0, statusInfo, MovieRewardConfig.MovieRewardEvent.VIDEO_ERROR);
    }

    /**
     * nofillFrom is written unchanged as "nofill_from" and only for AD_NOFILL.
     */
    protected static void sendAdNoFill(RewardAdContext ctx, long nofillFrom) {
        dispatchEvent(ctx, null, 0, 0, nofillFrom, null, MovieRewardConfig.MovieRewardEvent.AD_NOFILL);
    }

    protected static void sendAdFill(RewardAdContext ctx) {
        dispatchEvent(ctx, null, 0, 0, 0, null, MovieRewardConfig.MovieRewardEvent.AD_FILL);
    }

    /**
     * The switch decides which of the parameters reach the ext object. Parameters that do not
     * apply to eventType are ignored even if a caller passes values for them.
     */
    private static void dispatchEvent(RewardAdContext ctx, String adnetworkKey, int retryCount,
                                      long tryTime, long nofillFrom, StatusInfo statusInfo,
                                      MovieRewardConfig.MovieRewardEvent eventType) {
        // A null context sends nothing and logs nothing.
        if (ctx == null) return;

        Activity activity = ctx.activity;

        AdLogger logger = AdfurikunSdk.getLogger();
        try {
            AdConfig config = ctx.configManager.getConfig();
            MovieRewardConfig eventConfig = config.events.get(eventType.getLabel());

            // Only a valid flag of exactly 1 enables the event. Any other value drops it silently,
            // and no ext or payload is built.
            if (eventConfig.getValid() == 1) {
                // ext内を作っていく
                JSONObject extObject = new JSONObject();

                switch (eventType) {
                    case APP_INIT: {
                        // Example: configured networks with keys "k1" and "k2" give
                        // "adnetwork_keys": ["k1","k2"].
                        extObject.put("adnetwork_keys", buildAdNetworkKeys(config));
                        break;
                    }

                    case AD_LOOKUP: {
                        putAdNetworkKey(extObject, config, adnetworkKey);
                        break;
                    }

                    case AD_READY: {
                        putAdNetworkKey(extObject, config, adnetworkKey);
                        // A first attempt with retryCount 0 carries only try_time. retry_count
                        // appears only after at least one retry.
                        if (retryCount > 0) {
                            extObject.put("retry_count", retryCount);
                        }
                        extObject.put("try_time", tryTime);
                        break;
                    }

                    case VIDEO_IMPRESSION:
                    case VIDEO_FINISH:
                    case VIDEO_CLOSE:
                    case VIDEO_ERROR: {
                        if (MovieRewardConfig.MovieRewardEvent.VIDEO_IMPRESSION == eventType ||
                                MovieRewardConfig.MovieRewardEvent.VIDEO_FINISH == eventType ||
                                MovieRewardConfig.MovieRewardEvent.VIDEO_CLOSE == eventType ||
                                MovieRewardConfig.MovieRewardEvent.VIDEO_ERROR == eventType) {
                            putAdNetworkKey(extObject, config, adnetworkKey);
                        }

                        // The queues are read from the context at the moment of the event, so they
                        // show the state at that point.
                        JSONArray[] adQueueArray = buildQueueArrays(ctx);
                        extObject.put("prepare_queue", adQueueArray[0]);
                        extObject.put("ready_queue", adQueueArray[1]);
                        break;
                    }

                    case AD_FILL:
                    case AD_NOFILL: {
                        JSONArray[] adQueueArray = buildQueueArrays(ctx);
                        extObject.put("prepare_queue", adQueueArray[0]);
                        extObject.put("ready_queue", adQueueArray[1]);
                        // AD_FILL and AD_NOFILL share the queue snapshot; only AD_NOFILL adds the
                        // no-fill origin.
                        if (MovieRewardConfig.MovieRewardEvent.AD_NOFILL == eventType) {
                            extObject.put("nofill_from", nofillFrom);
                        }
                        break;
                    }

                    // Other event types leave ext empty, and an empty ext is not included in the
                    // posted event.
                    default: {
                        break;
                    }
                }

                // This is applied after the switch. A null statusInfo sends VIDEO_ERROR with no
                // error fields. Note the mapping: error_type comes from getMessage and
                // error_message comes from getSummary.
                if (MovieRewardConfig.MovieRewardEvent.VIDEO_ERROR == eventType && statusInfo != null) {
                    extObject.put("error_type", statusInfo.getMessage());
                    extObject.put("error_code", statusInfo.getCode());
                    extObject.put("error_message", statusInfo.getSummary());
                }

                // 各要素を作る
                JSONObject dataObject = buildEventPayload(activity,
                        ctx.appId,
                        ctx.sessionId,
                        config.serverTime,
                        ctx.bannerType);

                // dataの中身を構成
                JSONObject eventObject = new JSONObject();
                // The sent type string comes from the server config, not from the enum label used
                // for the lookup.
                eventObject.put("type", eventConfig.getType());
                if (extObject.length() > 0) {
                    eventObject.put("ext", extObject);
                }
                // The final body holds id, session_id, times, app, device, sdk, an optional user,
                // and this event object.
                dataObject.put("event", eventObject);

                // The listener is a static setting on EventSender, so it is set again before every
                // post.
                EventSender.setListener(eventListener);
                EventSender.sendPost(eventConfig.getUrl(), dataObject);
            }
        }catch(Exception e) {
            // Exceptions from config lookup, JSON building or sending all end here. The event is
            // lost, and the caller never sees an error.
            logger.logException("adfurikun", e);
        }
    }

    /**
     * Returns null if any JSONException occurs while building. adType ends up as app.banner_type.
     */
    private static JSONObject buildEventPayload(
            Activity activity,
            String appId,
            String sessionId,
            long serverTime,
            int adType) {
        JSONObject dataObject = null;
        try {
            // 各要素を作る
            JSONObject appObject    = buildAppInfo(activity, appId, adType);
            JSONObject deviceObject = buildDeviceInfo(activity);
            JSONObject sdkObject    = buildSdkInfo();
            JSONObject userObject   = buildUserInfo();

            // dataの中身を構成
            dataObject = new JSONObject();
            // A fresh random UUID is used per event, so two events in the same session still have
            // distinct ids.
            dataObject.put("id", UUID.randomUUID().toString());
            dataObject.put("session_id", sessionId);
            // Integer division truncates to whole seconds. For example, 12,345 ms becomes 12.
            dataObject.put("sdk_time", System.currentTimeMillis() / 1000);
            dataObject.put("server_time", serverTime);
            dataObject.put("app", appObject);
            dataObject.put("device", deviceObject);
            dataObject.put("sdk", sdkObject);
            // The user section is present only when an age or a non-OTHER gender has been set.
            if (userObject != null) {
                dataObject.put("user", userObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dataObject = null;
        }
        return dataObject;
    }

    private static JSONObject buildAppInfo(Activity activity, String appId, int adType) throws JSONException {
        JSONObject appObject = new JSONObject();
        appObject.put("id", appId);
        appObject.put("bundle", DeviceInfo.getAppBundle(activity));
        appObject.put("name", DeviceInfo.getAppName(activity));
        appObject.put("ver", DeviceInfo.getAppVersion(activity));
        appObject.put("banner_type", adType);
        return appObject;
    }

    private static JSONObject buildDeviceInfo(Activity activity) throws JSONException {
        JSONObject deviceObject = new JSONObject();
        deviceObject.put("devicetype", DeviceInfo.getDeviceType(activity));
        // Width and height are taken in pixels from the display metrics for this activity.
        DisplayMetrics displayMetrics = CommonUtils.getDisplayMetrics(activity);
        deviceObject.put("w", displayMetrics.widthPixels);
        deviceObject.put("h", displayMetrics.heightPixels);
        deviceObject.put("ifa", DeviceInfo.getIfa(activity));
        deviceObject.put("osv", DeviceInfo.getOsVersion());
        deviceObject.put("connectiontype", DeviceInfo.getConnectionType(activity));
        deviceObject.put("os", DeviceInfo.getOs());
        JSONObject geoObject = new JSONObject();
        geoObject.put("country", DeviceInfo.getCountry(activity));
        deviceObject.put("geo", geoObject);
        deviceObject.put("language", DeviceInfo.getLanguage(activity));
        deviceObject.put("make", DeviceInfo.getMaker());
        deviceObject.put("ua", DeviceInfo.getUserAgent());
        // Sent as 1 when limit-ad-tracking is on, and 0 otherwise.
        deviceObject.put("dnt", DeviceInfo.isLimitAdTracking(activity) ? 1 : 0);
        deviceObject.put("model", DeviceInfo.getModel());
        deviceObject.put("carrier", DeviceInfo.getCarrierName(activity));
        return deviceObject;
    }

    private static JSONObject buildSdkInfo() throws JSONException {
        JSONObject sdkObject = new JSONObject();
        // "ver" is this SDK's fixed version string; "apa_ver" is the VeltaNex SDK version.
        sdkObject.put("ver", "2.20.0");
        sdkObject.put("apa_ver", VeltaNex.getSdkVersion());

        String pluginType = AdfurikunSdk.getPluginType();
        // The plugin block is added only when a non-empty plugin type is set, and it pairs that
        // type with the plugin version.
        if (CommonUtils.isNotEmpty(pluginType)) {
            JSONObject pluginObject = new JSONObject();
            pluginObject.put("type", pluginType);
            pluginObject.put("version", AdfurikunSdk.getPluginVersion());
            sdkObject.put("plugin", pluginObject);
        }
        return sdkObject;
    }

    /**
     * Returns null when neither attribute is set. Examples: age 0 with gender OTHER gives no
     * "user" key; age 25 with OTHER gives {"age":25}.
     */
    private static JSONObject buildUserInfo() throws JSONException {
        JSONObject userObject = null;
        int age = UserAttributes.getAge();
        AdfurikunSdk.Gender gender = UserAttributes.getGender();
        if (age > 0 || AdfurikunSdk.Gender.OTHER != gender) {
            userObject = new JSONObject();
            if (age > 0) {
                userObject.put("age", age);
            }
            if (AdfurikunSdk.Gender.OTHER != gender) {
                // Gender is sent as its enum ordinal, so reordering the Gender constants changes
                // the values that are sent.
                userObject.put("gender", gender.ordinal());
            }
        }
        return userObject;
    }

    /**
     * A null key writes nothing. A key missing from config.adnetworks still writes adnetwork_key
     * but no user_ad_id. If a key appears more than once, the first match supplies user_ad_id.
     */
    private static void putAdNetworkKey(JSONObject object, AdConfig config, String adnetworkKey) throws JSONException {
        if (adnetworkKey != null) {
            if (!CommonUtils.isCollectionEmpty(config.adnetworks)) {
                for (AdNetworkConfig nwc : config.adnetworks) {
                    if (adnetworkKey.equals(nwc.adnetworkKey)) {
                        object.put("user_ad_id", nwc.userAdId);
                        break;
                    }
                }
            }
            object.put("adnetwork_key", adnetworkKey);
        }
    }

    private static JSONArray buildAdNetworkKeys(AdConfig config) {
        ArrayList<AdNetworkConfig> adnetworks = config.adnetworks;
        JSONArray adnetworkArray = new JSONArray();
        // An empty network list yields an empty JSON array.
        if (adnetworks.size() > 0) {
            for (AdNetworkConfig nwc : adnetworks) {
                adnetworkArray.put(nwc.adnetworkKey);
            }
        }
        // 配列を返す [key1,key2...,]
        return adnetworkArray;
    }

    /**
     * Returns the prepare ids at index 0 and the ready ids at index 1, matched by adId. Example:
     * prepare [A,B,C] and ready [B] give prepare_queue [A,C] and ready_queue [B].
     */
    private static JSONArray[] buildQueueArrays(RewardAdContext ctx) {
        // キューの収得
        List<AdNetwork> prepareQueue = ctx.prepareQueue;
        List<AdNetwork> readyQueue = ctx.readyQueue;
        JSONArray[] returnQueue = new JSONArray[2];

        JSONArray prepareArray = new JSONArray();
        JSONArray readyArray = new JSONArray();

        // 準備中キューのうち、準備完了キューにないものだけを入れる
        for (AdNetwork nwi : prepareQueue) {
            boolean isReady = false;
            String id = nwi.adId;
            // This is a linear scan per prepare entry, so the cost grows with the product of the
            // two queue sizes.
            for (AdNetwork nr : readyQueue) {
                if (id.equals(nr.adId)) {
                    isReady = true;
                    break;
                }
            }

            if (!isReady) {
                prepareArray.put(id);
            }
        }

        for (AdNetwork nwr : readyQueue) {
            readyArray.put(nwr.adId);
        }

        returnQueue[0] = prepareArray;
        returnQueue[1] = readyArray;

        return returnQueue;
    }
}
