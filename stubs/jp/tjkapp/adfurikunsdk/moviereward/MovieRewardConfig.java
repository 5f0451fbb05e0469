package jp.tjkapp.adfurikunsdk.moviereward;

import java.util.Locale;

/**
 * Stand-in for one event type's entry in the ad server's configuration: sent (valid 1) or not,
 * the type the event carries, and the url it is posted to.
 */
public class MovieRewardConfig {

    public enum MovieRewardEvent {
        APP_INIT,
        AD_LOOKUP,
        AD_READY,
        AD_FILL,
        AD_NOFILL,
        VIDEO_IMPRESSION,
        VIDEO_FINISH,
        VIDEO_CLOSE,
        VIDEO_ERROR;

        /**
         * The key of the event in AdConfig.events, e.g. "video_impression".
         */
        public String getLabel() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final int valid;
    private final String type;
    private final String url;

    public MovieRewardConfig(int valid, String type, String url) {
        this.valid = valid;
        this.type = type;
        this.url = url;
    }

    public int getValid() {
        return valid;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
