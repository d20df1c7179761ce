/*
 * Helpers that turn camera frames into bitmaps and put them on screen. A YUV buffer is compressed
 * to JPEG in memory and decoded back, and JPEG bytes can also be decoded and cropped. draw_frame
 * then paints the bitmap onto a Surface at the corner of a rect that centering_rect_in_surface can
 * compute. Smaller helpers convert I420 to NV21, scale bitmaps, split paths into names, format
 * fixed-point numbers and build a 256-entry brightness table.
 */
package za.za.maincore;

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

public class Utils
{

	static int err = 0;
	/**
	 * Locks the whole surface, draws bmp at crop_r's left/top (0,0 when crop_r is null) at full
	 * opacity, then posts it. Calls are serialized on the class and the draw also on s. Any
	 * exception is swallowed.
	 */
	public static synchronized void draw_frame(Bitmap bmp, Surface s, int aW, int aH, Rect crop_r)
	{
		if(bmp == null || s==null) 	return;
		Canvas canvas = null;

		try
		{
            if (s.isValid()) 	canvas = s.lockCanvas(null);
            else    			{ err=0; return; }

			synchronized (s)
			{
				int l =0, t=0;
				if(crop_r!=null)
				{ l = crop_r.left; t=crop_r.top;
				}
				try{
					// draw bitmap to canvas
					Paint paint = new Paint();
					paint.setAlpha(0xff);
					canvas.drawBitmap(bmp, l, t, paint);
				}catch(Exception e){}
			}
		}catch(Exception e)
		{  err=0;  }
		finally
		{
			// Unlocking in finally still posts a canvas that was locked before a failure, so the
			// surface is not left locked.
			if(canvas!=null)
			{
				try{
					if(s.isValid())	 s.unlockCanvasAndPost(canvas);
                    else 			err=0;
				}catch(Exception ee){err=0;}
			}
		}		
	}

	/**
	 * Scales the bitmap after an optional rotation about the origin. With it_fill_frame each axis
	 * scales to newWidth/newHeight. Otherwise both axes use the height ratio, so a 640x480 bitmap
	 * with newHeight 240 becomes 320x240. Any exception, such as a null bm, returns null.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth, int rotate_angle, boolean it_fill_frame, boolean filter) 
	{ try{
		int width = bm.getWidth();
		int height = bm.getHeight();

		// calculate the scale
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();  

		if(rotate_angle!=0) 
		{ int r_x = width/2; int r_y = height/2;
		  matrix.postRotate(rotate_angle);  
		  if(it_fill_frame) matrix.postScale(scaleWidth, scaleHeight); 
		  else 				matrix.postScale(scaleHeight, scaleHeight); 
		}else
		{  if(it_fill_frame) matrix.postScale(scaleWidth, scaleHeight); 
		   else 				matrix.postScale(scaleHeight, scaleHeight); 
		}
		// resize the bit map
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,  matrix, filter);
		return resizedBitmap;
	}catch(Exception e)
	 {
		return null;
	 }
	}

	/**
	 * Compresses the crop (off_x, off_y, make_w, make_h) to JPEG at the default quality, since -1
	 * selects 80, and decodes the bytes. The result is null when nothing decodes, as with an empty
	 * stream after a failed compression.
	 */
	public static Bitmap get_bmp_from_yuy2(byte[] data, int width, int height, 
									int format, int off_x, int off_y, int make_w, int make_h, boolean do_argb555)
	{ ByteArrayOutputStream baos = new ByteArrayOutputStream();
      make_jpeg_from_buffer(data, baos, width, height, format, off_x, off_y, make_w, make_h, -1);
      Bitmap jpeg_bitmap = null;

      if(Build.VERSION.SDK_INT >= 26)
  	  { BitmapFactory.Options opt = new BitmapFactory.Options();
  	  	opt.outConfig = Bitmap.Config.RGB_565;
  	  	if(do_argb555) opt.outConfig = Bitmap.Config.ARGB_8888;
  	  	jpeg_bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,  baos.size(), opt);
  	  } 
  	  else 	jpeg_bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,  baos.size());
	  return jpeg_bitmap;
    }

	/**
	 * Decodes data_size bytes, then copies the make_w x make_h region at (off_x, off_y). A null
	 * decode or a region outside the image leaves the result null.
	 */
	public static Bitmap get_bmp_from_jpeg(byte[] data, int data_size, int off_x, int off_y, int make_w, int make_h, boolean do_argb555)
	{ Bitmap jpeg_bitmap = null;
	  try{
	      Bitmap tmp_bmp = null;
	      if(Build.VERSION.SDK_INT >= 26)
	  	  { BitmapFactory.Options opt = new BitmapFactory.Options();
	  	    opt.outConfig = Bitmap.Config.RGB_565;
	  	    if(do_argb555) opt.outConfig = Bitmap.Config.ARGB_8888;
	  	  	tmp_bmp = BitmapFactory.decodeByteArray(data, 0,  data_size, opt);
	  	  } 
	  	  else 	tmp_bmp = BitmapFactory.decodeByteArray(data, 0,  data_size);
	      jpeg_bitmap = Bitmap.createBitmap(tmp_bmp,  off_x, off_y, make_w, make_h);
	  }catch(Exception e){}
	  return jpeg_bitmap;
    }
	
	/**
	 * Null strides let YuvImage derive them from format and width. A quality of 0 or below falls
	 * back to 80. Returns true only when compressToJpeg did not throw. The YuvImage is built
	 * outside the try, so its exceptions reach the caller.
	 */
	public static boolean make_jpeg_from_buffer(byte[] buff,  
										ByteArrayOutputStream baos, int width, int height, 
										int format, int off_x, int off_y, int make_w, int make_h, int quality)
	{ boolean it_ok = false;
      YuvImage yuv_image=  new YuvImage(buff, format, width, height, null);

      // JPEG_quality = 0..100
	  int q=80;
	  if(quality>0) q = quality;
	       
	  try{
	    	yuv_image.compressToJpeg(new Rect(off_x, off_y, off_x+make_w, off_y+make_h), q, baos);
	    	it_ok = true;
	  	}catch(Exception e) { System.gc(); }
	  return it_ok;
   }

	public static void do_sleep(int ms_time)
	{ try{
      Thread.sleep(ms_time);
 	}catch(Exception e){}
	}

	
	/**
	 * Copies Y, then writes chroma as V,U pairs, taking U from the quarter-size plane after Y and
	 * V from the next one. For a 4x2 frame, U is at 8..9, V at 10..11, and output 8..11 becomes
	 * V0,U0,V1,U1. A supplied output needs width*height*3/2 bytes.
	 */
	public static byte[] I420toNV21(byte[] input, byte[] output, int width, int height) 
	{  
		if( output==null) output = new byte[input.length];
		
	    int frameSize = width * height;
	    int qFrameSize = frameSize/4;
	    int offs = frameSize + qFrameSize;
	    System.arraycopy(input, 0, output, 0, frameSize); // Y
	    // interleave V and U after the Y plane
	    for (int i = frameSize, j=offs, k=frameSize; i < offs; i++, j++, k += 2) 
	    {
	        output[k] = input[j]; // Cr (V)
	        output[k + 1] = input[i]; // Cb (U)
	    }
	    return output;
	}
	/**
	 * Returns a rect inset equally from each side of the img_w x img_h area to centre a c_w x c_h
	 * frame, with negative insets clamped to 0. For img 1920x1080, c 640x480 and it_full false,
	 * the result is Rect(640, 300, 1280, 780). Portrait areas mirror this, rescaling c_h and
	 * zeroing the left inset.
	 */
	public static Rect centering_rect_in_surface(int c_w, int c_h, int img_w, int img_h, boolean it_full)
	{ err = 0;
		Rect dr = new Rect(0, 0, img_w, img_h);
		int xx=0, yy=0;
		// landscape surface
		if(img_w>img_h)  
		{  if(it_full)
		    { c_w = (int) (c_w*img_h*1.1f/c_h); yy = 0;
		    }else
		    {  yy = (img_h-c_h)/2; 
		    }
			// With it_full and the same sizes, c_w becomes 640*1080*1.1/480 = 1584, so xx =
			// (1920-1584)/2 = 168.
			xx = (img_w-c_w)/2;
		}else
		{  if(it_full)
		    { c_h = (int) (c_h*img_w*1.1f/c_w); xx = 0;
		    }else
			{  xx = (img_w-c_w)/2; 
			}
			yy = (img_h-c_h)/2;
		}
		if(xx<0) xx = 0;
		if(yy<0) yy = 0;
		// left, top, right, bottom
		dr = new Rect(xx, yy, img_w-xx, img_h-yy);
		return dr;		
	}
	/**
	 * Shows value/multi as quotient, dot and remainder, so multi 10 and value 25 give "2.5". A
	 * multi of 0 returns "" before any division, a multi of 1 gives only the quotient, and zero
	 * gives "0".
	 */
	public static String get_float_from_multi_coeff(int multi, int value)
	{	
		if(multi==0) return "";
		int mod = value%multi;
		int div = value/multi;
		String res = ""+div;
		if(multi!=1) res+="."+mod;
		if(div==0 && mod==0) res="0";
		return res;
	}

	/**
	 * Returns the text after the last c1 or c2. With no match it returns aS unchanged, and null
	 * stays null. For example, "/a/b.mp4" with '.' gives "mp4".
	 */
	public static String scan_to_first_symbol_from_end(String aS, char c1, char c2)
	{ if(aS==null) return null;
		int b=-1;
		int len = aS.length();
		if(len>0)
		{ for(int k= len-1; k >=0; k--)
		  {  if(aS.charAt(k)==c1 || aS.charAt(k)==c2) // scan from end
			  {b=k; break;}
		  }
		}
	    if(b!=-1) try{  aS = aS.substring(b+1, len);  }catch(Exception e){}
	    return aS;
	}	

	/**
	 * "/x/clip.mp4" gives ".mp4", and a null path gives null.
	 */
	public static String Get_ext_file_name_only(String aS)
	{ 	String result=null;  	
	    try{
	        if(scan_to_first_symbol_from_end(aS, '/', '/')!=null)
	        {	String s2 = scan_to_first_symbol_from_end(aS, '.', '.');
	           if(s2!=null) result="."+s2;
	        }
	    }catch(Exception e){};

		return result;
	}
	
	/**
	 * Takes the part after the last '/', drops a trailing "."+extension, keeps the text before the
	 * first "___" and turns space runs into one underscore. So "/v/my  clip___2.mp4" becomes
	 * "my_clip". A null path yields the current time in milliseconds.
	 */
	public static String Get_file_name_only(String aS)
	{ 	String result=null;  	
	    try{
	        String s1 = scan_to_first_symbol_from_end(aS, '/', '/');
	        if(s1!=null)
	        {	String s2 = scan_to_first_symbol_from_end(aS, '.', '.');
	            String[] tmp_n = new String[]{ s1.endsWith("."+s2) ? s1.substring(0, s1.length()-s2.length()-1) : s1 };
	            if(tmp_n!=null && tmp_n.length>0) 
	            { result = tmp_n[0];	          
	                String[] tmp_nn = result.split("___");
	            	if(tmp_nn.length>0) result = tmp_nn[0];
	            }
	        }
		    if(result!=null)
	        {	result = result.replaceAll("___", " ");
	        	result = result.replaceAll("   ", " ");
	        	result = result.replaceAll("  ", " ");
	        	result = result.replaceAll(" ", "_");
	        }
	        if(result==null) result = ""+System.currentTimeMillis();
	    }catch(Exception e){};

		return result;
	}
	
	/**
	 * Maps each input 0..255 through log10 after clamping to [min, cuttoff], scaled so that min
	 * gives 0 and cuttoff gives 255. For color_value 30, integer math gives amplify 25, min 25 and
	 * cuttoff 230. Inputs up to 25 then become 0 and inputs of 230 or more become 255.
	 */
	public static void set_look_up_table(byte[] colorTable, int color_value)
	{
   try{
	int val = color_value/3;
	if(val==0) val=1;	
	double amplify = (255*val/100);	
	double min = amplify;
	if(min<2) min = 2; 
	double max = 255; 
	double cuttoff = max-amplify;
	   
	// For color_value 153, amplify is 130 and cuttoff is 125, so min drops to 115 and the log
	// ratio stays positive.
	if(min>=cuttoff)  min = cuttoff-10; 

	double log_min = Math.log10(min);
	double ratio = (Math.log10(cuttoff) - log_min);	
	// logarithmic curve between min and cuttoff, scaled to 0..255
	for(int i=0; i<=255; i++)
	{  double temp = (double)i; 
	   if(temp<min) temp = min;
	   if(temp>cuttoff) temp = cuttoff;

	   double res =  (Math.log10(temp) - log_min) * max / ratio;
	   
	   if(res>max) res=max;
	   if(res<0) res=0;
	   int left =(int)res & 0xff;

	   if(left<0) left = 0;
	   if(left>255)left = 255;
	   // Stored as a signed byte, so entries above 127 read back negative unless masked with 0xff.
	   colorTable[i] = (byte)left;
	}
    }catch(Exception e){}	
	}
   
   
}
