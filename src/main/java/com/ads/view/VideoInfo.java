/*
 * Describes the ad's video: its file, a type and a corner position picked by numeric codes, when a
 * skip button appears, and whether skipping leads to the end card.
 */
package com.ads.view;

import java.io.File;

public class VideoInfo {

    public enum MovieType {
        UNDEFINED,
        TYPE1,
        TYPE2,
    }

    public enum VideoPosition {
        UNDEFINED,
        RIGHT_BOTTOM,
        LEFT_BOTTOM,
        LEFT_TOP,
        RIGHT_TOP,
    }

    private File file;
    private MovieType type;
    private VideoPosition position;
    private int skipAfterSeconds;
    private boolean skippable;

    /*
     * Constructor.
     */
    public VideoInfo(File file, int typeCode, int positionCode, int skipAfterSeconds, boolean skippable) {
        this.file = file;
        try {
            // An out-of-range typeCode, such as 3, throws and falls back to UNDEFINED.
            this.type = MovieType.values()[typeCode];
        } catch (Exception e) {
            this.type = MovieType.UNDEFINED;
        }
        try {
            this.position = VideoPosition.values()[positionCode];
        } catch (Exception e) {
            // The position fallback is RIGHT_BOTTOM rather than UNDEFINED, so an out-of-range code
            // such as 9 still yields a usable corner.
            this.position = VideoPosition.RIGHT_BOTTOM;
        }
        this.skipAfterSeconds = skipAfterSeconds;
        // When false, the skip button closes the ad directly instead of showing the end card.
        this.skippable = skippable;
    }

    public File getFile() {
        return file;
    }

    public MovieType getType() {
        return type;
    }

    public VideoPosition getPosition() {
        return position;
    }

    public int getSkipAfterSeconds() {
        return skipAfterSeconds;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean hasSkipAfter() {
        // Zero shows the skip button from the start; any negative value means no skip button.
        return (skipAfterSeconds >= 0);
    }
}
