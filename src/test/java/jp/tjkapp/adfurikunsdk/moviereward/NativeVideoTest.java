/*
 * Drives NativeAdVideoView under Robolectric with three kinds of native ad: a movie file played by
 * a MediaPlayer, an end-card-only video, and a network's own content behind AdNetworkAdapter. Each
 * ad comes from adapter(), which registers an app id, hooks the shared Ads listener, builds a
 * NativeMovieAdapter and clears what was heard while loading. Each check therefore sees only
 * events after binding. Playback is read from the shadow of the last MediaPlayer created, and log
 * lines are compared with their prefix stripped.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.view.MovieAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static jp.tjkapp.adfurikunsdk.moviereward.Ads.config;
import static jp.tjkapp.adfurikunsdk.moviereward.Ads.idle;
import static jp.tjkapp.adfurikunsdk.moviereward.Ads.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoTest {
    /**
     * Every view and adapter here uses 320x180; the content adapter sees it as "size 320x180".
     */
    private static final AdSize SIZE = new AdSize(320, 180);
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Ads ads = new Ads();
    /**
     * The create listener sets this to the latest MediaPlayer's shadow, so it always follows the
     * movie bound last.
     */
    private ShadowMediaPlayer player;

    @After
    public void tearDown() throws Exception {
        Ads.reset();
    }

    @Test
    public void movieAdPlaysInAMovieAdViewAndReportsBack() throws Exception {
        File file = new File(activity.getCacheDir(), "movie.mp4");
        file.createNewFile();
        // The file only has to exist; its 10-second length and 100 ms preparation delay come from
        // this MediaInfo.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10_000, 100));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        NativeMovieAdapter adapter = adapter("N", network("6012", "native_type", "movie", "video_file", file.getAbsolutePath(),
                "click_url", "http://127.0.0.1/click", "end_card_url", "http://127.0.0.1/end"));
        assertTrue(adapter.isReady());
        NativeAdVideoView view = show();
        view.bindAdInfo(adapter.getNativeAdInfo());
        MovieAdView movie = (MovieAdView) view.getChildAt(0);
        assertEquals("ToggleIconView", movie.getChildAt(movie.getChildCount() - 1).getClass().getSimpleName()); // sound button
        idle(0);
        // Seeking to 4 of 10 seconds before starting means the play time reads at least 4000 ms
        // after 300 ms of play.
        view.seekTo(4_000, 10_000);
        view.startPlayback();
        idle(300);
        assertTrue(player.isReallyPlaying());
        assertTrue(movie.getPlayTime() >= 4_000);
        // The movie takes the view's full width, 320.
        assertEquals(SIZE.getWidth(), movie.getLayoutParams().width);
        // Clicking the video surface is what logs "native click".
        movie.getChildAt(0).performClick();
        view.pausePlayback();
        assertPlaying(false);
        view.replay();
        assertPlaying(true);
        view.stopPlayback();
        view.replay(); // stopped stays stopped until started again
        assertPlaying(false);
        view.startPlayback();
        assertPlaying(true);
        idle(10_500); // the movie ends before its end card page could load
        // Start is followed by failed, not finish: the movie ended with its end card unloaded,
        // logged as NO_NETWORK.
        assertEquals("[start MovieData N 6012, failed MovieData N 6012]", ads.heard.subList(0, 2).toString());
        assertLogged("native click", "native error NO_NETWORK");

        // A movie that cannot play.
        view.bindAdInfo(adapter("M", network("6011", "native_type", "movie", "video_file", "missing.mp4",
                "click_url", "http://127.0.0.1/click")).getNativeAdInfo());
        idle(0);
        view.startPlayback();
        idle(0);
        // missing.mp4 has no MediaInfo registered, so the player fails and the ad reports failed
        // with PLAYER_ITEM_PLAY_FAILURE.
        assertEquals("[start MovieData M 6011, failed MovieData M 6011]", ads.heard.subList(0, 2).toString());
        assertLogged("native error PLAYER_ITEM_PLAY_FAILURE");
    }

    @Test
    public void endCardOnlyOrTheNetworksNativeContent() {
        // A video type with only an end card: start shows the card, and touching it finishes the
        // ad.
        NativeMovieAdapter adapter = adapter("V", network("6013", "native_type", "video", "end_card_url", "http://127.0.0.1/end"));
        NativeAdVideoView view = show();
        view.bindAdInfo(adapter.getNativeAdInfo());
        idle(0);
        view.startPlayback();
        // The card is the first child of the view's first child, and its own first child takes the
        // touch.
        ViewGroup card = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        card.getChildAt(0).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("[start MovieData V 6013, finish MovieData V 6013]", ads.heard.subList(0, 2).toString());
        assertLogged("native click");
        adapter.destroy();

        List<String> calls = new ArrayList<>();
        AdfurikunMovieNativeAdInfo info = adapter("C", network("6014")).getNativeAdInfo();
        // The info's content is swapped for a recording adapter, so the calls list shows the order
        // in which the view drives it.
        info.nativeAdContent = content(calls);
        view.bindAdInfo(info);
        view.setVideoListener(new AdfurikunNativeAdVideoListener() { });
        view.startPlayback();
        view.pausePlayback();
        view.stopPlayback();
        view.replay();
        // After all the playback calls the view still holds a single child.
        assertEquals(1, view.getChildCount());
        view.reset();
        // Each check for the content makes a view too.
        assertEquals("[size 320x180, listener, view, view, resume, view, pause, view, resume, destroy]", calls.toString());
        // A network with no native content gives info whose content is null.
        assertNull(adapter("D", network("6015")).getNativeAdInfo().getNativeAdContent());
    }

    /** An app id's native ads, loaded, whose plays this test hears. */
    private NativeMovieAdapter adapter(String appId, AdNetworkConfig network) {
        // 16 is the banner type used for native ads here; the reward tests use 12.
        AdfurikunSdk.addAppId(activity, appId, 16, config(network));
        AdfurikunSdk.wrappers.get(appId).setListener(ads);
        NativeMovieAdapter adapter = new NativeMovieAdapter(activity, appId, SIZE);
        // Loading is posted to the main looper, so it must finish before the heard list is
        // cleared.
        idle(0);
        ads.heard.clear();
        return adapter;
    }

    private NativeAdVideoView show() {
        // Built with app id "N" whatever ad is bound later, and attached to the activity's content
        // so it is laid out.
        NativeAdVideoView view = new NativeAdVideoView(activity, "N", SIZE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    private void assertPlaying(boolean playing) {
        // 100 ms of looper time lets the player settle before its state is read.
        idle(100);
        assertEquals(playing, player.isReallyPlaying());
    }

    private static void assertLogged(String... lines) {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("adfurikun")) {
            // The greedy pattern strips everything up to the last ") ", leaving just the message,
            // e.g. "native click".
            logged.add(item.msg.replaceAll(".*\\) ", ""));
        }
        for (String line : lines) {
            assertTrue(logged.toString(), logged.contains(line));
        }
    }

    /**
     * Records each call by name in order; createView returns a new empty FrameLayout each time.
     */
    private AdNetworkAdapter content(final List<String> calls) {
        return new AdNetworkAdapter() {
            public void onDimensionsChanged(int width, int height) { calls.add("size " + width + "x" + height); }
            public View createView() { calls.add("view"); return new FrameLayout(activity); }
            public void pause() { calls.add("pause"); }
            public void resume() { calls.add("resume"); }
            public void destroy() { calls.add("destroy"); }
            public void setVideoListener(AdfurikunNativeAdVideoListener listener) { calls.add("listener"); }
        };
    }
}
