/*
 * Handles screen broadcasts to schedule a delayed boost. On screen off, with the screen-off
 * setting enabled, it sets a waking alarm that starts TaskKillService 30 s later. Any other
 * broadcast, or the setting being off, cancels that alarm.
 */
package com.talrora.taskkillerextremelite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class ScreenStatusBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentToFire = new Intent(context, TaskKillService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 5, intentToFire,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // Setting an alarm for an equal intent replaces the earlier one, so repeated
            // screen-off events leave a single boost 30 s after the latest one.
            if ((prefs.getBoolean("checkBoxautoboostatscreenoff", false)) &&
                    (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + 30000, pendingIntent);
            } else {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Exception e) {
        }
    }

}
