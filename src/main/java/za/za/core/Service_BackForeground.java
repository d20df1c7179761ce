/*
 * Runs the app's background work as a started foreground service. A first start creates the
 * notification channel, posts the setup step after a stored delay and calls startForeground; a
 * repeated or redelivered start stops this instance and issues a fresh start. The delayed setup
 * loads settings, sends "SERVICE_ON" to the widget, starts a 30 ms polling timer and creates the
 * AClass instance. The timer stops the service when the shared V.start_service_code equals
 * V.STOP_service_code. The static delay_ms_start_service carries the delay from the static starter
 * to the next instance, and onDestroy releases the timer, the AClass instance and the
 * notification.
 */
package za.za.core;

import ab.ab.widget.SimpleAppWidget;

import am.am.archive.SettingsActivity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import net.peltanex.usby4.R;

public class Service_BackForeground extends Service
{
	AClass aclass;
	
	static int MAX_WAITE_SERVICE=3000;
	static int err;

	int WIDTH=1280;
	int HEIGHT=720;
	
	Timer main_timer=null;
	
	/**
	 * Written by start_service_by_AlarmManager just before a start and read by when_start_service
	 * as the setup delay; it stays 0 until first written. The notification id is shared by
	 * startForeground and the cancel in when_stop_service.
	 */
	static  int delay_ms_start_service,
				Service_notification_ID=11;
	
	/**
	 * Created while the service is constructed on the main thread, so the runnables posted to it
	 * (the delayed setup and the stop request from the timer) run there.
	 */
	final Handler mHandler = new Handler();	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		
		// a repeated or redelivered start restarts the service instead
		boolean yes_start_from_timer=false;
		// startId counts the start requests delivered to this instance, so any second start gives
		// 2; a nonzero flags value marks a retried or redelivered intent.
		if(startId>1 || flags!=0) yes_start_from_timer=true;
		
		if(yes_start_from_timer) 
		{
			service_restart_again();
			// NOT_STICKY because this instance has already asked to stop; the new start request
			// from service_restart_again brings the service back.
			return START_NOT_STICKY;
		}
		
		when_start_service();
		
		// Comes after when_start_service because that call creates the channel the notification is
		// tagged with on API 26+. A service begun with startForegroundService must also reach
		// startForeground.
		Foreground_start();
		
	    return START_STICKY;
	}	
	

	private boolean check_service_is_running() 
	{
		return 1==Check_Service_Running(Service_BackForeground.class,getApplicationContext());
	}
	
	private void check_finish_MainActivity() 
	{
		try
		{
			if(MainActivity.me!=null) 
				MainActivity.me.full_finish(1); // do finish - source from main activity	
		}
		catch (Exception e){}
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null; 
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops a setup step or stop request that is still queued, so neither runs against a
		// destroyed service. If destroy comes before the start delay elapses, the timer and aclass
		// were never created.
		mHandler.removeCallbacksAndMessages(null);
		when_stop_service();
	}
	
	private void service_restart_again()
	{
		try
		{
			stopSelf();

			// The 7300 ms value becomes delay_ms_start_service, so the restarted instance waits
			// that long before its setup step. Passing true takes the service branch rather than
			// opening MainActivity.
			Service_BackForeground.start_service_by_AlarmManager(this, 7300,
					null,Service_BackForeground.class,true);
		}
		catch (Exception e){}
	}
	
	private void Foreground_start()
	{
		try 
		{
			Notification notification=generate_notification();
			
			// If building the notification failed, startForeground is never called.
			if(notification!=null) 
			{
				// API 29 and later take the overload that names the foreground service types;
				// older versions use the two-argument form.
				if(Build.VERSION.SDK_INT>=29)
					startForeground(Service_notification_ID,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA|ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
						
				else	startForeground(Service_notification_ID,notification);
			}
        } 
		catch (Exception e) {}
	}
	
	private String get_NOTIFICATION_CHANNEL_ID()
	{
		String def="";
		try
		{
			// Spaces become hyphens, so an app name "Cam App" gives "Cam-App". The empty default
			// is returned when the lookup throws. Both the channel setup and the notification use
			// this id, so they match.
			def=MU.s(this, R.string.app_name).replaceAll(" ", "-");
		}
		catch (Exception e) {}
		
		return def;
	}

	private Notification generate_notification() 
	{
		String NOTIFICATION_CHANNEL_ID=get_NOTIFICATION_CHANNEL_ID(),
				 title, text;
					
		title=MU.s(this, R.string.app_name).toUpperCase();
												
		text=MU.s(this, R.string.run_background);
		
		Notification notification=null;
		
		try
		{
			// PRIORITY_LOW governs display before API 26; from 26 the channel's IMPORTANCE_LOW,
			// set in setup_Notification_Channel, applies instead.
			Notification.Builder builder = new Notification.Builder(this)
										.setContentText(text)
										.setCategory(Notification.CATEGORY_SERVICE)
										.setWhen(System.currentTimeMillis())
										.setOngoing(true)
										.setContentTitle(title)
										.setSmallIcon(R.drawable.onvif_zastavka)
										.setPriority(Notification.PRIORITY_LOW);
									
			if (Build.VERSION.SDK_INT >= 26)
			{
				builder.setChannelId(NOTIFICATION_CHANNEL_ID);
			}
			
			notification=builder.build();
		}
		catch (Exception e) {}
										
		return notification;
	}
	
	private void Foreground_stop()
	{
		try 
		{ 
			stopForeground(true);
		} 
		catch (Exception e) {}
	}

	private void when_stop_service()
	{
		try
		{
			// Releases aclass first, then cancels the timer so work_main_timer stops polling, then
			// drops the foreground state and the notification before the stop toast. All steps
			// share one try block, so a failure skips the rest.
			if(aclass!=null)  
			{
				aclass.zero_all_INALLY(true);
			}


			do_start_stop_timer(0);

			all_zero_FINALY();


			Foreground_stop();


			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels by the same Service_notification_ID that was passed to startForeground.
			if(notificationManager!=null ) notificationManager.cancel(Service_notification_ID);


			String text=MU.s(this, R.string.stop_background);
			show_message(text);
		}
		catch (Exception e) {;}
	}
	
	
	private void show_message(String status)
	{
		try
		{
			MU.Show_toast(getApplicationContext(),status, 5,"S");
		}
		catch(Exception e){}
	}
	
	private void send_Broadcast_to_widget()
	{
		SimpleAppWidget.send_Broadcast_to_widget(this ,"SERVICE_ON");
	}
	
	private void when_start_service()
	{
		// Copied before posting, so a later write of the static does not change this start's
		// delay. With no prior write the value is 0, and setup runs on the next pass of the main
		// looper.
		final int delay=delay_ms_start_service;
		
		Runnable runn=new Runnable()
		{
			public void run()
			{
				do_when_start_service();
			}
		};
	

		// The channel is created here, before Foreground_start builds the notification that refers
		// to it.
		setup_Notification_Channel();
		
		check_finish_MainActivity();

		String text=MU.s(this, R.string.run_background);
		MU.Show_toast(getApplicationContext(),text,5,"S");
		
	 	mHandler.postDelayed(runn,delay);
			
	}
	
	private void do_when_start_service()
	{
		try
		{
			// Runs on the main thread once the start delay has elapsed. All steps share one try
			// block, so an exception, for example while reading settings, skips the timer start
			// and leaves aclass null.
			String txtr=MU.s(this, R.string.ready_run_background);
			MU.Show_toast(getApplicationContext(),txtr,5,"S");
		
			SettingsActivity.read_ini_file(this);
			SettingsActivity.check_empty_pref(this);

			send_Broadcast_to_widget();

			MU.on_sd_card_permission(this);

			// Polling starts before aclass exists; all_zero_FINALY checks aclass for null, so a
			// stop request that arrives first is still handled.
			do_start_stop_timer(1);

			aclass=new AClass(this,true);
		}
		catch(Exception e){}
	}
	
	private void setup_Notification_Channel() 
	{
		if(Build.VERSION.SDK_INT<26) return;
		
		try
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        String NOTIFICATION_CHANNEL_ID = get_NOTIFICATION_CHANNEL_ID();		
			int importance = NotificationManager.IMPORTANCE_LOW;
			// The name carries the current time, so id "Cam-App" at time 123 gives "Cam-App 123".
			// Creating a channel whose id already exists updates its name and description instead
			// of adding a second channel.
			String name=get_NOTIFICATION_CHANNEL_ID()+" "+System.currentTimeMillis();		
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			notificationChannel.setDescription(name);
		
			if(notificationManager!=null) 
			notificationManager.createNotificationChannel(notificationChannel);
		}
		catch (Exception e) {}
		
    }
	
	
	
	 /**
	  * Returns 1 when a running service's class name equals the given class name ignoring case.
	  * Returns 0 when none matches, when the manager is null or when the query throws.
	  */
	 public static int Check_Service_Running(Class service_class, Context mcontext) 
	 {
		 int i=0;
		 try
		 {
			 ActivityManager manager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
			 if(manager==null) return 0;
			 
			 for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
			 {
				 if (service_class.getName().equalsIgnoreCase(service.service.getClassName())) 
				 {
					 i=1;
				    
				     break;
				 } 
			 }
		 }
		 catch(Exception e){}
		 
		 return i;
	 }
	 
	 public static boolean start_my_service(Class<?> my_service, Context mcontext)
	 {
		 boolean yes_runn=false;
		 try 
		 {
			 Intent serv_startIntent = new Intent(mcontext,my_service);
			 
			 // Below API 26 this is a plain start. From 26 it uses startForegroundService, which
			 // obliges the started service to call startForeground, as Foreground_start does. A
			 // true result means only that the call did not throw.
			 if(Build.VERSION.SDK_INT<26)
				 mcontext.startService(serv_startIntent);
				 else mcontext.startForegroundService(serv_startIntent);
				
			 
			 yes_runn=true;
		}
		catch (Exception e) {}
		 
		 return yes_runn;
	 }

	 public static void stop_my_service(Class<?> my_service,Context mcontext)
	{
		try
		{
			Intent serv_startIntent = new Intent(mcontext,my_service);

			// Stopping leads to onDestroy, which runs when_stop_service.
			mcontext.stopService(serv_startIntent);
		}
		catch (Exception e) {}

	}
	 

	private void work_main_timer() 
	{
		// Runs on the Timer thread every 30 ms. The code is reset to 0 first so later ticks do not
		// repeat the stop. stopSelf is posted to mHandler so it runs on the main thread, not on
		// the timer thread.
		if(V.start_service_code==V.STOP_service_code) 
		{
			V.start_service_code=0;
			
			// Cancelling from inside its own task lets this run finish and prevents any further
			// runs.
			do_start_stop_timer(0);
			
			all_zero_FINALY();

			Runnable runn=new Runnable() 
			{
				public void run() 
				{
					stopSelf();
				}
			};
		
			int delay=0;
	 		mHandler.postDelayed(runn,delay);
		}
	}

	private void all_zero_FINALY()
	{
		 try
		 {
			if(aclass!=null) aclass.zero_all_INALLY(true);

		 }
		 catch (Exception e) {}
	}
	
	
	private void do_start_stop_timer(int start)
	{
		try
		{
			long delay=0;
			long period=30;
			
			// A value of 1 creates a new timer firing every 30 ms with no initial delay; any other
			// value cancels main_timer and clears it.
			if(start==1) 
			{
				main_timer = new Timer();
				main_timer.scheduleAtFixedRate(new TimerTask() 
				{
						@Override
		                public void run() 
						{
		                	work_main_timer();
						}
				}, delay, period);
			}
			else
			{
				if(main_timer!=null) 
				{
					main_timer.cancel();
					main_timer=null;
				}
							
			}
			
		}
		catch(Exception e){}
	}
	
	public static void start_service_by_AlarmManager(Context mcontext, int delay , 
			Runnable before_exit_runn, Class what_start_class, boolean it_service)
	{
		if(!it_service)
		{
			// Without the service flag, the shared code is set to the background value and
			// MainActivity is opened instead; delay is not used in this branch.
			V.start_service_code=V.start_service_code_BACK_GROUND;

			MU.Call_activity(mcontext, MainActivity.class, null);

		 	return;
		}
			
		
		// Stored before the start call so the new instance's when_start_service reads it as its
		// setup delay.
		Service_BackForeground.delay_ms_start_service = delay;  
		Service_BackForeground.start_my_service(what_start_class, mcontext);
	}
}
