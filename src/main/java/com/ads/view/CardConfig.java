/*
 * Settings for the clickable card MovieAdView can show: its image URL, a label, a screen position
 * chosen by a numeric code, and the play time at which its badge appears.
 */
package com.ads.view;

import com.a.utils.CommonUtils;

public class CardConfig {

    public enum CardPosition {
        UNDEFINED,
        RIGHT_BOTTOM,
        LEFT_BOTTOM,
        LEFT_TOP,
        RIGHT_TOP,
        FULL_SCREEN,
    }

    private String imageUrl;
    private String label;
    private CardPosition position;
    private int showAtSeconds;

    /*
     * Constructor.
     */
    public CardConfig(String imageUrl, String label, int positionCode, int showAtSeconds) {
        try {
            this.imageUrl = imageUrl;
            this.label = label;
            // positionCode indexes CardPosition, so 0 gives UNDEFINED and 5 gives FULL_SCREEN; an
            // out-of-range code such as 6 or -1 throws, and the catch falls back to RIGHT_BOTTOM,
            // which also leaves showAtSeconds at its default of 0 because that assignment comes
            // after the lookup.
            this.position = CardPosition.values()[positionCode];
            this.showAtSeconds = showAtSeconds;
        } catch (Exception e) {
            this.position = CardPosition.RIGHT_BOTTOM;
        }
    }

    /*
     * Getters.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public String getLabel() {
        return label;
    }

    public CardPosition getPosition() {
        return position;
    }

    public int getShowAtSeconds() {
        return showAtSeconds;
    }

    /**
     * A full-screen card has no badge; MovieAdView treats a tap on the playing movie as the badge
     * tap instead.
     */
    protected boolean isFullScreen() {
        return (CardPosition.FULL_SCREEN == position);
    }

    protected boolean isValid() {
        // A negative show time or a blank image URL marks the card unusable, and MovieAdView then
        // builds neither the card view nor the badge.
        return (showAtSeconds >= 0) && CommonUtils.isNotBlank(imageUrl);
    }
}
