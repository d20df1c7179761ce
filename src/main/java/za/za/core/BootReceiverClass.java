/*
 * Reads the autostart preference when the broadcast arrives and, if it is on, schedules a start
 * through Service_BackForeground.start_service_by_AlarmManager with 2300. Below API level 30 it
 * targets Service_BackForeground with V.start_service_code 0. From API level 30 on, it targets
 * MainActivity with the background start code.
 */
package za.za.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import net.peltanex.usby4.R;

public class BootReceiverClass extends BroadcastReceiver {
	  
	   @Override
	      public void onReceive(Context context, Intent intent) {
				SharedPreferences shared_pref;
				shared_pref = PreferenceManager.getDefaultSharedPreferences(context);
		         if (shared_pref==null) return;
		         
		        // The key is the pref_title_service string resource, and the default is false, so
		        // nothing starts until the user enables the setting.
		        V.enable_autostart=shared_pref.getBoolean(
		        MU.s(context, R.string.pref_title_service),false);
		        
		        
		       if (V.enable_autostart) 
		        { 
				if (Build.VERSION.SDK_INT<30)
		        {
					  V.start_service_code=0;
					  
				  Service_BackForeground.start_service_by_AlarmManager(context,2300,null,
			  				Service_BackForeground.class, true);
				}  
					   
		       else
		       {
		    	   V.start_service_code=V.start_service_code_BACK_GROUND;
				  
		    	  Service_BackForeground.start_service_by_AlarmManager(context,2300,null,
				  				MainActivity.class, false);
			}}
	   }
	   
	   /**
	    * The toast uses the application context, not the receiver's context.
	    */
	   private void show_mess(Context context,String message)
	   {MU.Show_toast(context.getApplicationContext(), message,0,"S");}
	
	
}
