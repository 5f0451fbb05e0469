/*
 * Sends one HTTP request on a background thread and reports only its status code, not its body, to
 * a listener. execute captures the caller's looper in a handler and starts a thread that runs
 * load. run then posts the resulting HttpResponse back through that handler. cancel sets a flag
 * read on both threads and disconnects the live connection, which makes load end early and
 * suppresses the callback.
 */
package com.ads.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.utils.CommonUtils;
import com.ads.net.request.HttpMethod;
import com.ads.net.request.RequestListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET or POST (JSON body) run on its own thread; the listener hears the response on the
 * looper of the thread that called execute().
 */
public class HttpRequest implements Runnable {
    private final Context context;
    private final RequestListener listener;
    private final String url;
    private final HttpMethod method;
    private final String postBody;
    private final int connectTimeout;
    private final int readTimeout;
    private Handler handler;
    /**
     * Touched only on the thread that calls execute, so a request runs at most once.
     */
    private boolean started = false;
    private volatile boolean cancelled = false;
    /**
     * Written by the worker thread and read by cancel on another thread, which is why it is
     * volatile.
     */
    private volatile HttpURLConnection connection;

    public HttpRequest(Context context, RequestListener listener, String url, HttpMethod method, int connectTimeout, int readTimeout) {
        this(context, listener, url, method, null, connectTimeout, readTimeout);
    }

    public HttpRequest(Context context, RequestListener listener, String url, HttpMethod method, String postBody, int connectTimeout, int readTimeout) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.method = method;
        this.postBody = postBody;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Returns false, and sends nothing, when the request was already started or cancelled or there
     * is no network.
     */
    public boolean execute() {
        if (started || cancelled || !CommonUtils.isNetworkConnected(context)) {
            return false;
        }
        started = true;
        Looper looper = Looper.myLooper();
        // A thread without a looper, such as a plain worker thread, gets its callback on the main
        // thread instead.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(this, "HttpRequest").start();
        return true;
    }

    /**
     * Drops the connection; the listener is not told.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            // Disconnecting from another thread makes the blocked call in load throw. load then
            // returns an error response, which run drops because cancelled is set.
            c.disconnect();
        }
    }

    @Override
    public void run() {
        final HttpResponse response = load();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again on the handler's thread, so a cancel that arrives
                // after the response still silences the listener.
                if (!cancelled && listener != null) {
                    listener.finishLoad(response);
                }
            }
        });
    }

    private HttpResponse load() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (HttpMethod.POST == method) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    if (postBody != null) {
                        out.write(postBody.getBytes("UTF-8"));
                    }
                } finally {
                    out.close();
                }
            }
            // Any status counts as a response without error, including 4xx and 5xx; isSuccess
            // separates out the 2xx codes.
            return new HttpResponse(url, connection.getResponseCode(), null);
        } catch (Exception e) {
            // Status 0 with the exception text marks a request that got no answer at all.
            return new HttpResponse(url, 0, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
