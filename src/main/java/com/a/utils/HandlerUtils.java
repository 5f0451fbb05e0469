/*
 * Wraps android.os.Handler: builds handlers on new background looper threads, and posts or cancels
 * Runnables, ignoring a null handler or runnable.
 */
package com.a.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerUtils {

    public static void postDelayed(Runnable runnable, long delayMillis) {
        // Binds to the calling thread's Looper, so a caller without one makes this throw.
        Handler handler = new Handler();
        postDelayed(handler, runnable, delayMillis);
    }

    public static Handler createHandler(String name) {
        Handler handler = null;
        HandlerThread handlerThread = new HandlerThread(name);
        // The thread must be started before getLooper(), which blocks until its looper exists.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        return handler;
    }

    public static void post(Handler handler, Runnable runnable) {
        postDelayed(handler, runnable, 0);
    }

    public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
        if(handler != null && runnable != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static void removeCallback(Handler handler, Runnable runnable) {
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
