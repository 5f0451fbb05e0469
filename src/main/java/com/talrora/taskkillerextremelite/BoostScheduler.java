/*
 * Re-applies the auto-boost schedules from stored preferences. reschedule acts only when the
 * MyPref flag proactivatedr is set. It then refreshes the low-RAM alarm and starts or stops
 * ScreenDetectorService according to the screen-off setting. Failures are swallowed, so callers
 * such as the boot receiver carry on.
 */
package com.talrora.taskkillerextremelite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class BoostScheduler {
    SharedPreferences prefs;
    private Context context;

    public BoostScheduler(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);


    }


    public void reschedule() {
        final SharedPreferences sharedPref = context.getSharedPreferences("MyPref", context.MODE_PRIVATE);
        boolean ProActActivated = sharedPref.getBoolean("proactivatedr", false);
        if (ProActActivated) {
            rescheduleAutoBoostLowRAM();
            try {
                if (prefs.getBoolean("checkBoxautoboostatscreenoff", false)) {
                    Intent i = new Intent(context, ScreenDetectorService.class);
                    context.startService(i);
                } else {
                    context.stopService(new Intent(context, ScreenDetectorService.class));
                }
            } catch (Throwable t) {
            }
        }
    }

    public void rescheduleAutoBoostLowRAM() {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentToFire = new Intent(context, LowRAMReceiver.class);
            // Request code 9 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call,
            // so the repeating alarm is replaced rather than duplicated, and cancel matches it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9, intentToFire,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The preference holds a percentage as a string. A non-numeric value throws, the catch
            // swallows it, and the alarm is left unchanged.
            int lram = Integer.valueOf(prefs.getString("lprefautoboostatlowram", "0")).intValue();
            if (lram > 0) {
                // Non-waking alarm: the first check is one minute from now, then one every 60 s,
                // each delivered to LowRAMReceiver.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 60000,
                        60000, pendingIntent);
            } else {
                alarmManager.cancel(pendingIntent);
            }
        } catch (Throwable t) {
        }
    }

}
