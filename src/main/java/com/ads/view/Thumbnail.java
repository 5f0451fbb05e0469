/*
 * Holds the thumbnail icon's image URL, its decoded bitmap and the play time at which MovieAdView
 * reveals it.
 */
package com.ads.view;

import android.graphics.Bitmap;

public class Thumbnail {
    private Bitmap bitmap;
    private String url;
    /**
     * Compared against playback progress; 0 or less shows the icon during setup.
     */
    private int showAtSeconds;

    public Thumbnail(String imageUrl, Bitmap thumbnail, int showAtSeconds) {
        this.bitmap = thumbnail;
        this.url = imageUrl;
        this.showAtSeconds = showAtSeconds;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getShowAtSeconds() {
        return showAtSeconds;
    }
}
