package com.talrora.taskkillerextremelite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget whose single button sends the BOOST broadcast.
 */
public class Widget_Impl extends AppWidgetProvider {
	 
    // This buildButtonPendingIntent method is used to broadcast a message to our widget
    // receiver with an action name.
    public static PendingIntent buildButtonPendingIntent(int replay, Context context) {

        // initiate widget update request
        Intent intent = new Intent();
        
        // differentiate the widget buttons
        switch(replay){
        case R.id.widget_button_boost:
            intent.setAction("com.talrora.taskkillerextremelite.BOOST");
            break;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses and updates the same
        // PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, 
            PendingIntent.FLAG_UPDATE_CURRENT);       
    }

    // This pushWidgetUpdate is to update the widget remote view.
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        // Updates every instance of this widget at once, ignoring the appWidgetIds passed in.
        ComponentName myWidget = new ComponentName(context, Widget_Impl.class);
       AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);     
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        
        RemoteViews remoteViews;
        
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.allwidget_layout);        

        // create onClick Listener for each button being used
        remoteViews.setOnClickPendingIntent(R.id.widget_button_boost, buildButtonPendingIntent(R.id.widget_button_boost, context));

        // Update the widget view with a successful widget update
        pushWidgetUpdate(context, remoteViews);
        
    }
    
}
