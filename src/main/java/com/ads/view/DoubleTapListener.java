/*
 * Sorts view clicks into single or double by how long it has been since the previous click;
 * subclasses override the two empty hooks.
 */
package com.ads.view;

import android.view.View;

class DoubleTapListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // A click 250 ms after the previous one is a double click, and the first click is compared
        // against 0, so it counts as single.
        if (clickTime - lastClickTime < 300) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        lastClickTime = clickTime;
    }

    public void onDoubleClick(View v) {

    }

    public void onSingleClick(View v) {

    }
}
