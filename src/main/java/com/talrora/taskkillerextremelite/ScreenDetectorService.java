/*
 * Runs as a started service whose only job is keeping a screen on/off receiver registered from
 * onCreate to onDestroy. START_STICKY asks the system to recreate the service after it is killed,
 * and onCreate then registers the receiver again.
 */
package com.talrora.taskkillerextremelite;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps ScreenStatusBroadcastReceiver registered while it runs: screen off and on reach only
 * receivers registered at run time.
 */
public class ScreenDetectorService extends Service {
    private final ScreenStatusBroadcastReceiver receiver = new ScreenStatusBroadcastReceiver();

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
