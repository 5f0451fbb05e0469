package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the SDK's error status: its kind (message), code and text (summary).
 */
class StatusInfo {
    private final String message;
    private final int code;
    private final String summary;

    StatusInfo(String message, int code, String summary) {
        this.message = message;
        this.code = code;
        this.summary = summary;
    }

    String getMessage() {
        return message;
    }

    int getCode() {
        return code;
    }

    String getSummary() {
        return summary;
    }
}
