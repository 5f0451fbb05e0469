/*
 * Tests playing reward ads under Robolectric. It covers a wrapper with two ready networks, play
 * without a ready ad or network, and the MovieReward, MovieInter and MovieNativeAdFlex entry
 * points each with its own listener. It also checks that MovieState delivers its events on the
 * main thread. Ads records each callback as a line in heard, which the tests compare whole, and
 * idle advances the main looper so posted callbacks run.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.amoad.AMoAdInterstitialVideo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static jp.tjkapp.adfurikunsdk.moviereward.Ads.config;
import static jp.tjkapp.adfurikunsdk.moviereward.Ads.idle;
import static jp.tjkapp.adfurikunsdk.moviereward.Ads.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardPlayTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Ads ads = new Ads();

    @After
    public void tearDown() throws Exception {
        Ads.reset();
    }

    @Test
    public void readyWorkersPlayWithTheirMovieData() {
        // 6010 gets sid s1 and tag t1 so its video can be reached through sharedInstance later;
        // 6011 has no extras.
        AdfurikunSdk.addAppId(activity, "A", 12, config(network("6010", "sid", "s1", "tag", "t1"), network("6011")));
        RewardAdWrapper ad = AdfurikunSdk.wrappers.get("A");
        ad.setListener(ads);
        assertFalse(ad.isAdReady());
        ad.onStart();
        idle(0);
        // One prepare per network that became ready.
        assertEquals("[prepare A, prepare A]", ads.heard.toString());
        assertEquals(2, ad.player.getReadyWorkers().size());
        assertTrue(ad.isAdReady());

        // AppLovin's stand-in was ready first and plays through; AMoAd's plays until it is closed.
        ads.heard.clear();
        // 6011 was ready first, so it plays, closes on its own, and then prepares again.
        ad.play();
        idle(0);
        assertEquals("[start MovieData A 6011, finish MovieData A 6011, close MovieData A 6011, prepare A]", ads.heard.toString());
        ads.heard.clear();
        ad.play();
        idle(0);
        assertEquals("[start MovieData A 6010]", ads.heard.toString());
        // The ad stays playable while 6010's video is shown and not yet dismissed.
        assertTrue(ad.isPlayable());
        // Dismissing the s1/t1 video completes and closes 6010's play, after which it prepares
        // again.
        AMoAdInterstitialVideo.sharedInstance(activity, "s1", "t1").dismiss(activity);
        idle(0);
        assertEquals("[start MovieData A 6010, finish MovieData A 6010, close MovieData A 6010, prepare A]", ads.heard.toString());
        assertEquals("AMoAd", ad.player.workers.get(0).getMovieData().adnetworkName);
    }

    @Test
    public void withoutNetworkOrReadyAdPlayFails() {
        AdfurikunSdk.addAppId(activity, "B", 12, config(network("6012")));
        RewardAdWrapper ad = AdfurikunSdk.wrappers.get("B");
        ad.setListener(ads);
        // Played before onStart with nothing loaded, so it fails and the network reads Unknown.
        ad.play();
        ad.onStart();
        idle(0);
        // With no active network the second play fails too, though isAdReady is still true.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ad.play();
        idle(0);
        assertEquals("[failed MovieData B Unknown, prepare B, failed MovieData B Unknown]", ads.heard.toString());
        assertTrue(ad.isAdReady());
    }

    @Test
    public void adaptersReachTheSdkAndHearTheirOwnAppId() {
        // Each entry point takes its own app id and config.
        MovieReward reward = new MovieReward(activity, "R", config(network("6011")));
        MovieInter inter = new MovieInter(activity, "I", config(network("6012")));
        AdNetworkConfig test = network("6013");
        // testFlag "1" on 6013 is what sets flex apart: it reports test mode while reward does
        // not.
        test.testFlag = "1";
        MovieNativeAdFlex flex = new MovieNativeAdFlex(activity, "F", config(test));
        Ads rewardHeard = new Ads(), interHeard = new Ads(), flexHeard = new Ads();
        reward.setAdfurikunMovieObjectListener(rewardHeard);
        inter.setAdfurikunMovieObjectListener(interHeard);
        flex.setAdfurikunMovieObjectListener(flexHeard);
        assertFalse(reward.isPrepared());
        reward.onResume();
        // MovieInter's onResume takes the activity; the other two take no argument.
        inter.onResume(activity);
        flex.onResume();
        idle(0);
        assertTrue(reward.isPrepared() && inter.isPrepared() && flex.isPrepared());
        assertFalse(reward.isTestMode());
        assertTrue(flex.isTestMode());

        reward.play();
        inter.play();
        flex.play();
        idle(0);
        // Each listener hears only its own app id, with its own data class.
        assertHeard(rewardHeard.heard, "MovieRewardData R 6011");
        assertHeard(interHeard.heard, "MovieInterData I 6012");
        assertHeard(flexHeard.heard, "MovieNativeAdFlexData F 6013");

        // After onPause and onDestroy, play brings no callbacks and the ad is no longer prepared.
        reward.onPause();
        reward.onDestroy();
        rewardHeard.heard.clear();
        reward.play();
        idle(0);
        assertFalse(reward.isPrepared());
        assertEquals("[]", rewardHeard.heard.toString());
        inter.onDestroy();
        flex.onDestroy();
    }

    /**
     * One full play between two prepares; the prepare lines carry no data.
     */
    private static void assertHeard(List<String> heard, String data) {
        assertEquals("[prepare, start " + data + ", finish " + data + ", close " + data + ", prepare]", heard.toString());
    }

    @Test
    public void movieStateDeliversOnTheUiThread() {
        // All three flags are set before dispatching, so one dispatch delivers start, failed and
        // close.
        MovieState state = new MovieState();
        state.setMovieData(new MovieData("S", "6011", "AppLovin"));
        state.setStarted(true);
        state.setFailed(true);
        state.setClosed(true);
        // An array, so the anonymous listener can record the thread that ran onAdClose.
        final Thread[] thread = new Thread[1];
        AdfurikunMovieListener listener = new Ads() {
            @Override
            public void onAdClose(MovieData data) {
                super.onAdClose(data);
                thread[0] = Thread.currentThread();
            }
        };
        // The first dispatch is made with no activity; the final check shows exactly one of each
        // event across both dispatches.
        AdfurikunSdk.setActivity(null);
        state.dispatchEvents(listener);
        AdfurikunSdk.setActivity(activity);
        // The second dispatch comes from a new thread, yet the close callback must still run on
        // the main looper's thread.
        Thread caller = new Thread(() -> state.dispatchEvents(listener));
        caller.start();
        // Idles 10 ms at a time, up to 500 times (5 seconds), until the caller thread has ended
        // and the close callback has run.
        for (int i = 0; i < 500 && (caller.isAlive() || thread[0] == null); i++) {
            idle(10);
        }
        assertEquals("[start MovieData S 6011, failed MovieData S 6011, close MovieData S 6011]", ((Ads) listener).heard.toString());
        assertEquals(activity.getMainLooper().getThread(), thread[0]);
        assertNotSame(caller, thread[0]);
    }
}
