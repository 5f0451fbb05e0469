package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AMoAd's interstitial video ad (its video ad network is not served here). It has no
 * video to fetch or play: load reports Success, show reports the ad shown and started, dismiss
 * reports it complete and dismissed; callbacks come on the main thread.
 */
public class AMoAdInterstitialVideo {

	public interface Listener {

		void onLoad(AMoAdInterstitialVideo video, AdResult result);

		void onStart(AMoAdInterstitialVideo video);

		void onComplete(AMoAdInterstitialVideo video);

		void onFailed(AMoAdInterstitialVideo video);

		void onShown(AMoAdInterstitialVideo video);

		void onDismissed(AMoAdInterstitialVideo video);

		void onClick(AMoAdInterstitialVideo video);
	}

	private static final Map<String, AMoAdInterstitialVideo> sInstances = new HashMap<>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Listener mListener;
	private boolean mLoaded;
	private boolean mShown;

	/**
	 * One video per sid and tag.
	 */
	public static AMoAdInterstitialVideo sharedInstance(Context context, String sid, String tag) {
		String key = sid + "/" + tag;
		AMoAdInterstitialVideo video = sInstances.get(key);
		if (video == null) {
			video = new AMoAdInterstitialVideo();
			sInstances.put(key, video);
		}
		return video;
	}

	/**
	 * No close button is drawn here, so there is nothing to allow or forbid.
	 */
	public void setCancellable(boolean cancellable) {
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void load(Context context) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				mListener.onLoad(AMoAdInterstitialVideo.this, AdResult.Success);
			}
		});
	}

	/**
	 * Uses up the loaded ad; without one it reports onFailed.
	 */
	public void show(Context context) {
		final boolean loaded = mLoaded;
		mLoaded = false;
		mShown = loaded;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (loaded) {
					mListener.onShown(AMoAdInterstitialVideo.this);
					mListener.onStart(AMoAdInterstitialVideo.this);
				} else {
					mListener.onFailed(AMoAdInterstitialVideo.this);
				}
			}
		});
	}

	/**
	 * Closes a shown ad; nothing is reported when none is shown.
	 */
	public void dismiss(Context context) {
		if (!mShown) {
			return;
		}
		mShown = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onComplete(AMoAdInterstitialVideo.this);
				mListener.onDismissed(AMoAdInterstitialVideo.this);
			}
		});
	}
}
