/*
 * Handles the widget button's broadcast. When the BOOST action arrives and the proactivatedr
 * preference is true, it starts the TaskKillWidget service; otherwise it opens the TabViewMain
 * activity. Both branches then rebuild the widget views and re-register the button's pending
 * intent.
 */
package com.talrora.taskkillerextremelite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class Widget_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	SharedPreferences settings = context.getSharedPreferences("MyPref", 0);
        boolean isproglue = settings.getBoolean("proactivatedr", false);
        // Both conditions must hold. Any other action, or the preference missing or false, falls
        // through to opening the activity.
        if(intent.getAction().equals("com.talrora.taskkillerextremelite.BOOST") && isproglue)
        {
         Intent i = new Intent(context, TaskKillWidget.class);
         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startService(i);
         updateWidgetButtonListener(context);
        }else{
         // just start the app activity
         Intent i = new Intent(context, TabViewMain.class);   
         // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP brings an
         // existing TabViewMain forward, clearing activities above it.
         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
         context.startActivity(i);    
         updateWidgetButtonListener(context);    	
        }

        
        
    }

    /**
     * Rebuilds the layout from scratch, reattaches the click intent, and pushes it to every
     * instance of the widget provider.
     */
    private void updateWidgetButtonListener(Context context) { 
        RemoteViews remoteViews = new RemoteViews(
            context.getPackageName(), R.layout.allwidget_layout);
        remoteViews.setOnClickPendingIntent(R.id.widget_button_boost, 
            Widget_Impl.buildButtonPendingIntent(R.id.widget_button_boost, context));
        Widget_Impl.pushWidgetUpdate(context.getApplicationContext(), remoteViews);  
    }

}
