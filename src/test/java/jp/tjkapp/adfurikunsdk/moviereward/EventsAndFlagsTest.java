/*
 * Checks two things under Robolectric. First, that each event of one app id is posted as JSON to
 * the URL its config gives. Second, that the manifest flags, user attributes, locale-based network
 * ids and a worker's package and SDK checks behave as expected. The first test runs a local
 * HttpServer that queues each request body tagged with its path. It then drives one ad through
 * start, a retry, a double play, a dismiss and a failing play, and drains the queue until every
 * expected path has come in. SDK state is static, so tearDown resets it and the default locale
 * after each test.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Bundle;

import com.amoad.AMoAdInterstitialVideo;
import com.sun.net.httpserver.HttpServer;
import com.veltanex.sdk.VeltaNex;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static jp.tjkapp.adfurikunsdk.moviereward.Ads.config;
import static jp.tjkapp.adfurikunsdk.moviereward.Ads.idle;
import static jp.tjkapp.adfurikunsdk.moviereward.Ads.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsAndFlagsTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        // The locale is restored because flagsAttributesLanguageAndChecks sets it to Japan.
        Ads.reset();
        Locale.setDefault(Locale.US);
    }

    @Test
    public void eventsArePostedToTheirUrls() throws Exception {
        // Requests arrive on the server's own threads, so a blocking queue hands them to the test
        // thread, which waits with a timeout.
        BlockingQueue<JSONObject> posted = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress() when
        // the URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Tagging each body with its path is how events are told apart later. A body that
                // fails to parse is queued as an empty object so the waiting test still wakes, and
                // then fails on the missing path.
                posted.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .put("path", exchange.getRequestURI().getPath()));
            } catch (Exception e) {
                posted.add(new JSONObject());
            }
            // Length -1 means no response body, and close ends the exchange so the client's
            // request returns.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Network 6010 is the AMoAd worker here; sid "ev" with a null tag is the key the dismiss
        // below uses to reach its video.
        AdConfig config = config(network("6010", "sid", "ev"));
        // Each event label becomes both a type and a URL path. AD_FILL alone gets 0 as its first
        // argument, and the test later asserts that no /ad_fill post arrives.
        for (MovieRewardConfig.MovieRewardEvent event : MovieRewardConfig.MovieRewardEvent.values()) {
            String label = event.getLabel();
            config.events.put(label, new MovieRewardConfig(event == MovieRewardConfig.MovieRewardEvent.AD_FILL ? 0 : 1,
                    "type_" + label, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + label));
        }
        try {
            // 12 is the banner type that app_init reports back as banner_type.
            AdfurikunSdk.addAppId(activity, "E", 12, config);
            RewardAdWrapper ad = AdfurikunSdk.wrappers.get("E");
            AdnetworkWorker amoad = ad.player.workers.get(0);
            ad.onStart();
            ad.loadAd(); // asked again before the first lookup is ready: a retry
            idle(0);
            // These are set after app_init was sent, so init has no user object while the
            // impression carries {age:30, gender:1}.
            UserAttributes.setAge(30);
            UserAttributes.setGender(AdfurikunSdk.Gender.FEMALE);
            ad.play();
            ad.play(); // while the first play takes the only ad: nofill
            idle(0);
            // Dismissing the shared video for sid "ev" and a null tag ends the first play, which
            // yields video_finish and video_close.
            AMoAdInterstitialVideo.sharedInstance(activity, "ev", null).dismiss(activity);
            idle(0);
            ad.play();
            idle(0);
            amoad.play(ad.player); // the network has no ad left and fails
            idle(0);

            // Only the first post per path is kept (putIfAbsent), since later ads repeat lookup
            // and ready.
            Map<String, JSONObject> byPath = new HashMap<>();
            List<String> expected = List.of("/app_init", "/ad_lookup", "/ad_ready", "/ad_nofill", "/video_impression",
                    "/video_finish", "/video_close", "/video_error");
            // Waits up to 10 seconds for each post; a null poll means an expected event never
            // came, and the failure lists the paths seen so far.
            while (!byPath.keySet().containsAll(expected)) {
                JSONObject event = posted.poll(10, TimeUnit.SECONDS);
                assertTrue("missing events, have " + byPath.keySet(), event != null);
                byPath.putIfAbsent(event.getString("path"), event);
            }
            JSONObject init = byPath.get("/app_init");
            assertEquals("E", init.getJSONObject("app").getString("id"));
            assertEquals(12, init.getJSONObject("app").getInt("banner_type"));
            assertEquals("Android", init.getJSONObject("device").getString("os"));
            assertEquals("2.20.0", init.getJSONObject("sdk").getString("ver"));
            assertEquals(1700000000, init.getLong("server_time"));
            assertFalse(init.has("user"));
            // The init event carries its configured type and the network keys, here just 6010.
            assertEquals("{\"type\":\"type_app_init\",\"ext\":{\"adnetwork_keys\":[\"6010\"]}}", init.getJSONObject("event").toString());
            assertEquals("{\"user_ad_id\":\"user6010\",\"adnetwork_key\":\"6010\"}", ext(byPath, "/ad_lookup").toString());
            JSONObject ready = ext(byPath, "/ad_ready");
            // The one retry comes from the loadAd made while the first lookup was pending.
            assertEquals(1, ready.getInt("retry_count"));
            assertTrue(ready.has("try_time"));
            // At the nofill the playing ad had not yet left the queues.
            JSONObject nofill = ext(byPath, "/ad_nofill");
            // The two queues print as JSON arrays and are joined: the prepare queue is empty, and
            // ad6010 is still in the ready queue.
            assertEquals("[][\"ad6010\"]", nofill.get("prepare_queue") + "" + nofill.get("ready_queue"));
            assertTrue(nofill.getLong("nofill_from") > 0);
            JSONObject impression = byPath.get("/video_impression");
            assertEquals("{\"age\":30,\"gender\":1}", impression.getJSONObject("user").toString());
            assertEquals("[][]", ext(byPath, "/video_impression").get("prepare_queue") + "" + ext(byPath, "/video_impression").get("ready_queue"));
            assertEquals("6010", ext(byPath, "/video_finish").getString("adnetwork_key"));
            assertEquals("6010", ext(byPath, "/video_close").getString("adnetwork_key"));
            JSONObject error = ext(byPath, "/video_error");
            // Playing the worker directly after its only ad was used up gives PlayError, code 0,
            // and the network's message.
            assertEquals("PlayError 0 AMoAd failed to play", error.getString("error_type") + " " + error.getInt("error_code") + " " + error.getString("error_message"));
            // The first and last events share one session id, so a single session spans the whole
            // run.
            assertEquals(init.getString("session_id"), byPath.get("/video_error").getString("session_id"));
            while (posted.poll(500, TimeUnit.MILLISECONDS) != null) {
                // the rest (the next ad's lookup and ready) is sent, so nothing is left to retry
            }
            assertFalse(byPath.containsKey("/ad_fill"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    /**
     * Returns event.ext of the first post kept for a path, and throws if that path was never kept.
     */
    private static JSONObject ext(Map<String, JSONObject> byPath, String path) throws Exception {
        return byPath.get(path).getJSONObject("event").getJSONObject("ext");
    }

    @Test
    public void flagsAttributesLanguageAndChecks() throws Exception {
        Bundle meta = new Bundle();
        meta.putBoolean("adfurikun_test", true);
        // The same Bundle is changed later, so turning on adfurikun_detail_log needs no second
        // install of the meta-data.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        // "detail one" is logged before the detail flag is set, so only "detail two" passes the
        // log check below.
        AdLogger logger = AdLogger.getInstance(activity);
        logger.detail("adfurikun", "detail one");
        Ads.reset();
        meta.putBoolean("adfurikun_detail_log", true);
        assertTrue(TestFlags.isDetailLogEnabled(activity));
        logger.detail("adfurikun", "detail two");
        // Only messages starting with "detail" are compared, so other lines under the tag do not
        // matter.
        assertEquals("[detail two]", ShadowLog.getLogsForTag("adfurikun").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("detail")).toList().toString());

        UserAttributes.setGender(AdfurikunSdk.Gender.MALE);
        UserAttributes.setAge(40);
        // -1 is refused, so the age stays 40.
        UserAttributes.setAge(-1);
        assertEquals(40, UserAttributes.getAge());
        Field attributes = VeltaNex.class.getDeclaredField("userAttributes");
        attributes.setAccessible(true);
        // Reads VeltaNex's static userAttributes map by reflection; TreeMap sorts the keys so the
        // string is stable. Here MALE is gender 0, where FEMALE was 1.
        assertEquals("{age=40, gender=0}", new TreeMap<>((Map<?, ?>) attributes.get(null)).toString());

        // With the default locale set to Japanese, the worker must take the "ja" entry, id 7, over
        // the "en" entry's 8.
        Locale.setDefault(Locale.JAPAN);
        AdNetworkConfig network = network("6011");
        network.languageNetworkIds.put("ja", 7);
        network.languageNetworkIds.put("en", 8);
        AdfurikunSdk.addAppId(activity, "L", 12, config(network));
        // No testFlag is set on this network, so test mode comes from the adfurikun_test manifest
        // flag.
        assertTrue(AdfurikunSdk.isTestMode("L"));
        AdnetworkWorker worker = AdfurikunSdk.wrappers.get("L").player.workers.get(0);
        assertEquals(7, worker.networkId);

        worker.declaredPackageName = activity.getPackageName();
        // A matching declared package passes; a different one fails and is logged ending with that
        // package name.
        assertTrue(worker.checkPackageName());
        worker.declaredPackageName = "com.example.other";
        assertFalse(worker.checkPackageName());
        assertTrue(ShadowLog.getLogsForTag("adfurikun").stream().anyMatch(item -> item.msg.endsWith(": com.example.other")));
        // The check is true for a class on the classpath and false for a class name that does not
        // exist.
        assertTrue(worker.checkSdkExists("AMoAd", "com.amoad.AMoAdInterstitialVideo"));
        assertFalse(worker.checkSdkExists("None", "com.example.NoSuchSdk"));
    }
}
