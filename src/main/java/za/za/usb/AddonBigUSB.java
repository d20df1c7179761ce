/*
 * Routes USB camera events to the camera manager aObj. If USB host is missing, the constructor
 * just posts the caller's start runnable. Otherwise it loads the UVC library and starts a
 * MyMonitor 99 ms later on its own Handler. The static postmes relays through the instance in me
 * and queues Show_Scr on that Handler. There, code 100 checks the camera permission, 200 starts or
 * removes a camera by serial, and 300 shows a throttled warning. myUSB_monitor_destroy clears the
 * monitor and me, after which postmes does nothing.
 */
package za.za.usb;

import am.amz.archivez.CallDialogClass;
import am.amz.archivez.ReadIni;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.serenegiant.usb.MyMonitor;
import com.serenegiant.usb.UVCCamera;

import java.util.Iterator;

import net.peltanex.usby4.R;

import za.za.maincore.AlClass;
import za.za.maincore.MU2;
import za.za.maincore.MainActivity;
import za.za.maincore.NCamera;
import za.za.maincore.V2;

public class AddonBigUSB
{
	public static AddonBigUSB me = null;
	static final String USB_ATACHED_ACTION = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	static int err = 0;
	AlClass aObj = null;
	final Handler mHandler = new Handler();
	Context mcontext = null;
	MyMonitor  myUSB_monitor = null;
	long t_last_dialog = 0;
	public static final int message_camera_pemission_request = 100;
	public static final int message_USB_DEVICE_CONNECTED = 200;
	public static final int message_USB_DEVICE_ZAPRET = 300;
	/**
	 * me is set before the feature check, so the static postmes relays messages even when no
	 * monitor is started.
	 */
	public AddonBigUSB(AlClass d, Context context, Handler external_h, Runnable v_start_cameras)
	{
	me = this;
	 aObj = d;
	mcontext = context;   
	if(hasSystemFeature(context, null)==false) 
	{ if(external_h!=null && v_start_cameras!=null) external_h.post(v_start_cameras);
	  return;
	}
	 UVCCamera.load_usb_japan_Ifneed();
	 start_myUSB_monitor();
	}
	
	
	  public void start_myUSB_monitor() 
	  {	Runnable v_start_myUSB_monitor = new Runnable(){
			public void run() 
			{  myUSB_monitor = new MyMonitor(mcontext); 
			}};
		// new Handler() binds to the constructing thread's looper, so the monitor is created on
		// that thread.
		mHandler.postDelayed(v_start_myUSB_monitor, 99); // start Main usb monitor in any case
	  }	
	  
	  /**
	   * Returns true only if a monitor existed and on_Destroy did not throw. Both fields are
	   * cleared either way.
	   */
	  public boolean myUSB_monitor_destroy()
	  {	boolean result = false; 
		try{  if(myUSB_monitor!=null) {myUSB_monitor.on_Destroy(); result = true;}
		}catch(Exception e){}
		myUSB_monitor  = null;
		me = null;
		return result;
	  }
	  
	 public static boolean  check_ACTION_USB_ATACHED(String aAction)
	 {	 return (AddonBigUSB.USB_ATACHED_ACTION.equalsIgnoreCase(aAction));
	 }
	 
	 public static boolean can_refresh_screen(Context mcontext)
	 {  boolean result = false;
		int ip_cnt = AlClass.amount_ip_cams();
		int usb_cnt = AlClass.amount_usb_cams();
		boolean it_tablet = hasSystemFeature(mcontext, null);
		
		// True when the IP and USB camera counts differ or V2.it_app_for_IPcam is nonzero.
		if(ip_cnt!=usb_cnt) result = true; // camera counts differ
		else
		if(V2.it_app_for_IPcam!=0) result = true; // if "IP" app
		
		return result;
	 }
	 
	 public static boolean can_show_waiting_usbcamera(Context mcontext)
	 {  boolean result = false;
		int ip_cnt = AlClass.amount_ip_cams();		
		boolean it_tablet = hasSystemFeature(mcontext, null);
		
		// Checked in order: any IP camera, no USB host support, then V2.it_app_for_IPcam nonzero.
		if(ip_cnt!=0) result = true; // if IP cams		
		else
		if(it_tablet == false) result = true; 
		else
		if(V2.it_app_for_IPcam!=0) result = true; // if "IP" app
		
		return result;
	 }
	 
	
	  public static void postmes(int mess,  int n_id, int iP, int pP, int fP, 
							String sP, Object objP)
	  { try{	
	      if(AddonBigUSB.me==null) return;
	      AddonBigUSB.me.postmes(mess, n_id, iP, pP, fP, sP, "", 0, objP);
	  }catch(Exception e){}
	  }
	  
	  private void postmes2222(int mess,  int n_id, int iP, int pP, int fP, 
								String sP, String sP2,  Object objP)	
	  { try{
			  postmes(mess, n_id, iP, pP, fP, sP, sP2, 0, objP);
	  }catch(Exception e){}
	  }
	  
	  /**
	   * Even with delay 0 the work is queued, so Show_Scr runs later on the handler's thread,
	   * never inside the caller.
	   */
	  private void postmes(final int mess,  final int n_id, final int iP, final int pP, final int fP, 
	  						final String sP, final String sP2,  final int delay, final Object objP) 
	  {   
		  try{
			  Runnable v_ShowScreen = new Runnable(){
					public void run() { Show_Scr(mess, n_id, iP, pP, fP, sP, sP2, objP);  }};
			 mHandler.postDelayed(v_ShowScreen, delay);
		  }catch(Exception e){}
	  }	  

      /**
       * If CAMERA is granted, runn_after_CAMERA rescans devices at once. Otherwise the running
       * MainActivity requests the permission with that runnable in both callback slots. With no
       * activity, a restart message shows for 5.
       */
      private void on_mes_camera_pemission_request()
      {	    if(MU2.permission_exists(mcontext, "android.permission.CAMERA"))
            {
	        mHandler.postDelayed(runn_after_CAMERA, 0);           
            }else
            { if(MainActivity.me!=null)
                {
            	MainActivity.check_android_permission(MainActivity.me, mHandler, "android.permission.CAMERA", runn_after_CAMERA, runn_after_CAMERA, 0); 
               }else
               {String s= MU2.s(mcontext, R.string.pls_restart_app);
      		   MU2.show_mess(mcontext, s, 5, mHandler);
               }
            }
      }	  

	  public static boolean hasSystemFeature(Context mcontext, String type)
	  { 
		  if(mcontext!=null)
		  {  String aType = type;
			   if(aType==null) aType = "android.hardware.usb.host";

			   return mcontext.getPackageManager().hasSystemFeature(aType);
		  }
		  return false;
	  } 
	
	  /**
	   * Empty input gives "USB camera". A serial already containing "USB ", "usb " or "Usb " is
	   * kept as is. Anything else is prefixed, so "1234" becomes "USB camera 1234".
	   */
	  public static String Set_legal_serial(Context mcontext, String aSerial)
	  { 
		String s = aSerial;
		if(MU2.S_empty(s)) s = "USB camera";
		else
		if(s.contains("USB ") || s.contains("usb ") || s.contains("Usb ")) ;
		else
			   s = "USB camera "+aSerial;
		
		return s;
	  }

   
	private void Show_Scr(int mess, int n_id, int iP, int pP, int fP, 
			              String sP, String sP2,  Object objP)
    {	  try{
    	switch(mess)
      	{
    	case message_camera_pemission_request: // 100
   			on_mes_camera_pemission_request();
            break;	
    	  case message_USB_DEVICE_CONNECTED: // 200
    		  try{  
  			      UVCCamera vCamera = null;
    		      if(objP!=null) vCamera = (UVCCamera)objP;
    		  
      			  // An n_id of 0 or less means the device with serial sP went away. Otherwise aObj
      			  // starts it with the UVCCamera from objP.
      			  if(n_id <=0 ) on_disconnected_camera_usb(sP);
				  else 	      
				  {
					  if(aObj!=null) aObj.Start_camera_usb(sP, vCamera);
				  }
			   }catch(Exception e){}
				  break;
    	  case message_USB_DEVICE_ZAPRET:
    		  try{
    			  on_mes_USB_DEVICE_ZAPRET();
    		  }catch(Exception e){}
    		  break;
      	}
		}catch(Exception e1){}
    }
	
	
	/**
	 * Finds the first USB camera whose rtsp_uri matches aSerial, ignoring case. It stops that
	 * camera, drops its UVCCamera from usb_cams_list, deletes it by serial and refreshes all pages
	 * after 20.
	 */
	private void on_disconnected_camera_usb(String aSerial)
	{
	   if(aObj==null) return;
	   try{
	   NCamera camera = null;
	   Iterator<NCamera> iterator1 = aObj.all_cams_list.iterator();
	   while(iterator1.hasNext()) 
	   {  NCamera current1 = iterator1.next();
	   	  if(current1.it_usb_cam)
	   	  { if(current1.rtsp_uri.equalsIgnoreCase(aSerial))
	   	    {  camera = current1;
	   	       break;
	   	    }
	   	  }
	   }
	   if(camera!=null)
	   {   
		UVCCamera mUVCCamera = camera.mUVCCamera;
		camera.stop_camera(); 
		if(mUVCCamera!=null)
		{ 
		  if(aObj.usb_cams_list.indexOf(mUVCCamera)!=-1) 
		  {
		    aObj.usb_cams_list.remove(mUVCCamera);
		  }
        }   
		AlClass.delete_camera(mcontext, camera.serial); 
		aObj.Refresh_all_pages_after_add_del_cams(mHandler, 20);
	   }  		
	   }catch(Exception e){}   
	}
	

	private String check_MANUFACTURER()
	{ String manufacturer = null;
	  try{
	        manufacturer = Build.MANUFACTURER;
	      }catch(Exception e){}
	    return manufacturer;
	}

	/**
	 * Returns at once within 4000 ms of the last accepted call; otherwise it records the time. It
	 * goes on only while MainActivity.me exists, the counter is under 4, and a manufacturer string
	 * exists or android_sdk_is_LE(30) is false. The dialog itself opens only when bad_manufacturer
	 * is false.
	 */
	private void on_mes_USB_DEVICE_ZAPRET()
	{   String s = null;
		boolean bad_manufacturer = false;
		
		long t_now = System.currentTimeMillis();
		boolean it_need_show = true;
		if(t_last_dialog != 0) 
		{ if((t_now - t_last_dialog) <=4000) it_need_show = false; // limit frequency
	    }
		if(it_need_show == false) return;             else t_last_dialog = t_now;
	    // need show warning
		bad_manufacturer = (MU2.android_sdk_is_LE(30)==false);
		s = check_MANUFACTURER();
		it_need_show = ((s!=null || bad_manufacturer==true) && V2.was_show_warning_bad_manufactirer < 4);
	    it_need_show = it_need_show &&  MainActivity.me!=null;
	    
	    
	    if(it_need_show)
	    { final String manufacturer = s;
	    	if(bad_manufacturer ==false)
	    	{
					    String title = MU2.s(mcontext, R.string.show_warning_bad_manufactirer)+"\n";
					    
					    String mode1 = MU2.s(mcontext, R.string.Fixing_android10_problem);
					    String mode1b = MU2.s(mcontext, R.string.Cancel);
					    Runnable v_ask_rugayos = null;
					    // Only with V2.it_ru does the dialog get the mode1 button and a runnable
					    // calling MU2.zapros_ru. The runnable re-checks the flag when it runs.
					    if(V2.it_ru)
					    {
					     v_ask_rugayos = new Runnable(){
					    	public void run() 
					    	{ if(V2.it_ru)
					    		{ MU2.zapros_ru(mcontext);
					    		}}}; 
					    	}else
					    	{ mode1 = null; // hide
					    	  v_ask_rugayos = null;
					    	}
					    new CallDialogClass(mcontext, manufacturer, mHandler, 
					    												v_ask_rugayos, null, 
					    												title, mode1, mode1b, null, 
					    												null, null, -1, null, -1, null);
	    	}
	    	// Counted even when bad_manufacturer skipped the dialog, and saved under a key read
	    	// from that same string resource.
	    	V2.was_show_warning_bad_manufactirer++;
	    	{ReadIni.Save_int_pref(null,  MU2.s(mcontext, R.string.show_warning_bad_manufactirer), V2.was_show_warning_bad_manufactirer);}	    	
	    }    
	}
	
	/**
	 * Runs after the permission step and does nothing when no MyMonitor instance exists.
	 */
	final Runnable runn_after_CAMERA = new Runnable(){
	public void run() 
	{   if(MyMonitor.me!=null) MyMonitor.me.getDeviceList(); }};
	
}
