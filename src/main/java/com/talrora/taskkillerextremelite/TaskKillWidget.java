/*
 * Runs a single boost on demand. Each start queues a background task that kills at the level
 * stored under listprefboostlevel, posts the returned summary as a notification, and then stops
 * the service for that start. Unlike the scheduled service, it sets no alarm and reads no
 * notification preference. The static instance field is the Context for these lookups and is set
 * in onCreate and onStartCommand before the task runs.
 */
package com.talrora.taskkillerextremelite;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.net.URL;

public class TaskKillWidget extends Service {

	Object iConnectivityManager = null;	
	private final IBinder binder = new MyBinder();
	private NotificationManager myNotificationManager;
	private int NOTIFICATION_ID = 9;
	private TaskUtil tutil;
	
	/**
	 * Set while the service is alive and cleared in onDestroy; isInstanceCreated reports on it.
	 */
	static Service instance = null;

	Intent inten;

	public static boolean isInstanceCreated() { 
		return instance!=null;
	}//instance


	public IBinder onBind(Intent arg0) 
	{
		return binder;
	}

	public void onCreate() {
		instance=this;
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		

		instance=this;

		try
		{

			// Runs the kill off the main thread; onPostExecute stops the service afterwards, unless
			// a later start is still queued.
			DoBackgroundTask task = new DoBackgroundTask();
			// stopSelf(startId) only stops the service when this is the most recent id it
			// received, so several quick presses each finish their own kill.
			task.startId = startId;
			task.execute();
		}
		catch (Exception e) {}


		// Not sticky: a kill that the system cuts short is not run again on a restart.
		return START_NOT_STICKY;
	} //onStartCommand




	@SuppressWarnings("deprecation")
	private void doSomethingRepeatedly() 
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		tutil = new TaskUtil(instance,   am, true );

		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
		// Uses a separate key from the scheduled service's level. A missing value parses the
		// default "0"; a non-numeric one throws and is caught in doInBackground before any
		// notification is posted.
		int killlevel = Integer.parseInt(prefs.getString("listprefboostlevel", "0" ));
		String killstr = tutil.kill(killlevel,true);
		

		// Fixed to true, so every boost posts its summary; no preference controls it here.
		boolean checkBoxnotif = true;//true = show, false=hide

		if(checkBoxnotif==true)
		{

			//status bar
			CharSequence NotificationTicket = instance.getResources().getString(R.string.app_name);
			CharSequence NotificationTitle = instance.getResources().getString(R.string.app_name);
			CharSequence NotificationContent = killstr;


			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.setClass(instance.getApplicationContext(), TabViewMain.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


			PendingIntent contentIntent = PendingIntent.getActivity(instance.getApplicationContext(), 0,
					notificationIntent, 0);


			Notification notification = null;  
			NotificationManager myNotificationManager = (NotificationManager)instance.getSystemService(instance.NOTIFICATION_SERVICE);

			try
			{

			    NotificationCompat.Builder mBuilder =
			            new NotificationCompat.Builder(instance)
			            .setSmallIcon(R.mipmap.ic_notif)
			    		.setContentText(NotificationContent)
					    .setContentTitle(NotificationTicket);

			    Bitmap icon = BitmapFactory.decodeResource(instance.getResources(),R.mipmap.ic_launcher);
			    mBuilder.setLargeIcon(icon);
			    
			    NotificationCompat.BigTextStyle bt  = new NotificationCompat.BigTextStyle();
			    bt.bigText(NotificationContent);
			    mBuilder.setStyle( bt );
			    
			    mBuilder.setContentIntent( contentIntent );

				mBuilder.setAutoCancel(true);
				
				notification = mBuilder.build(); 


			}//try
			catch(Exception e)
			{
				notification=null;
			}//catch


			// Shares id 9 with TaskKillService, so the newest summary from either service replaces
			// the older one in the status bar.
			myNotificationManager.notify(  NOTIFICATION_ID, notification  );

		 }//prefs

	} //doSomethingRepeatedly


	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}


	public class MyBinder extends Binder   {
		TaskKillWidget getService() {
			return TaskKillWidget.this;

		}
	}

	//////////////////////////////////////////////////////
	//DoBackgroundTask
	//////////////////////////////////////////////////////

	public class DoBackgroundTask extends AsyncTask<URL, Integer, Long> {
		/**
		 * Copied in by onStartCommand before execute; it is zero until set.
		 */
		int startId;

		protected Long doInBackground(URL... urls) 
		{

			try
			{
				// Any exception from the kill or the notification is printed and the task still
				// returns 0, so onPostExecute stops this start in every case.
				doSomethingRepeatedly();
			}//try
			catch (Exception e) {
				e.printStackTrace();
			}

			return 0L;          
		}//doInBackground

		protected void onPostExecute(Long result) 
		{

			// Ends the service after the last queued boost; each press starts it anew.
			TaskKillWidget.this.stopSelf(startId);

		}//
	}//DoBackgroundTask





}//class TaskKillWidget
