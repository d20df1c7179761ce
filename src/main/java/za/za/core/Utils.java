/*
 * Static helpers for camera frames and file names: drawing a bitmap onto a Surface, scaling or
 * rotating bitmaps, turning YUV buffers into JPEG and then Bitmap, reordering I420 chroma into
 * NV21, and placing a frame inside a surface. Others format a quotient, split paths and build a
 * logarithmic brightness table. They share no state beyond the static err field. The YUV-to-bitmap
 * and file-name helpers build on the lower-level ones here. Many catch their own exceptions and
 * return null, false or a partial result, so callers must check what they get back.
 */
package za.za.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class Utils 
{
    static int err;

    /**
     * Synchronized on the class, so only one thread draws through this method at a time, on any
     * surface. The bitmap is drawn unscaled with its top-left at rect_cent's corner (0,0 when
     * null), so it must already be sized for the surface, for example by getResizedBitmap.
     */
    public static synchronized void draw_frame(Bitmap cur_bmp, Surface msurface, int surf_w, int surf_h, Rect rect_cent) 
    {
        if(cur_bmp==null || msurface==null) return;

        Canvas canvas=null;

        try
        {
            if(!msurface.isValid())
            {
                err=0;
                return;
            }

            // A null dirty rect locks the whole surface. If the lock throws, canvas stays null and
            // the finally block posts nothing.
            canvas = msurface.lockCanvas(null);

            synchronized (msurface)
            {
                int delta_x=0;
                int delta_y=0;

                if(rect_cent!=null)
                {
                    delta_x=rect_cent.left;
                    delta_y=rect_cent.top;
                }

                try
                {
                    Paint paint_half=new Paint();

                    paint_half.setAlpha(255);

                    canvas.drawBitmap(cur_bmp, delta_x, delta_y, paint_half);
                }
                catch(Exception e){ ;}

            }
        }
        catch(Exception e)
        {
            err=0;
        }
        finally
        {
            if(canvas!=null)
            try
            {
                if(msurface.isValid() )
                    msurface.unlockCanvasAndPost(canvas);
                else err=0;
            }
            catch(Exception e){err=0;}
        }

    }


    public static Bitmap getResizedBitmap(Bitmap _cur_bmp, int surface_h, int surface_w,  int rotate_angle, boolean landscape, boolean filter) 
    {

    	Bitmap bm = null;

    	try
    	{
	    	int width = _cur_bmp.getWidth();
	    	int height = _cur_bmp.getHeight();
	    	
	    	// Note that surface height comes before width in the parameter list.
	    	float scaleWidth = ((float) surface_w) / width;
	    	float scaleHeight = ((float) surface_h) / height;
	    	
	    	Matrix matrix = new Matrix();
	    	
	    	// A rotation turns about the bitmap centre, then scales x by surface_h/width and y by
	    	// surface_w/height. Landscape stretches each axis to the surface on its own. Otherwise
	    	// one factor from the height keeps the aspect: a 1280x720 frame on a 1080-high surface
	    	// scales by 1.5 to 1920x1080. A null bitmap or a failed build returns null.
	    	if(rotate_angle!=0) 
	    	{
	    		matrix.postRotate(rotate_angle, width/2,height/2);
	    		matrix.postScale(surface_h/(float) width, surface_w/(float) height);
	    	}
	    	else if (landscape) matrix.postScale(scaleWidth , scaleHeight );
	    	else matrix.postScale(scaleHeight , scaleHeight);
	    	
	    	// If the Matrix argument is not null, it will be applied as part of the transformation.
	    	bm=Bitmap.createBitmap(_cur_bmp, 0, 0, width, height, matrix, filter);
	 	}
    	catch (Exception e) {}
        
    	
    	return bm;
    	
    }

    public static Bitmap get_bmp_from_yuy2(byte[] mbuffer, int cur_width_frame, int cur_height_frame,
                                           int preview_format, int x, int y, int width, int height, boolean yes_best_quality) {
        Bitmap b=null;

        ByteArrayOutputStream JpegOutput = new ByteArrayOutputStream();

        // Quality -1 selects the default of 80. The false result is not checked, so a failed
        // encode surfaces as null from decodeByteArray, which returns null for data it cannot
        // decode. With no try block here, exceptions from the YuvImage constructor reach the
        // caller.
        make_jpeg_from_buffer(mbuffer, JpegOutput, cur_width_frame, cur_height_frame, preview_format, x,y,width,height, -1);

        if(Build.VERSION.SDK_INT>=26)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // From API 26 the decode uses RGB_565 unless best quality asks for ARGB_8888; older
            // versions take the decoder's default config.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if(yes_best_quality) options.inPreferredConfig= Bitmap.Config.ARGB_8888;



            b= BitmapFactory.decodeByteArray(JpegOutput.toByteArray(), 0, JpegOutput.size(), options);
        }
        else b=BitmapFactory.decodeByteArray(JpegOutput.toByteArray(), 0, JpegOutput.size());


        return b;
    }

    public static Bitmap get_bmp_from_jpeg(byte[] mbuffer, int length, int x, int y, int width, int height,
                                           boolean yes_best_quality)
    {
        Bitmap b=null;
        try
        {
            Bitmap b1=null;

            if(Build.VERSION.SDK_INT>=26)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                if(yes_best_quality) options.inPreferredConfig=Bitmap.Config.ARGB_8888;



                b1= BitmapFactory.decodeByteArray(mbuffer, 0, length, options);
            }
            else b1=BitmapFactory.decodeByteArray(mbuffer, 0, length);


            // Crops the decoded image to x, y, width, height. A null decode or a crop outside its
            // bounds throws and is caught, giving null.
            b=Bitmap.createBitmap(b1, x,y,width,height);
        }
        catch (Exception e) {}

        return b;
    }

    public static boolean make_jpeg_from_buffer(byte[] yuv_buffer_from_camera , ByteArrayOutputStream JpegOutput,
                                                int cur_width_frame
                                                , int cur_height_frame, int preview_format, int x, int y,
                                                int width, int height, int Jpeg_Compress_Quality)
    {
        // Built outside the try, so an unsupported format or a bad buffer throws to the caller.
        // Null strides let YuvImage derive them from the width.
        YuvImage yuv_image = new YuvImage(yuv_buffer_from_camera
                , preview_format
                , cur_width_frame
                , cur_height_frame, null);

        if(Jpeg_Compress_Quality<=0) Jpeg_Compress_Quality=80;

        boolean oki=true;

        try
        {
            // A region outside the image, or a quality over 100, makes compressToJpeg throw, and
            // the method returns false.
            Rect rect = new Rect (x, y,x+width, y+height);

            yuv_image.compressToJpeg(rect, Jpeg_Compress_Quality, JpegOutput);
        }
        catch(Exception e){oki=false; System.gc(); }



        return oki;
    }


    public static void do_sleep(int time_waite_ms)
    {
        try
        {
            // An interrupt ends the wait early and is caught, with no sign to the caller.
            Thread.sleep(time_waite_ms);
        }
        catch (Exception e) {}
    }
    
    public static byte[] I420toNV21(final byte[] input, byte[] output, final int width, final int height)
    {
      // A null output is allocated at input's length. A supplied buffer must hold at least
      // width*height*3/2 bytes.
      if (output == null)  output=new byte[input.length];

      // I420 stores Y (size bytes), then U and V planes of size/4 each; NV21 keeps Y and follows
      // it with V,U pairs. For width 4 and height 2, size is 8, U sits at 8-9 and V at 10-11, and
      // they are written as V0,U0,V1,U1 into 8-11.
      int size = width * height;
      int qtr = size / 4;
      int quarter34=size+qtr;

        System.arraycopy(input, 0 ,output,0, size);

        // interleave the V and U planes after the Y plane
        for(int i=size,h=quarter34,o=size; i<quarter34; i++,h++,o+=2)
        {
            output[o]=input[h];
            output[o+1]=input[i];
        }

      return output;
    }
    
    
    public static Rect centering_rect_in_surface(int w_frame, int h_frame, int surface_w, int surface_h, boolean full_zoom )
    {
    	Rect	cent=new Rect(0,0,surface_w, surface_h);

		int left=0,top=0;

		boolean yes_landscape=false;
		// Landscape means strictly wider than high, so a square surface takes the portrait branch.
		if(surface_w>surface_h) yes_landscape=true;
		
		if(yes_landscape)
		{
			// Full zoom scales the frame to 1.1 times the surface height and leaves top at 0;
			// otherwise the unscaled frame is centred vertically. For a 1920x1080 surface and a
			// 1280x720 frame without zoom, top 180 and left 320 give Rect(320,180,1600,900). With
			// zoom the width becomes 2112, and left -96 is clamped to 0 so the rect fills the
			// surface.
			if(full_zoom) 
			{
				w_frame= (int) (w_frame*surface_h*1.1f/h_frame);
			}
			else top=(surface_h-h_frame)/2;
			
			left=(surface_w-w_frame)/2;
		}
		else 
		{
			if(full_zoom)
			{
				h_frame= (int) (h_frame*surface_w*1.1f/w_frame);
			}
			else left=(surface_w-w_frame)/2;
			
			top=(surface_h-h_frame)/2;
		}
		
		if(left<0) left=0;
		if(top<0) top=0;
		
		// Margins are mirrored, so the rect is centred and never larger than the surface.
		cent=new Rect(left,top,surface_w-left,surface_h-top);
		err=0;
    	
    	return cent;
    }
    
    

    /**
     * Returns "" for a zero divisor. The quotient and remainder are joined with a dot, so del 10
     * and mod 25 give "2.5". A del of 1 gives just the quotient, and a zero result is "0" rather
     * than "0.0".
     */
    public static String get_float_from_multi_coeff(int del, int mod)
    {
    	String mul ="";
    	
    	if(del==0) return mul;
    	
    	int ost=mod%del;  
    	int tim=mod/del;
    	
    	mul=tim+"" + ((del==1) ? "" :"."+ost);
    	
    	if(tim==0 && ost==0) mul="0";
    	
    	return mul;
    }

    /**
     * Returns the text after the last occurrence of either character. The input comes back
     * unchanged when neither occurs, as "" when it ends with one, and as null for null. For
     * "/a/clip.mp4", '/' gives "clip.mp4" and '.' gives "mp4".
     */
    public static String scan_to_first_symbol_from_end(String path_fn, char symb1, char symb2)
    {
        if(path_fn==null) return null;
    	int ix=-1;
    	int len=path_fn.length();
    	
    	if(len>0)
        for(int i=len-1; i>=0; i--)
        {
      	  if(path_fn.charAt(i)==symb1) 
      	  {
      		  ix=i;
      		  break;
      	  }
      	  else  if(path_fn.charAt(i)==symb2) 
        	  {
        		  ix=i;
        		  break;
        	  }
        }
    	
    	if(ix!=-1) try
    	{
    		path_fn=path_fn.substring(ix+1, len);
        }
    	catch (Exception e) {}
    	
    	return path_fn;
    } 

    public static String Get_ext_file_name_only(String path_fn)
    {
        String ext_only=null;

        try
        {
            String fullfn=scan_to_first_symbol_from_end(path_fn,'/','/');
            if(fullfn!=null)
            {
                // Scans the full path, not just the file name, and prefixes a dot: "/a/clip.mp4"
                // gives ".mp4". With no dot at all, the whole path comes back behind a dot.
                ext_only=scan_to_first_symbol_from_end(path_fn,'.','.');
                ext_only="."+ext_only;
            }
        }
        catch (Exception e) {}

        return ext_only;
    }

    public static String Get_file_name_only(String path_fn)
    {
        String filename_only_wo_ext_wo_point=null;

        try
        {
            String fullfn=scan_to_first_symbol_from_end(path_fn,'/','/');
            if(fullfn!=null)
            {
                // The extension is quoted with its dot, so split matches it literally; the part
                // before it is the name.
                String ext_only="."+scan_to_first_symbol_from_end(path_fn,'.','.');

                String ssplit[]=fullfn.split(Pattern.quote(ext_only));
                if(ssplit!=null)
                {
                    if(ssplit.length>0) filename_only_wo_ext_wo_point=ssplit[0];
                }
            }
            
            
            if(filename_only_wo_ext_wo_point!=null)
            {

                // Only the text before the first "___" is kept. Runs of spaces then shrink and
                // spaces become underscores, so "/d/my  clip___x.mp4" gives "my_clip". A null
                // result, as for a null path, falls back to the current time in milliseconds.
                String[] _split=filename_only_wo_ext_wo_point.split("___");
                if(_split.length>0)
                    filename_only_wo_ext_wo_point=_split[0];

                filename_only_wo_ext_wo_point=filename_only_wo_ext_wo_point.replaceAll("___"," ");

                filename_only_wo_ext_wo_point=filename_only_wo_ext_wo_point.replaceAll("   "," ");
                filename_only_wo_ext_wo_point=filename_only_wo_ext_wo_point.replaceAll("  "," ");

                filename_only_wo_ext_wo_point=filename_only_wo_ext_wo_point.replaceAll(" ","_");
            }

            if(filename_only_wo_ext_wo_point==null) filename_only_wo_ext_wo_point=System.currentTimeMillis()+"";

        }
        catch (Exception e) {}

        return filename_only_wo_ext_wo_point;
    }
    
    public static void set_look_up_table(byte[] log_memo, int brigh_plus)
	{ 	
		try
		{
			// One third of brigh_plus, at least 1, sets the low cut as that percentage of 255 in
			// integer arithmetic. The high cut mirrors it from 255 before the low cut is raised to
			// 2 or held 10 under the high cut.
			int sub=brigh_plus/3;
			
			if(sub==0) sub=1;
			
			double sub_lim=(double)(sub*255/100);
			
			double max_lim=(255-sub_lim);
			if(sub_lim<2) sub_lim =2;
			if(sub_lim>=max_lim) sub_lim =max_lim-10;
		
			
			double logkoe=Math.log10(max_lim)-Math.log10(sub_lim);
			
			
			// Each input is clamped to [sub_lim, max_lim] and mapped by
			// 255*log(v/sub_lim)/log(max_lim/sub_lim), so sub_lim becomes 0 and max_lim becomes
			// 255. For brigh_plus 30, sub is 10, the cuts are 25 and 230, and input 100 maps to
			// 159. log_memo needs at least 256 entries; a shorter array is filled to its end
			// before the caught exception stops the loop.
			for(int i=0; i<=255; i++)
			{
				double one_res=i;
				
				if(one_res<sub_lim) one_res=sub_lim;
				if(one_res>max_lim)  one_res=max_lim;
				
				double log_one=255*(Math.log10(one_res)-Math.log10(sub_lim))/logkoe;
			
				
				if(log_one >255 )  log_one=255;
				if(log_one <0 )  log_one=0;
				
				
				int new_one=(int)log_one;
				
				
				if(new_one<0) new_one=0;
				if(new_one>255) new_one=255;
				
				
				// Outputs above 127 are stored as negative bytes, so readers must mask with 0xff
				// to get 0 to 255.
				byte byt=(byte) (new_one&0xff);
				
				log_memo[i]=byt;
			}
			
			
		}
		catch (Exception e) {}
	}
}
