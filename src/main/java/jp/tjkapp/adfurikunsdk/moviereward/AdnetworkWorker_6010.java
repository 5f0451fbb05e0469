/*
 * Adapts an AMoAd interstitial video to the AdnetworkWorker lifecycle. initWorker reads "sid" and
 * "tag" from extras and, if sid is non-empty, fetches the shared video instance and attaches one
 * cached listener; preload, isPrepared, play and destroy then act on that instance. The listener
 * turns AMoAd events into the base class's notify and handle calls. The finished flag, cleared by
 * play and set on completion, keeps start and completion from being reported twice for one
 * showing. play uses the instance without a null check, so it needs initWorker to have created it.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import com.amoad.AMoAdInterstitialVideo;
import com.amoad.AdResult;
import com.a.utils.CommonUtils;

/**
 * AMoAd動画リワード用ワーカークラス
 */
class AdnetworkWorker_6010 extends AdnetworkWorker {
    // アドネットワークID
    public static final String ADNETWORK_KEY = "6010";
    public static final String ADNETWORK_NAME = "AMoAd";

    private String adId;
    private String tag;
    private AMoAdInterstitialVideo interstitialVideo;
    /**
     * Cached so that repeated initWorker calls attach the same listener object.
     */
    private AMoAdInterstitialVideo.Listener listener;


    @Override
    public void preload() {
        // Null when initWorker found no sid, so there is nothing to load.
        if (interstitialVideo == null) {
            return;
        }

        if (!interstitialVideo.isLoaded()) {
            // Load is requested only when not already loaded, and it is handed to LocaleUtil.post
            // with the activity rather than run inline.
            LocaleUtil.post(activity, new Runnable() {
                @Override
                public void run() {
                    interstitialVideo.load(activity.getApplicationContext());
                }
            });
        }
    }

    @Override
    public boolean isPrepared() {
        boolean ret = false;

        if (interstitialVideo != null){
            // Ready means loaded and not currently playing, so a loaded ad that is mid-play
            // reports false.
            ret = interstitialVideo.isLoaded() && !isPlaying();
        }

        logger.d("adfurikun", String.format("%s: try isPrepared: %s", getLogPrefix(),
                ret));
        return ret;
    }

    @Override
    public void play(PlayConfig config) {
        logger.d("adfurikun", getLogPrefix() + " : play");
        // Cleared before show so that onStart and onComplete for this showing are acted on.
        finished = false;
        interstitialVideo.show(activity.getApplicationContext());
    }

    @Override
    public boolean isProvideTestMode() {
        return false;
    }

    @Override
    public void initWorker() {
        logger.d("adfurikun", getLogPrefix() + " init");

        // A missing or empty sid leaves interstitialVideo null, which makes preload, isPrepared
        // and destroy do nothing.
        adId = extras.getString("sid");
        tag  = extras.getString("tag");
        if (!CommonUtils.isEmpty(adId)) {
            interstitialVideo = AMoAdInterstitialVideo.sharedInstance(activity.getApplicationContext(), adId, tag);
            // Skipping is allowed unless the base class reports cancel as disabled.
            interstitialVideo.setCancellable(!isCancelDisabled());
            interstitialVideo.setListener(getListener());

            if (interstitialVideo == null) {
                logger.d("adfurikun", getLogPrefix() + " : init is failed. adId : " + adId + " tag : " + tag);
            }
        }
    }


    @Override
    public String getAdnetworkKey() {
        return ADNETWORK_KEY;
    }

    @Override
    public String getAdnetworkName() {
        return ADNETWORK_NAME;
    }

    @Override
    public void resume(Activity activity) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        // Dismisses the video but keeps the reference, so isPrepared can still query it later.
        if (interstitialVideo != null) {
            interstitialVideo.dismiss(activity.getApplicationContext());
        }
    }

    @Override
    public boolean isEnable() {
        // Availability is checked from the network key together with the AMoAd class name.
        return isAdnetworkAvailable(ADNETWORK_KEY, "com.amoad.AMoAdInterstitialVideo");
    }

    /**
     * Creates the listener on first use and returns the same object afterwards.
     */
    private AMoAdInterstitialVideo.Listener getListener() {
        if (listener == null) {
            listener = new AMoAdInterstitialVideo.Listener() {
                @Override
                public void onLoad(AMoAdInterstitialVideo view, AdResult result) {
                    logger.d("adfurikun", getLogPrefix() + " " + "AMoAdInterstitialVideo.Listener().onLoad : " + result.name());
                    // Only Success reports preparation; any other result is just logged, with no
                    // failure notification.
                    switch (result) {
                        case Success:
                            notifyPrepareSuccess();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onStart(AMoAdInterstitialVideo view) {
                    // Ignored after onComplete has set finished, until the next play call clears
                    // it.
                    if (!finished) {
                        logger.detail("adfurikun", getLogPrefix() + " " + "AMoAdInterstitialVideo.Listener() onStart");
                        notifyPlayStart();
                        handlePlayStart();
                        // This is the base class's no-argument play, not this class's
                        // play(PlayConfig).
                        play();
                    }
                }

                @Override
                public void onComplete(AMoAdInterstitialVideo view) {
                    if (!finished) {
                        logger.detail("adfurikun", getLogPrefix() + " " + "AMoAdInterstitialVideo.Listener() onComplete");

                        notifyPlayFinish();
                        handlePlayFinish();
                        // Set after the notifications so that a repeated onComplete is ignored.
                        finished = true;
                    }
                }

                @Override
                public void onFailed(AMoAdInterstitialVideo view) {
                    logger.detail("adfurikun", getLogPrefix() + " " + "AMoAdInterstitialVideo.Listener() onFailed");
                    // Failure and dismissal both end through finishPlaying without checking
                    // finished.
                    notifyPlayFailed();
                    finishPlaying();
                }

                @Override
                public void onShown(AMoAdInterstitialVideo view) {
                    logger.detail("adfurikun", getLogPrefix() + " " + "AMoAdInterstitialVideo.Listener() onShown");
                }

                @Override
                public void onDismissed(AMoAdInterstitialVideo view) {
                    logger.detail("adfurikun", getLogPrefix() + " " + "AMoAdInterstitialVideo.Listener() onDismissed");
                    notifyAdClosed();
                    finishPlaying();
                }

                @Override
                public void onClick(AMoAdInterstitialVideo view) {
                    logger.detail("adfurikun", getLogPrefix() + " " + "AMoAdInterstitialVideo.Listener() onClick");
                }
            };
        }
        return listener;
    }

}
