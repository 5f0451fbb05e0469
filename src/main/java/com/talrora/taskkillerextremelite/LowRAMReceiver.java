/*
 * Runs on the repeating low-RAM alarm and starts TaskKillService when the free-memory fraction
 * drops below the configured percentage.
 */
package com.talrora.taskkillerextremelite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class LowRAMReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int lram = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("lprefautoboostatlowram", "0")).intValue();
        if (lram > 0) {
            double ram_threshold;
            // RAM fraction
            double freeMemory = RAMUtil.getMemFraction(context);

            // Example: a setting of 20 gives a threshold of 0.20. 300 MB available of 2000 MB
            // total is 0.15, which starts a boost.
            ram_threshold = ((double) lram / (double) 100);


            if (freeMemory < ram_threshold) {
                Intent i = new Intent(context, TaskKillService.class);

                context.startService(i);
            }
        }
    }
}
