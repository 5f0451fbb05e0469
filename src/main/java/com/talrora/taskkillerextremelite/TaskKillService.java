/*
 * Runs the scheduled automatic kill. Each start hands the work to a background task that reads the
 * frequency preference, replaces the pending wake-up alarm aimed at Alarm00, runs the kill at the
 * listprefautokilllevel level and, unless notifications are turned off, posts the kill summary.
 * onPostExecute then stops the service, so it lives for one pass. The static instance field is the
 * Context for these lookups, so it must be set before the task runs.
 */
package com.talrora.taskkillerextremelite;

import android.app.ActivityManager;
import android.app.AlarmManager;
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
import java.util.Calendar;

public class TaskKillService extends Service {

	Object iConnectivityManager = null;	
	private final IBinder binder = new MyBinder();
	private NotificationManager myNotificationManager;
	private int NOTIFICATION_ID = 9;
	private TaskUtil tutil;
	
	/**
	 * Set by onCreate and onStartCommand and cleared in onDestroy, so isInstanceCreated tells
	 * whether a service object is alive.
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
			new DoBackgroundTask().execute();
		}
		catch (Exception e) {}


		// Sticky: if the process is killed, the system may recreate the service and call
		// onStartCommand again, which reschedules and kills again.
		return START_STICKY;
	} //onStartCommand


	
	@SuppressWarnings("deprecation")
	private void doSomethingRepeatedly() 
	{
		
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		tutil = new TaskUtil(instance,   am, true );
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
		
		// A missing value parses the default "0"; a non-numeric value throws after the alarm is
		// already set, and the catch in doInBackground absorbs it, so no kill or notification
		// happens.
		int killlevel = Integer.parseInt(prefs.getString("listprefautokilllevel", "0" ));
		String killstr = tutil.kill(killlevel,true);
		

		// Notifications are on when the checkbox has never been saved.
		if(prefs.getBoolean("checkBoxautokillnotif", true)==true)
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


			// A fixed id means each pass replaces the previous summary instead of stacking another
			// one.
			myNotificationManager.notify(  NOTIFICATION_ID, notification  );

		 }//prefs

	} //doSomethingRepeatedly


	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}


	public class MyBinder extends Binder   {
		TaskKillService getService() {
			return TaskKillService.this;

		}
	}

	//////////////////////////////////////////////////////
	//DoBackgroundTask
	//////////////////////////////////////////////////////

	public class DoBackgroundTask extends AsyncTask<URL, Integer, Long> {
		
		protected Long doInBackground(URL... urls) 
		{

			try
			{
				
				
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(instance);
				
				String str = mPrefs.getString("listprefautokillfreq", "24" );
				
				
				int btnrate =Integer.parseInt(str);
				

				// Zero or a negative frequency turns auto-kill off: no alarm is set and no kill
				// runs, but onPostExecute still stops the service.
				if(btnrate<=0) 
				{
				return  0L;
				}
				
				// Converts hours to milliseconds: the default 24 gives 60*1000*60*24 = 86,400,000
				// ms, while 90 is replaced below by 90*1000 = 90,000 ms.
				long btntimerlength = (60L*1000*60*btnrate);
				
				// values of 60 and above are seconds, smaller ones are hours
				if(btnrate>=60)
				{
				  btntimerlength = (  btnrate *1000);
				}
				

				Calendar calendarbtn = Calendar.getInstance();
				calendarbtn.setTimeInMillis(System.currentTimeMillis());

				Intent activate = new Intent(TaskKillService.this.getApplicationContext(),Alarm00.class );

				PendingIntent btnpintent = PendingIntent.getBroadcast(TaskKillService.this.getApplicationContext(), 0, activate, 0);
				AlarmManager btnalarmManager = (AlarmManager)TaskKillService.this.getSystemService(ALARM_SERVICE);

				try
				{
					// Matches any earlier PendingIntent for the same Alarm00 intent and request
					// code 0, so the previous alarm is dropped and at most one stays pending.
					btnalarmManager.cancel(btnpintent);
				}
				catch (Exception e) {}

				try
				{
					// Fires at the wall-clock time now plus the interval and wakes the device. The
					// kill runs only after scheduling, so a failing kill still leaves the next
					// alarm in place.
					btnalarmManager.set( AlarmManager.RTC_WAKEUP, calendarbtn.getTimeInMillis()+btntimerlength , btnpintent );

					//do it now
					doSomethingRepeatedly();
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}

			}//try
			catch (Exception e) {
				e.printStackTrace();
				
			}

			return 0L;          
		}//doInBackground

		protected void onPostExecute(Long result) 
		{
			TaskKillService.this.stopSelf();
		}//
	}//DoBackgroundTask





}//class TaskKillService
