/*
 * Records which playback callbacks happened for one movie so they can be delivered to a listener
 * later. Each flag is set on its own, and reset clears all four flags and the movie data.
 * dispatchEvents posts one task to the current activity's UI thread that fires the callback for
 * each set flag.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

class MovieState {
    private MovieData movieData;

    private boolean started = false;
    private boolean finished = false;
    private boolean failed = false;
    private boolean closed = false;

    /**
     * Use reset before tracking a new movie, or old flags will be delivered again with the new
     * data.
     */
    public void reset() {
        movieData = null;
        started = false;
        finished = false;
        failed = false;
        closed = false;
    }

    public MovieData getMovieData() {
        return movieData;
    }

    public void setMovieData(MovieData movieData) {
        this.movieData = movieData;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Nothing is delivered without a current activity and a listener, and the flags stay as they
     * are.
     */
    public void dispatchEvents(final AdfurikunMovieListener listener) {
        Activity activity = AdfurikunSdk.getCurrentActivity();
        if (activity != null && listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flags and movieData are read when the task runs, not when it is posted.
                    // Several callbacks can fire in this fixed order, and the flags are not
                    // cleared afterwards.
                    if (isStarted()) {
                        listener.onStartPlaying(movieData);
                    }
                    if (isFinished()) {
                        listener.onFinishedPlaying(movieData);
                    }
                    if (isFailed()) {
                        listener.onFailedPlaying(movieData);
                    }
                    if (isClosed()) {
                        listener.onAdClose(movieData);
                    }
                }
            });
        }
    }
}
