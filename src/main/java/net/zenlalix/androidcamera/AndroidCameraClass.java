/*
 * Wraps the camera2 CameraManager for up to two device cameras, with one CameraService per camera
 * ID in myCameras and the selected one in cam_index. The constructor stores itself in the static
 * me, so the static callbacks onStart_camera and onProcess_frame can forward to the NCamera owner.
 * The start notice is posted through mHandler, while frames are forwarded on the calling thread.
 * start_camera switches cameras by closing the previous one and stopping recording, then opening
 * the requested one. free_camera and on_destroy close the current one, and matrix_transponit
 * rotates a semi-planar YUV 4:2:0 frame.
 */
package net.zenlalix.androidcamera;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;
import android.media.Image;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import za.za.maincore.NCamera;
import za.za.maincore.V2;

public class AndroidCameraClass {
	
	 NCamera newCamera;
	 int Frame_width,Frame_height;
	 
	 public static AndroidCameraClass me;
	 int dtc_fps=5;
	 int Max_long_video_file_sec=150;
	 int Max_duration_when_no_motion_sec=5; 	/* 5 sec */ 
	
	static int err=0;
	 
	 int SAMPLE_RATE = 22050; // Hz
	 int CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;
	 int SAMPLES_PER_FRAME = 1024; // AAC
	 byte[] bw_buf;

	 Surface mSurface; 
	 byte[] yuv_data;
	 byte[] yuv_data_portrait;
	 /**
	  * -1 means start_camera has not yet chosen a camera.
	  */
	 int cam_index=-1;

	 TextureView mTextureview;
	 Size mRealFrameSize;
	 static int MAX_SUPER_REGIONS_TO_VIEW=3;
	 
	 CameraService[] myCameras;
	 CameraManager mCameraManager;

	 
	 long show_statistics_tick=0L;  

	 int old_motion_detected=0;
	 long start_video_recording_ms=0L;
	 long start_when_no_motion_ms=0L;
	 boolean now_writing=false;
		
	    public final Handler mHandler = new Handler();
	 
	    int HEIGHT, WIDTH;
	    Context mcontext;
	    
	
	public AndroidCameraClass(Context c_, NCamera m_, int w,int h) {
		me=this;
		newCamera=m_;
		mcontext=c_;
 		
		HEIGHT = h;
		WIDTH = w;
		
 		prep();
	}
	
	private void prep() {

		try {
 	        mCameraManager = (CameraManager) mcontext.getSystemService(Context.CAMERA_SERVICE);
	        int t_cams=mCameraManager.getCameraIdList().length;
	        
	        // Only the first two camera IDs get a service.
	        int Max_cams=2;
	        if(t_cams>Max_cams) t_cams=Max_cams;

			try {
				myCameras = new CameraService[t_cams];   
			} catch (Exception e) {
				String s="prep1 ERR="+e.toString();
				Show(s);
			}

			int cn=0;
			for (String camID : mCameraManager.getCameraIdList()) {
	            // The parsed value is discarded; a non-numeric ID throws and ends the loop through
	            // the outer catch, leaving the later slots null.
	            Integer.parseInt(camID);    // id must be numeric
	            myCameras[cn] = new CameraService(mCameraManager, camID,WIDTH,HEIGHT);
	            
	            cn++;
	            if(cn>=t_cams) break;
	            
	        }
		} catch (Exception e) {
			String s="prep2 ERR="+e.toString();
			Show(s);
		} 

	}
	
	

    
    public void set_new_context(Context c,TextureView a) {
    	mcontext=c;
    	mTextureview=a;
    }
    
    public void free_camera() {
    	try {
 			if(cam_index<0) return;
	    	CameraService mCs=myCameras[cam_index];
	    	if(mCs!=null) {
	    		if(mCs.isOpen()) {
	    			CameraService mcam=mCs;
	    			mcam.closeCamera(); 
	    			
	    		}
	    	}
		} catch (Exception e) {
			err=0;
		}

    }  

	public static int amount_phone_cams(Context c_) {
 		CameraManager m_mCameraManager = (CameraManager) c_.getSystemService(Context.CAMERA_SERVICE);
 		
 		int res=0;
 		try {
 			res=m_mCameraManager.getCameraIdList().length;
 		}
 		catch(Exception e) {

 		}
 		
 		return res;
	}

    public void start_camera(TextureView m_,int n, boolean isKadr) {
    	if(m_!=null) {
    		mTextureview=m_;


	    	// Every camera service gets the new view, whether it is open or not.
	    	for(int i=0;i < myCameras.length;i++) {
	    		if(myCameras[i]!=null) myCameras[i].set_Textureview(mTextureview);
	    	}
    	}

    	try {

    		int prev_cam_index=cam_index;
	    	cam_index=n;

			// A switch closes the previous camera, and isKadr forces a close even for the same
			// index so it is reopened. E.g. with 0 open, (v,1,false) closes 0 and opens 1, and
			// (v,0,true) closes and reopens 0.
			if(prev_cam_index>=0 && (prev_cam_index!=n || isKadr)) {
	    		if(myCameras[prev_cam_index].isOpen()) {

	    			CameraService m = myCameras[prev_cam_index];

		    		m.closeCamera(); 

		    		newCamera.stop_record_IfCan();
	    		}
	    	}

	    	// A slot left null by prep cannot be opened.
	    	if(myCameras[cam_index]==null) return;
	    	if(!myCameras[cam_index].isOpen()) {
	    		CameraService mcam = myCameras[cam_index];
	    		mcam.openCamera();  

	    	}

		} catch (Exception e) {

		}
     }
    
    
 	public static void on_destroy() {
		try {
			if(me==null) return;
			me.free_camera(); // stop call-backs
		} catch (Exception e) {
			err=0;
		}
		// Cleared so that later static callbacks return at once.
		me=null;
 	}  

 	/**
 	 * Preset by n: 1 gives 1900x1000, 2 gives 2048x1200, and any other value gives 1280x720.
 	 */
 	public static Size Get_frame_size_phone(int n) {
		Size s=new Size(1280,720);   

 		if(n==1)   s=new Size(1900,1000); 
 		else if(n==2)   s=new Size(2048,1200);  
		return s;
 	}	
 	
 	//--------------------------------------------------------------------------------------------------------- 	
 	
 	public static void onStart_camera(final Size mRealFrSize) {

 		try {
 			if(me==null) return;
 			me.on_start_camera(mRealFrSize);
 		}catch(Exception e) {

 		}
 		
 		
 	}
 	
 	  
 	 
 	private void on_start_camera(final Size mRealFrSize) {

 		try {
			// Posting moves on_start_android_camera onto mHandler's thread instead of the
			// caller's.
			Runnable o=new Runnable() {
				 public void run() {

  					if(newCamera!=null) {
  						newCamera.on_start_android_camera(mRealFrSize);
  					}

				}
			}; mHandler.post(o);
		} catch (Exception e) {
		}
 		
	 }  

	public static void onProcess_frame(Image image) {
		if(me==null) return;
		
		try {
			if(me.newCamera!=null) 
				me.newCamera.on_process_frame(image);
		} catch (Exception e) { }
	}


	public boolean is_portrait() {
		return !V2.landscape;
	}
	
	
	/**
	 * Each source column, read bottom to top, becomes one output row, e.g. w=4, h=2 puts source
	 * bytes 4 then 0 first. Chroma pairs are moved the same way over h/2 rows. Both arrays need
	 * w*h*3/2 bytes with even w and h, and a thrown exception leaves dest partly written. With
	 * portrait_mode 1 the output rows are filled from the last one upward.
	 */
	public static void matrix_transponit(byte[] RGB3, byte[] dest , int w, int h, int portrait_mode) {

		int uv=w*h;
		boolean portrait=(portrait_mode==1);
		int od=portrait ? (w-1)*h : 0;
		int i1=0;
		byte a,b;

		// ручная транспозиция
		try {
			// Y-plane
			for(int i=0;i<w;i++) {
				int k=(h-1)*w + i1;
				
				for(int j=0;j< h;j++) {
					a=RGB3[k];
					k-=w;
					dest[od]=a;
					od++;
				}
				
				i1++;
				if(portrait) od-=h*2;
			}

			// UV-plane: pairs of bytes
			int h_end=h/2+h;
			// Each output chroma row holds h/2 pairs, i.e. h bytes, so the last one starts at
			// w*h*3/2 - h.
			if(portrait) od=w*3*h/2-h;
			for(int i=0;i<w/2;i++) {
				int k=(h/2-1)*w + uv;
				
				for(int j=h;j< h_end;j++) {
					a=RGB3[k];    
					b=RGB3[k+1];  
					k-=w;
					dest[od]=a;  
					dest[od+1]=b; 
					od+=2;
				}
				
				uv+=2;
				if(portrait) od-=h*2;
			}				
		} catch (Exception e) {
		}			

	}

	/**
	 * The message is discarded, so errors reported by prep are not shown anywhere.
	 */
	public void Show(String s) {
	}

}
