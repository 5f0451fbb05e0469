package com.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;

import com.a.utils.CommonUtils;

/**
 * Link and view helpers for the ad views.
 */
class AdUtils {

    /**
     * A link of another scheme than http(s) (market://, an app's own) is a deep link and comes
     * back as it is; a web link only when allowWebUrl. Otherwise null.
     */
    static String resolveDeepLink(String url, boolean allowWebUrl) {
        // A blank link gives null whatever allowWebUrl is.
        if (CommonUtils.isBlank(url) || (isWebUrl(url) && !allowWebUrl)) {
            return null;
        }
        return url;
    }

    static boolean isWebUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * Opens the link outside the app's views; throws (e.g. ActivityNotFoundException) when
     * nothing can open it.
     */
    static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs a new task, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static void hideSystemUi(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * True when the view is shown and at least percent of its area is on screen.
     */
    static boolean isViewVisibleAtPercent(View view, int percent) {
        Rect visible = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        // Products in long to keep int from overflowing; a 0-sized view never counts. E.g.
        // 1080x1920 with 1080x960 visible: 103680000 >= 2073600*50, so visible at 50.
        return (area > 0) && ((long) visible.width() * visible.height() * 100 >= area * percent);
    }
}
