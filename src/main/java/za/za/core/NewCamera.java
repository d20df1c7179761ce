/*
 * Runs one camera session of one of three kinds: a network stream read through the native ClassNat
 * calls, a USB camera driven through UVCCamera, or a phone camera fed through AndroidCamera. The
 * session is set up with start_netcam (after set_usb_cam or set_android_cam), then start_thread
 * starts my_run, which connects and loops reading frames and hands each frame to on_process_frame.
 * That method fills the detector, photo and recording buffers, decides whether to start or stop
 * recording, and draws into the page's TextureView surface, either on a HandlerThread or inline.
 * The capture thread and callbacks posted to mHandler1 (freeze watchdog, usage timer, photo
 * schedule) share many fields. stop_camera raises signal_stop_ffmpeg and waits for the loop to
 * clear running_ffmpeg.
 */
package za.za.core;

import am.am.archive.SaturationClass;
import am.am.archive.SettingsActivity;
import am.am.cloud.BigSardine;
import am.am.cloud.MyCloud;
import am.am.network.NetworkFinder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.Image;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.talmefen.libffmpeg.ClassNat;
import com.serenegiant.usb.UVCCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.zenlalix.androidcamera.AndroidCamera;
import net.zenlalix.androidcamera.CameraService;
import net.zenlalix.androidcamera.DtcClass;
import net.zenlalix.encoder.EncoderClass;
import net.zenlalix.encoder.Media_VideoBuf_Encoder;
import net.peltanex.usby4.R;

import za.za.usb.BigUSB;

public class NewCamera
		{
		public static final int MAX_Long_audio_buffer_sec = 6;
	    public static final int REASON_DTC = 1;

		/**
		 * Values kept in ok_draw_frame and posted with mess_change_cam_status: the negative ones
		 * mark a failed or lost stream, 0 means not drawing yet, do_full_update sets 1 once a
		 * frame is shown, and the values from 99 up mark special states such as the usage check or
		 * the end of the capture thread.
		 */
		public static final int STATUS_Bad_initialization = -2;
        public static final int STATUS_Break_connection = -3;
		public static final int STATUS_CHECK_LEGAL = 99;
		public static final int STATUS_CHECK_LEGAL_0_CAMERA = 103;
        public static final int STATUS_NO_AVAILABLE_STREAM = -4;
		public static final int STATUS_NO_ONVIF_CAMS_DETECTED = 102;
		public static final int STATUS_Need_refresh_screen = 104;
		public static final int STATUS_TESTING = 101;
		public static final int STATUS_exit_thread = 100;

		static int err;
		static String s_err;

		/**
		 * Holds the UVC frame format chosen in setup_usb_camera, not a constant; when it equals 1,
		 * mBuffer holds a compressed JPEG frame of mjpeg_frame_size bytes, which do_full_update
		 * and exec_make_photo decode instead of treating it as raw pixels.
		 */
		int UVCCamera_FRAME_FORMAT_MJPEG;
		/**
		 * Width times height of the working frame: the size of the detector's luma buffer and the
		 * byte count copied into it for network cameras.
		 */
		int bw_zise;
		/**
		 * Working frame size after the shrink by frame_size_shr, used to size every buffer and the
		 * encoder.
		 */
		int cur_width_frame, cur_height_frame;
        /**
         * Index in uri_mediaProfiles of the profile now being tried; on_Cannot_open_cam moves it
         * and my_run posts it when it differs from uri_index.
         */
        int cur_uri_index;
		public  boolean exists_stream;
		boolean is_landscape;
		Thread my_thread;
		public String serial;
		int dtc_fps = 6;
        public boolean it_android_camera = false;
       	int SAMPLE_RATE = 22050;
       	int CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;
       	int SAMPLES_PER_FRAME = 1024;
	   	/**
	   	 * Target period of one pass of the capture loop; the USB branch sleeps whatever is left of
	   	 * it after each frame.
	   	 */
	   	final int  Max_frame_capture_ms = 33;
		/**
		 * mSync is shared with the multitouch object and guards the pending zoom window read in
		 * do_full_update; mSync_cloud guards myCloud, which is replaced on the main thread and
		 * read from the capture thread.
		 */
		private final Object mSync = new Object();
        private final Object mSync_cloud = new Object();
		public BigSardine bigSardine = null;
		boolean alarm = false;
		boolean show_alarm_adv = false;
		boolean alarm_adv = false;
		MyCloud myCloud = null;
		My_multitouch multitouch = new My_multitouch(mSync);

		public int audio_stream = -1;
  		public int audio_samplerate = -1;
       	public int audiochannels = -1;
		public int audioformatisplanar = -1;
       	public String sampleformat = "";

        /**
         * 1 draws frames on a separate HandlerThread; start_netcam sets 0 for USB cameras, whose
         * frames are then drawn inline on the capture thread.
         */
        int Use_BackgroundThread = 1;
        private HandlerThread mBackgroundThread = null;
        private Handler mBackgroundHandler = null;

		int frames_counter = 0;
		long msec_start_fps = 0;
		public int fps = 0;

		public String rtsp_uri = null;
		String cur_rtsp_uri = null;
		public int camindex = 0;
	    int pic_format = 0;
	    int preview_format = ImageFormat.NV21;
	    int out_pix_format = 27;

		/**
		 * Stop handshake: free_ffmpeg sets signal_stop_ffmpeg, the capture loop sees it and exits,
		 * and free_codec clears running_ffmpeg, which free_ffmpeg polls.
		 */
		boolean signal_stop_ffmpeg = false;
        public boolean running_ffmpeg = false;

		int surfHeight = 0;
	    int surfWidth = 0;
		/**
		 * mBuffer holds the display frame (JPEG or YUY2 bytes for USB), yuv420_mBuffer the encoder
		 * input, yuy2_mBuffer the converted USB frame, yuv_data_portrait the transposed phone
		 * frame, bw_mBuffer the detector's luma plane; create_buffers sizes them all.
		 */
		byte[] mBuffer = null;
       	byte[] yuv420_mBuffer = null;
        byte[] yuy2_mBuffer = null;
		byte[] yuv_data_portrait = null;
		byte[] bw_mBuffer = null;
		byte[] audio_data = null;

		public Rect rect_in_surface = null;
		public Rect rect_in_surface2 = null;
		public  Surface surface = null;
		public  int ok_draw_frame = 0;
		public  int ok_draw_frame2 = 0;
        public int uri_index = -1;
        public boolean it_non_onvif_cam = false;
		public List<String> uri_mediaProfiles = null;

        final Handler mHandler1 = new Handler();

        DtcClass dtc_Obj = null;
        int old_motion_detected = 0;
        boolean now_writing = false;
		public boolean signal_by_button = false;
        long start_video_recording_ms = 0;
        long start_when_no_motion_ms = 0;
		EncoderClass mainEncoder = null;
		boolean enable_record_audio = false;
       	int audio_data_size_lib = 0;
        boolean AudioTrackPlayer_is_stop = false;
		AudioTrackPlayer audioTrackPlayer = null;

		boolean old_is_visible_page = false;
		long tick_start_camera = 0;
		boolean show_warn_0_camera = false;
		Runnable after_connection_runn = null;
		boolean detector_surface_started = false;
		int old_ok_draw_frame = 0;
		int real_or_test_connection = 0;
		boolean cam_was_freezed = false;
		/**
		 * Power-of-two shrink applied to both frame dimensions: 1 halves width and height, so
		 * buffers become a quarter of the native size.
		 */
		int frame_size_shr = 0;

		public boolean it_usb_cam = false;
		public UVCCamera mUVCCamera = null;
		int mjpeg_frame_size = 0;
        int frame_counter = 0;
        /**
         * Photo request handshake: make_photo or the schedule sets zapros_make_photo, the next
         * frame captures it, and the flags are reset after exec_make_photo runs; for phone cameras
         * the done flag is set only after a JPEG was built.
         */
        boolean zapros_make_photo = false;
        boolean zapros_make_photo_done = false;
        boolean waite_when_camera_start = false;
		/**
		 * Byte-to-byte table used by the USB converter when the logarithmic image is on; rebuilt
		 * on the capture thread when zapros_change_logarithm_look_up_table is set.
		 */
		byte[] logarithm_look_up_table = new byte[256];
		boolean zapros_change_logarithm_look_up_table = false;
		AndroidCamera androidCamera = null;
		final int frame_index = 0;
		boolean aborted = false;
		int framesize = 0;
		ByteArrayOutputStream my_JpegOutput = new ByteArrayOutputStream();
		/**
		 * Reentrancy guard: set while on_process_frame works so a frame that arrives meanwhile is
		 * dropped rather than overwriting the shared buffers.
		 */
		boolean now_processing = false;
		boolean yes_on_process_frame = false;
		boolean HD_resol_bad_640 = false;
        /**
         * Counts every frame handed to on_process_frame, dropped ones included; zero after a
         * freeze or broken link is what lets check_go_restart restart a USB camera.
         */
        int cn_all_frames = 0;
		int pa_ap = 0;

         /**
          * Usage timer tick; check_timerIfNeed reposts it itself until it decides to stop.
          */
         final Runnable check_timer_runn = new Runnable()
            {
            @Override
			public void run() { check_timerIfNeed(); }
            };

         final Runnable break_read_cam_proc = new Runnable()
	        {
	        @Override
			public void run() {}
	    	};

         final Runnable Cannot_open_cam_proc = new Runnable()
            {
            @Override
			public void run() { on_Cannot_open_cam(); }
            };

        /**
         * Fires once per schedule interval and reposts itself; a photo is only requested when the
         * schedule is enabled, but the repost happens regardless, so the chain keeps running until
         * remove_all_runnables.
         */
        final Runnable record_photo_by_schedule = new Runnable()
            {
            @Override
			public void run()
                {
                if (V.enable_schedule) zapros_make_photo = true;
                zapros_make_photo_done = false;
                post_record_photo_by_schedule(0);
                }
            };

		final Runnable callback_after_detector_runn = new Runnable()
            {
			@Override
			public void run()
				{
				callback_after_detector();
				}
			};

        final Runnable when_start_recording_runn = new Runnable()
            {
            @Override
			public void run()
				{
				now_writing = true;
				}
        	};

		/**
		 * Watchdog posted before a blocking connect or USB capture and removed when the call
		 * returns; if it fires first, the loop in my_run sees cam_was_freezed and ends.
		 */
		final Runnable when_freeze_runn = new Runnable()
	 		{
	 		@Override
			public void run()
	 			{
	 			cam_was_freezed = true;

                if (it_usb_cam) check_go_restart();
	 			}
	 		};

        AClass aObj;
		Context mcontext;

		public NewCamera(AClass my_aObj, Context amcontext)
			{
			aObj = my_aObj;
            mcontext = amcontext;
			}

		/**
		 * Must run after set_usb_cam for USB cameras, because it_usb_cam is derived from
		 * mUVCCamera being set; the kind of camera and the threading mode chosen here are read by
		 * every later step.
		 */
		public void start_netcam(String my_rtsp_uri1, String serial1, int camindex1, Runnable after_connection_runn1, int real_or_test_connection1)
			{
			rtsp_uri = my_rtsp_uri1;
			cur_rtsp_uri = rtsp_uri;
			camindex = camindex1;
			serial = serial1;
			after_connection_runn = after_connection_runn1;
			real_or_test_connection = real_or_test_connection1;
            it_usb_cam = mUVCCamera != null;
            it_android_camera = MU.Check_android_camera(serial);
            it_non_onvif_cam = MU.Check_non_onvif_cam(serial);
            if (it_usb_cam)
                {
                Use_BackgroundThread = 0;
				// USB cameras are identified by a serial derived from the device's product name
				// rather than the one passed in.
				serial = get_legal_serial_for_usbcam(true);
                }
			else Use_BackgroundThread = 1;
			pa_ap = MU.pa_ap();
			}

        public void set_android_cam(AndroidCamera  amy_camera)
            {
            androidCamera = amy_camera;
            }

        public void set_usb_cam(UVCCamera  amy_camera)
            {
            mUVCCamera = amy_camera;
            }

		/**
		 * Falls back to the text "USB camera" when there is no device or reading its product name
		 * throws; trimming is only applied when requested and the name is non-empty.
		 */
		public String get_legal_serial_for_usbcam(boolean yes_correct_name)
			{
			String product_name = "USB camera";
			if (mUVCCamera != null)
				{
				try { product_name = mUVCCamera.getDevice().getProductName(); }
				catch (Exception e) { product_name = "USB camera"; }
				}
			if (!MU.S_empty(product_name) && yes_correct_name) product_name = product_name.trim();
			return BigUSB.Set_legal_serial(mcontext, product_name);
			}

        /**
         * Copies the caller's list, so later changes to it do not affect the profile switching in
         * my_run; a null list leaves an empty list rather than null.
         */
        public void set_uri_mediaProfiles(int auri_index, List<String> auri_mediaProfiles)
        	{
			uri_index = auri_index;
			uri_mediaProfiles = new ArrayList<>();
			if (auri_mediaProfiles != null)
				{
				for (String stream : auri_mediaProfiles)
					uri_mediaProfiles.add(stream);
				}
			cur_uri_index = auri_index;
        	}

		/**
		 * The thread object is built each time but only started when rtsp_uri is non-empty;
		 * otherwise the NO_AVAILABLE_STREAM status is posted at once and my_run never runs.
		 */
		public void start_thread(int aold_ok_draw_frame, boolean waite_when_camera_start1)
			{
			waite_when_camera_start = waite_when_camera_start1;
			old_ok_draw_frame = aold_ok_draw_frame;

			ok_draw_frame = 0;

			my_thread = new Thread(new Runnable()
				{
				@Override
				public void run() { my_run(); }
				});

			exists_stream = !MU.S_empty(rtsp_uri);
			if (exists_stream) my_thread.start();
			else
				{
				ok_draw_frame = STATUS_NO_AVAILABLE_STREAM;
				postmes(V.mess_change_cam_status, STATUS_NO_AVAILABLE_STREAM, camindex, 0, 0, serial, "", 0, null);
				}
			}

		/**
		 * In connection-test mode the result is reported as 1 through after_connection_runn;
		 * otherwise a camera whose last session broke keeps the BREAK status, and a first failure
		 * gets BAD_INITIALIZATION.
		 */
		private void when_no_good_stream()
			{
			if (after_connection_runn != null)
				{
				V.result_of_camera_connection = 1;
				mHandler1.post(after_connection_runn);
				}
			else
				{
				if (old_ok_draw_frame == STATUS_Break_connection) ok_draw_frame = old_ok_draw_frame;
				else ok_draw_frame = STATUS_Bad_initialization;
				postmes(V.mess_change_cam_status, ok_draw_frame, camindex, 0, 0, serial, "", 0, null);
				}
			}

		/**
		 * Called from the capture loop when a read returns a negative size; a USB camera that
		 * never produced a frame is restarted instead, otherwise everything is released and
		 * network cameras post the BREAK status with a 10 ms delay and stop live audio.
		 */
		private void when_Break_connection()
            {
            cam_was_freezed = true;
            if (check_go_restart()) return;
			// An IP camera releases its codec first, so stop_camera does not wait on this thread.
			if (is_any_ip_cam()) free_codec();
			stop_camera();
			free_codec();

			if (is_any_ip_cam())
				{
				old_ok_draw_frame = STATUS_Break_connection;
				ok_draw_frame =     STATUS_Break_connection;
				postmes(V.mess_change_cam_status, STATUS_Break_connection, camindex, 0, 0, serial, "", 10, null);
				audioTrackPlayer_stop();
				}
			}

		/**
		 * Restart applies only to a USB camera that has delivered no frame, is not being stopped,
		 * and is not in HD_capture mode 2; it posts a restart request with a 120 ms delay and
		 * releases this session.
		 */
		private boolean check_go_restart()
            {
            boolean ret = (cn_all_frames == 0) &&
							it_usb_cam &&
							!signal_stop_ffmpeg &&
							V.HD_capture != 2;
            if (ret)
                {
                cam_was_freezed = true;
                postmes(V.mes_restart_usbcam, 0, camindex, 0, 0,
						serial, "", 120, null); // message - try restart
                stop_camera();
                free_codec();
                }
            return ret;
            }

		/**
		 * Posts the lookup to the main thread so buffers and the detector are created there; the
		 * loop may post several times before it runs, which is harmless because the worker returns
		 * once bw_mBuffer exists.
		 */
		private void get_real_frame_size_IfCan()
			{
			Runnable run1 = new Runnable()
				{
				@Override
				public void run() { do_get_real_frame_size_IfCan();  }
				};
			mHandler1.post(run1);
			}

		/**
		 * Example for a 640x480 USB frame: bw_zise 307200, yuv420 buffer 460800, and both
		 * yuy2_mBuffer and mBuffer 614400 (two bytes per pixel). Network cameras take the native
		 * picture size instead and shrink it by frame_size_shr twice, once per dimension, so a
		 * shift of 1 gives a quarter; for phone cameras mBuffer has the same size as the yuv420
		 * buffer.
		 */
		private void create_buffers()
			{
            bw_zise = cur_width_frame * cur_height_frame;
            int size;
            bw_mBuffer = new byte[bw_zise];

            if (it_usb_cam || it_android_camera)
                size = bw_zise * 3 / 2;
            else
                size = ClassNat.getpicnumBytes(camindex);

			int buffer_size= (size >> frame_size_shr) >> frame_size_shr;

            yuv420_mBuffer = new byte[buffer_size];
			if (it_android_camera)
				{
				yuv_data_portrait = new byte[buffer_size];
				}

			if (it_usb_cam)
				{
                buffer_size = bw_zise * 2;

			    // for color-logarithmic look-up-table
                yuy2_mBuffer = new byte[buffer_size];
				}

			mBuffer = new byte[buffer_size];

            // Tells the native side to shrink decoded pictures by the same shift, so they fit the
            // buffers just sized.
            if (is_any_ip_cam())
                ClassNat.setup2(camindex, frame_size_shr, frame_size_shr);
			// The zoom window starts as the whole frame at zoom 1; phone cameras do not use it.
			if (!it_android_camera)
				{
				multitouch.set_frame_size(cur_width_frame, cur_height_frame);
				multitouch.set_window(0, 0, cur_width_frame, cur_height_frame, 1.0f);
				multitouch.set_new_window(0, 0, cur_width_frame, cur_height_frame, 1.0f);
				}
				try {
					if ((it_android_camera) && (MainActivity.me != null))
					{
						MainActivity.me.set_controls_hd_video(camindex, true);
					}
				} catch (Exception ignored) {}

			}

        /**
         * Runs once, on the first video frame whose size the native side knows. Example: 1920x1080
         * without CameraService exceeds 1280x720, so the shift is 1 and the working frame becomes
         * 960x540.
         */
        private void do_get_real_frame_size_IfCan()
            {
			if (bw_mBuffer != null) return; // once only!

			int w = ClassNat.getwidth(camindex);
            if (w == 0) return;

            cur_width_frame = w;
            cur_height_frame = ClassNat.getheight(camindex);
            frame_size_shr = get_shrink_frame(cur_width_frame, cur_height_frame);

            cur_width_frame >>= frame_size_shr;
            cur_height_frame >>= frame_size_shr;

            create_buffers();
			on_start_camera();
			}

		/**
		 * Picks a preview size from V.HD_capture and tries format 1 first, then format 0. For each
		 * format it asks for the best listed size, and on each setPreviewSize failure walks to the
		 * next listed size; when the list runs out it tries 640x480, then 640x480 with transfer
		 * parameter 2, and gives up on that format after that.
		 */
		private boolean setup_usb_camera()
			{
			int req_width, req_height, tekuschiy_razmer, STANDART_w = 640, STANDART_h = 480;
            int half_cpu_speed = 8;
            UVCCamera_FRAME_FORMAT_MJPEG = 1;

            int uvc_camera_frame_format_YUY2 = 0;
            int[] formats = {UVCCamera_FRAME_FORMAT_MJPEG, uvc_camera_frame_format_YUY2};

            if (mUVCCamera == null) return false;

			// Example: with HD_capture 0 and STABIL 0 the request falls to the last branch and
			// becomes 640x480; with STABIL of 1 or more it is 720x480.
			req_width = (V.STABIL >= 1) ? 720 : 640;
			req_height = 720;

			if (V.HD_capture == 1) req_width = 1280;
			else if (V.HD_capture == 2)
				{
				req_width =  320;
				req_height = 240;
                half_cpu_speed = 1;
				}
			else if (V.HD_capture == 3)
				{
				req_width =  640;
				req_height = 480;
                half_cpu_speed = 1;
				}
			else if (V.HD_capture == 4)
				{
                req_width =  1800;
                req_height = 1000;
                half_cpu_speed = 2;
				}
			else req_height = 480;

            boolean not_ok = true;
            int ntry = 0;
            int cur_index_in_list = 0;
            while ((ntry < 2) && not_ok)
				{
                UVCCamera_FRAME_FORMAT_MJPEG = formats[ntry];
                UVCCamera.XYt xy = new UVCCamera.XYt(req_width, req_height, UVCCamera_FRAME_FORMAT_MJPEG);
                xy.create_all_avail_sizes_list(mUVCCamera.mSupportedSize, (UVCCamera_FRAME_FORMAT_MJPEG == 1));
                UVCCamera.XYt xy_opt = xy.Get_optimal_frame_sizes(xy);
                cur_index_in_list = xy_opt.index_in_list;
                not_ok = (xy_opt.x < 0);
                if (!not_ok)
                    {
                    UVCCamera_FRAME_FORMAT_MJPEG = xy_opt.f;
                    cur_width_frame = xy_opt.x;
                    cur_height_frame = xy_opt.y;
                    tekuschiy_razmer = cur_width_frame;
                    while (true)
                        {
                        mUVCCamera.MyTransferParamSet(half_cpu_speed);
                        try { mUVCCamera.setPreviewSize(cur_width_frame, cur_height_frame, UVCCamera_FRAME_FORMAT_MJPEG, 1.0f); }
                        catch (Exception e) {not_ok = true; }
                        if (!not_ok) break;
                        cur_index_in_list++;
                        xy_opt = xy.Get_optimal_frame_sizes(cur_index_in_list, xy);
                        if (xy_opt != null)
                            {
                            cur_width_frame = xy_opt.x; cur_height_frame = xy_opt.y;
                            }
                        else
                            {
                            cur_width_frame = STANDART_w; cur_height_frame = STANDART_h;
                            // the standard size with the slowest transfer already failed
                            if ((tekuschiy_razmer == STANDART_w) && (half_cpu_speed == 2)) {not_ok = true; break; }
                            half_cpu_speed = 2;
                            }
                        tekuschiy_razmer = cur_width_frame;
                        // Cleared so the next setPreviewSize attempt decides success afresh.
                        not_ok = false;
                        }
                    }
                ntry++;
				}

            if (not_ok) return false;

            mUVCCamera.setframe_size(cur_width_frame, cur_height_frame);

			// USB frames are never shrunk. In test mode no buffers are made, because my_run
			// releases the camera right after connecting.
			frame_size_shr = 0;
			if (real_or_test_connection == 0)
				{
				create_buffers();
				on_start_camera();
				mUVCCamera.updateCameraParams();
                SaturationClass.update_satur_brit_hue_all();
				}

            return true;
			}

		/**
		 * Entry point for phone cameras once the real frame size is known; an exception leaves the
		 * camera without buffers rather than failing the caller.
		 */
		public void on_start_android_camera(Size mRealFrameSize)
				{
					try
						{
						cur_width_frame = mRealFrameSize.getWidth();
						cur_height_frame = mRealFrameSize.getHeight();
						frame_size_shr = 0;
						create_buffers();
						on_start_camera();
						} catch (Exception ignored) {}
				}

		/**
		 * Connects according to the camera kind, handles test-mode and reconnect exits, probes
		 * audio, starts the timer and drawing thread, then loops until interrupted, frozen,
		 * stopped or failed; ok_draw_frame ends at EXIT_THREAD on every path that does not return
		 * early.
		 */
		public void my_run()
			{
			surfHeight = 0;
			surfWidth = 0;
			ok_draw_frame = 0;
			ok_draw_frame2 = 0;
			running_ffmpeg = false;
			audio_data = null;

            try
                {
               	System.gc();
               	cur_uri_index = uri_index;
                cur_rtsp_uri = rtsp_uri;
                cn_all_frames = 0;
                int timeout = V.Ffmpeg_timeout_msec;
                if (real_or_test_connection != 0) timeout = V.Ffmpeg_timeout_testing_msec;
                if (it_usb_cam) timeout = V.usbcam_timeout_msec;
                // The native setup takes the timeout in microseconds as text: 5000 ms becomes
                // "5000000".
                String param_timeout_str = "" + timeout * 1000;

				if (is_any_ip_cam())
                    {
					NetworkFinder.is_local_ip(MU.extract_ip_addr_only(mcontext, rtsp_uri, serial, false));
					String rtsp_transport = "tcp";

                    s_err = rtsp_transport;
                    err = 0;
                    cam_was_freezed = false;

                    boolean can_repeat = true;
                    // Each attempt arms the freeze watchdog at timeout minus 100 ms; on failure
                    // the next profile is chosen through on_Cannot_open_cam, while a camera whose
                    // last session broke gets no second try. Example: starting at profile 0 the
                    // attempts go 1, 2, and so on; starting at profile 3 they go 2, 1, 0.
                    while (can_repeat && !cam_was_freezed)
                        {
						mHandler1.postDelayed(when_freeze_runn, timeout - 100);
                        int error = ClassNat.setup(
							rtsp_transport,
							rtsp_uri, pic_format, camindex, 1, null, param_timeout_str);
                        mHandler1.removeCallbacks(when_freeze_runn);
                        if (error >= 0) break;

                        if (old_ok_draw_frame == STATUS_Break_connection) can_repeat = false;
                        else can_repeat = on_Cannot_open_cam();
                        if (!can_repeat)
                            {
                    		when_no_good_stream();
                            return;
                            }
                        if (uri_mediaProfiles != null)
                            {
                            if (cur_uri_index < uri_mediaProfiles.size()) rtsp_uri = uri_mediaProfiles.get(cur_uri_index);
                            if (real_or_test_connection != 0) post_cur_uri_index();
                            }
                        if ((real_or_test_connection != 0) &&
        						(V.dialog_aborted || V.camera_smart_connect_dialog_aborted))
							{
							when_no_good_stream();
                            return;
							}
                        if (cam_was_freezed)
                            {
                    		when_no_good_stream();
                            return;
                            }
                        }
                    }
                else if (it_usb_cam)
                    {
                    if (!setup_usb_camera())
                        {
						when_no_good_stream();
                        return;
                        }

                    // A test connection of a USB camera only proves it opens: it is reported to
                    // the caller and released immediately.
                    if (real_or_test_connection != 0)
                        {
                        aObj.after_good_connect_usb_camera(this);
                        running_ffmpeg = true;
                        free_codec();
                        return;
                        }
                    else if (!V.i_work_HD_RESOLUTION)
							V.i_work_HD_RESOLUTION = (cur_height_frame > 480);
                    }
				else
					{
					// Gives the texture view to the phone camera only when CameraService is not in
					// use.
					TextureView view = !aObj.use_CameraService
							? PlaceholderFragment.my_cam_texture.get(camindex).texture_view : null;
					androidCamera.start_camera(view, V.cur_index_camera);
					err = 0;
					}

				// Test connection of a network camera: the serial (the stream address for
				// non-ONVIF cameras) and its cloud settings are stored, the codec is released and
				// the result 2 is posted back.
				if ((after_connection_runn != null) && is_any_ip_cam())
                    {
                    V.result_of_camera_connection = 2;
                    if (it_non_onvif_cam) serial = rtsp_uri;
                    do_on_start_camera(true);
                    running_ffmpeg = true;
                    free_codec();
                    mHandler1.post(after_connection_runn);
                    return;
                    }

                if ((cur_uri_index != uri_index) && (uri_index != -1) && is_any_ip_cam())
                    postmes(V.mess_update_uri_index, cur_uri_index, camindex, 0, 0, serial, "", 0, null);

                // A reconnect after a failed session stops here with NEED_REFRESH_SCREEN set and
                // the codec released, instead of entering the read loop.
                if ((ok_draw_frame == 0) && (old_ok_draw_frame < 0)  && is_any_ip_cam())
                    {
                    ok_draw_frame = STATUS_Need_refresh_screen;
                    running_ffmpeg = true;
                    free_codec();
                    return;
                    }

                postmes(V.mess_change_cam_status, ok_draw_frame, camindex, old_ok_draw_frame, 0, serial, "", 0, null);
                // Only 16-bit interleaved or float planar sample formats are kept; any other
                // format, and all USB or phone cameras, leave audio_stream at -1.
                if (is_any_ip_cam())
                    {
                    audio_stream = ClassNat.getaudiostreamindex(camindex);

                    if (audio_stream != -1)
                    	{
                    	audio_samplerate = ClassNat.samplerate(camindex);
                        sampleformat = ClassNat.sampleformat(camindex);
                        audiochannels = ClassNat.audiochannels(camindex);
                        audioformatisplanar = ClassNat.audioformatisplanar(camindex);

                        boolean is_numeric = ((sampleformat.equalsIgnoreCase("s16") && (audioformatisplanar != 1)) || (sampleformat.equalsIgnoreCase("fltp")));
                        if (!is_numeric) audio_stream = -1; // only numeric for audio
                    	}
                    }
                else audio_stream = -1;
                postmes(V.mess_change_menu_status, audio_stream, camindex, 0, 0, "", "", 100, null);

				// The previous surface is dropped; get_TextureView_sizes creates a new one on the
				// first frame drawn.
				if (surface != null) surface.release();
				surface = null;
				signal_stop_ffmpeg = false;
				running_ffmpeg = true;
				check_timerIfNeed();
				// Started before the first frame so mBackgroundHandler exists when
				// on_process_frame posts drawing work.
				startBackgroundThreadIfNeed();

                compute_fps(true);
                cam_was_freezed = false;
                // The watchdog is armed before the first capture and re-armed after every good
                // frame, so a capture that blocks longer than the USB timeout ends the session.
                if (it_usb_cam)
                	{
                    mHandler1.postDelayed(when_freeze_runn, timeout);
                    mUVCCamera.My_Start_Capture();
                	}

                frame_counter = 0;
                while (true)
                    {
                    if (Thread.currentThread().isInterrupted()) break;
                    if (cam_was_freezed) break;
                    frame_counter++;
                    long start_capture_ms = System.currentTimeMillis();
                    int framesize;
					try
						{
						if (is_any_ip_cam())
                            {
                            framesize = ClassNat.readframe(camindex, 0);

                            // The first video packet of a known size triggers the buffer setup;
                            // code 1000 is excluded because it carries audio.
                            if ((bw_mBuffer == null) && (framesize >= 0) && (framesize != 1000))
								get_real_frame_size_IfCan();
							}
						else if (!it_usb_cam)
							{
							// Android camera delivers frames through on_process_frame
							framesize = 1;
							}
						else
							{
							mjpeg_frame_size = mUVCCamera.MyFrameCapture(mBuffer);
							mHandler1.removeCallbacks(when_freeze_runn);
							framesize = mjpeg_frame_size;
							// A zero-byte USB capture is treated like a read error and ends the
							// connection.
							if (framesize == 0) framesize = -1;
							}
                        }
                    catch (Exception e) {framesize = -1; }

					aborted = signal_stop_ffmpeg;
					if (aborted) break;

					if (framesize < 0)
						{
                        when_Break_connection();
						return;
						}
					// Phone cameras skip the rest: their frames reach on_process_frame directly,
					// and this loop only watches for stop and freeze.
					if (it_android_camera) continue;

					if (it_usb_cam) mHandler1.postDelayed(when_freeze_runn, timeout);

					// 1000 means an audio packet instead of a video frame
					boolean no_frame = ((framesize == 1000) && !it_usb_cam);
					boolean ok_data_graph = ((framesize > 0) && !no_frame);
					boolean ap = check_ActivePage();

					// Live audio plays only while the camera's page is active and live audio is
					// on; the player is created on the first non-empty packet and stopped
					// otherwise, and AudioTrackPlayer_is_stop records which state it is in.
					if (no_frame)
						{
						int audiosize = ClassNat.getaudiodata(audio_data, camindex);
						if (ap)
							{
							if (V.enable_live_audio)
								{
								if (((audioTrackPlayer == null) || AudioTrackPlayer_is_stop) && (audiosize > 0))
									{
									prep_audioTrackPlayer(audiosize);
									AudioTrackPlayer_is_stop = false;
									}
								}
							else
								{
								if (AudioTrackPlayer_is_stop == false)
									{
									if (audioTrackPlayer != null) { audioTrackPlayer.stop(); AudioTrackPlayer_is_stop = true; }
									}
								}
							}
						else
							{
							if (AudioTrackPlayer_is_stop == false)
								{
								if (audioTrackPlayer != null) { audioTrackPlayer.stop(); AudioTrackPlayer_is_stop = true; }
								}
							}

						// Audio is written only while the usage alarm is not raised.
						if (it_leg() && (AudioTrackPlayer_is_stop == false))
							{
                            if (audioTrackPlayer != null)
								audioTrackPlayer.write_next_data(camindex, audio_data, audiosize, V.cur_Gain_Amplitue_100);
							}

						// While recording, packets go to the encoder; before audio_data exists,
						// the packet's size is used to allocate it instead, so that packet is not
						// encoded.
						if (enable_record_audio && now_writing)
							{
							if ((audio_data != null) && (audiosize > 0))
								mainEncoder.direct_encode_audio(audio_data, audiosize);
							else create_audio_buffer_ifNeed(audiosize);
							}
						}

					if (ok_data_graph) on_process_frame(null);
					// Example: a frame handled in 10 ms leaves a 23 ms sleep; one that took 40 ms
					// gives a negative value, clamped to 1 ms.
					int dly = Max_frame_capture_ms - (int) (System.currentTimeMillis() - start_capture_ms);
					if (dly <= 0) dly = 1;

                    if (it_usb_cam) MU.sleep(dly);
					}

                free_codec();
                }
			catch (Exception ignored) {}

			running_ffmpeg = false;
			ok_draw_frame = STATUS_exit_thread;
			}

		/**
		 * Called from my_run for network and USB cameras and with an Image for phone cameras. It
		 * fills only the buffers needed this frame: luma when detection may run, display when the
		 * page is visible or a photo is due, encoder input when recording or detecting.
		 */
		public void on_process_frame(Image image)
			{
			yes_on_process_frame = true;
			cn_all_frames++;
            if (now_processing) return; // skip frames while the previous one is processed
				now_processing = true;

			try
				{
				boolean ap = check_ActivePage();
				int middle_format = 0;
                int middle_format6Bit = 0;
                byte[] middle_buffer = null;
				int encodePixFormat;
				int out_format;
				boolean go_dtc = false;

                // With the logarithmic image on, or on SDK 25 and older, the USB converter also
                // writes a YUY2 copy into yuy2_mBuffer, which do_full_update then draws from.
                if (it_usb_cam)
					{
					if (V.enable_logar_image)
						{
						middle_buffer = yuy2_mBuffer;
						middle_format = 1;
						middle_format6Bit = 1;
						}
					else if (MU.android_sdk_is_LE(25))
						{
        				middle_buffer = yuy2_mBuffer;
          				middle_format6Bit = 1;
						}
					}

				int videorecord_mode = get_videorecord_mode();

				// Detection runs only when the detector is ready, the cloud record mode is not 2,
				// and the usage alarm is not raised.
				if (dtc_Obj != null)
                    {
                    go_dtc = dtc_Obj.check_can_dtc() &&
						(videorecord_mode != 2) && it_leg();
                    }

                // These locals shadow the fields: the luma buffer is passed only when detecting
                // and the display buffer only when visible or a photo is due, with null passed
                // otherwise.
                byte [] bw_mBuffer = go_dtc ? this.bw_mBuffer : null;
                byte [] mBuffer1 = (ap || zapros_make_photo) ? this.mBuffer : null;

				byte [] yuv420_mBuffer1;
				if (!now_writing && !go_dtc)
					{
					encodePixFormat = 2;
					out_format = 0;
					yuv420_mBuffer1 = null;
					}
				else
					{
					yuv420_mBuffer1 = yuv420_mBuffer;
					// Codec 11 while recording selects format 1 for both encoding and output;
					// every other case uses encoding format 2 and output format 0.
					if ((now_writing) &&
						(Media_VideoBuf_Encoder.what_my_video_codec == 11))
						{
						encodePixFormat = 1;
						out_format = 1;
						}
					else
						{
						encodePixFormat = 2;
						out_format = 0;
						}
					}

				try
					{
					if (is_any_ip_cam())
						{
						framesize = ClassNat.getnativeimage(mBuffer1, yuv420_mBuffer1, frame_size_shr, out_format, camindex, 0);
						}
					else if (it_usb_cam)
						{
						if (!now_writing) yuv420_mBuffer1 = null;
						aborted = signal_stop_ffmpeg;
						if (!aborted)
							{
							int new_logarithm_look_up_table = 0;
							// A requested table rebuild is done here on the capture thread, and
							// the request is cleared only after the converter has been given the
							// new table.
							if (zapros_change_logarithm_look_up_table)
								{
					            Utils.set_look_up_table(logarithm_look_up_table, V.my_louder_seek_position_logar);
							    new_logarithm_look_up_table = 1;
								}

                            int out = encodePixFormat;
                            // The USB converter takes output codes 11 and 22 for the encoding
                            // formats 1 and 2.
                            if (out == 1) out = 11;
                            else if (out == 2) out = 22;

                            mUVCCamera.MyFrameConvert(bw_mBuffer, yuv420_mBuffer1,
                            							logarithm_look_up_table, middle_buffer,
                	                                    0,
														middle_format, out, middle_format6Bit, new_logarithm_look_up_table);
							if (new_logarithm_look_up_table == 1) zapros_change_logarithm_look_up_table = false;
							framesize = 1;
							}
                        }
					else if (it_android_camera)
						{
						aborted = signal_stop_ffmpeg;
						framesize = 1;

						int w = cur_width_frame;
						int h = cur_height_frame;

						if (go_dtc)
							{
                            CameraService.get_bw(bw_mBuffer, image);
							}

						// The phone photo is turned into a JPEG at once because the Image is only
						// at hand here; if the JPEG fails, the done flag stays false and the next
						// frame tries again.
						if (zapros_make_photo &&
							!zapros_make_photo_done)
							{
							CameraService.get_Data_From_Image(mBuffer, 22, image);
							my_JpegOutput = new ByteArrayOutputStream();
							boolean ok = Utils.make_jpeg_from_buffer(mBuffer, my_JpegOutput, w, h, ImageFormat.NV21,
									0, 0, w, h, 99);
							if (ok) zapros_make_photo_done = true;
							}

						int c_format = Media_VideoBuf_Encoder.get_convert_color_format(false);

						// A phone frame is fetched in the encoder's color format only while
						// recording; in portrait it is transposed so the encoder gets the
						// height-by-width frame that start_recording set up.
						if (now_writing && (c_format != -1))
							{
							CameraService.get_Data_From_Image(mBuffer, c_format, image);
							yuv420_mBuffer1 = mBuffer;

							if (is_portrait())
                                {
                            	AndroidCamera.matrix_transponit(mBuffer, yuv_data_portrait,
                                        cur_width_frame, cur_height_frame, V.cur_index_camera);
                            	yuv420_mBuffer1 = yuv_data_portrait;
                                }
							}
						}
					}
				catch (Exception e)
					{
                    err = 1;
					framesize = -1;
					}

				if (framesize > 0)
					{
					if (go_dtc && (dtc_Obj != null))
						{
                        // For network cameras the detector's luma plane is the first bw_zise bytes
                        // of the YUV 4:2:0 encoder buffer.
                        if ((yuv420_mBuffer1 != null) && is_any_ip_cam())
                                System.arraycopy(yuv420_mBuffer1, 0, bw_mBuffer, 0, bw_zise);

						dtc_Obj.invoke_detector(bw_mBuffer);
						}

					// Network and USB cameras save the photo from this frame's buffers; phone
					// cameras wait until a JPEG has been built.
					if (zapros_make_photo)
						{
						if (!it_android_camera) zapros_make_photo_done = true;

						if (zapros_make_photo_done)
                            {
    						zapros_make_photo = false;
    						zapros_make_photo_done = false;
							exec_make_photo();
                            }
						}

					// Start and stop decisions are re-evaluated on every good frame.
					start_stop_record_IfCan();

					if (now_writing && (yuv420_mBuffer1 != null))
						{
						mainEncoder.frame_encode(yuv420_mBuffer1);
						err = 0;
						}

					// Drawing happens only when the page is visible without CameraService; the
					// surface is created lazily and reused, and in every other case ok_draw_frame
					// drops back to 0.
					if (!aObj.use_CameraService && ap)
						{
						if (surface == null)
                            surface = get_TextureView_sizes(camindex);
						if (surface != null)
							{
							if (Use_BackgroundThread == 1)
								{
								Runnable run = new ImageSaver_runnable();
								mBackgroundHandler.post(run);
								}
							else
								{
	                            full_update();
								}
							}
						}
					else ok_draw_frame = 0;
					}
				}
			catch (Exception ignored) { }
			// Reached after the catch as well, so a failing frame never blocks the ones that
			// follow.
			now_processing = false;
			}

		/**
		 * True only when CameraService is off, this camera's page is active and the activity is
		 * not paused.
		 */
		private boolean check_ActivePage()
        	{
			boolean ap = !aObj.use_CameraService &&
					AClass.itActivePage(camindex) && !MainActivity.is_paused();
			return ap;
        	}

		/**
		 * Only the first call allocates; later sizes are ignored and the native side is told the
		 * buffer length once.
		 */
		private void create_audio_buffer_ifNeed(int audio_data_size)
		{
			if (audio_data == null)
				{
				audio_data = new byte[audio_data_size];
				if (audio_data_size_lib != audio_data.length)
					{
				    ClassNat.setaudiobuffer(camindex, audio_data.length);
                    audio_data_size_lib = audio_data.length;
					}
				}
		}

		/**
		 * Failures are swallowed, so live audio just stays silent when the player cannot start.
		 */
		private void prep_audioTrackPlayer(int audio_data_size)
			{
			try
				{
				create_audio_buffer_ifNeed(audio_data_size);

				if (audioTrackPlayer == null) audioTrackPlayer = new AudioTrackPlayer();
                audioTrackPlayer.play(camindex, audio_samplerate, audiochannels, audio_data_size);
				} catch (Exception ignored) { err = 0; }
			}

		private void full_update()
			{
			compute_fps(false);
			do_full_update();
			}

		/**
		 * Takes the pending zoom window under mSync, decodes that region of the frame to a bitmap,
		 * scales it to the surface rectangle, draws it, and finally records that window as the
		 * current one.
		 */
		private void do_full_update()
			{
				if (aObj.yes_destroy) return;

				ok_draw_frame = 1;
				if (it_android_camera) return;

				try {
					Bitmap bitmap;
					int already_w, already_h;
					float new_zoom;
					int new_left, new_top, new_w, new_h;
					synchronized (mSync)
					{
						new_w = multitouch.new_w; new_h = multitouch.new_h;
						new_left = multitouch.new_left; new_top = multitouch.new_top;
						new_zoom = multitouch.new_zoom;
					}
					byte[] saveData;

					if (!it_usb_cam)
						{
						saveData = mBuffer;
						bitmap = Utils.get_bmp_from_yuy2(saveData, cur_width_frame, cur_height_frame, preview_format, new_left, new_top, new_w, new_h, check_draw_use_best_quality());
						}
					else
						{
						// The USB frame is decoded as JPEG only when the raw buffer holds one and
						// no YUY2 copy was made; otherwise the YUY2 copy, or mBuffer, is decoded.
						if ((UVCCamera_FRAME_FORMAT_MJPEG == 1) && !V.enable_logar_image && !MU.android_sdk_is_LE(25))
							{
							saveData = mBuffer;
							bitmap = Utils.get_bmp_from_jpeg(saveData, mjpeg_frame_size, new_left, new_top, new_w, new_h, check_draw_use_best_quality());
							}
						else
							{
                            saveData = (V.enable_logar_image || MU.android_sdk_is_LE(25)) ? yuy2_mBuffer : mBuffer;
							bitmap = Utils.get_bmp_from_yuy2(saveData, cur_width_frame, cur_height_frame, 20
                                    , new_left, new_top, new_w, new_h, check_draw_use_best_quality());
							}
						}
					// The rectangle's bounds are treated as inclusive, so right 639 and left 0
					// give 640.
					already_w = rect_in_surface.right - rect_in_surface.left + 1;
					already_h = rect_in_surface.bottom - rect_in_surface.top + 1;
					// In landscape the target sizes are swapped before resizing, and is_landscape
					// is passed on to getResizedBitmap.
					if (is_landscape) { int tmp = already_w; already_w = already_h; already_h = tmp; }

					// Filtering is used only for frames narrower than 1600 pixels.
					boolean enable_filters = (cur_width_frame < 1600);
				Bitmap bitmap3 = Utils.getResizedBitmap(bitmap, already_w, already_h,
														0, is_landscape, enable_filters);
					bitmap.recycle();
					int bitmap_w=bitmap3.getWidth();
					int bitmap_h=bitmap3.getHeight();

					if (!is_landscape)
						rect_in_surface2 = Utils.centering_rect_in_surface(bitmap_w, bitmap_h, surfWidth, surfHeight, false);
					else rect_in_surface2 = rect_in_surface;

					Utils.draw_frame(bitmap3, surface, bitmap_w, bitmap_h, rect_in_surface2);
					bitmap3.recycle();

					multitouch.set_window(new_left, new_top, new_w, new_h, new_zoom);
				} catch (Exception ignored) {  }
			}

		/**
		 * Reads the view's current size, decides landscape when it is wider than tall, and builds
		 * a Surface on its SurfaceTexture; the target rectangle is the centred frame in portrait
		 * or the whole view in landscape, and null is returned while the view or its texture is
		 * missing.
		 */
		private Surface get_TextureView_sizes(int index_TextureView)
			{
			TextureView texture_view;
			PlaceholderFragment.My_camera_texture my_camera_texture = PlaceholderFragment.my_cam_texture.get(index_TextureView);

			texture_view = my_camera_texture.texture_view;
			if (texture_view == null)	{ err = 0; return null; }

			my_camera_texture.surf_height = texture_view.getHeight();
			my_camera_texture.surf_width = texture_view.getWidth();

			surfWidth = my_camera_texture.surf_width;
			surfHeight = my_camera_texture.surf_height;
			is_landscape = (surfWidth > surfHeight);

			SurfaceTexture surfaceTexture = my_camera_texture.surfaceTexture;
			if (surfaceTexture == null) { err = 0; } else
				{
	            MU.set_visi(texture_view, true);
				surface = new Surface(surfaceTexture);
				if (!is_landscape)
					rect_in_surface = Utils.centering_rect_in_surface(cur_width_frame, cur_height_frame, surfWidth, surfHeight, true);
				else rect_in_surface = new Rect(0, 0, surfWidth, surfHeight);

				multitouch.set_all_rect(camindex, rect_in_surface);
				}
			return surface;
			}

		/**
		 * Posted callbacks are removed on every call, but the rest runs only while running_ffmpeg
		 * is set, so a second call does nothing more; for USB it drops mUVCCamera, which is why
		 * free_ffmpeg keeps its own copy to close.
		 */
		private void free_codec()
			{
			remove_all_runnables();
			if (!running_ffmpeg) return;
            save_camera_duration();

			try {
                if (is_any_ip_cam())
                    ClassNat.freecodec(camindex);
                else if (it_usb_cam)
                    {
					mUVCCamera.stopCapture();
					mUVCCamera = null;
                    }
				}
			catch (Exception ignored) {}

			running_ffmpeg = false;
            stopBackgroundThreadIfNeed();
			}

		/**
		 * Waits at most 15 × 200 ms = 3 s for the capture thread to finish, then closes the USB
		 * device and leaves the stop flag set, so a loop that is still running exits on its next
		 * check.
		 */
		public void free_ffmpeg()
			{
			if (running_ffmpeg)
				{
				// free_codec() clears mUVCCamera when the capture thread ends
				UVCCamera usb_camera = mUVCCamera;
				signal_stop_ffmpeg = true;

				int ncyk = 0;
				while (running_ffmpeg && (ncyk < 15))
					{
					Utils.do_sleep(200);
					ncyk++;
					}
				if (it_usb_cam && (usb_camera != null)) usb_camera.close();
				}

			running_ffmpeg = false;
			signal_by_button = false;
			signal_stop_ffmpeg = true;
			}

		private void remove_all_runnables()
				{
					mHandler1.removeCallbacks(when_freeze_runn);
					mHandler1.removeCallbacks(check_timer_runn);
					mHandler1.removeCallbacks(record_photo_by_schedule);
				}

  		/**
  		 * Order matters: callbacks first, then the capture thread is stopped, then the detector
  		 * and encoder are freed, then the phone camera.
  		 */
  		public void stop_camera()
			{
			try {
                remove_all_runnables();
                free_ffmpeg();
				free_camera_obj();
				free_android_cam();
				 } catch (Exception ignored) {  }
			}

		private void free_android_cam()
			{
			AndroidCamera.on_destroy();
			}

		private void free_camera_obj()
			{
			try {
				if (dtc_Obj != null)
					{
					dtc_Obj.Free_detector();
					dtc_Obj = null;
					}
				} catch (Exception ignored) { }

			try {
				if (mainEncoder != null)
					{
					mainEncoder.Free_encoder();
					mainEncoder = null;
					}
				audioTrackPlayer_stop();
				} catch (Exception ignored) { }
			}

		private void audioTrackPlayer_stop()
			{
			try {if (audioTrackPlayer != null) audioTrackPlayer.stop(); } catch (Exception ignored) { }
			audioTrackPlayer = null;
			}

		/**
		 * Walks up from profile 0, or down from any other starting profile, and returns false once
		 * the index leaves the list. Example with 5 profiles from index 0: tries 1 to 4, then 5
		 * returns false; from index 2: tries 1, 0, then -1 returns false.
		 */
		private boolean on_Cannot_open_cam()
			{
			boolean ap = (uri_index != -1) && (uri_mediaProfiles != null);

			if (ap == false) return false;
			int count = uri_mediaProfiles.size();

			if (uri_index == 0) cur_uri_index++;
			else cur_uri_index--;

			ap = (cur_uri_index >= 0) && (cur_uri_index < count);
			return ap;
			}

		/**
		 * Messages are dropped once the owner is being destroyed, and exceptions from delivery are
		 * swallowed.
		 */
		public void postmes(int code_message, int par, int par2, int par3, int par4, String s_param, String s_param2,
				int delayMillis, Object object)
				{
				try {
						if ((aObj != null) && !aObj.yes_destroy)
							aObj.postmes(code_message, par, par2, par3, par4, s_param, s_param2, delayMillis, object);
					} catch (Exception ignored) {  }
				}

        private void startBackgroundThreadIfNeed()
			{
			if (Use_BackgroundThread == 0) return;
			mBackgroundThread = new HandlerThread("Backg" + System.currentTimeMillis());
			mBackgroundThread.start();
			mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
			}

		/**
		 * quitSafely lets already-posted drawing work finish before join returns.
		 */
		private void stopBackgroundThreadIfNeed()
			{
			if (Use_BackgroundThread == 0) return;
			if (mBackgroundThread == null) return;

			try {
	            mBackgroundThread.quitSafely();
				mBackgroundThread.join();
				} catch (Exception ignored) { }
			mBackgroundThread = null;
			mBackgroundHandler = null;
			}

		private void compute_fps2222(boolean initialise)
			{
			if (initialise)
				{
				msec_start_fps = System.currentTimeMillis();
				frames_counter = 0;
				return;
				}

			frames_counter++;
			if (frames_counter > 50)
				{
				long time_ms = System.currentTimeMillis() - msec_start_fps;
				if (time_ms > 0)
					{
					fps = (int) (frames_counter * 1000 / time_ms);
					}
				compute_fps(true);
				}
			}

		/**
		 * One finger moving passes a single point to multitouch (the second as -1), two fingers
		 * pass both points, and lifting a finger clears the gesture; the event is reported as
		 * handled in every case.
		 */
		public boolean on_Touch(View v, MotionEvent event)
				{
				if (event == null) return true;

				try {
						int action = event.getActionMasked();
						event.getActionIndex();
						int pointerCount = event.getPointerCount();
						switch (action)
							{
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_POINTER_DOWN:
							break;

							case MotionEvent.ACTION_MOVE:
								if (pointerCount == 1)
									{
									int MX = (int) (event.getX(0));
									int MY = (int) (event.getY(0));
									multitouch.set_new_coord(MX, MY, -1, -1);
									}
								else if (pointerCount == 2)
									{
									int MX = (int) (event.getX(0));
									int MY = (int) (event.getY(0));
									int MX2 = (int) (event.getX(1));
									int MY2 = (int) (event.getY(1));
									multitouch.set_new_coord(MX, MY, MX2, MY2);
									}
							break;

							case MotionEvent.ACTION_UP:
						    multitouch.clear();
						    // falls through
							case MotionEvent.ACTION_POINTER_UP:
						    multitouch.clear();
							break;

							default:
							break;
							}
					} catch (Exception e) { err = 0; }

				return true;
				}


		/**
		 * Reposts itself every interval until frames flow and the activity is in front, and stops
		 * for good when STABIL is 1 or more or when the alarm is first shown. Example for camera 2
		 * with ALARM_PASSED_SECONDS_FR 600 and 4 enabled cameras: threshold 600 - 2*600/4 = 300 s
		 * of stored use. Camera 0 and USB cameras compare stored plus current use instead. A
		 * raised alarm makes it_leg false, which stops detection, recording, live audio and
		 * uploads.
		 */
		private void check_timerIfNeed()
			{
			if (!running_ffmpeg)
				{
				mHandler1.postDelayed(check_timer_runn, V.Interval_check_Timer_for_Fr_ms);
				return;
				}

			if (!yes_on_process_frame)
				{
				mHandler1.postDelayed(check_timer_runn, V.Interval_check_Timer_for_Fr_ms);
				tick_start_camera = 0L;
				return;
				}

			long tic = System.currentTimeMillis();
			if (tick_start_camera == 0) tick_start_camera = tic;

			if (V.STABIL >= 1) return; // alarm disabled

			boolean ap0 = !aObj.use_CameraService && MainActivity.is_paused();
			if (ap0)
					{
					mHandler1.postDelayed(check_timer_runn, V.Interval_check_Timer_for_Fr_ms);
					return;
					}

			int delta_camera_sec = 0;
			if (tick_start_camera > 0)
				delta_camera_sec = MU.delta_sec(tic, tick_start_camera);

			alarm = (V.camera_0_duration_sec > (V.ALARM_PASSED_SECONDS_FR - camindex * V.ALARM_PASSED_SECONDS_FR / V.NUM_CAM_ENABLED_FR)) && (camindex > 0);
			boolean can_show_window = ((delta_camera_sec > V.MIN_CAMERA_WORKING_FR_sec) && (tick_start_camera > 0));

			long ALARM_PASSED_SECONDS_0_CAMERA_FR2 = V.ALARM_PASSED_SECONDS_0_CAMERA_FR;
			if (it_usb_cam) ALARM_PASSED_SECONDS_0_CAMERA_FR2 = V.ALARM_PASSED_SECONDS_0_USB_CAMERA_FR;

			if ((camindex == 0) || it_usb_cam)
				{
				alarm = ((V.camera_0_duration_sec + delta_camera_sec) > ALARM_PASSED_SECONDS_0_CAMERA_FR2);
				if (alarm) err = 0;

				alarm_adv = (((V.camera_0_duration_sec + delta_camera_sec) > V.ALARM_SHOW_BUTTON_ADV_SEC) && can_show_window);
				}
			// No alarm or advert is raised until this camera has run longer than the minimum
			// working time.
			alarm = alarm && can_show_window;

			if (alarm == true && show_warn_0_camera == false)
				{
				show_warn_0_camera = true;
				ok_draw_frame = STATUS_CHECK_LEGAL;
				postmes(V.mess_change_cam_status, STATUS_CHECK_LEGAL, camindex, 0, 0, serial, "", 0, null);
				err = 0;
				postmes(V.mess_change_menu_status, audio_stream, camindex, ok_draw_frame, 0, "", "", 100, null);
				}
			else mHandler1.postDelayed(check_timer_runn, V.Interval_check_Timer_for_Fr_ms);

			if (alarm_adv && (show_alarm_adv == false))
				{
				show_alarm_adv = true;
                postmes(V.mes_show_ad, 0, camindex, 0, 0, "", "", 100, null);
				}
			}

		/**
		 * Detector and encoder are created on the main thread; the start timestamp begins the
		 * usage counting read by check_timerIfNeed and save_camera_duration.
		 */
		private void on_start_camera()
			{
			Runnable run = new Runnable()
				{
				@Override
				public void run() { do_on_start_camera(false); }
				};
			mHandler1.post(run);
        	postmes(V.mes_start_camera, camindex, 0, 0, 0, "", "", 0, this);
			tick_start_camera = System.currentTimeMillis();
			}

        public void get_my_cloud_from_list()
        	{
        	synchronized (mSync_cloud)
        		{
				try {
 					myCloud = MyCloud.get_cloud_from_list(serial, true);
					} catch (Exception ignored) {}
        		}
        	}

        // only_save_serial=true: just store the serial and load its cloud settings
        private void do_on_start_camera(boolean only_save_serial)
        	{
			// Reads the serial list and then writes it with this camera's serial, before its cloud
			// settings are loaded.
			SettingsActivity.Read_Write_stroka_all_serials(mcontext, serial, -1);
			SettingsActivity.Read_Write_stroka_all_serials(mcontext, null, 1);

			get_my_cloud_from_list();

        	if (only_save_serial) return;

        	// Detector and encoder are created once per session; creating the encoder also runs
        	// the schedule runnable at once, which starts its delayed repost chain.
        	if (dtc_Obj == null)
				dtc_Obj = new DtcClass(
											mcontext,
											cur_width_frame, cur_height_frame,
											dtc_fps, V.detector_smartness,
											callback_after_detector_runn);
			if (mainEncoder == null)
				{
				mainEncoder = new EncoderClass(mcontext, null, this);
				post_record_photo_by_schedule(1);
				}

			if (bigSardine == null) bigSardine = new BigSardine(mcontext, this);
        	}

		private void post_record_photo_by_schedule(int record)
			{
			if (record == 1) { record_photo_by_schedule.run(); return; }
			// Example: an interval of 60 s posts the next run 60000 ms later.
			int delayMillis = V.interval_by_scedule_sec * 1000;
			mHandler1.postDelayed(record_photo_by_schedule, delayMillis);
			}

		/**
		 * Posts while motion lasts and once on each change, including the change back to no
		 * motion; nothing is posted while the page is hidden.
		 */
		private void callback_after_detector()
			{
			if (!check_ActivePage()) return;

			try {
				if (dtc_Obj == null) return;
					boolean go_post = ((dtc_Obj.motion_detected != old_motion_detected) || (dtc_Obj.motion_detected == 1));
					old_motion_detected = dtc_Obj.motion_detected;
					int show_motion = V.show_motion ? 1 : 0;
					if (go_post)
						postmes(V.mes_motion_detected_changed, old_motion_detected, camindex, show_motion, 0,
								"", "", 0, this);

				} catch (Exception ignored) { }
			}

		public static String get_sub_folder_for_camera(Context mcontext, String serial)
			{
			String uri = serial;
			String ret = "";
			if (uri == null) return ret;

			boolean it_non_onvif_cam = MU.Check_non_onvif_cam(uri);
			boolean it_usb_cam = MU.Check_usb_cam(uri);
			if (MU.Check_android_camera(uri)) return uri;

			if (it_non_onvif_cam || it_usb_cam)
				{
				if (!it_usb_cam) uri = MU.extract_ip_addr_only(mcontext, uri, uri, false);
				if (uri != null) uri = uri.replaceAll(" ", "")
						.replaceAll("rtsp://", "").replaceAll("\\.", "-")
						.replaceAll("/", "-")
						.replaceAll("\\/", "-")
						.replaceAll("\\:", "-")
						.replaceAll("=", "-")
						.replaceAll("\\=", "-")
						.replaceAll("&", "-")
						.replaceAll("\\&", "-");
				}
			ret = MU.s(mcontext, R.string.IP_camera) + "-";
			if (it_usb_cam) ret = "";
			ret += uri;
			return ret;
			}

		/**
		 * Mode 0 when no cloud settings are loaded; mode 2 is treated as 0 under CameraService.
		 */
		private int get_videorecord_mode()
            {
			int videorecord_mode = 0;
			synchronized (mSync_cloud)
        		{
	            if (myCloud != null)
    	            videorecord_mode = myCloud.videorecord_mode;
        		}

			if ((videorecord_mode == 2) && aObj.use_CameraService)
				videorecord_mode = 0;
            return videorecord_mode;
            }

		/**
		 * Recording is wanted on motion in mode 0, in mode 1, or after the record button, and only
		 * while no alarm is raised. When it is no longer wanted, a recording goes on for
		 * Max_duration_when_no_motion_sec (with 10, it stops 10 s after motion ends). A recording
		 * longer than Max_long_video_file_sec is stopped, and if it is still wanted the next frame
		 * starts a new file.
		 */
		private void start_stop_record_IfCan()
			{
			try
				{
				boolean motion_found = (dtc_Obj.motion_detected == 1);
                int videorecord_mode = get_videorecord_mode();

                boolean yes_start;
                if (!((motion_found && (videorecord_mode == 0)) ||      // by detector
                		(videorecord_mode == 1) || signal_by_button))    // always or by button
                    {
                    yes_start = false;
                    }
                else
                	yes_start = it_leg();

				if (!yes_start)
					{
                    if (now_writing)
                    	{
                        if (start_when_no_motion_ms == 0)
                            start_when_no_motion_ms = System.currentTimeMillis();

                        boolean stop_save_record = ((int) ((System.currentTimeMillis() - start_when_no_motion_ms) / 1000)
                                > V.Max_duration_when_no_motion_sec);
                        if (stop_save_record) stop_record_IfCan();
                    	}
                    else stop_record_IfCan();
					}
				else
					{
					if (!now_writing) start_recording(motion_found ? 1 : 0);
					else
						{
                        start_when_no_motion_ms = 0;
                        long dur_code_sec = (System.currentTimeMillis() - start_video_recording_ms) / 1000;

                        if (dur_code_sec > V.Max_long_video_file_sec) stop_record_IfCan();
						}
					}
				} catch (Exception ignored) {}
			}

		/**
		 * now_writing is set before the encoder really starts, so frames are already routed to it;
		 * phone cameras in portrait record height by width to match the transposed frames.
		 */
		public void start_recording(int what_reason)
			{
			now_writing = true;
			start_when_no_motion_ms = 0;

			start_video_recording_ms = System.currentTimeMillis();

			int w = cur_width_frame;
			int h = cur_height_frame;
			if (it_android_camera && is_portrait())
			{
			w = cur_height_frame ;
			h = cur_width_frame ;
			}
			MP4_start_recording(w, h, what_reason);
			}

		private void MP4_start_recording(int w, int h, int what_reason)
			{
			try {
					Thread thr = new Thread()
						{
						  @Override
						  public void run()
							{
							do_MP4_start_recording(w, h, what_reason);
							}
						};
					thr.start();
				} catch (Exception ignored) { }
			}

		/**
		 * Runs on its own thread. Network cameras record audio only from a mono stream; USB and
		 * phone cameras use the microphone when permission and the feature are present, at
		 * SAMPLE_RATE. From API level 31 (Android S) the input is opened as stereo. A start result
		 * of -1 turns recording off again.
		 */
		private void do_MP4_start_recording(int w, int h, int what_reason)
			{
			if (mainEncoder != null)
				{
				enable_record_audio = V.enable_audio && (audio_stream != -1) && (audiochannels == 1);
				boolean local_camera = true;

				// USB and Android cameras record from the device microphone
				if (!it_usb_cam && !it_android_camera) local_camera = false;
				else
					{
					boolean with_permissions = MU.permission_exists(mcontext, Manifest.permission.RECORD_AUDIO);
					enable_record_audio = V.enable_audio && with_permissions &&
							MU.feature_present(mcontext, PackageManager.FEATURE_MICROPHONE);
                    audio_samplerate = SAMPLE_RATE;
					}

				if (enable_record_audio)
					{
					CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
						CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_STEREO;

					mainEncoder.create_audio_recorder(audio_samplerate, CHANNEL_IN_MONO, SAMPLES_PER_FRAME, local_camera);
					}
				else mainEncoder.free_audio_recorder();

				long handle = mainEncoder.MP4_start_recording(w, h, when_start_recording_runn, what_reason);
				if (handle == -1) now_writing = false;
				}
			}

        /**
         * Nothing happens unless a recording is running; the encoder is asked to stop with
         * argument 0.
         */
        public void stop_record_IfCan()
			{
			try
                {
				if (!now_writing) return;
                now_writing = false;
                start_when_no_motion_ms = 0;
                if (mainEncoder != null)
                    mainEncoder.MP4_stop_recording_IfCan(0);
				} catch (Exception ignored) {}
			}

		/**
		 * Returns the smallest shift, at most 5, at which the frame fits within 1280x720, or
		 * 1920x1080 under CameraService. Example: 3840x2160 does not fit at shift 0 or 1 but fits
		 * within 5120x2880, so the result is 2.
		 */
		public int get_shrink_frame(int width, int height)
			{
			int davlenie;
			int width1 = 1280, height1 = 720;

			boolean too_heigth;
			boolean too_width;

			boolean use_texture;
			if (aObj == null) use_texture = false;
			else use_texture = aObj.use_CameraService;
			if (use_texture)
				{
				width1 = 1920;
				height1 = 1080;
				}

			for (davlenie = 0; davlenie < 5; davlenie++)
				{
				too_width = width > (width1 << davlenie);
                too_heigth = height > (height1 << davlenie);
                if (!too_width && !too_heigth) break;
				}

			return davlenie;
			}

		public void update_controls()
			{
			if (running_ffmpeg)
                {
    			postmes(V.mess_change_cam_status, ok_draw_frame, camindex, old_ok_draw_frame, 0, serial, "", 0, null);
    			postmes(V.mess_change_menu_status, audio_stream, camindex, 0, 0, "", "", 0, null);
                }
			}

		/**
		 * Only camera 0 counts: the time since start is added to the stored total (and to the USB
		 * total for USB cameras) and saved.
		 */
		public void save_camera_duration()
			{
            if ((tick_start_camera == 0) || (camindex > 0)) return;
            int duration_camera_sec = (int) ((System.currentTimeMillis() - tick_start_camera) / 1000);
            V.camera_0_duration_sec += duration_camera_sec;
            if (it_usb_cam)
				{
				V.camera_usb_duration_sec += duration_camera_sec;
				}
            SettingsActivity.Save_Read_Save_camera_0_duration(mcontext, 1);
            }

        public boolean it_leg()
        	{
        	// True while the usage alarm from check_timerIfNeed is not raised; detection,
        	// recording, audio and uploads check it.
        	return !alarm;
        	}

		private void abort_thread()
			{
			try { if (my_thread != null) my_thread.interrupt();
				my_thread = null;
				} catch (Exception e) {}
			}

		/**
		 * Reports progress on every third profile tried. Example: index 3 of 12 profiles posts 25
		 * percent; a result of 0 is raised to 1.
		 */
		private void post_cur_uri_index()
            {
			try
                {
                int cnt = uri_mediaProfiles.size();
                if ((cur_uri_index % 3 == 0) && (cur_uri_index > 0))
                	{
	                int percent = cur_uri_index * 100 / cnt;
	                if (percent == 0) percent = 1;
	                postmes(V.mess_connect_monitor, real_or_test_connection, percent, 100, 0, serial, "", 0, null);
                	}
                } catch (Exception e) { }
            }

		/**
		 * A finished file is deleted when the session is exiting and deletion was asked for;
		 * otherwise it is uploaded when cloud saving is on (photo or video setting by extension)
		 * and no alarm is raised, and after the upload the runnable deletes it if asked; failing
		 * both, it is just deleted when asked.
		 */
		public void on_film_created(
				final String mp4file, final boolean need_delete_after, final int it_exit, final int what_reason, final int duration_video_sec,
				String ext)
				{
				Runnable run = new Runnable()
					{
					@Override
					public void run()
						{
						if (need_delete_after) MU.file_delete(mp4file);
						send_alarm_message_IfCan(what_reason, duration_video_sec);
						}
					};

				try {
						boolean is_jpeg = ext.equalsIgnoreCase(V.JPEG_EXT);
						boolean can_del = ((it_exit == 1) && need_delete_after);

						boolean go_save_cloud = V.can_save_to_cloud;
						if (is_jpeg) go_save_cloud = V.can_save_to_cloud_photo;

						if (can_del) { if (need_delete_after) MU.file_delete(mp4file); }
						else if ((bigSardine != null) && go_save_cloud && it_leg())
							bigSardine.upload_file(mp4file, run);
						else if (need_delete_after) MU.file_delete(mp4file);
						} catch (Exception ignored) {}
				}

		private boolean send_alarm_message_IfCan(int what_reason, int duration_video_sec)
			{
			return true;
			}

		public void Show(String mess)
			{
			postmes(V.mes_common_info, ok_draw_frame, camindex, 0, 0, serial, mess, 0, null);
			}

	    public void make_photo()
            {
    		zapros_make_photo = true;
    		zapros_make_photo_done = false;
            }

	    public void  change_android_camera()
		{
		androidCamera.start_camera(null, V.cur_index_camera);
		}

		/**
		 * Network cameras and non-MJPEG USB frames are encoded to JPEG from mBuffer, an MJPEG
		 * frame is used as it is, and phone cameras use the JPEG built in on_process_frame; the
		 * result goes to the encoder.
		 */
		private void exec_make_photo()
                {
            	byte[] mBuffer2 = null;
            	int size = 0;
            	if (is_any_ip_cam())
                	{
					ByteArrayOutputStream TempDecodeContent = new ByteArrayOutputStream();
                	Utils.make_jpeg_from_buffer(mBuffer, TempDecodeContent,
							cur_width_frame, cur_height_frame, 17, 0, 0,
							cur_width_frame, cur_height_frame, 100);
					mBuffer2 = TempDecodeContent.toByteArray();
					size = TempDecodeContent.size();
                	}
            	else if (it_usb_cam)
					{
					if (UVCCamera_FRAME_FORMAT_MJPEG == 1)
						{
						mBuffer2 = mBuffer;
						size = mjpeg_frame_size;
						}
					else
						{
						ByteArrayOutputStream TempDecodeContent = new ByteArrayOutputStream();
						Utils.make_jpeg_from_buffer(mBuffer, TempDecodeContent,
								cur_width_frame, cur_height_frame, 20, 0, 0,
								cur_width_frame, cur_height_frame, 100);
						mBuffer2 = TempDecodeContent.toByteArray();
						size = TempDecodeContent.size();
						}

					// When enhancement applies, the USB JPEG is decoded, scaled to twice the width
					// and height, and re-encoded at quality 100.
					if (check_iskusstvenno_enhance_image_resolution())
                        {
						Bitmap src_bmp = Utils.get_bmp_from_jpeg(mBuffer2, size, 0, 0, cur_width_frame, cur_height_frame, true);
						Bitmap bmp3 = Utils.getResizedBitmap(src_bmp, cur_width_frame * 2, cur_height_frame * 2, 0, false, true);
						ByteArrayOutputStream TempDecodeContent = new ByteArrayOutputStream();
						bmp3.compress(Bitmap.CompressFormat.JPEG, 100, TempDecodeContent);

                        mBuffer2 = TempDecodeContent.toByteArray();
                        size = TempDecodeContent.size();
                        }
					}
            	else if (it_android_camera)
					{
					mBuffer2 = my_JpegOutput != null ? my_JpegOutput.toByteArray() : null;
					size = my_JpegOutput != null ? my_JpegOutput.size() : 0;
					}

	            if (mainEncoder != null) mainEncoder.save_jpeg(mBuffer2, size);
                }

		public void change_my_louder_seek_position_logar(boolean ch_logar)
			{
			zapros_change_logarithm_look_up_table = ch_logar;
			}

		public String setSharpnessMax()
			{
			String sharp = "";

			try {
					if (mUVCCamera != null) sharp = mUVCCamera.my_setSharpnessMax();
				} catch (Exception ignored) {}
			return sharp;
			}

		public boolean is_any_ip_cam()
            {
            return !it_usb_cam && !it_android_camera;
            }

        /**
         * Stops the camera first, then after 1200 ms builds a new AndroidCamera at the chosen
         * phone resolution and starts it.
         */
        public void set_new_resolution_phone()
            {
            try
				{
				stop_camera();
				Runnable run = new Runnable()
					{
					@Override
					public void run()
                        {
						Size mRealFrameSize = AndroidCamera.Get_frame_size_phone(V.HD_capture_phone);

						int w = mRealFrameSize.getWidth();
						int h = mRealFrameSize.getHeight();

						AndroidCamera androidCamera2 = new AndroidCamera(mcontext.getApplicationContext(), NewCamera.this, w, h);
                        set_android_cam(androidCamera2);
 						androidCamera2.start_camera(null, V.cur_index_camera);
                        }
					};
				mHandler1.postDelayed(run, 1200);
				} catch (Exception e) { Show("err set_new_resolution_phone=" + e.toString()); }
            }

        private boolean is_portrait()
        	{
        	return (V.landscape == false);
        	}

		public void setup_DTC_params()
			{
			if (dtc_Obj != null)
				dtc_Obj.setup_DTC_params(V.detector_smartness);
			}

        private boolean check_draw_use_best_quality()
            {
            boolean slow = (pa_ap == 1);
            return slow;
            }

		/**
		 * Enhancement needs pa_ap 1, HD_capture 1 and a frame shorter than 720 lines.
		 */
		public boolean check_iskusstvenno_enhance_image_resolution()
			{
            boolean ok2 = ((pa_ap == 1) && (V.HD_capture == 1) &&
                            (cur_height_frame < 720));
            return ok2;
			}

       private void compute_fps(boolean initialise)
			{
			}

	    /**
	     * Draws the newest frame on the background HandlerThread; it reads the shared buffers when
	     * it runs, not when it was posted.
	     */
	    class ImageSaver_runnable implements Runnable
			{
		    public ImageSaver_runnable()
		        {
		        }

			@Override
			public void run()
			    {
				full_update();
			    }
		    }
		}
