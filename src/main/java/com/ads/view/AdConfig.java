/*
 * Mutable settings for one ad, filled in through setters and read by MovieAdView as it builds and
 * sizes its child views. The ad type, the end-card-only flag and which optional parts are present
 * (end card URL, clickable card, video info, thumbnail) decide which overlays get created at all.
 */
package com.ads.view;

import java.io.File;

public class AdConfig {

    /**
     * NATIVE_AD alone turns on MovieAdView's once-a-second visibility check; NATIVE_AD_FLEX
     * instead gets a transparent background with a half-opaque black layer; the other types get a
     * plain black background.
     */
    public enum AdType {
        REWARD,
        INTERSTITIAL,
        NATIVE_AD,
        NATIVE_AD_FLEX,
    }

    private AdType adType;
    /**
     * Width and height become the view's layout size; updateSize and resetSize in MovieAdView
     * overwrite them, so they always hold the latest size applied.
     */
    private int width;
    private int height;
    private String clickUrl;
    private File videoFile;
    /**
     * A blank URL means MovieAdView creates no end card view, and skipping or finishing then just
     * closes.
     */
    private String endCardUrl;
    /**
     * When true, MovieAdView builds no movie, skip button, clickable card or sound button, and
     * start() jumps straight to the end card.
     */
    private boolean endCardOnly;
    private boolean soundOn = true;
    /**
     * False by default, so the sound toggle is added only when a caller turns it on.
     */
    private boolean soundButtonVisible = false;
    private CardConfig clickableCard;
    private VideoInfo videoInfo;
    private Thumbnail thumbnail;

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public void setEndCardUrl(String endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    public boolean isEndCardOnly() {
        return endCardOnly;
    }

    public void setEndCardOnly(boolean endCardOnly) {
        this.endCardOnly = endCardOnly;
    }

    public boolean isSoundButtonVisible() {
        return soundButtonVisible;
    }

    public void setSoundButtonVisible(boolean soundButtonVisible) {
        this.soundButtonVisible = soundButtonVisible;
    }

    public CardConfig getClickableCard() {
        return clickableCard;
    }

    public void setClickableCard(CardConfig clickableCard) {
        this.clickableCard = clickableCard;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }
}
