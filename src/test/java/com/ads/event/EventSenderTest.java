/*
 * Tests EventSender against a local HttpServer that records each request as "METHOD URI body" in
 * hits and answers with the status that a test sets. newProcess clears the sender's in-memory
 * state by reflection, so only the cache file "event.q" carries events from one simulated process
 * to the next. Retry delays run on Robolectric's main looper and are fired by moving its clock
 * with advance. senderIdle runs whatever is due on the sender's own looper, and listener callbacks
 * are collected in heard. The tests cover order, pause and resume, the retry backoff and the final
 * drop, a restart with a saved queue, offline spells, and loading a large file.
 */
package com.ads.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.a.utils.FileBasedQueue;
import com.a.utils.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventSenderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * For example "POST /post {\"event\":\"open\"}"; next takes entries in arrival order.
     */
    private final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    /**
     * Synchronized because the sender's callbacks add entries from another thread while the test
     * reads the list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the server thread reads these values while the test thread changes them.
     */
    private volatile int status = 200;
    /**
     * When set, the server waits up to 10 s on this latch before it replies, so a test can act
     * while a request is still in flight.
     */
    private volatile CountDownLatch hold;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port it actually
        // chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            try {
                if (hold != null) hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Clears any state an earlier test left behind before init runs on a fresh sender.
        newProcess();
        EventSender.init(context);
        EventSender.setListener(new EventSender.EventCallback() {
            public void onStartEvent(String url) { heard.add("start " + url); }
            public void onFinishEvent(String url, boolean success) { heard.add("finish " + url + " " + success); }
            public void onRetryEvent(String url, int retry) { heard.add("retry " + retry); }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        newProcess();
    }

    @Test
    public void sendsEventsInOrderAndHoldsThemWhilePaused() throws Exception {
        // The __OS__, __MODEL__ and __LANGUAGE__ placeholders are filled in before sending; the
        // expected values are checked below.
        EventSender.sendGet(base + "/get?os=__OS__&model=__MODEL__&lang=__LANGUAGE__");
        HashMap<String, String> params = new HashMap<>();
        params.put("__USER__", "a b");
        EventSender.sendGetWithParams(base + "/params?user=__USER__", params);
        EventSender.sendPost(base + "/post", new JSONObject().put("event", "open"));
        assertEquals("GET /get?os=Android&model=robolectric&lang=en", next());
        // The value "a b" from the params map is URL-encoded, so the space arrives as "+".
        assertEquals("GET /params?user=a+b", next());
        assertEquals("POST /post {\"event\":\"open\"}", next());
        // Six callbacks: one start and one finish for each of the three events, with the URLs as
        // they were sent after filling.
        await(() -> heard.size() == 6);
        senderIdle();
        assertEquals("start " + base + "/get?os=Android&model=robolectric&lang=en", heard.get(0));
        assertEquals("finish " + base + "/post true", heard.get(5));

        EventSender.pause();
        EventSender.sendGet(base + "/later");
        // While paused, the event is held and nothing reaches the server within 500 ms.
        assertNull(hits.poll(500, TimeUnit.MILLISECONDS));
        EventSender.resume();
        assertEquals("GET /later", next());
    }

    @Test
    public void retriesWithBackoffThenDrops() throws Exception {
        // Every request now fails with 500, so each one is retried.
        status = 500;
        EventSender.sendGet(base + "/fail");
        next();
        next(); // the first retry goes at once
        // The retry count lives in the library's preferences, so waiting for it to reach 2 shows
        // that both failures have been handled.
        await(() -> retries() == 2);
        Thread.sleep(100);
        advance(29_000);
        // The clock now stands 29 s after the second retry, and nothing has been sent yet.
        assertNull(hits.poll(300, TimeUnit.MILLISECONDS));
        advance(1_000); // then after 30 s, 120 s, 270 s and 480 s
        next();
        for (int i = 0; i < 3; i++) {
            // Moves the clock on 10 s at a time until each of the last three retries arrives.
            await(() -> { advance(10_000); return !hits.isEmpty(); });
            next();
        }
        await(() -> heard.contains("finish " + base + "/fail false"));
        senderIdle(); // the drop is heard before the count is reset
        assertEquals("[retry 1, retry 2, retry 3, retry 4, retry 5]", heard.stream().filter(s -> s.startsWith("retry")).toList().toString());
        // After the drop the stored retry count is back to 0.
        assertEquals(0, retries());

        // A refused connection is retried too.
        heard.clear();
        // Nothing is expected to listen on port 1 of the loopback address, so the connection is
        // refused.
        EventSender.sendGet("http://127.0.0.1:1/refused");
        await(() -> heard.contains("retry 1"));
    }

    @Test
    public void newProcessSendsTheQueueTheLastOneLeft() throws Exception {
        // While paused, events only go to the queue, which is written to event.q as one JSON line
        // per event.
        EventSender.pause();
        EventSender.sendPost(base + "/post", new JSONObject().put("id", 7));
        EventSender.sendGet(base + "/get");
        String saved = new String(Files.readAllBytes(new File(context.getCacheDir(), "event.q").toPath()));
        assertEquals(2, saved.split("\n").length);
        // The POST body is saved as an escaped JSON string under the key "pramString".
        assertTrue(saved, saved.contains("\"pramString\":\"{\\\"id\\\":7}\""));

        // A new process that reads the saved queue sends the two old events, in order, before the
        // new one.
        newProcess();
        EventSender.init(context);
        EventSender.sendGet(base + "/new");
        assertEquals("POST /post {\"id\":7}", next());
        assertEquals("GET /get", next());
        assertEquals("GET /new", next());
    }

    @Test
    public void aRequestThatFailsWhilePausedWaitsForResume() throws Exception {
        status = 500;
        // The held reply keeps the failure from coming back until after the pause below, so the
        // failed request is seen while paused.
        hold = new CountDownLatch(1);
        EventSender.sendGet(base + "/fail");
        next();
        EventSender.pause();
        hold.countDown();
        assertNull(hits.poll(500, TimeUnit.MILLISECONDS));
        status = 200;
        EventSender.resume();
        // After resume, the retry goes out once its delay has passed, so the clock moves 3 s at a
        // time until it arrives.
        await(() -> { advance(3_000); return !hits.isEmpty(); });
        assertEquals("GET /fail", next());
    }

    @Test
    public void aWaitingRetryGoesOnAfterResumesAndOfflineSpells() throws Exception {
        status = 500;
        EventSender.sendGet(base + "/fail");
        next();
        next();
        await(() -> retries() == 2);
        senderIdle();
        EventSender.resume(); // a resume while the retry waits spends no retry
        EventSender.resume();
        assertEquals(2, retries());
        EventSender.pause();
        EventSender.resume(); // a retry that a pause held goes at once
        next();
        await(() -> retries() == 3);
        Thread.sleep(100);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the sender sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        advance(120_000); // the retry falls due offline
        senderIdle();
        EventSender.pause();
        EventSender.resume(); // and a resume offline
        senderIdle();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        status = 200;
        EventSender.sendGet(base + "/new");
        // Back online, the retried /fail goes out before the newer /new event.
        await(() -> { advance(3_000); return !hits.isEmpty(); });
        assertEquals("GET /fail", next());
        assertEquals("GET /new", next());
    }

    @Test
    public void loadsAQueueFileLargerThanTheReadBufferAndSkipsABadLine() throws Exception {
        StringBuilder saved = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            saved.append(i == 150 ? "not json\n" : "{\"sendType\":\"GET\",\"url\":\"" + base + "/q" + i + "\"}\n");
        }
        Files.write(new File(context.getCacheDir(), "event.q").toPath(), saved.toString().getBytes());
        newProcess();
        EventSender.init(context);
        assertEquals(299, FileBasedQueue.getInstance("event", context).size());
    }

    private String next() throws InterruptedException {
        String hit = hits.poll(10, TimeUnit.SECONDS);
        assertTrue("no request came", hit != null);
        return hit;
    }

    private int retries() {
        // Reads "eventRetry" from the "VeltaNexLibrary" preferences, giving 0 when it has never
        // been set.
        return PreferenceHelper.getInt(context, "VeltaNexLibrary", "eventRetry", 0);
    }

    private static void advance(long ms) {
        // Moves the main looper's clock forward by ms and runs each delayed task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks up to 500 times, 20 ms apart, about 10 s in all, before failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the sender's thread has run what is due on it. */
    private static void senderIdle() throws Exception {
        // The handler field is private, so reflection is needed to reach the sender's looper.
        Field field = EventSender.class.getDeclaredField("handler");
        field.setAccessible(true);
        shadowOf(((Handler) field.get(EventSender.getInstance())).getLooper()).idle();
    }

    /** Drops what lives only in memory, as a new process would. */
    private static void newProcess() throws Exception {
        EventSender sender = EventSender.getInstance();
        Handler handler = (Handler) set(sender, "handler", null);
        if (handler != null) {
            // Quitting the old looper ends the old sender thread's loop, as a process exit would.
            handler.getLooper().quit();
        }
        set(sender, "eventStore", null);
        set(sender, "currentEvent", null);
        set(sender, "listener", null);
        set(null, "instances", null);
    }

    private static Object set(Object owner, String name, Object value) throws Exception {
        // A null owner means the static "instances" field of FileBasedQueue; every other name is a
        // field of the EventSender instance.
        Field field = (owner == null ? FileBasedQueue.class : EventSender.class).getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(owner);
        field.set(owner, value);
        return old;
    }
}
