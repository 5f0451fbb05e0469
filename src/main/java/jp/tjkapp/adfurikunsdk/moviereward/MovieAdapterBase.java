/*
 * Acts as the base for ad wrappers tied to one adfurikun app id. It forwards play, readiness,
 * test-mode and lifecycle calls to static AdfurikunSdk methods keyed by that id. It also receives
 * playback notifications back, drops any for other app ids, and converts the rest into reward,
 * interstitial or native-flex data according to adNetworkType before calling the listener. Setting
 * a listener registers the adapter with the SDK, and onDestroy removes both the app id and the
 * adapter.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import com.a.utils.CommonUtils;

class MovieAdapterBase {

    /**
     * This is not assigned in this class. Every SDK call and the app-id filter use it as the key.
     */
    protected String adfurikunAppId;
    protected AdfurikunMovieObjectListener movieObjectListener;
    // 12: リワード, 14: インタースティシャル, 16: ネイティブ広告(Flex)
    protected int adNetworkType;

    /**
     * Setting a listener also registers this adapter with AdfurikunSdk; onDestroy makes the
     * matching removal.
     */
    public void setAdfurikunMovieObjectListener(AdfurikunMovieObjectListener movieObjectListener) {
        this.movieObjectListener = movieObjectListener;

        AdfurikunSdk.addMovieAdapter(this);
    }

    /**
     * Synchronized on this adapter instance, so concurrent play calls on the same adapter run one
     * at a time.
     */
    public synchronized void play() {
        AdfurikunSdk.play(adfurikunAppId);
    }

    public boolean isPrepared() {
        return AdfurikunSdk.isPrepared(adfurikunAppId);
    }

    public boolean isTestMode() {
        return AdfurikunSdk.isTestMode(adfurikunAppId);
    }


    public void onStart() {
    }

    /**
     * Loading starts on resume and stops in onPause.
     */
    public void onResume() {
        AdfurikunSdk.startLoading(adfurikunAppId);
    }

    public void onResume(Activity activity) {
        // The SDK's activity is replaced before loading starts.
        AdfurikunSdk.setActivity(activity);
        AdfurikunSdk.startLoading(adfurikunAppId);
    }

    public void onPause() {
        AdfurikunSdk.stopLoading(adfurikunAppId);
    }

    public void onStop() {
    }

    /**
     * The app id is removed first, then the adapter is unregistered.
     */
    public void onDestroy() {
        AdfurikunSdk.removeAppId(adfurikunAppId);

        AdfurikunSdk.removeMovieAdapter(this);
    }


    /**
     * The app-id check lets each registered adapter react only to notifications for its own app
     * id.
     */
    protected void notifyPrepareSuccess(String appId) {
        if (!isSameAppId(appId)) {
            return;
        }
        if (movieObjectListener != null) {
            movieObjectListener.onPrepareSuccess();
        }
    }

    protected void notifyStartPlaying(MovieData movieData) {
        if (!isSameAppId(movieData.adfurikunAppId)) {
            return;
        }
        if (movieObjectListener != null) {
            // The listener receives data of the class matching the ad kind. A type other than 12,
            // 14 or 16 produces no callback.
            if (adNetworkType == 12) {
                movieObjectListener.onStartPlaying(toRewardData(movieData));
            }
            else if (adNetworkType == 14) {
                movieObjectListener.onStartPlaying(toInterData(movieData));
            }
            else if (adNetworkType == 16) {
                movieObjectListener.onStartPlaying(toNativeAdFlexData(movieData));
            }
        }
    }

    protected void notifyFinishedPlaying(MovieData movieData) {
        if (!isSameAppId(movieData.adfurikunAppId)) {
            return;
        }
        if (movieObjectListener != null) {
            if (adNetworkType == 12) {
                movieObjectListener.onFinishedPlaying(toRewardData(movieData));
            }
            else if (adNetworkType == 14) {
                movieObjectListener.onFinishedPlaying(toInterData(movieData));
            }
            else if (adNetworkType == 16) {
                movieObjectListener.onFinishedPlaying(toNativeAdFlexData(movieData));
            }
        }
    }

    protected void notifyFailedPlaying(MovieData movieData) {
        if (!isSameAppId(movieData.adfurikunAppId)) {
            return;
        }
        if (movieObjectListener != null) {
            if (adNetworkType == 12) {
                movieObjectListener.onFailedPlaying(toRewardData(movieData));
            }
            else if (adNetworkType == 14) {
                movieObjectListener.onFailedPlaying(toInterData(movieData));
            }
            else if (adNetworkType == 16) {
                movieObjectListener.onFailedPlaying(toNativeAdFlexData(movieData));
            }
        }
    }

    protected void notifyAdClose(MovieData movieData) {
        if (!isSameAppId(movieData.adfurikunAppId)) {
            return;
        }
        if (movieObjectListener != null) {
            if (adNetworkType == 12) {
                movieObjectListener.onAdClose(toRewardData(movieData));
            }
            else if (adNetworkType == 14) {
                movieObjectListener.onAdClose(toInterData(movieData));
            }
            else if (adNetworkType == 16) {
                movieObjectListener.onAdClose(toNativeAdFlexData(movieData));
            }
        }
    }


    /**
     * A null or empty id never matches. For example, "abc" against adfurikunAppId "abc" is true,
     * and "" is always false.
     */
    private boolean isSameAppId(String appId) {
        if (CommonUtils.isNotEmpty(appId) && appId.equals(adfurikunAppId)) {
            return true;
        }
        return false;
    }

    /**
     * The three converters copy the same three fields; only the resulting data class differs.
     */
    private MovieRewardData toRewardData(MovieData data) {
        return new MovieRewardData(data.adfurikunAppId, data.adnetworkKey, data.adnetworkName);
    }

    private MovieInterData toInterData(MovieData data) {
        return new MovieInterData(data.adfurikunAppId, data.adnetworkKey, data.adnetworkName);
    }

    private MovieNativeAdFlexData toNativeAdFlexData(MovieData data) {
        return new MovieNativeAdFlexData(data.adfurikunAppId, data.adnetworkKey, data.adnetworkName);
    }
}
