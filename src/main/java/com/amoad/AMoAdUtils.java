package com.amoad;

import android.graphics.Rect;
import android.view.View;

final class AMoAdUtils {

	/**
	 * Share of the view's area visible on screen, 0..1; 0 when the view or an ancestor is hidden
	 * or it is not in a window.
	 */
	public static float calcInViewRate(View view) {
		Rect visible = new Rect();
		// A zero area returns before the division below.
		int area = view.getWidth() * view.getHeight();
		if (area == 0 || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
			return 0;
		}
		// E.g. 100x200 with 100x50 visible gives 0.25.
		return (float) (visible.width() * visible.height()) / area;
	}
}
