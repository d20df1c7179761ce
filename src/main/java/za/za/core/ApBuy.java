/*
 * A full-screen activity that shows an animated splash image and then a dialog. The dialog offers
 * the app for purchase, or, when the launch data equals the USB_camera string, describes USB
 * cameras and links to help. The launch data is kept in the static zakaz. It is read only on a
 * fresh start, not on recreation from saved state, and is cleared together with me in onDestroy.
 * The back button does nothing, so the dialog's cancel callbacks, which finish the activity, are
 * the way out.
 */
package za.za.core;

import am.am.archive.AnimateClass;
import am.am.archive.CallDialog;
import am.am.archive.SettingsActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import net.peltanex.usby4.R;

public class ApBuy extends Activity {


	 
	 final Handler mHandler = new  Handler(); 
	 boolean yes_form_started_first;
	 static String zakaz=null;
	 
	
	public  static ApBuy  me;
	
	
	ImageView zastavka;
	
	

		     @Override
			protected void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);

			}


			@Override
	       protected void onCreate(Bundle savedInstanceState) {
	               super.onCreate(savedInstanceState);
                   
	     	       me=this;

	           // A null bundle means a fresh start; on recreation zakaz keeps the static value
	           // from the earlier instance.
	           yes_form_started_first=(savedInstanceState == null);
	    	       if (yes_form_started_first)
	    	       {zakaz=null;
	    	       Intent intent=getIntent();
	    	    	if (intent!=null)
	    	    	zakaz=intent.getDataString();
	    	 	}
	    	
	    	     try {
					// requestWindowFeature has to run before setContentView, otherwise Android
					// throws.
					requestWindowFeature(Window.FEATURE_NO_TITLE);
					Window window=getWindow();
					if (window!=null)
					window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);

				} catch (Exception e) {}
	    	
	    	
	             setContentView(R.layout.zastavka);
	             
	             zastavka=(ImageView)findViewById(R.id.im_zastavka);
	             // The animation is built with MainActivity.me as its context, not this activity.
	             if (zastavka!=null)
						new AnimateClass(MainActivity.me,R.anim.animate_slow_big,
								 null,-1L).make_anim_ifNeed(zastavka);
	             show_buy_app();
	          
	            }
	   
	       @Override
	      public void onBackPressed() {
	       }
	    
	    @Override
	     public void onResume() {
	    	 super.onResume();
	      }
	     @Override
	     public void onDestroy() {
	       zakaz=null; 	
	       me=null;
	       super.onDestroy();
			}
	     
	     

             CallDialog call_dialog=null;
	     
	    
		/**
		 * The launch data is compared case-insensitively with the USB_camera string. When they
		 * match, the title, message and button text are replaced with USB-camera texts.
		 */
		private void show_buy_app()
	    {
			final boolean it_USB_camera;
			
			   it_USB_camera=((zakaz!=null)?zakaz.equalsIgnoreCase(MU.s(ApBuy.this, R.string.USB_camera)):false);
			
			
	    	String close_app=MU.s(ApBuy.this, R.string.buy_app);
	    	String buy_app=MU.s(ApBuy.this, R.string.buy_app);
	    	
	    	String message_buy_app=MU.s(ApBuy.this, R.string.buy_app_comment)+"\n\""+MU.s(ApBuy.this, R.string.pa_app_name)+"\""+
	    	MU.s(ApBuy.this, R.string.buy_app_comment2);
	    	
	    	 if (it_USB_camera)
	    	  {	 
	    		close_app=MU.s(ApBuy.this, R.string.USB_camera);
	    		message_buy_app=MU.s(ApBuy.this, R.string.USB_camera_info)+"\n\n";  
	    		buy_app=MU.s(ApBuy.this, R.string.Help);
	    	  }
	    	
	    	 // The button opens the seller's about page for USB cameras; otherwise it asks
	    	 // MainActivity to show the paid app.
	    	 Runnable buy_callback_f=new Runnable(){ @Override
		    	public void run() {
		    		

		    		if (it_USB_camera)
	    	  {	
	    		SettingsActivity.call_help_html(ApBuy.this, 
	    				SettingsActivity.seller(MU.s(ApBuy.this, R.string.about_app_htm)));
	    		return;
	    	  }

		    		
		    		
		    		 MainActivity.show_pa_app(ApBuy.this);
		    	}};	
		      Runnable noo_buy=new Runnable(){ @Override
		  	public void run() { }};
		 
		  
		     Runnable cancel_callback_f = new Runnable() {
				@Override
				public void run() {
		    	ApBuy.this.finish();
				 }
			};
			
			// cancel_callback_f is passed in two argument positions, so both of those dialog paths
			// finish the activity.
			call_dialog = new CallDialog
			(ApBuy.this, close_app , mHandler,
					buy_callback_f,
					cancel_callback_f, message_buy_app, buy_app, null, null,
					null, cancel_callback_f,
					-1,noo_buy, -1,null);

			// The purchase dialog cannot be dismissed by touching outside it; the USB info dialog
			// can.
			if(!it_USB_camera)
			call_dialog.dialog.setCanceledOnTouchOutside(false);
			
			return;
	
	    }
		
			
}
