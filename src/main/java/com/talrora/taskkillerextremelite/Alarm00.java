/*
 * Receives the scheduled auto-kill alarm, and each broadcast simply starts TaskKillService.
 */
package com.talrora.taskkillerextremelite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarm00 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, TaskKillService.class);
        context.startService(i);
    }
}
