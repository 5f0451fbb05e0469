/*
 * Wraps one MovieRewardController for a native ad app id and maps simple resume, pause and destroy
 * calls onto its lifecycle. After destroy the controller is gone, so every method becomes a no-op
 * or returns null or false.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

class NativeMovieAdapter {
    private MovieRewardController nativeAd;

    protected String adfurikunAppId;

    protected NativeMovieAdapter(Activity activity, String appId, AdSize adSize) {
        adfurikunAppId = appId;
        nativeAd = new MovieRewardController(activity, adfurikunAppId);
        nativeAd.setAdSize(adSize);
        // The controller is started at construction, before any resume.
        nativeAd.onStart();
    }

    protected AdfurikunMovieNativeAdInfo getNativeAdInfo() {
        return nativeAd != null ? nativeAd.getNextAdInfo() : null;
    }

    protected void resume() {
        if (nativeAd != null) {
            // onStart comes before onResume; pause reverses this with onPause before onStop.
            nativeAd.onStart();
            nativeAd.onResume();
        }
    }

    protected void pause() {
        if (nativeAd != null) {
            nativeAd.onPause();
            nativeAd.onStop();
        }
    }

    protected void destroy() {
        try {
            if (nativeAd != null) {
                // Exceptions from the controller's destroy are swallowed, and the reference is
                // cleared only if destroy returns normally.
                nativeAd.onDestroy();
                nativeAd = null;
            }

        } catch (Exception e) {
            // do nothing
        }
    }

    protected void setAdSize(AdSize adSize) {
        if (nativeAd != null && adSize != null) {
            nativeAd.setAdSize(adSize);
        }
    }

    protected boolean isReady() {
        return nativeAd == null ? false : nativeAd.isReady();
    }
}
