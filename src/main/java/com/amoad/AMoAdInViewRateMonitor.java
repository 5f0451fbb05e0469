/*
 * Polls how much of a view is on screen and passes that rate to listeners. One monitor is shared
 * per view through a weak map, so every listener on the same view uses a single poll loop. Adding
 * the first listener starts a main-thread loop that samples every MONITORING_INTERVAL (500 ms).
 * Removing the last listener, or the view being garbage collected, stops the loop.
 */
package com.amoad;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;

import com.amoad.common.ListenerPool;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

final class AMoAdInViewRateMonitor {

	public static final long MONITORING_INTERVAL = TimeUnit.MILLISECONDS.toMillis(500);
	public static final long VIMP_TIME_REQUIREMENTS = TimeUnit.SECONDS.toMillis(1);
	public static final double VIMP_PIXEL_REQUIREMENTS = 0.5;

	public interface Listener {

		void didUpdateInViewRate(float rate);
	}

	/**
	 * Keys are weak, and each monitor holds its view only through a WeakReference, so an entry
	 * does not keep its view alive.
	 */
	private static Map<View, AMoAdInViewRateMonitor> sMonitorsForView = new WeakHashMap<>();

	private WeakReference<View> mTargetView;
	private ListenerPool<Listener> mListeners;
	private Handler mHandler;

	public static AMoAdInViewRateMonitor sharedInstanceForView(View view) {
		AMoAdInViewRateMonitor monitor = sMonitorsForView.get(view);
		if (monitor == null) {
			monitor = new AMoAdInViewRateMonitor(view);
			sMonitorsForView.put(view, monitor);
		}
		return monitor;
	}

	private AMoAdInViewRateMonitor(View view) {
		mTargetView = new WeakReference<>(view);
		mListeners = new ListenerPool<>();
	}

	public void addListener(@NonNull Listener listener) {
		// Polling starts only when an add succeeds and leaves exactly one listener, so later
		// listeners join the loop that is already running.
		if (mListeners.add(listener) && mListeners.size() == 1) {
			startMonitoring();
		}
	}

	public void removeListener(@NonNull Listener listener) {
		if (mListeners.remove(listener) && mListeners.size() == 0) {
			stopMonitoring();
		}
	}

	private void startMonitoring() {
		// Clearing any earlier handler first ensures only one poll loop runs.
		stopMonitoring();
		mHandler = new Handler(Looper.getMainLooper());
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View v = mTargetView.get();
				if (v == null) {
					stopMonitoring();
				} else {
					final float rate = AMoAdUtils.calcInViewRate(v);
					mListeners.enumerateWithHandler(new ListenerPool.Handler<Listener>() {
						public void handle(Listener listener) {
							listener.didUpdateInViewRate(rate);
						}
					});
					// A listener may remove itself during the enumeration above, which nulls
					// mHandler; this check then ends the loop instead of posting the next sample.
					if (mHandler != null) {
						mHandler.postDelayed(this, MONITORING_INTERVAL);
					}
				}
			}
		}, MONITORING_INTERVAL);
	}

	private void stopMonitoring() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

}
