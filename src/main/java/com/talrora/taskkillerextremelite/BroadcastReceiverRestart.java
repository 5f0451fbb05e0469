/*
 * Restores the app's schedules after the device boots. It first rebinds the home-screen widget's
 * boost button. Then, only when the proactivatedr flag is set, it re-arms the one-shot auto-kill
 * alarm, optionally starts an immediate boost, and lets BoostScheduler restore the low-RAM and
 * screen-off schedules. The widget part and the scheduling part sit in separate try blocks, so a
 * failure in one does not skip the other.
 */
package com.talrora.taskkillerextremelite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;

public class BroadcastReceiverRestart extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            // Set the button listeners here too so this still works after a reboot
            // Have to create a remote view to set the image and the click listeners
            try {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.allwidget_layout);
                remoteViews.setOnClickPendingIntent(R.id.widget_button_boost,
                        Widget_Impl.buildButtonPendingIntent(R.id.widget_button_boost, context));


                Widget_Impl.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
            } catch (Throwable t3) {
            }


            try {
                final SharedPreferences sharedPref = context.getSharedPreferences("MyPref", context.MODE_PRIVATE);
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);


                boolean ProActActivated = sharedPref.getBoolean("proactivatedr", false);

                if (ProActActivated) {
                    // autokill schedule

                    if (sharedPref.getBoolean("runbooster", false)) {
                        int killinterval = Integer.parseInt(prefs.getString("listprefautokillfreq", "24"));

                        // A zero or negative interval leaves the auto-kill alarm unset.
                        if (killinterval > 0) {
                            // The default "24" gives 1000 * 60 * 60 * 24 = 86,400,000 ms; a stored
                            // 120 gives 120 * 1000 = 120,000 ms.
                            long kint = 1000L * 60 * 60 * killinterval;
                            // values of 60 and above are taken as seconds, smaller ones as hours
                            if (killinterval >= 60) {
                                kint = killinterval * 1000;
                            }
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeInMillis(System.currentTimeMillis());

                            // Get the AlarmManager service
                            Intent activate = new Intent(context.getApplicationContext(), Alarm00.class);
                            // Request code 0 and no flags resolve to the same PendingIntent on
                            // each boot, so the cancel below removes any alarm still held for it
                            // before the new one is set.
                            PendingIntent alarmIntent =
                                    PendingIntent.getBroadcast(context.getApplicationContext(), 0, activate, 0);
                            AlarmManager alarams = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


                            try {
                                alarams.cancel(alarmIntent);

                            } catch (Exception e) {
                            }
                            try {

                                // The alarm is one-shot and wakes the device at wall-clock time
                                // now plus the interval; cal holds only the current time.
                                alarams.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + kint, alarmIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Boost part
                    // Autoboost
                    boolean checkAutoBoost = prefs.getBoolean("checkBoxautoboostatstartup", false);
                    if (checkAutoBoost) {
                        Intent i = new Intent(context, TaskKillService.class);

                        context.startService(i);
                    }
                    // reschedule checks the proactivatedr flag again, then restores the low-RAM
                    // alarm and the screen-off service.
                    BoostScheduler bs = new BoostScheduler(context);
                    bs.reschedule();

                }
            } catch (Throwable t) {
            }

        }

    }
}
