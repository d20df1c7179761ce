/*
 * Builds the status text shown on camera pages and offers helpers that open information dialogs
 * about Wi‑Fi and discovered IP addresses. The instance method reads the camera list of the AClass
 * object given to its constructor. The static methods read the shared static state of AClass,
 * MainActivity and SettingsActivity. Texts are joined from string resources with "#" or newlines
 * between parts. Dialogs open only when the caller passes can_show and MainActivity.me is set; an
 * exception while building one is swallowed and the method returns whatever dialog it has so far,
 * usually null.
 */
package za.za.core;

import am.am.archive.CallDialog;
import am.am.archive.SettingsActivity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import net.peltanex.usby4.R;

import za.za.usb.BigUSB;

public class AClassUtils {

	AClass aObj;
	
	Context mcontext;
	
	public static final int Counter_all_probes_finding=1;
	
	
	public AClassUtils(AClass aObj,Context con)
	{
		this.aObj=aObj;
		mcontext=con;
		
	}
	
	static int err=0;
	   
	/**
	 * Code 103 returns the buy text before anything else. While ONVIF probing is unfinished or no
	 * IP camera is known, it returns a searching message, or in a USB-camera build
	 * (V.it_app_for_IPcam 0) an OTG message. Otherwise the camera's ok_draw_frame picks the text:
	 * -4 gives a password hint, -3 and -2 give connection lost, 99 gives legal status plus buy
	 * text, and any other value gives null.
	 */
	public String get_title_of_label_fragment(int cam_index,int ok_draw_from_outside)
	   {
	    	String title=null;
	    	
	    	int am=AClass.amount_ip_cams();
	    	
	    	 if (ok_draw_from_outside==103)
	           {
	        	    return MU.s(mcontext,R.string.buy_app2);
	           }
	 		
	    // This check runs before the index check, so during a search every page shows the search
	    // text even when cam_index is valid.
	    if ((!AClass.Onvif_probe_finished())||(am==0))
	 		{
	 			title=MU.s(mcontext,R.string.Searching_for_ONVIF)+"#"+
	 					  MU.s(mcontext,R.string.wait_5sec);
	 			
	 			// application for USB cameras: check OTG support
	 			if (V.it_app_for_IPcam==0)
	 			{
	 				title=MU.s(mcontext,R.string.it_support_otg)+"#"+
	 						MU.s(mcontext,R.string.it_support_otg2);
	 				// When BigUSB reports no OTG feature, the OTG support text is replaced with
	 				// the not-found text.
	 				if (!BigUSB.hasSystemFeature(mcontext,null))
	 					title=MU.s(mcontext,R.string.otg_not_found)+"#"+
	 							MU.s(mcontext,R.string.otg_not_found2);
	 			}
	 			return title;
	 		}
	    
	    // An index outside the list (USB trial posts -1) leaves title null.
	    if (cam_index>=0 && cam_index<aObj.all_cams_list.size())
	    {
	    	int ok_draw_frame=aObj.all_cams_list.get(cam_index).ok_draw_frame;
	    	
	    	// the camera's own state takes priority over the state passed in
	    	if (ok_draw_frame==0)
	    	{
	    		// Example: a camera state of 0 with ok_draw_from_outside -3 is treated as -3,
	    		// giving the connection-lost text.
	    		if (ok_draw_from_outside!=-1)
	    			err=0;
	    		ok_draw_frame=ok_draw_from_outside;
	    	}
	    	
	 			// ip camera: wrong password
	 			if (ok_draw_frame==-4)
	 		{ 
	 		// The two checks are numbered with the Unicode circled digits one and two.
	 		title=MU.s(mcontext,R.string.stream_unavailable)+"#\n\u2460 "+
	 				MU.s(mcontext,R.string.Check_onvif)+"\n\u2461 "+
	 				MU.s(mcontext,R.string.Enter_password)+"#"+
	 				MU.s(mcontext,R.string.Enter_password);
	 		err=0;
		}
	 			
	 		 else 
	 				   // ip camera: connection lost
 	     	 if (ok_draw_frame==-3)
 		  { title="\n"+MU.s(mcontext,R.string.connection_is_los)+"\n"+
 				  MU.s(mcontext,R.string.connection_is_los2)+"\n";
 		int it_app=V.it_app_for_IPcam;
	    err=0;
 					   }
	 		else 
					   // ip camera: connection lost
		 	     	 if (ok_draw_frame==-2)
	 		         { title="\n"+MU.s(mcontext,R.string.connection_is_los)+"\n"+
	 		        		 MU.s(mcontext,R.string.connection_is_los2)+"\n";
					   }

	 			else 
	 			if (ok_draw_frame==99)
	 			{
	 		title="\n"+MU.s(mcontext,R.string.status_checl_legal)+"\n"+
	 				MU.s(mcontext,R.string.buy_app2)+"\n\n";
	 		err=0;
	 			}
	    }
	      return title;
	    }

	/**
	 * With IP cameras known, a position inside the list shows the address that MU extracts from
	 * the camera's RTSP URI and serial. A position past the list shows "Camera n" with n =
	 * position+1, so position 3 gives "Camera 4". With no cameras, the connect prompt is returned
	 * when BigUSB.can_refresh_screen is false. Otherwise the bad-ONVIF text is returned once any
	 * probe has counted, or the searching text before that.
	 */
	public static String getPageTitle(Context context,int position)
	{
		if (AClass.amount_ip_cams()!=0)
		{
			String camera_title="Camera "+(position+1);
			if (position>=AClass.amount_ip_cams())
			{
				err=0;
				return camera_title;
			}
			NewCamera camera=AClass.me.all_cams_list.get(position);
			return MU.extract_ip_addr_only(context,camera.rtsp_uri,camera.serial,false);
		}
		
		String searching=MU.s(context,R.string.Searching_for_ONVIF2);
		String title=(AClass.counter_all_probes>0)?MU.s(context,R.string.bad_ONVIF):searching;
		
		if (!BigUSB.can_refresh_screen(context))
			return get_title_connect_ip_usb_camera(context);
		return title;
	}
	
	/**
	 * The no-OTG variant of the prompt is chosen when BigUSB reports no OTG feature.
	 */
	public static String get_title_connect_ip_usb_camera(Context context)
	{
		String title=MU.s(context,R.string.connect_ip_usb_camera);
		if (!BigUSB.hasSystemFeature(context,null))
			return MU.s(context,R.string.connect_ip_usb_camera_no_otg);
		return title;
	}
	
	/**
	 * Returns false only when Wi‑Fi is enabled. It returns true when Wi‑Fi is off or the
	 * WifiManager lookup throws; the throw case returns before any message is shown. A failure
	 * while showing the message is ignored.
	 */
	public static boolean check_no_wifi(Context context,Handler mHandler,boolean can_show)
	{
		try {
			WifiManager wifi=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (wifi.isWifiEnabled()) return false;
		}
		catch (Exception e) {return true;}
		
		try {
			if (can_show && (MainActivity.me!=null))
				SettingsActivity.show_info(context,MU.s(context,R.string.no_wifi),mHandler,
						null,null,null,0);
		}
		catch (Exception e) {}
		return true;
	}
    
    /**
     * Returns null without a dialog when AClass.check_zero_all_ip_addr_list() is true, the address
     * list is empty, can_show is false or MainActivity.me is null. Otherwise it shows the
     * smart-connect dialog.
     */
    static public CallDialog show_result_ip_addr_found_IfCan(final Context context,final Handler mHandler,
  		  boolean can_show,boolean invoke_find_ip_addr_ifNeed)
  {
  CallDialog call_dialog=null;	  
  	if (AClass.check_zero_all_ip_addr_list()) return null;
  	
  	boolean can_dialog=true;
  	
  	try 
  	{
  		
  		if (AClass.all_ip_addr_list.size()==0) return null;
  		
  	can_dialog=can_show;
  	if (can_dialog)
  		{
  		if (MainActivity.me==null) can_dialog=false;
  		}
  	if (can_dialog)
  	{   
  			final String smart_connect_to_ip_cams_title=MU.s(context,R.string.smart_connect);
  		    final String smart_connect_to_ip_cams_message=
  		    		MU.s(context,R.string.smart_connect_info);

  			
  			// AClass.me is checked when the button runs, not when the dialog is built, because the
  			// dialog can outlive the state it was built from.
  			Runnable run_stop_web_socket = new Runnable() {
  				@Override
  				public void run() {
  			if (AClass.me!=null)
  			AClass.me.smart_connect_to_all_ip_addrs(context,mHandler);
  				  
  				}
  			};
  			
  			call_dialog = SettingsActivity.show_info(context,smart_connect_to_ip_cams_title,mHandler,
  	   				 run_stop_web_socket,
  	   				smart_connect_to_ip_cams_message, null, 0);

      }  
  	}
  	catch (Exception e) {}	
  	return call_dialog;
  }
  
   /**
    * SettingsActivity.me wins over MainActivity.me when both are set, because it is assigned
    * second; returns null when neither is set.
    */
   public static  Context get_activity_context()
	{   Context context=null;
	
	   if (MainActivity.me!=null)
	 context=MainActivity.me;	
	
	   if (SettingsActivity.me!=null)
	 context=SettingsActivity.me;	
	   
	   return context;
  	}       
     
    
    /**
     * Acts under the opposite condition of show_result_ip_addr_found_IfCan: only when
     * AClass.check_zero_all_ip_addr_list() is true. It then shows the Find-IP dialog, whose
     * runnable marks the search as aborted.
     */
    static public CallDialog check_zero_all_ip_addr_list(final Context context,final Handler mHandler,
     		  boolean can_show)
     {CallDialog callDialog=null;	
     
     if (!AClass.check_zero_all_ip_addr_list()) return null;
     boolean can_dialog=true;
     	try {
     		can_dialog=can_show;
     		if (can_dialog)
     			{
     			if (MainActivity.me==null) can_dialog=false;
     			}
     		if (can_dialog)
     		{
     			Runnable run_stop_web_socket = new Runnable() {
     				@Override
     				public void run() {
     				 V.find_ip_addrs_dialog_aborted=true;
     				}
     			};
     			
     			 String find_ip_title=MU.s(context,R.string.Find_IP_address);

     			 // Resetting the flag before showing the dialog keeps an abort from an earlier
     			 // dialog from carrying over.
     			 V.find_ip_addrs_dialog_aborted=false;
     			 callDialog = SettingsActivity.show_info(context,find_ip_title,mHandler,
     	     			   				 null,
     	     			   				null, run_stop_web_socket, 0);

      }  
     	}
     	catch(Exception e) {}	
  		return callDialog;
     }
	
}
