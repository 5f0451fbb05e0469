package com.ads.net;

/**
 * The outcome of one HttpRequest: the HTTP status, or the error that kept it from one.
 */
public class HttpResponse {
    private final String url;
    private final int statusCode;
    private final String errorMessage;

    HttpResponse(String url, int statusCode, String errorMessage) {
        this.url = url;
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True when no answer came (bad url, refused connection, timeout, ...).
     */
    public boolean hasError() {
        return errorMessage != null;
    }

    public boolean isSuccess() {
        // E.g. 204 counts, 304 does not; the 0 of a failed request never does.
        return statusCode >= 200 && statusCode < 300;
    }

    public String getErrorMessage() {
        // An answered request gives e.g. "HTTP 404".
        return hasError() ? errorMessage : "HTTP " + statusCode;
    }
}
