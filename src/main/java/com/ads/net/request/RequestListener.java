package com.ads.net.request;

import com.ads.net.HttpResponse;

/**
 * Told once when a started request ends, on the looper of the thread that started it.
 */
public interface RequestListener {
    /**
     * Failed requests come here too, with hasError(); a request cancelled before this call is not
     * reported.
     */
    void finishLoad(HttpResponse httpResponse);
}
