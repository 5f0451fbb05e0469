/*
 * A 1x1 non-clickable view that, once attached, watches its parent's in-view rate and reports
 * whether the parent stayed viewable long enough. Attaching subscribes to the parent's shared
 * AMoAdInViewRateMonitor. Each sample either resets or extends a run of consecutive qualifying
 * samples, and a long enough run posts onCompleted and unsubscribes. Detaching posts onAborted and
 * unsubscribes.
 */
package com.amoad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewabilityMonitoringView extends View implements AMoAdInViewRateMonitor.Listener {

	public static final String TAG = ViewabilityMonitoringView.class.getSimpleName();


	public interface Listener {

		void onCompleted(ViewabilityMonitoringView vmv);

		void onAborted(ViewabilityMonitoringView vmv);
	}

	private final Listener mListener;
	private final double mRequiredViewableRatio;
	private final long mRequiredDurationMillis;

	private AMoAdInViewRateMonitor mInViewRateMonitor;
	private int mInViewCount;

	ViewabilityMonitoringView(Context context, double requiredViewableRatio, long requiredDurationMillis, Listener listener) {
		super(context);

		mRequiredViewableRatio = requiredViewableRatio;
		mRequiredDurationMillis = requiredDurationMillis;
		mListener = listener;

		setClickable(false);
		setLayoutParams(new ViewGroup.LayoutParams(1, 1));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startTracking();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		post(new Runnable() {
			@Override
			public void run() {
				mListener.onAborted(ViewabilityMonitoringView.this);
			}
		});
		stopTracking();
	}

	private void startTracking() {
		// Tracking needs a View parent; with any other parent no monitor is attached and no
		// completion is ever reported.
		if (getParent() instanceof View) {
			mInViewRateMonitor = AMoAdInViewRateMonitor.sharedInstanceForView((View) getParent());
			mInViewRateMonitor.addListener(this);
		}
	}

	private void stopTracking() {
		AMoAdInViewRateMonitor monitor = mInViewRateMonitor;
		mInViewRateMonitor = null;
		if (monitor != null) {
			monitor.removeListener(this);
		}
	}

	@Override
	public void didUpdateInViewRate(float rate) {
		if (rate < mRequiredViewableRatio) {
			mInViewCount = 0;
		} else {
			// Elapsed time is taken before the increment. With a 500 ms interval and 1000 ms
			// required, completion comes on the third consecutive sample at or above the ratio
			// (elapsed 0, 500, 1000).
			long elapsedMillis = mInViewCount * AMoAdInViewRateMonitor.MONITORING_INTERVAL;
			mInViewCount++;
			if (elapsedMillis >= mRequiredDurationMillis) {
				post(new Runnable() {
					@Override
					public void run() {
						mListener.onCompleted(ViewabilityMonitoringView.this);
					}
				});
				stopTracking();
			}
		}
	}
}
