/*
 * Tests CardView, the WebView-based card of an ad, with Robolectric's shadows standing in for page
 * loads, activity starts and the network. With a network, start loads the configured end-card URL
 * and the card reports ready. A touch and each link are reported through the listener as clicks;
 * market links open in an ACTION_VIEW activity, while http links stay in the WebView. A link no
 * activity handles, or a failed page, is reported as an error and the card is no longer ready.
 * Without a network, start reports an error flagged as no internet and loads nothing.
 */
package com.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardViewTest {
    private static final String END = "http://127.0.0.1/end";
    private final List<String> heard = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void loadsThePageAndReportsTouchesLinksAndErrors() {
        CardView card = card();
        WebView web = (WebView) card.getChildAt(0);
        // Makes the shadow WebView report a successful page load, which the card needs before
        // isReady turns true.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        card.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(END, shadowOf(web).getLastLoadedUrl());
        assertTrue(card.isReady());

        // The touch itself is reported as a click with a null URL, the first entry in heard.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An http link returns false, so it loads in the WebView and no activity is started, yet
        // it is still reported as a click.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/more"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=app"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=app", opened.getDataString());

        // A deep link nothing opens, then a page that fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "app://none"));
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", END);
        // A page that finishes after an error leaves the card not ready.
        client.onPageFinished(web, END);
        assertFalse(card.isReady());
        assertEquals("[click null, click http://127.0.0.1/more, click market://details?id=app, click app://none, error app://none false, error "
                + END + " false]", heard.toString());
    }

    @Test
    public void withoutNetworkReportsAnErrorWithoutLoading() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the device appear offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        CardView card = card();
        card.start();
        assertNull(shadowOf((WebView) card.getChildAt(0)).getLastLoadedUrl());
        assertEquals("[error " + END + " true]", heard.toString());
    }

    private CardView card() {
        AdConfig config = new AdConfig();
        config.setWidth(300);
        config.setHeight(400);
        config.setEndCardUrl(END);
        CardView card = new CardView(activity, config, AdWebView.CardType.END_CARD);
        card.setListener(new CardView.Listener() {
            public void onClose() { heard.add("close"); }
            public void onReplay() { heard.add("replay"); }
            public void onClick(String url) { heard.add("click " + url); }
            public void onError(String url, boolean noInternet) { heard.add("error " + url + " " + noInternet); }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(card);
        // Runs what the addition posted to the main looper before the card is used.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }
}
