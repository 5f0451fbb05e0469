/*
 * Robolectric tests for viewability tracking. They cover a monitoring view that samples how much
 * of its parent ad frame is on screen, a helper that computes the in-view rate, and a pool plus
 * shared monitor that hold listeners. adView builds a shown Activity with a 100x100 px ad frame.
 * Each test then moves the paused main looper forward with idle, so scheduled checks run in fake
 * time. Listener callbacks go into events in the order they arrive, and the tests compare the
 * whole list, so order matters.
 */
package com.amoad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.amoad.common.ListenerPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<String> events = new ArrayList<>();

    /** A 100x100 px ad view at the top left of a shown Activity. */
    private FrameLayout adView(int leftMargin) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout ad = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
        // A negative margin pushes the frame past the left edge of root. At -50, 50 of its 100 px
        // stay on screen.
        lp.leftMargin = leftMargin;
        root.addView(ad, lp);
        activity.setContentView(root);
        // Runs layout and any posted work before the frame is handed back, so the tests measure a
        // laid-out view.
        idle(100);
        return ad;
    }

    private static void idle(long millis) {
        // Moves the main looper's fake clock forward by millis and runs every task that falls due
        // in that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void viewableImpression() {
        FrameLayout ad = adView(0);
        ViewabilityMonitoringView vmv = new ViewabilityMonitoringView(ad.getContext(),
                AMoAdInViewRateMonitor.VIMP_PIXEL_REQUIREMENTS, AMoAdInViewRateMonitor.VIMP_TIME_REQUIREMENTS,
                new ViewabilityMonitoringView.Listener() {
                    public void onCompleted(ViewabilityMonitoringView v) { events.add("completed"); }
                    public void onAborted(ViewabilityMonitoringView v) { events.add("aborted"); }
                });
        ad.addView(vmv);
        idle(1000);                 // two samples in view
        // At -75 only 25 of the 100 px are on screen.
        ad.setTranslationX(-75);    // a quarter in view: the count starts over
        idle(500);
        ad.setTranslationX(0);
        idle(1000);
        // One second back in view is still not enough, which shows the earlier in-view samples
        // were discarded.
        assertEquals(List.of(), events);
        idle(500);                  // third sample in a row: 1 s in view
        assertEquals(List.of("completed"), events);
        idle(2000);
        // Detaching the monitoring view after it completed still reports aborted, so one listener
        // can receive both callbacks, in that order.
        ad.removeView(vmv);
        idle(10);
        assertEquals(List.of("completed", "aborted"), events);
    }

    @Test
    public void calcInViewRate() {
        assertEquals(1f, AMoAdUtils.calcInViewRate(adView(0)), 0.001f);
        FrameLayout half = adView(-50);
        assertEquals(0.5f, AMoAdUtils.calcInViewRate(half), 0.001f);
        // INVISIBLE gives exactly 0 (delta 0f) even though the geometry has not changed.
        half.setVisibility(View.INVISIBLE);
        assertEquals(0f, AMoAdUtils.calcInViewRate(half), 0f);
    }

    @Test
    public void pool() {
        ListenerPool<String> pool = new ListenerPool<>();
        assertTrue(pool.add("a"));
        // A duplicate add returns false and leaves the size at 1.
        assertFalse(pool.add("a"));
        assertEquals(1, pool.size());

        View view = new View(RuntimeEnvironment.getApplication());
        AMoAdInViewRateMonitor monitor = AMoAdInViewRateMonitor.sharedInstanceForView(view);
        // Compared by identity: the same view gets back the same monitor object.
        assertTrue(monitor == AMoAdInViewRateMonitor.sharedInstanceForView(view));
        AMoAdInViewRateMonitor.Listener a = rate -> events.add("a");
        AMoAdInViewRateMonitor.Listener b = rate -> events.add("b");
        monitor.addListener(a);
        monitor.addListener(b);
        // Adding a again adds no second copy, so after 500 ms each listener has heard exactly
        // once, in the order they were added.
        monitor.addListener(a);
        idle(500);
        assertEquals(List.of("a", "b"), events);
        monitor.removeListener(a);
        idle(500);
        assertEquals(List.of("a", "b", "b"), events);
        monitor.removeListener(b);
        // Once the last listener is removed, the main looper is expected to have no task
        // scheduled, which means the monitor stops its timer.
        assertEquals(Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
