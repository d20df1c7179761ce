/*
 * Stores a rotation index under the "Rotate" preference and cycles it between two states: 0 for 0
 * degrees and 1 for 180.
 */
package za.za.rotate;

import am.amz.archivez.ReadIni;

import android.content.Context;

import za.za.maincore.V2;

public class RotateClass
{   static final String KEY_rotate = "Rotate";

	public static int Read_Save(Context mcontext, int save_it, int read0_save1)
	{ int result = 0; 
	  if(read0_save1==0) result = ReadIni.Read_int(null, KEY_rotate, 0);	
	  else  			      ReadIni.Save_int_pref(null, KEY_rotate, save_it);	                                              	 	
	  return result;
	}

	/**
	 * Adds step to the shared V2.rotate_index, resets 2 or more to 0, saves it, then returns the
	 * angle.
	 */
	public static int get_rotate_next_angle(Context mcontext, int step)
	{ 
		V2.rotate_index+= step;
		if(V2.rotate_index>=2) V2.rotate_index = 0; 
		Read_Save(mcontext, V2.rotate_index, 1);
		if(V2.rotate_index==1) return 180;
		                       return 0;
	} 
	
}
