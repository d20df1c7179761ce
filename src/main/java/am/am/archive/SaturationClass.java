/*
 * Keeps the saturation, sharpness and hue values in the static V fields, saves them as int
 * preferences, and pushes them to the UVC camera at AClass.cur_position. A seek bar set up with
 * setOnTouchListener starts at the stored value. It writes back only when the finger lifts, going
 * through my_seek_Change, a save method, and update_satur_brit_hue. The INDEX values 1, 2 and 3
 * match the Saturation, Sharpness and Hue constants.
 */
package am.am.archive;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import net.peltanex.usby4.R;

import za.za.core.AClass;
import za.za.core.MU;
import za.za.core.NewCamera;
import za.za.core.V;

public class SaturationClass {
	public static final int Saturation = 1;
	public static final int Sharpness  = 2;
	public static final int Hue        = 3;
	
	 /**
	  * On first read, saturation and hue default to 0 and sharpness to 50.
	  * reset_satur_brit_hue_all sets all three to 50 instead.
	  */
	 static int def_val0=  0;
	 static int def_val=  50;
	
	 public static void read_satur_brit_hue(Context cnt) {
		 try {
		 V.Saturation=SettingsActivity.Read_int(null, MU.s(cnt, R.string.Saturation), def_val0);
		 V.Sharpness =SettingsActivity.Read_int(null, MU.s(cnt, R.string.Sharpness),  def_val);
		 V.Hue       =SettingsActivity.Read_int(null, MU.s(cnt, R.string.Hue),        def_val0);
		 } catch (Exception e) {
			 
		 }
	 }
	
	 public static void save_saturation(Context cnt, int val) {
		 V.Saturation=val;
		 SettingsActivity.Save_int_pref(null,  MU.s(cnt, R.string.Saturation), V.Saturation);
	 }

	 public static void save_sharpness(Context cnt, int val) {
		 V.Sharpness=val;
		 SettingsActivity.Save_int_pref(null,  MU.s(cnt, R.string.Sharpness), V.Sharpness);
	 }
	 public static void save_hue(Context cnt, int val) {
		 V.Hue=val;
		 SettingsActivity.Save_int_pref(null,  MU.s(cnt, R.string.Hue), V.Hue);
	 }
	
	//--------------------------------------------
	  
	  public static void setOnTouchListener(final Context cnt, final SeekBar seek_bar, final int INDEX) { // 1-saturation; 2-sharpness; 3-hue

	    if ( seek_bar != null ) {
	    	seek_bar.setProgress(get_saturation_value(INDEX));

	    	seek_bar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					
					return SaturationClass.on_Touch_my_seek(cnt, v, ev, seek_bar, INDEX);
				}
			});
	    }
	    
	  }
	  
	  
	  private static boolean on_Touch_my_seek(Context cnt, View v, final MotionEvent ev, final SeekBar seek_bar, final int INDEX) {
		  	boolean res=false;
	        // Get the masked (not specific to a pointer) action type
	        final int actionMasked = ev.getAction() & 0xff;

	        switch (actionMasked) {
	            case MotionEvent.ACTION_UP: {
	              // apply the value when the finger is lifted; dragging stays the default behavior
	              my_seek_Change(cnt, actionMasked, seek_bar, INDEX);
	              break;
	            }
	        }
			    
		 // Always returns false, so the SeekBar still handles the touch itself and its thumb moves
		 // while dragging.
		 return res;
		 
	  }
	  
	  /**
	   * The incoming progress argument is overwritten at once with the bar's real position. An
	   * INDEX outside 1 to 3 changes nothing.
	   */
	  private static void my_seek_Change(final Context cnt, int progress, SeekBar seek_bar, int INDEX) {
		  progress = seek_bar.getProgress();
		  switch (INDEX) {
			  case 1:
				  V.Saturation=progress;
				  save_saturation(cnt, V.Saturation);
				  update_satur_brit_hue(INDEX );
				  
				  break;
			  case 2:
				  V.Sharpness=progress;
				  save_sharpness(cnt, V.Sharpness);
				  update_satur_brit_hue(INDEX );
				  
				  break;
			  case 3:
				  V.Hue = progress;
				  save_hue(cnt, V.Hue);
				  update_satur_brit_hue( INDEX);
				  
				  break;
		  }
	    }
	  
	  /**
	   * An unknown INDEX yields 50.
	   */
	  private static int get_saturation_value(final int INDEX) {
		  int val=50;
		  switch (INDEX) {
			  case 1:
				  val=V.Saturation;
				  break;
			  case 2:
				  val=V.Sharpness;
				  break;
			  case 3:
				  val=V.Hue;
				  break;
		  }
		  return val;
	  }

	
	 /**
	  * All three values are saved before any is applied, so the preferences hold 50 even when no
	  * camera is open.
	  */
	 public static void reset_satur_brit_hue_all(Context cnt) {
        V.Saturation = def_val;
        V.Sharpness = def_val;
        V.Hue = def_val;
        save_sharpness(cnt, V.Sharpness);
        save_saturation(cnt, V.Saturation);
        save_hue(cnt, V.Hue);
        update_satur_brit_hue(Saturation);
        update_satur_brit_hue(Hue);
        update_satur_brit_hue(Sharpness);
    }
    
    
    public static void update_satur_brit_hue_all() {
        update_satur_brit_hue(Saturation);
        update_satur_brit_hue(Hue);
        update_satur_brit_hue(Sharpness);
    }
    
    
//     INDEX: 1-saturation; 2-sharpness; 3-hue
   public static void update_satur_brit_hue(int INDEX) {
    	
    	  try {
    	  
    	   final int cur_position=AClass.cur_position;
    	   if ( AClass.me == null ) return;
    	   NewCamera camera=AClass.me.get_NewCamera(cur_position);
    	   if ( camera == null ) return;
    	   if (camera.mUVCCamera == null) return;
    	  switch (INDEX) {
    	  case SaturationClass.Saturation:
    		  camera.mUVCCamera.setSaturation(V.Saturation);
    		  break;

    	  case SaturationClass.Sharpness:
    		  camera.mUVCCamera.setSharpness(V.Sharpness);
    		  break;

    	  case SaturationClass.Hue:

    		  camera.mUVCCamera.setHue(V.Hue);
    		  break;
    		  
    	  }
    	  
    	  } catch (Exception e) {
    		  
    	  }
    	  
    	  
      }
    

}
