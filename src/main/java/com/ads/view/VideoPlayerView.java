/*
 * Wraps one MediaPlayer and the TextureView it draws on, and drives a repeating tick on the main
 * looper while the movie plays. resume creates the player lazily and records playWhenReady.
 * onPrepared then seeks to any saved position and plays only if that flag is still set, so a pause
 * before preparation finishes keeps the movie stopped. The inner Player receives every player and
 * surface callback and is also the tick Runnable, so removeCallbacks(events) is how ticks stop.
 * destroy releases the player and surface and drops the listener.
 */
package com.ads.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ads.logging.AdsLogger;

/**
 * Plays the config's video file with a MediaPlayer onto a TextureView fitted to the ad's size.
 * The player is prepared on the first start(); a start() before it is ready plays once it is.
 * Times are milliseconds except onProgress, which gives whole seconds.
 */
class VideoPlayerView extends FrameLayout {

    interface VideoStateListener {
        /**
         * Every tick while playing, with the play time in ms.
         */
        void onTick(int progress);
        /**
         * The prepared movie began to play.
         */
        void onStart();
        /**
         * The seek of stop() is done.
         */
        void onSeekDone();
        void onCompleted();
        void onError();
        /**
         * The play time and duration in seconds, each time the played second changes.
         */
        void onProgress(int progress, int duration);
    }

    /**
     * Tick period, so onTick fires about four times a second.
     */
    private static final int TICK_MS = 250;

    private AdConfig adConfig;
    private TextureView textureView;
    private Surface surface;
    private MediaPlayer player;
    private VideoStateListener listener;
    /**
     * Ticks run on the main looper, so player state is read on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player events = new Player();
    /**
     * True from onPrepared until destroy; calls that need a prepared player are guarded by it.
     */
    private boolean prepared = false;
    /**
     * Ensures onStart is sent only the first time play runs, not on every resume.
     */
    private boolean started = false;
    /**
     * Whether the caller wants playback. resume sets it, pause clears it, and onPrepared reads it.
     */
    private boolean playWhenReady = false;
    /**
     * Set by stop or setSeeking. Only a seek made while it is set produces onSeekDone, so the seek
     * to seekOnPrepare stays silent.
     */
    private boolean seeking = false;
    private boolean soundEnabled;
    /**
     * Position in ms that is applied once the player is prepared, and reported as progress until
     * then.
     */
    private int seekOnPrepare = 0;
    /**
     * -1 forces an onProgress on the first tick, including one for second 0.
     */
    private int lastSecond = -1;
    private int videoWidth;
    private int videoHeight;

    public VideoPlayerView(Context context, AdConfig adConfig) {
        super(context);
        this.adConfig = adConfig;
        // With a sound button the movie starts muted: the button starts unchecked.
        this.soundEnabled = !adConfig.isSoundButtonVisible();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = new TextureView(context);
        // The surface may arrive before or after the player, and whichever comes second attaches
        // it: prepare or onSurfaceTextureAvailable.
        textureView.setSurfaceTextureListener(events);
        addView(textureView);
        refreshLayoutSize();
    }

    public void setListener(VideoStateListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the player and plays (after a replay it comes back from behind the end card).
     */
    public void start() {
        setVisibility(VISIBLE);
        resume();
    }

    public void resume() {
        playWhenReady = true;
        // The first call creates and prepares the player. While it is preparing, later calls do
        // nothing more, and onPrepared plays because playWhenReady is set.
        if (player == null) {
            prepare();
        } else if (prepared) {
            play();
        }
    }

    private void prepare() {
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(events);
            player.setOnCompletionListener(events);
            player.setOnErrorListener(events);
            player.setOnSeekCompleteListener(events);
            player.setOnVideoSizeChangedListener(events);
            if (surface != null) {
                player.setSurface(surface);
            }
            // Any exception from here back to the player's creation is logged and reported as
            // onError. player is usually already set by then, so a later resume does not prepare
            // again.
            player.setDataSource(adConfig.getVideoFile().getAbsolutePath());
            player.prepareAsync();
        } catch (Exception e) {
            AdsLogger.error("movie not playable: " + e);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    private void play() {
        // Volume is applied before each start, because soundEnabled may have changed while no
        // player existed.
        applySound();
        player.start();
        // Removing first keeps a single tick chain when play runs again while ticks are already
        // scheduled.
        handler.removeCallbacks(events);
        handler.post(events);
        if (!started) {
            started = true;
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    /**
     * Returns true when it paused a playing movie.
     */
    public boolean pause() {
        playWhenReady = false;
        handler.removeCallbacks(events);
        // When the player is not prepared, only playWhenReady is cleared, which stops onPrepared
        // from playing.
        if (isPlaying()) {
            player.pause();
            return true;
        }
        return false;
    }

    /**
     * Stops playing and seeks back to 0; onSeekDone follows.
     */
    public void stop() {
        pause();
        if (prepared) {
            // Marks this seek so that onSeekComplete reports onSeekDone.
            seeking = true;
            // Reset so the next play reports second 0 again.
            lastSecond = -1;
            player.seekTo(0);
        }
    }

    public boolean isPlaying() {
        // prepared is checked first, so isPlaying is never called on a missing or released player.
        return prepared && player.isPlaying();
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void setSeekOnPrepare(int position) {
        seekOnPrepare = position;
    }

    public int getProgress() {
        // Before preparation, this returns the position that will be sought to.
        return prepared ? player.getCurrentPosition() : seekOnPrepare;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        applySound();
    }

    private void applySound() {
        if (player != null) {
            // Muting sets both channels to 0; playback continues.
            float volume = soundEnabled ? 1f : 0f;
            player.setVolume(volume, volume);
        }
    }

    public void updateLayoutSize() {
        refreshLayoutSize();
    }

    /**
     * Fits the movie, keeping its shape, in the ad's size (fills it while either is unknown).
     */
    public void refreshLayoutSize() {
        int width = adConfig.getWidth();
        int height = adConfig.getHeight();
        if (width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            width = LayoutParams.MATCH_PARENT;
            height = LayoutParams.MATCH_PARENT;
        } else if ((long) width * videoHeight > (long) height * videoWidth) {
            // The box is wider than the movie, so the height is kept and the width narrowed.
            width = height * videoWidth / videoHeight;
        } else {
            height = width * videoHeight / videoWidth;
        }
        textureView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void destroy() {
        handler.removeCallbacks(events);
        listener = null;
        if (player != null) {
            player.release();
            // Nulled so that a later resume would build a new player instead of using the released
            // one.
            player = null;
        }
        prepared = false;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        removeAllViews();
    }

    private class Player implements Runnable, TextureView.SurfaceTextureListener,
            MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

        // Tick
        @Override
        public void run() {
            // The chain stops itself when playback ends or the listener is gone; play restarts it.
            if (!isPlaying() || listener == null) {
                return;
            }
            int position = player.getCurrentPosition();
            listener.onTick(position);
            int second = position / 1000;
            if (second != lastSecond) {
                lastSecond = second;
                // Duration is truncated to whole seconds as well; for example, 15999 ms gives 15.
                listener.onProgress(second, player.getDuration() / 1000);
            }
            handler.postDelayed(this, TICK_MS);
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            // A saved position of 0 needs no seek. This seek is made without seeking set, so it
            // sends no onSeekDone.
            if (seekOnPrepare > 0) {
                mp.seekTo(seekOnPrepare);
            }
            // pause may have cleared the flag while preparation was running.
            if (playWhenReady) {
                play();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Ticks stop at completion. started stays true, so a replay does not send onStart
            // again.
            handler.removeCallbacks(this);
            if (listener != null) {
                listener.onCompleted();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AdsLogger.error("movie error " + what + "/" + extra);
            handler.removeCallbacks(this);
            if (listener != null) {
                listener.onError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (seeking) {
                seeking = false;
                if (listener != null) {
                    listener.onSeekDone();
                }
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            // The size may arrive after preparation, so the layout is refit each time it changes.
            refreshLayoutSize();
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Kept so that a player created later can attach it in prepare.
            surface = new Surface(texture);
            if (player != null) {
                player.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (player != null) {
                // The player is detached before the surface is released, so it does not render to
                // a released surface.
                player.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture right away.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
