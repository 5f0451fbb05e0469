/*
 * Tests MovieAdView under Robolectric, with ShadowMediaPlayer playing an empty file as a 10 s
 * movie that takes 100 ms to prepare. play moves the main looper's clock forward to drive
 * playback, the overlay timers and the end of the movie. Recorder writes each listener call into
 * heard as a short string, which the tests compare. The tests cover when the overlays appear, the
 * sound toggle, the privacy and clickable cards pausing playback, the end card with replay and
 * reward, skip with and without an end card, the end-card-only mode, and a native ad pausing when
 * it moves off screen. show builds each view with its cards' pages marked as loaded.
 */
package com.ads.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovieAdViewTest {
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private File movie;
    /**
     * The shadow of the most recently created MediaPlayer, stored by the create listener set in
     * setUp.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        movie = new File(activity.getCacheDir(), "movie.mp4");
        // The file is left empty; the shadow's media info supplies the movie's length instead of
        // its contents.
        movie.createNewFile();
        // A 10 s movie that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10_000, 100));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @Test
    public void playsWithOverlaysCardsAndSound() {
        MovieAdView view = show(config(AdConfig.AdType.REWARD, true));
        view.start();
        play(600); // 100 ms to prepare, then 0.5 s played
        // The 10_000 ms movie is reported with a total of 10, and Recorder only logs the call with
        // play time 0.
        assertEquals("[start, prepared, time 0/10]", heard.toString());
        assertTrue(player.isReallyPlaying());
        // Sound starts off, so the left volume is 0.
        assertEquals(0f, player.getLeftVolume(), 0);

        View skip = find(view, SkipButtonView.class), thumbnail = find(view, IconImageView.class), badge = find(view, BadgeTextView.class);
        play(1_600); // 2.1 s
        // At 2.1 s only the thumbnail is shown; the skip button appears by 3.1 s and the badge by
        // 5.1 s, matching the 2, 3 and 5 that config passes in.
        assertShown(true, thumbnail);
        assertShown(false, skip, badge);
        play(1_000); // 3.1 s
        assertShown(true, thumbnail, skip);
        assertShown(false, badge);
        play(2_000); // 5.1 s
        assertShown(true, badge);

        find(view, ToggleIconView.class).performClick();
        // One click on the toggle turns sound on, so the volume goes to 1 and the change is
        // reported.
        assertEquals(1f, player.getLeftVolume(), 0);
        assertTrue(heard.contains("sound true"));

        thumbnail.performClick();
        // The thumbnail's privacy card is added to the window manager as its own window, taken
        // here as its second view.
        CardView privacy = (CardView) ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().get(1);
        assertEquals("http://127.0.0.1/privacy", shadowOf(find(privacy, WebView.class)).getLastLoadedUrl());
        // Playback pauses while the card is open and resumes when the card is closed.
        assertFalse(player.isReallyPlaying());
        closeButton(privacy).performClick();
        assertTrue(player.isReallyPlaying());

        heard.clear();
        // cards lists the CardViews in child order: index 0 is the end card, index 1 the clickable
        // card.
        CardView clickable = cards(view).get(1);
        badge.performClick();
        assertEquals(View.VISIBLE, clickable.getVisibility());
        assertFalse(player.isReallyPlaying());
        closeButton(clickable).performClick();
        assertTrue(player.isReallyPlaying());
        // The badge click reports CLICKABLE_EVENT; opening and closing the card then report pause
        // and resume.
        assertEquals("[click CLICKABLE_EVENT, pause, resume]", heard.toString());

        view.release();
        assertEquals(0, view.getChildCount());
        // release removes every child view and moves the player to its END state.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void endOfMovieShowsEndCardThenReplayThenClosesWithReward() {
        MovieAdView view = show(config(AdConfig.AdType.REWARD, true));
        CardView endCard = cards(view).get(0);
        view.start();
        // 10.5 s is past the 10 s movie, so it finishes and the end card is shown.
        play(10_500);
        assertTrue(heard.contains("finish true"));
        assertEquals(View.VISIBLE, endCard.getVisibility());

        heard.clear();
        replayButton(endCard).performClick();
        play(300);
        assertTrue(heard.toString(), heard.contains("replay"));
        assertTrue(player.isReallyPlaying());
        // After replay and 300 ms more, playback has started over from the beginning.
        assertTrue(view.getPlayTime() < 1_000);
        play(10_000);
        closeButton(endCard).performClick();
        // Closing the end card after a full play reports a reward.
        assertTrue(heard.contains("close true"));
        assertNull(view.getParent());
    }

    @Test
    public void skipShowsEndCardOrClosesWithoutReward() {
        MovieAdView view = show(config(AdConfig.AdType.REWARD, true));
        CardView endCard = cards(view).get(0);
        view.start();
        play(3_500);
        find(view, SkipButtonView.class).performClick();
        // Skipping at 3.5 s shows the end card, and closing it then reports no reward.
        assertEquals(View.VISIBLE, endCard.getVisibility());
        closeButton(endCard).performClick();
        assertEquals("close false", heard.get(heard.size() - 1));
        assertTrue(heard.contains("skip"));

        AdConfig noCard = config(AdConfig.AdType.REWARD, true);
        // Without an end-card URL, a skip closes the ad at once.
        noCard.setEndCardUrl(null);
        heard.clear();
        view = show(noCard);
        view.start();
        play(3_500);
        find(view, SkipButtonView.class).performClick();
        assertEquals("[skip, close false]", heard.subList(heard.size() - 2, heard.size()).toString());
        assertNull(view.getParent());
    }

    @Test
    public void endCardOnlyShowsJustTheCard() {
        AdConfig config = config(AdConfig.AdType.REWARD, false);
        config.setEndCardOnly(true);
        MovieAdView view = show(config);
        view.start();
        // Only the card is shown: no movie plays, start is reported, and finish follows with
        // false.
        assertEquals("[start, finish false]", heard.toString());
        assertEquals(1, view.getChildCount());
        assertEquals(View.VISIBLE, cards(view).get(0).getVisibility());
        view.start(); // started again, it shows the card again
        assertEquals(View.VISIBLE, cards(view).get(0).getVisibility());
    }

    @Test
    public void nativeAdPausesWhenMostlyOffScreen() throws Exception {
        AdConfig config = config(AdConfig.AdType.NATIVE_AD, false);
        config.setHeight(200);
        MovieAdView view = show(config);
        view.start();
        play(500);
        assertTrue(player.isReallyPlaying());
        // Moving the view down by the window's height puts it off screen, which should make the
        // check pause playback.
        view.setTranslationY(activity.getWindow().getDecorView().getHeight());
        awaitPlaying(false);
        view.setTranslationY(0);
        awaitPlaying(true);
        assertTrue(heard.toString(), heard.containsAll(List.of("pause", "resume")));

        // Released between a check on its own thread and the check's part on the UI thread.
        Field handler = MovieAdView.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Looper checks = ((Handler) handler.get(view)).getLooper();
        // The check's looper is paused so that its work queues up, then it is run after the clock
        // has moved; release comes before the main looper runs what that work posted. The test
        // passes if nothing throws.
        shadowOf(checks).pause();
        play(1_000);
        shadowOf(checks).idle();
        view.release();
        ShadowLooper.idleMainLooper();
    }

    private AdConfig config(AdConfig.AdType type, boolean overlays) {
        AdConfig config = new AdConfig();
        config.setAdType(type);
        config.setWidth(300);
        config.setHeight(400);
        config.setVideoFile(movie);
        config.setEndCardUrl("http://127.0.0.1/end");
        // With overlays the video info gets 3, otherwise -1.
        config.setVideoInfo(new VideoInfo(movie, 0, 0, overlays ? 3 : -1, true));
        if (overlays) {
            config.setThumbnail(new Thumbnail("http://127.0.0.1/privacy", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 2));
            config.setClickableCard(new CardConfig("http://127.0.0.1/card", "More", 1, 5));
            config.setSoundButtonVisible(true);
        }
        return config;
    }

    /** Adds the ad to the screen with its cards' pages loading fine, and lays it out. */
    private MovieAdView show(AdConfig config) {
        MovieAdView view = new MovieAdView(activity, config);
        view.setAdViewListener(new Recorder());
        for (CardView card : cards(view)) {
            // Each card's page is marked as loaded before the view is attached, as on a normal
            // network.
            shadowOf(find(card, WebView.class)).performSuccessfulPageLoadClientCallbacks();
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        // Advancing by 0 runs only what is already due, such as the layout posted by the addition.
        play(0);
        return view;
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the native ad's visibility check (on its own thread) run until the movie plays or not. */
    private void awaitPlaying(boolean playing) throws InterruptedException {
        // Up to 50 rounds of moving the clock on 1 s, giving the check's thread 50 ms, then
        // running what it posted to the UI thread.
        for (int i = 0; i < 50 && player.isReallyPlaying() != playing; i++) {
            play(1_000);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(playing, player.isReallyPlaying());
    }

    private static void assertShown(boolean shown, View... views) {
        for (View view : views) {
            assertEquals(shown, view.getVisibility() == View.VISIBLE);
        }
    }

    private static List<CardView> cards(ViewGroup group) {
        List<CardView> cards = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof CardView) {
                cards.add((CardView) group.getChildAt(i));
            }
        }
        return cards;
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View closeButton(CardView card) {
        // The card's close button is its second child and the replay button its third.
        return card.getChildAt(1);
    }

    private static View replayButton(CardView card) {
        return card.getChildAt(2);
    }

    private class Recorder implements AdViewListener {
        public void onPrepared() { heard.add("prepared"); }
        public void onStart() { heard.add("start"); }
        public void onPause() { heard.add("pause"); }
        public void onResume() { heard.add("resume"); }
        public void onReplay() { heard.add("replay"); }
        public void onChangedPlayTime(int playTime, int totalDuration) {
            // Only the call with play time 0 is logged, which keeps heard short and its order
            // stable.
            if (playTime == 0) heard.add("time " + playTime + "/" + totalDuration);
        }
        public void onSkip() { heard.add("skip"); }
        public void onFinish(boolean withClose) { heard.add("finish " + withClose); }
        public void onClose(boolean shouldReward) { heard.add("close " + shouldReward); }
        public void onClicked(MovieAdView.ClickTarget clickTarget) { heard.add("click " + clickTarget); }
        public void onFailure(MovieAdView.ErrorCode errorCode, String errorUrl) { heard.add("error " + errorCode); }
        public void onSoundChange(boolean isSoundOn) { heard.add("sound " + isSoundOn); }
    }
}
