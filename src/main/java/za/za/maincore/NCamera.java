/*
 * Runs one camera feed, which is a network stream decoded through ClassNat, a USB UVC camera, or
 * the phone camera, from connection through frame reading to on-screen drawing, motion detection,
 * MP4 recording, photos and cloud upload. A caller sets the source with set_usb_cam or
 * set_android_cam and then start_netcam, and start_thread launches my_run on its own thread.
 * my_run connects, then loops reading frames and hands each good frame to on_process_frame, which
 * fills the display, detector and encoder buffers. Timers and callbacks (freeze watchdog, usage
 * timer, scheduled photos, buffer creation) run through mHandler on the thread that built the
 * object, and state changes reach AlClass as numbered messages through postmes. stop_camera,
 * free_ffmpeg and free_codec tear the feed down, while mSync and mSync_cloud guard the zoom window
 * and the cloud settings that several threads read.
 */
package za.za.maincore;

import am.amz.archivez.My_SaturationClass;
import am.amz.archivez.ReadIni;
import am.amz.cloudz.BiggestSardine;
import am.amz.cloudz.CloudClass;
import am.amz.network.NetworkFinder;

import android.content.Context;
import android.graphics.Bitmap;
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

import net.zenlalix.androidcamera.AndroidCameraClass;
import net.zenlalix.androidcamera.CameraService;
import net.zenlalix.androidcamera.MyDtcClass;
import net.zenlalix.encoder.EncoderClass;
import net.zenlalix.encoder.Media_VideoBuf_Encoder;
import net.peltanex.usby4.R;

import za.za.rotate.RotateClass;
import za.za.usb.AddonBigUSB;

public class NCamera {

    public static final int MAX_Long_audio_buffer_sec = 6;
    public static final int REASON_DTC = 1;
    /**
     * The negative statuses are failure codes kept in ok_draw_frame and posted with message 208.
     * my_run treats any negative previous status as a stream that broke before, and a previous
     * STATUS_Break_connection also turns off the media-profile retry loop.
     */
    public static final int   STATUS_Bad_initialization = -2; // плохое первоначальное соединение
    public static final int   STATUS_Break_connection = -3;   // разрыв соединения
    public static final int   STATUS_NO_AVAILABLE_STREAM = -4;   // нет доступного потока
    /**
     * Set by my_run when its read loop ends without a broken-connection report.
     */
    public static final int STATUS_exit_thread = 100;
    public static final int STATUS_TESTING = 101;
    public static final int STATUS_NO_ONVIF_CAMS_DETECTED = 102; // onvif не обнаружен
    /**
     * show_STATUS_CHECK_LEGAL writes the literal 99 into ok_draw_frame, which equals this value.
     */
    public static final int STATUS_CHECK_LEGAL = 99;
    public static final int STATUS_CHECK_LEGAL_0_CAMERA = 103;
    public static final int STATUS_Need_refresh_screen = 104;

    static int err;
    static String s_err;

    /**
     * Passed to Main_multitouch and held by do_full_update while it copies the zoom window, so the
     * window fields are read as one consistent set.
     */
    private final Object mSync = new Object();
    /**
     * Guards myCloud between get_my_cloud_from_list, which replaces it, and get_videorecord_mode,
     * which reads its recording mode from the reading thread.
     */
    private final Object mSync_cloud = new Object();

    Main_multitouch multitouch = new Main_multitouch(mSync);
    /**
     * -1 means there is no playable audio; my_run sets the real index only for network cameras
     * with an accepted sample format.
     */
    public int audio_stream = -1;
    public int audio_samplerate = -1;
    public int audiochannels = -1;
    public int audioformatisplanar = -1;
    public String sampleformat = "";

    public BiggestSardine bigSardine = null;
    boolean alarm, show_alarm_adv, alarm_adv;
    CloudClass myCloud = null;

    int bw_zise;
    int dtc_fps = 6;
    int real_or_test_connection;
    /**
     * Right shift applied to both frame dimensions, so 1 halves the width and the height and
     * quarters the byte count of each buffer.
     */
    int frame_size_shr;

    int framesize;
    final int frame_index = 0;

    int surfHeight, surfWidth;
    int cur_width_frame, cur_height_frame;
    byte[] mBuffer;  // основной фрейм для показа
    byte[] yuv420_mBuffer;  // фрейм для кодека видеозаписи
    byte[] yuy2_mBuffer;  // 2 байта на пиксель  YUY2
    byte[] yuv_data_portrait;
    byte[] bw_mBuffer;  // BW  для детектора
    /**
     * Allocated lazily by create_audio_buffer_ifNeed at the size of the first audio chunk, and
     * filled by ClassNat.getaudiodata.
     */
    byte[] audio_data;
    public Rect rect_in_surface, rect_in_surface2;
    AlClass aObj;
    Context mcontext;
    public Surface surface;
    /**
     * Drawing status: 0 while connecting or not drawing, 1 after a drawn frame, the negative
     * STATUS codes after failures, and 99, 100 or 104 for the special states.
     */
    public int ok_draw_frame, ok_draw_frame2;
    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;

    Thread my_thread;
    boolean is_landscape;

    public int fps;
    int frames_counter = 0;
    long msec_start_fps = 0;
    /**
     * 1 draws on a HandlerThread through ImageSaver_runnable; start_netcam sets 0 for USB cameras,
     * so their frames are drawn inline on the reading thread.
     */
    int Use_BackgroundThread = 1;
    public String serial, rtsp_uri;
    String cur_rtsp_uri;
    public int camindex, uri_index;
    int cur_uri_index;
    public List<String> uri_mediaProfiles;
    int pic_format = 0;
    int out_pix_format = 27;
    Runnable after_connection_runn;  // вызывается по 2м причинам: удачное и неудачное соединение
    public boolean exists_stream;
    public boolean it_non_onvif_cam;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread needs a Looper, and every runnable posted here (watchdog, timer, buffer creation,
     * callbacks) runs on it rather than on the reading thread.
     */
    final Handler mHandler = new Handler();

    int preview_format = 17;
    /**
     * Set by free_ffmpeg and polled by the read loop and on_process_frame; my_run clears it only
     * just before reading starts.
     */
    boolean signal_stop_ffmpeg = false;
    /**
     * True while a stream is open; free_codec does nothing when it is false, which is why my_run
     * sets it just before each early free_codec.
     */
    public boolean running_ffmpeg = false;
    public boolean it_android_camera = false;
    public boolean it_usb_cam;
    /**
     * Target length of one read iteration; only the USB path sleeps to reach it.
     */
    final int Max_frame_capture_ms = 33;

    int audio_data_size_lib;
    boolean enable_record_audio;

    private boolean detector_surface_started;

    AudioTrackPlayerClass audioTrackPlayer;
    boolean AudioTrackPlayer_is_stop;
    boolean old_is_visible_page;
    public boolean signal_by_button;
    MyDtcClass dtc_Obj;
    EncoderClass mainEncoder;
    int cn_all_frames;
    int SAMPLE_RATE = 22050;
    int CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;
    int SAMPLES_PER_FRAME = 1024;

    int old_ok_draw_frame, old_motion_detected;

    /**
     * 256-entry table refilled by Utils.set_look_up_table when
     * zapros_change_logarithm_look_up_table is set, and passed to MyFrameConvert for the
     * logarithmic USB view.
     */
    byte[] logarithm_look_up_table = new byte[256];
    boolean zapros_change_logarithm_look_up_table;

    ByteArrayOutputStream my_JpegOutput = new ByteArrayOutputStream();

    AndroidCameraClass androidCamera;

    int mjpeg_frame_size;
    /**
     * Frame format code chosen by setup_usb_camera; when it is 1, exec_make_photo and
     * do_full_update treat mBuffer as JPEG bytes of length mjpeg_frame_size.
     */
    int UVCCamera_FRAME_FORMAT_MJPEG;
    int frame_counter;

    public UVCCamera mUVCCamera;
    int Usb_Max_Frame_width;

    boolean cam_was_freezed;
    boolean zapros_make_photo;

    public NCamera(AlClass obj, Context ctx) {
        aObj = obj;
        mcontext = ctx;
    }

    /**
     * Must run before start_thread. It decides the source type: USB when set_usb_cam has supplied
     * a camera, otherwise phone or non-ONVIF by the serial. A USB camera takes its serial from the
     * device name and disables the drawing thread.
     */
    public void start_netcam(String rtsp, String serial_, int Ncamindx, Runnable callback_reason_of_connection,int real_or_test) {
        rtsp_uri = rtsp;
        cur_rtsp_uri = rtsp;
        camindex = Ncamindx;
        serial = serial_;
        after_connection_runn = callback_reason_of_connection;
        real_or_test_connection=real_or_test;
        // free_codec clears mUVCCamera, so after a USB stop set_usb_cam has to supply the camera
        // again, otherwise this start is treated as non-USB.
        it_usb_cam=mUVCCamera!=null;
        it_android_camera = MU2.Check_android_camera(serial);
        it_non_onvif_cam = MU2.Check_non_onvif_cam(serial);

        if(it_usb_cam) {
            Use_BackgroundThread =0;
            serial=get_legal_serial_for_usbcam(true);
        }
        else  {
            Use_BackgroundThread=1;
        }
    }

    public void set_android_cam(AndroidCameraClass obj) {
        androidCamera=obj;
    }
    public void set_usb_cam(UVCCamera obj) {
        mUVCCamera=obj;
    }


    /**
     * Starts from the default name "USB camera" and replaces it with the device product name when
     * it can be read; any exception keeps the default. The name is trimmed only when called from
     * start_netcam, and the result always passes through AddonBigUSB.Set_legal_serial.
     */
    public String get_legal_serial_for_usbcam(boolean creating_from_startnetcam) {
        String s="USB camera";
        if (mUVCCamera!=null)
        {
           try { s=mUVCCamera.getDevice().getProductName();}
            catch(Exception e) {}
        }

        if (!MU2.S_empty(s))
                if(creating_from_startnetcam) s=s.trim();


        return AddonBigUSB.Set_legal_serial(mcontext,s);
    }

    /**
     * Copies the profile list, so later changes to aa do not reach it; a null list becomes empty.
     * uri_index -1 makes on_Cannot_open_cam refuse every fallback.
     */
    public void set_uri_mediaProfiles(int ii, List<String> aa) {
        uri_index=ii;
        uri_mediaProfiles=new ArrayList<String>();
        if (aa!=null)
            for(String s : aa) {
                uri_mediaProfiles.add(s);
            }
        cur_uri_index=ii;
    }

    /**
     * Builds a new thread for every call and keeps last_reason_stop in old_ok_draw_frame, which
     * my_run uses to pick between a plain refresh and a full reconnect.
     */
    public void start_thread(int last_reason_stop, boolean need_wait_when_camera_start) {
        // old_ok_draw_frame - для последующего прогона причины выхода
        waite_when_camera_start=need_wait_when_camera_start;
        old_ok_draw_frame=last_reason_stop;
        ok_draw_frame = 0;

        my_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                my_run();
            }
        });
        // An empty URI means there is nothing to open: the thread is never started, and
        // STATUS_NO_AVAILABLE_STREAM is stored and posted with message 208 instead.
        this.exists_stream=!MU2.S_empty(rtsp_uri);
      if (exists_stream) {
          my_thread.start();
      }
        else {
          ok_draw_frame=STATUS_NO_AVAILABLE_STREAM;
          postmes(208, STATUS_NO_AVAILABLE_STREAM, camindex, 0, 0, serial, "", 0,null);
      }
    }

    /**
     * Posts buffer creation to mHandler, so it runs on the handler thread instead of inside the
     * native read.
     */
    private void get_real_frame_size_IfCan() {
        Runnable kk = new Runnable() {
            @Override
            public void run() {
                do_get_real_frame_size_IfCan();
            }
        };
        mHandler.post(kk);
    }

    private void do_get_real_frame_size_IfCan() {
        // Returns when a width of 0 means the decoder does not know the size yet; the read loop
        // calls again on the next frame while bw_mBuffer is still null.
        if (bw_mBuffer != null) return;  // буферы уже созданы
        int width = ClassNat.getwidth(camindex);
        if (width == 0) return;
        int height = ClassNat.getheight(camindex);
        // A 3840x2160 stream gives shift 2, so the buffers are sized for 960x540.
        int shr = get_shrink_frame(width, height);
        frame_size_shr = shr;
        cur_width_frame = width >> shr;
        cur_height_frame = height >> shr;
        create_buffers();
        on_start_camera();
    }

    /**
     * Sizes the buffers from cur_width_frame and cur_height_frame. For a 1280x720 USB frame:
     * bw_mBuffer 921600 bytes, yuv420_mBuffer 1382400, and yuy2_mBuffer and mBuffer 1843200 at 2
     * bytes per pixel. A phone camera gets mBuffer at the 1382400 YUV size, and a network camera
     * uses the byte count reported by ClassNat.
     */
    private void create_buffers() {
        bw_zise=cur_width_frame*cur_height_frame;
        bw_mBuffer = new byte[bw_zise];
        int needed_yuv_data_size;
        if (it_usb_cam||it_android_camera)
            needed_yuv_data_size=cur_width_frame * cur_height_frame * 3 / 2;
        else
            needed_yuv_data_size = ClassNat.getpicnumBytes(camindex);

        // The shift is applied twice because both dimensions shrink; with shift 1 a 4000000-byte
        // picture becomes 1000000 bytes. USB and phone cameras always arrive here with shift 0.
        needed_yuv_data_size=needed_yuv_data_size>>(frame_size_shr+frame_size_shr);
        yuv420_mBuffer = new byte[needed_yuv_data_size];

        if(it_android_camera)
            yuv_data_portrait=new byte[needed_yuv_data_size];


        // This overrides the size used for mBuffer below, so a USB display buffer holds 2 bytes
        // per pixel.
        if(it_usb_cam) {
            needed_yuv_data_size=bw_zise*2;
            yuy2_mBuffer = new byte[needed_yuv_data_size];
        }

       mBuffer = new byte[needed_yuv_data_size];

        // Tells the native decoder to deliver frames shrunk by the same shift in both directions.
        if(is_any_ip_cam()){
            ClassNat.setup2(camindex,frame_size_shr,frame_size_shr);        }

        // The phone camera skips the zoom window set-up, since do_full_update never draws its
        // frames.
        if(!it_android_camera) {
            multitouch.set_frame_size(cur_width_frame,cur_height_frame);
            multitouch.set_window(0, 0, cur_width_frame, cur_height_frame, 1.0f);
            multitouch.set_new_window(0, 0, cur_width_frame, cur_height_frame, 1.0f);
        }
        try {
            if (it_android_camera && MainActivity.me != null) {
                MainActivity.me.set_controls_hd_video(camindex, true);
            }
        }
        catch(Exception e) {  }
    }

    /**
     * Sets up a phone camera at the size it reports, with no shrinking; any exception leaves the
     * buffers as they were.
     */
    public void on_start_android_camera(Size sz) {
        try{
            cur_width_frame = sz.getWidth();
            cur_height_frame = sz.getHeight();
            frame_size_shr = 0;
            create_buffers();
            on_start_camera();
        }
        catch(Exception e) {
        }
    }

    /**
     * Body of the camera thread. It resets the status, opens the source (network profiles with
     * retries, USB size negotiation, or the phone camera), handles test connections and
     * refresh-only restarts, prepares audio and timers, then reads frames until stopped, frozen or
     * broken.
     */
    public void my_run() {

        surfHeight = surfWidth = 0;
        ok_draw_frame =  0;
        ok_draw_frame2 =  0;

        running_ffmpeg = false;
        audio_data = null;

        androidCamera_was_started=false;

        try {
            System.gc();

            cur_uri_index=uri_index;
            cur_rtsp_uri = rtsp_uri;

            cn_all_frames = 0;
            // Test connections use the testing timeout and USB cameras their own, and the same
            // value arms the freeze watchdog.
            int Ffmpeg_timeout=real_or_test_connection!=0?V2.Ffmpeg_timeout_testing_msec:V2.Ffmpeg_timeout_msec;
            if (it_usb_cam) Ffmpeg_timeout=V2.usbcam_timeout_msec;
            // The timeout multiplied by 1000 as a decimal string; 5000 becomes "5000000".
            String timeout_ms = "" + Ffmpeg_timeout * 1000;
            if(is_any_ip_cam()) {
                NetworkFinder.is_local_ip(MU2.extract_ip_addr_only(mcontext, rtsp_uri, serial, false));
                final String qq="tcp";
                s_err=qq;
                err=0;
                cam_was_freezed=false;
                // Each attempt arms the watchdog and opens rtsp_uri with ClassNat.setup, and a
                // non-negative result ends the loop. A setup that blocks until the watchdog fires
                // sets cam_was_freezed, which ends the retries. After other failures
                // on_Cannot_open_cam picks the next media profile, which is written into rtsp_uri
                // and stays there.
                boolean re_try = true;
                int t0=0;
                while (re_try&&!cam_was_freezed) {
                    // Fires 100 ms before the timeout, so a 5000 ms timeout fires at 4900 ms; it
                    // is removed as soon as setup returns.
                    mHandler.postDelayed(when_freeze_runn, Ffmpeg_timeout-100);
                    t0 = ClassNat.setup(qq, rtsp_uri, pic_format, camindex, 1, null, timeout_ms);
                    mHandler.removeCallbacks(when_freeze_runn);
                    if (t0 >= 0) {
                        break;
                    }

                    // After a broken connection the profile is not changed: one failure ends the
                    // attempt, and when_no_good_stream keeps STATUS_Break_connection as the
                    // status.
                    if(old_ok_draw_frame==STATUS_Break_connection) re_try=false;
                    else re_try = on_Cannot_open_cam(); // если несколько профилей - попробуем следующий
                    if(!re_try) {
                        when_no_good_stream();
                        return;
                    }

                    if(uri_mediaProfiles!=null) {
                        if(cur_uri_index<uri_mediaProfiles.size())
                            rtsp_uri=uri_mediaProfiles.get(cur_uri_index);
                        if(real_or_test_connection!=0)
                        post_cur_uri_index();
                    }

                    // A test connection also stops when the user has closed the connection dialog.
                    if(real_or_test_connection!=0) {
                        if (V2.dialog_aborted||V2.camera_smart_connect_dialog_aborted) {
                            when_no_good_stream();
                            return;
                        }
                    }

                    if(cam_was_freezed) {
                        if(!re_try) {
                            when_no_good_stream();
                            return;
                        }
                    }
             }
            // Reached when the watchdog ended the loop before any successful setup.
            if (t0< 0) {
                   when_no_good_stream();
                   return;
                }
            }
            else { // android camera & USB camera
                if(it_usb_cam) {
                    if (!setup_usb_camera()) {
                        when_no_good_stream();
                        return;
                    }

                    // A USB test connection ends here: the caller is told the camera works, and
                    // the capture is released at once, which needs running_ffmpeg to be true
                    // first.
                    if(real_or_test_connection!=0) {
                            aObj.after_good_connect_usb_camera(this);
                        running_ffmpeg = true; free_codec();
                        return;
                    }
                    // Once set, the HD flag stays on; a 720-row frame passes the 481 check and a
                    // 480-row frame does not.
                    if(!V2.i_work_HD_RESOLUTION)
                    V2.i_work_HD_RESOLUTION=cur_height_frame>481;
                }
                else {
                    if(!aObj.use_CameraService)
                        get_TextureView();
                }
            }

            // A network camera with a connection callback is only being tested. Result 2 is
            // recorded, the serial lists and cloud entry are refreshed without building the
            // detector or encoder, the codec is released and the callback runs on mHandler.
            if (after_connection_runn!=null&&is_any_ip_cam()) {
                V2.result_of_camera_connection=2;
                if(it_non_onvif_cam) serial=rtsp_uri;
            do_on_start_camera(true);
            running_ffmpeg = true;
                free_codec();
                mHandler.post(after_connection_runn);
                return;
            }

            // A fallback profile worked, so message 207 reports the profile index that was used in
            // place of the requested one.
            boolean only_change_serial=(cur_uri_index!=uri_index&&uri_index!=-1&&is_any_ip_cam());
            if (only_change_serial) {
                 postmes(207, cur_uri_index, camindex, 0, 0, serial, "", 0,null);
            }
                // ok_draw_frame was just reset to 0, so this holds when the previous stop left a
                // negative status on a network camera. In that case the thread sets
                // STATUS_Need_refresh_screen, releases the codec it just opened and exits without
                // reading frames.
                boolean freezed_before=(ok_draw_frame==0&&old_ok_draw_frame<0&&is_any_ip_cam());

                if (freezed_before) { ok_draw_frame = STATUS_Need_refresh_screen;
                        running_ffmpeg = true;
                        free_codec();
                        return;}            // продолжение отрисовки  после обрыва
                postmes(208, ok_draw_frame, camindex, old_ok_draw_frame, 0, serial, "", 0,null);

            if (is_any_ip_cam()) {
                audio_stream = ClassNat.getaudiostreamindex(camindex);
                if (audio_stream != -1)
                    {
                        audio_samplerate = ClassNat.samplerate(camindex);
                        sampleformat = ClassNat.sampleformat(camindex);
                    audiochannels= ClassNat.audiochannels(camindex);
                    audioformatisplanar= ClassNat.audioformatisplanar(camindex);


                        // Only 16-bit non-planar samples or planar float samples are accepted; s16
                        // with audioformatisplanar 1, for example, sets audio_stream to -1.
                        boolean OK_sample_format = (sampleformat.equalsIgnoreCase("s16")&&audioformatisplanar!=1)||sampleformat.equalsIgnoreCase("fltp");
                        if(!OK_sample_format)
                            audio_stream=-1; // не будет воспроизведения звука
                }
            } else {
                audio_stream = -1;
            }

            // Message 10 reports the audio stream index, -1 included, so the audio controls can
            // follow it.
            postmes(10, audio_stream, camindex, 0, 0, "", "", 100,null);

            surface = null;
            signal_stop_ffmpeg = false;
            running_ffmpeg = true;


            // The usage timer, the drawing thread and the fps reset are started before the first
            // frame arrives.
            check_timerIfNeed();
            startBackgroundThreadIfNeed();
            compute_fps(true);
            cam_was_freezed=false;
            // The USB watchdog is armed before capture starts, so a camera that never delivers a
            // frame is still caught.
            if(it_usb_cam) {
                mHandler.postDelayed(when_freeze_runn, Ffmpeg_timeout);
                mUVCCamera.My_Start_Capture();
            }


            if(it_android_camera)  {
                if(aObj.use_CameraService){
                    androidCamera_was_started=true;
                    androidCamera.start_camera(null,V2.cur_index_camera,false);
                }
            }

            frame_counter = 0;
            // Runs until the thread is interrupted, the watchdog marks a freeze or a stop is
            // requested. A negative read result returns early through when_Break_connection, which
            // releases everything itself.
            while (!Thread.currentThread().isInterrupted()&&!cam_was_freezed) {
                frame_counter++;

                long msec = System.currentTimeMillis();
                int result_of_read_frame;
                try {
                    if(is_any_ip_cam()) {
                        result_of_read_frame=ClassNat.readframe(camindex, 0);
                        // The first valid video result on a network stream posts buffer creation;
                        // 1000 is excluded because that result carries audio only.
                        if (bw_mBuffer==null && result_of_read_frame>=0&&result_of_read_frame != 1000)
                            get_real_frame_size_IfCan();
                    }
                    else if(!it_usb_cam) result_of_read_frame=1;
                    else {
                        // MyFrameCapture returns the captured byte count, which is kept as the
                        // MJPEG length; 0 bytes counts as a failed read.
                        mjpeg_frame_size=mUVCCamera.MyFrameCapture(mBuffer);
                        mHandler.removeCallbacks(when_freeze_runn);
                        result_of_read_frame=mjpeg_frame_size==0?-1:mjpeg_frame_size;
                    }
                }
                catch (Exception e)  {
                     result_of_read_frame=-1;
                }

                // The stop request is checked before the error result, so a stop asked by the
                // caller is never reported as a broken connection.
                aborted = signal_stop_ffmpeg;
                if (aborted) break;
                    if (result_of_read_frame < 0) {
                        when_Break_connection();
                        return;
                    }
                    // Phone frames are not read in this loop. It only starts the camera on its
                    // TextureView once a surface exists, which happens again after
                    // change_android_camera clears androidCamera_was_started.
                    if(it_android_camera) {
                        if (androidCamera_was_started==false&&get_TextureView_sizes(camindex)!=null) {
                            TextureView ga2=get_TextureView();
                            androidCamera.start_camera(ga2,V2.cur_index_camera,true);
                            androidCamera_was_started=true;
                        }
                        continue;
                    }
                        // The USB watchdog is re-armed after every capture; if the next
                        // MyFrameCapture blocks past the timeout, cam_was_freezed ends the loop
                        // once it returns.
                        if(it_usb_cam) {
                            mHandler.postDelayed(when_freeze_runn, Ffmpeg_timeout);
                        }
                        // 1000 - кадра нет, пришли только аудиоданные
                        boolean no_frames=(result_of_read_frame == 1000&&!it_usb_cam);
                        boolean is_good_frame = (result_of_read_frame > 0) && (!no_frames);
                        boolean cm= check_ActivePage();
                        // Audio-only packets are copied into audio_data. Live playback is prepared
                        // on the first non-empty chunk while the page is active and live audio is
                        // on, and it is stopped when either condition turns off.
                        if (no_frames) {
                            int zz=ClassNat.getaudiodata(audio_data, camindex);
                        if (cm) {
                            if(V2.enable_live_audio) {
                                boolean prepear_audio=audioTrackPlayer == null || AudioTrackPlayer_is_stop;
                                    if (prepear_audio&&(zz>0))
                                    {
                                       prep_audioTrackPlayer(zz);
                                        AudioTrackPlayer_is_stop=false;
                                    }
                            }
                            else {
                                if (!AudioTrackPlayer_is_stop&&audioTrackPlayer != null) {
                                    audioTrackPlayer.stop();
                                    AudioTrackPlayer_is_stop=true;
                                }
                            }
                        } else {
                            if(!AudioTrackPlayer_is_stop&&audioTrackPlayer != null) {
                                audioTrackPlayer.stop();
                                AudioTrackPlayer_is_stop=true;
                            }
                        }

                        // Playback also needs it_leg(), so nothing is played while the usage alarm
                        // is up.
                        if (it_leg()&&!AudioTrackPlayer_is_stop&&audioTrackPlayer != null)
                                audioTrackPlayer.write_next_data(camindex, audio_data,zz,V2.cur_Gain_Amplitue_100);
                            // While recording with audio, chunks go straight to the encoder; until
                            // audio_data exists, the first chunk only allocates it and registers
                            // its size with ClassNat.
                            if(enable_record_audio&&now_writing){
                                if(audio_data!=null&&zz>0)
                                    mainEncoder.direct_encode_audio(audio_data,zz);
                                else
                                    create_audio_buffer_ifNeed(zz);
                            }
                        }

                        if(is_good_frame) {
                            on_process_frame(null);
                        }

                        // Pads each USB iteration to 33 ms: a capture that took 10 ms sleeps 23
                        // ms, and one that took 40 ms still sleeps 1 ms. Other sources are not
                        // slowed here.
                        int calculated_sleep = (int) (Max_frame_capture_ms - (System.currentTimeMillis() - msec));
                        int param_sleep = calculated_sleep > 0 ? calculated_sleep : 1;
                        if(it_usb_cam) {
                            MU2.sleep(param_sleep);
                        }
            }
            // Reached after an interrupt, a freeze or a stop request; any exception skips it, and
            // the status below is set in either case.
            free_codec();
        } catch (Exception e) {
        }

        running_ffmpeg = false;
        ok_draw_frame = STATUS_exit_thread;

    }

    boolean aborted;

    boolean now_processing,zapros_make_photo_done;
    boolean yes_on_process_frame,show_warn_0_camera;
    /**
     * Processes one frame. It picks the buffers needed this time, lets the source fill them, runs
     * the detector, finishes photo requests, starts or stops recording, encodes, and draws or
     * schedules drawing. my_run passes null, and the Image argument is read only on the
     * phone-camera path.
     */
    public void on_process_frame(Image im) {

        yes_on_process_frame=true;
            cn_all_frames++;
            // Frames arriving while a previous call is still running are counted in cn_all_frames
            // but otherwise dropped.
            if(now_processing) return;
            now_processing=true;
        try {
            boolean cm=check_ActivePage();

            int logar_mode=0;
            int yuy2_mode=0;
            byte[] buffer_for_yuy2=null;
            // USB frames are converted into the YUY2 buffer when the logarithmic view is on, or on
            // SDK 25 and lower, and do_full_update reads that buffer in the same two cases.
            if(it_usb_cam) {
                if(V2.enable_logar_image) {
                    buffer_for_yuy2=yuy2_mBuffer;
                    logar_mode=1;
                    yuy2_mode=1;
                }
                else if(MU2.android_sdk_is_LE(25)) {
                    buffer_for_yuy2=yuy2_mBuffer;
                    yuy2_mode=1;
                }
            }

            int rotate=get_videorecord_mode();

            // The detector runs only when it exists and allows a pass, the recording mode is not
            // 2, and no usage alarm is up.
            boolean okdetector = dtc_Obj!=null&&dtc_Obj.check_can_dtc()&&rotate!=2&&it_leg();
            byte[] buffer_if_need_detector=okdetector? bw_mBuffer:null;
            // The display buffer is filled only when the page is visible or a photo is pending,
            // which saves the conversion otherwise.
            byte[] buffer_for_mjpeg_show=(!cm && !zapros_make_photo) ? null : mBuffer;

            boolean writing=now_writing;
            int convert_mode=2;
            int tun_yuv_linesize=0;
            byte[] my_buffer_for_tun_buffer=null;
            // The YUV buffer is filled for recording or detection. The codec numbered 11 switches
            // to conversion mode 1, which chooses pixel format 11 instead of 22 for the USB
            // conversion.
            if(writing||okdetector) {
                my_buffer_for_tun_buffer=yuv420_mBuffer;
                if(writing&&Media_VideoBuf_Encoder.what_my_video_codec==11) {
                    convert_mode=1;
                    tun_yuv_linesize=1;
                }
            }

            try {
                if(is_any_ip_cam()) {

                    // One native call fills the display buffer and the YUV buffer at the current
                    // shift; null buffers are passed when not needed.
                    framesize= ClassNat.getnativeimage(buffer_for_mjpeg_show,my_buffer_for_tun_buffer,  frame_size_shr, tun_yuv_linesize, camindex,0);
                }
                else if(it_usb_cam) {
                    // On USB the YUV target is dropped unless recording, because the detector gets
                    // its own black-and-white buffer from MyFrameConvert.
                    if(!now_writing)
                    my_buffer_for_tun_buffer=null;
                    aborted=signal_stop_ffmpeg;
                    if(!aborted) {
                        int change_table=0;
                        // A pending table change is applied once: the table is rebuilt, the
                        // conversion is told to reload it, and the request is cleared afterwards.
                        if(zapros_change_logarithm_look_up_table) {
                            Utils.set_look_up_table(logarithm_look_up_table,V2.my_louder_seek_position_logar);
                            change_table=1;
                        }
                        int tex_buffer_pix_format=convert_mode==1?11:22;
                        mUVCCamera.MyFrameConvert(buffer_if_need_detector,my_buffer_for_tun_buffer,logarithm_look_up_table,buffer_for_yuy2 , 0,logar_mode,tex_buffer_pix_format, yuy2_mode,change_table);
                        if(change_table==1) zapros_change_logarithm_look_up_table=false;
                        framesize=1;
                    }
                }
                else
                if(it_android_camera) {
                   aborted=signal_stop_ffmpeg;
                    framesize=1;
                    int width=cur_width_frame;
                    int height=cur_height_frame;

                        if(okdetector) {
                            CameraService.get_bw(buffer_if_need_detector,im);
                        }

                        // The phone photo is compressed here at quality 99 while the Image is at
                        // hand; the done flag is set only after a successful encode, so a failed
                        // one is tried on the next frame.
                        if(zapros_make_photo&&!zapros_make_photo_done) {
                            CameraService.get_Data_From_Image(mBuffer, 22,im);
                            my_JpegOutput = new ByteArrayOutputStream();
                            boolean jj;

                            jj=Utils.make_jpeg_from_buffer(mBuffer,my_JpegOutput,width,height,preview_format,0,0,width,height,99);
                            if(jj) zapros_make_photo_done=true;
                        }

                        // -1 means no encoder color format is available, so nothing is copied for
                        // recording. In portrait the frame is transposed into yuv_data_portrait,
                        // matching the swapped size from start_recording.
                        int mlo=Media_VideoBuf_Encoder.get_convert_color_format(false);
                        if((mlo!=-1)&& now_writing) {
                            CameraService.get_Data_From_Image(mBuffer,mlo,im);
                            my_buffer_for_tun_buffer = mBuffer;

                            if(is_portrait()) {
                                AndroidCameraClass.matrix_transponit(mBuffer,yuv_data_portrait,cur_width_frame,cur_height_frame,V2.cur_index_camera);

                                my_buffer_for_tun_buffer=yuv_data_portrait;
                            }
                        }
                    }

            } catch (Exception e66) {
                // Any failure in the source-specific part marks the frame as not produced, so
                // nothing after it runs for this frame.
                framesize=-1;
                err=1;
            }
                if(framesize>0) {

                        // For network cameras the detector input is the first width*height bytes
                        // of the YUV frame, copied into bw_mBuffer.
                        if (okdetector && dtc_Obj!=null) {
                            if( my_buffer_for_tun_buffer!= null&&is_any_ip_cam())
                                System.arraycopy(my_buffer_for_tun_buffer, 0, buffer_if_need_detector, 0,bw_zise);

                            dtc_Obj.invoke_detector(buffer_if_need_detector);
                        }

                        // Non-phone photos are done as soon as a frame exists; the request is
                        // cleared before exec_make_photo, so each request gives one photo.
                        if(zapros_make_photo) {
                            if(!it_android_camera) zapros_make_photo_done=true;
                            if(zapros_make_photo_done) {
                                zapros_make_photo=false;
                                zapros_make_photo_done=false;
                                exec_make_photo();
                            }
                        }

                start_stop_record_IfCan();

                if (now_writing&&my_buffer_for_tun_buffer!=null)
                {
                    mainEncoder.frame_encode(my_buffer_for_tun_buffer);
                    err=0;
                }

                // Drawing happens only on the classic view path with the page visible. The surface
                // is fetched lazily and stays null until the TextureView is ready; otherwise
                // ok_draw_frame falls back to 0.
                if(!aObj.use_CameraService&&cm) {
                    if(surface==null) surface=get_TextureView_sizes(camindex);
                    if(surface!=null) {
                        if(Use_BackgroundThread==1) mBackgroundHandler.post(new ImageSaver_runnable());
                        else full_update();
                    }
                }
                else ok_draw_frame=0;
                }
        } catch (Exception e) {}

        now_processing=false;
    }

    /**
     * Allocates audio_data only once, at the first size seen, and tells ClassNat that size when it
     * differs from the last one registered.
     */
    private void create_audio_buffer_ifNeed(int zz) {
        boolean need_noise = audio_data==null;
        if (need_noise) {
            audio_data = new byte[zz];
            if(audio_data_size_lib !=zz) {
                ClassNat.setaudiobuffer(camindex, zz);
                audio_data_size_lib =zz;
            }
        }
    }

    /**
     * Makes sure the audio buffer exists, creates the player once and starts it with the stream's
     * rate and channels; an exception only resets err.
     */
    private void prep_audioTrackPlayer(int zz){
        try {
            create_audio_buffer_ifNeed(zz);
                    if(audioTrackPlayer==null) audioTrackPlayer= new AudioTrackPlayerClass();
                    audioTrackPlayer.play(camindex,audio_samplerate, audiochannels,zz);
        }catch(Exception e) {err=0;}
    }

    boolean now_writing;
    /**
     * Only records the request; on_process_frame makes the photo on the next processed frame.
     */
    public void make_photo() {
        zapros_make_photo=true;
        zapros_make_photo_done=false;
    }

/**
 * Turns the current frame into JPEG bytes and passes them to mainEncoder.save_jpeg. Network frames
 * are compressed at quality 100, USB MJPEG frames are passed as captured with mjpeg_frame_size as
 * the length, and the phone camera reuses the JPEG made in on_process_frame.
 */
private void exec_make_photo(){

    byte[] jpgg;
    int jpggsize;
            if(is_any_ip_cam()) {
                ByteArrayOutputStream my_JpegOutput = new ByteArrayOutputStream();
                Utils.make_jpeg_from_buffer(mBuffer, my_JpegOutput, cur_width_frame, cur_height_frame, preview_format, 0, 0, cur_width_frame, cur_height_frame, 100);
                jpgg = my_JpegOutput.toByteArray();
                jpggsize = my_JpegOutput.size();

            } else if(it_usb_cam) {

                if(UVCCamera_FRAME_FORMAT_MJPEG==1) {
                    jpgg =mBuffer;
                    jpggsize = mjpeg_frame_size;
                } else {
                    ByteArrayOutputStream my_JpegOutput = new ByteArrayOutputStream();
                    Utils.make_jpeg_from_buffer(mBuffer, my_JpegOutput, cur_width_frame, cur_height_frame, 20, 0, 0, cur_width_frame, cur_height_frame, 100);
                        jpgg =my_JpegOutput.toByteArray();
                        jpggsize = my_JpegOutput.size();
                }

                // With enhancement on, the JPEG is decoded, scaled to twice each side and
                // re-encoded, so a 640x480 frame is saved as 1280x960.
                if(check_iskusstvenno_enhance_image_resolution()) {
                    Bitmap bm0 = Utils.get_bmp_from_jpeg(jpgg,jpggsize,0,0,cur_width_frame,cur_height_frame,true);
                    Bitmap bm = Utils.getResizedBitmap(bm0, cur_width_frame * 2, cur_height_frame * 2, 0,false,true);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress( Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    jpgg = byteArray;
                    jpggsize = stream.size();
                }
            }
            else if(it_android_camera) {
                jpgg =my_JpegOutput!=null?my_JpegOutput.toByteArray():null;
                jpggsize = my_JpegOutput!=null?my_JpegOutput.size():0;

            }
            else {
                jpgg = null;
                jpggsize = 0;
            }

    if(mainEncoder!=null)
        mainEncoder.save_jpeg(jpgg,jpggsize);
}

    /**
     * Reads the current size of this camera's TextureView, records whether it is landscape and
     * wraps its SurfaceTexture in a new Surface. It returns null while the view or texture is
     * missing, so on_process_frame tries again on the next frame. In portrait the frame rect is
     * centered in the surface; in landscape it covers the whole surface.
     */
    private Surface get_TextureView_sizes(int ccc) {
        Surface ss = null;
        MyPlaceholderFragment.My_camera_texture company = MyPlaceholderFragment.my_cam_texture.get(ccc);
        if(company.texture_view==null) {
            err=0;return null;
        }

        company.surf_height=company.texture_view.getHeight();
        company.surf_width=company.texture_view.getWidth();
        surfWidth = company.surf_width;
        surfHeight = company.surf_height;
        is_landscape=surfWidth>surfHeight;

        SurfaceTexture surfaceTexture=company.surfaceTexture;

        boolean ok_texture_view=surfaceTexture!=null;
        if (ok_texture_view) {
            MU2.set_visi(company.texture_view, true);
            ss=new Surface(surfaceTexture);

            if(!is_landscape)
                rect_in_surface=Utils.centering_rect_in_surface(cur_width_frame,cur_height_frame,surfWidth,surfHeight,true);
            else
                rect_in_surface=new Rect(0,0,surfWidth,surfHeight);

            // The same rect goes to multitouch so touch coordinates map onto the drawn area.
            multitouch.set_all_rect(camindex,rect_in_surface);
        }
        else {err=0;}
        return ss;
    }

    /**
     * Forwards a status message to AlClass unless it is missing or being destroyed; exceptions
     * from the receiver are swallowed.
     */
    public void postmes(int code, int p1, int p2, int p3, int p4, String s1, String s2, int p5, Object obj) {
        try {
            if (aObj != null && !aObj.yes_destroy) {
                aObj.postmes(code, p1, p2, p3, p4, s1, s2, p5, obj);
            }
        } catch (Exception e) {}
    }

/**
 * The time in the thread name keeps each drawing thread's name distinct; USB cameras skip this.
 */
private void startBackgroundThreadIfNeed() {
    if(Use_BackgroundThread==0) return;
    mBackgroundThread = new HandlerThread("Backg"+System.currentTimeMillis());
    mBackgroundThread.start();
    mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
}

private void stopBackgroundThreadIfNeed() {
    if(Use_BackgroundThread==0) return;
    if (mBackgroundThread==null) return;
    try {
        // quitSafely lets draws already queued finish, and join waits for them, so no draw touches
        // the surface after this returns.
        mBackgroundThread.quitSafely();
    mBackgroundThread.join();
    }
    catch (Exception ea) {}
    mBackgroundThread = null;
    mBackgroundHandler = null;
}



/**
 * Carries one drawing request to the background HandlerThread, where full_update reads the shared
 * mBuffer.
 */
class ImageSaver_runnable implements Runnable {
    public ImageSaver_runnable() {}

    @Override
    public void run() {

        full_update(); // выполняется в фоновом потоке
    }


}


/**
 * Counts frames from a reset and, after 51 frames, sets fps to frames*1000/elapsed ms and starts
 * over; 51 frames in 2000 ms give 25.
 */
private void compute_fps2222(boolean do_reset) {
    if(do_reset) { // when starting the  stream
        msec_start_fps = System.currentTimeMillis();
        frames_counter = 0;
    } else {
        if(++frames_counter > 50) {
            final long delta = System.currentTimeMillis() - msec_start_fps;
            if (delta > 0) {
                fps = (int) (((long) frames_counter) * 1000 / delta);
            }
            compute_fps(true);
        }
    }
}

private void compute_fps(boolean do_reset) {}

private void full_update() {
    compute_fps(false);
    do_full_update();
}
    private boolean is_portrait() {return !V2.landscape;}

    /**
     * Draws the current frame. It copies the zoom window under mSync, decodes the visible part of
     * the frame into a bitmap, resizes and rotates it to fit rect_in_surface, centers it in
     * portrait, draws it, and stores the window back into multitouch. The phone camera returns
     * right after ok_draw_frame is set to 1, without drawing.
     */
    private void do_full_update() {

        if (aObj.yes_destroy) {
            return;
        }

        ok_draw_frame = 1;
        int wwwww=0;
        int hhhhh=0;
        if (it_android_camera) return;
        try  {
            int new_w, new_h, new_left, new_top;
            float new_zoom;
            synchronized(mSync) {
                new_w = multitouch.new_w;
                new_h = multitouch.new_h;
                new_left = multitouch.new_left;
                new_top = multitouch.new_top;
                new_zoom = multitouch.new_zoom;
            }

            Bitmap bm;
            byte[] buffer_for_show=mBuffer;
            // USB frames are decoded as JPEG only for MJPEG with the logarithmic view off and an
            // SDK above 25; otherwise the YUY2 buffer filled in on_process_frame is used.
            if (!it_usb_cam) {
                bm=Utils.get_bmp_from_yuy2(buffer_for_show,cur_width_frame,cur_height_frame,preview_format,new_left, new_top, new_w, new_h,false);
            } else  {
                    if (UVCCamera_FRAME_FORMAT_MJPEG == 1&&!V2.enable_logar_image&&!MU2.android_sdk_is_LE(25)) {
                        bm=Utils.get_bmp_from_jpeg(mBuffer,mjpeg_frame_size,new_left, new_top, new_w, new_h,false);
                    } else
                        bm = Utils.get_bmp_from_yuy2(V2.enable_logar_image||MU2.android_sdk_is_LE(25)?yuy2_mBuffer:mBuffer, cur_width_frame, cur_height_frame, 20,new_left, new_top, new_w, new_h,false);
            }

             // The +1 counts both edges of the rect, so left 0 and right 1079 give 1080.
             wwwww=rect_in_surface.right-rect_in_surface.left+1;
             hhhhh=rect_in_surface.bottom-rect_in_surface.top+1;

            int sss=RotateClass.get_rotate_next_angle(mcontext,0);
            // In portrait the target width and height are swapped before the resize applies the
            // rotation angle, so the rotated bitmap fits the rect.
            int need_height=is_landscape?hhhhh:wwwww;
            int need_width=is_landscape?wwwww:hhhhh;

            Bitmap b=Utils.getResizedBitmap(bm,need_height,need_width,sss,is_landscape, false);
            bm.recycle();
            bm=b;

            wwwww = bm.getWidth();
            hhhhh = bm.getHeight();
        // After the resize the real bitmap size is centered again in portrait; landscape reuses
        // the rect found in get_TextureView_sizes.
        if(!this.is_landscape) { // прямоугольник для вывода картинки
            rect_in_surface2=Utils.centering_rect_in_surface(wwwww,hhhhh,surfWidth,surfHeight,false);
        }
        else  rect_in_surface2=rect_in_surface;

        Utils.draw_frame(bm, surface, wwwww, hhhhh, rect_in_surface2   );
        bm.recycle();
        multitouch.set_window(new_left, new_top, new_w, new_h,new_zoom);
    }catch(Exception q1){}
}



/**
 * Always cancels the watchdog, the usage timer and the scheduled photos. The rest runs only while
 * running_ffmpeg is true: it saves usage time, frees the native codec or stops USB capture, and
 * stops the drawing thread.
 */
private void free_codec() {
        remove_all_runnables();



    if(!running_ffmpeg) return;
    save_camera_duration();
    try {
        if(is_any_ip_cam()){
            ClassNat.freecodec(camindex);
        }
        else if(it_usb_cam) {
            // Clearing mUVCCamera here is what makes a later start_netcam need set_usb_cam again
            // for a USB camera.
            mUVCCamera.stopCapture();
            mUVCCamera=null;
        }
    } catch (Exception e99) {}

    running_ffmpeg = false;
    stopBackgroundThreadIfNeed();

}


/**
 * Asks the read loop to stop and waits up to 15 polls of 200 ms, 3 s in all, for running_ffmpeg to
 * drop, then closes a USB camera that is still held. signal_stop_ffmpeg stays true until my_run
 * resets it on the next start.
 */
public void free_ffmpeg() {
    if (running_ffmpeg) {
        signal_stop_ffmpeg = true;
        int aa=0;
        while (running_ffmpeg && aa < 15) {
            Utils.do_sleep(200);
            aa++;
        }
        if(it_usb_cam&&mUVCCamera!=null) mUVCCamera.close();
    }

    running_ffmpeg=false;
    signal_by_button = false;
    signal_stop_ffmpeg = true;
}

public boolean is_any_ip_cam() {    return !it_usb_cam && !it_android_camera;  }

    /**
     * Chooses and applies a USB frame size. It builds the wanted size from V2.HD_capture, asks
     * UVCCamera.XYt for the best match among the supported sizes, and calls setPreviewSize, trying
     * format 1 and then format 0. On success it sets the capture size and, for a real connection,
     * builds the buffers and starts the camera; false means no size could be applied.
     */
    private boolean setup_usb_camera() {
        UVCCamera_FRAME_FORMAT_MJPEG=1; // mjpeg
        int[] vid_color_is = new int[] {1,0};
        if(mUVCCamera==null) return false;
        // Wanted sizes: HD_capture 1 gives 1280x720, 2 gives 1920x1080, 3 gives 2500x1300, and any
        // other value 640x480, or 720x480 when MU2.IsPA() is true.
        int need_width=MU2.IsPA()?720:640;int need_height=720;
        if(V2.HD_capture==1) need_width=1280;
        else if(V2.HD_capture==2) {need_width=1920;need_height=1080;}
        else if(V2.HD_capture==3) {need_width=2500;need_height=1300;}
        else need_height=480;
        // Usb_Max_Frame_width is computed from the MJPEG list before the format loop, whatever
        // format is chosen later.
        String what_size_is_available_on_usb=mUVCCamera.mSupportedSize;

        com.serenegiant.usb.UVCCamera.XYt xyt=new com.serenegiant.usb.UVCCamera.XYt(need_width, need_height, UVCCamera_FRAME_FORMAT_MJPEG);
        xyt.create_all_avail_sizes_list(what_size_is_available_on_usb);
        Usb_Max_Frame_width=xyt.compute_max_frame_width();


        int seto=8;
        boolean not_found = true;
        for (int i = 0; i < 2 && not_found; i++) {
            UVCCamera_FRAME_FORMAT_MJPEG=vid_color_is[i];
            com.serenegiant.usb.UVCCamera.XYt xy=new com.serenegiant.usb.UVCCamera.XYt(need_width, need_height, UVCCamera_FRAME_FORMAT_MJPEG);
            xy.create_all_avail_sizes_list(what_size_is_available_on_usb);
            com.serenegiant.usb.UVCCamera.XYt my_found_sizes_index=xy.Get_optimal_frame_sizes(xy);
            int aa=my_found_sizes_index.index_in_list;
            not_found=my_found_sizes_index.x<0;
            // A format with no usable match in the list skips straight to the next format.
            if(not_found) continue;
            UVCCamera_FRAME_FORMAT_MJPEG=my_found_sizes_index.f;
            cur_width_frame=my_found_sizes_index.x;
            cur_height_frame=my_found_sizes_index.y;

            // Each failed setPreviewSize moves to the next candidate. When the list runs out, the
            // size falls back to 640x480 with transfer parameter 4 instead of 8, and if that also
            // fails the loop ends with not_found true. For example, a 1280x720 failure with no
            // other candidates retries once at 640x480 and then moves on to the next format.
            int kk=cur_width_frame;
            while (true) {
                    mUVCCamera.MyTransferParamSet(seto);
                    try {
                        mUVCCamera.setPreviewSize(cur_width_frame, cur_height_frame  , UVCCamera_FRAME_FORMAT_MJPEG  ,1.0f);
                      }
                    catch (Exception e2) {
                        not_found=true;
                    }
                    if (!not_found) break;

                        aa = aa + 1;
                        com.serenegiant.usb.UVCCamera.XYt next_size=xy.Get_optimal_frame_sizes(aa, xy);
                        if(next_size!=null) {
                            cur_width_frame = next_size.x;
                            cur_height_frame = next_size.y;
                        }
                        else {
                            cur_width_frame = 640;
                            cur_height_frame = 480;
                            if (kk == 640&&seto==4) break;
                            seto=4;
                        }

                        kk=cur_width_frame;
                        not_found=false;
                }
            }
            if(not_found) {
                return false;
            }
                // From here on the frame is full size: USB frames are never shrunk.
                mUVCCamera.setframe_size(cur_width_frame, cur_height_frame);
                frame_size_shr=0;
                // A test connection stops after the size check, without buffers, detector or image
                // settings.
                if(real_or_test_connection==0) {
                create_buffers();
                on_start_camera();
                mUVCCamera.updateCameraParams();
                    My_SaturationClass.update_satur_brit_hue_all();
            }
            return true;
    }

    private boolean check_draw_use_best_quality() {
        boolean draw_use_best_quality=MU2.IsPA();
        return draw_use_best_quality;
    }
    /**
     * True when MU2.IsPA() holds, an HD setting is chosen and the frame has at most 700 rows; a
     * 640x480 capture with HD_capture 1 qualifies and is saved at double size.
     */
    public boolean check_iskusstvenno_enhance_image_resolution() {
        return MU2.IsPA()&&V2.HD_capture>=1&&cur_height_frame<701;
    }

    final Runnable check_timer_runn =  new Runnable()  { @Override public void run() {  check_timerIfNeed();    }};
    final Runnable break_read_cam_proc= new Runnable()  {@Override public void run() {
     }};

    final Runnable Cannot_open_cam_proc= new Runnable()  {@Override public void run() {  on_Cannot_open_cam();   }};
    /**
     * Walks the profile list away from the starting index: from 0 it counts up, from any other
     * index it counts down. With 3 profiles starting at 0, the calls move to 1 and 2 and return
     * true, and the next moves to 3 and returns false.
     */
    private boolean on_Cannot_open_cam() {
        if(uri_index==-1) return false;
        if(uri_mediaProfiles==null) return false;
        int count=uri_mediaProfiles.size();
        if(uri_index==0) cur_uri_index++;
        else  cur_uri_index--;
        return (cur_uri_index>=0) && (cur_uri_index<count); // можно повторить тест уже с этим profileIndex
    }

    /**
     * Each run asks for a photo when the schedule is on and posts itself again after
     * V2.interval_by_scedule_sec, so photos repeat until the schedule is turned off or free_codec
     * removes the runnable.
     */
    final Runnable record_photo_by_schedule=new Runnable() { @Override   public void run() { if(V2.enable_schedule) zapros_make_photo=true;zapros_make_photo_done=false; post_record_photo_by_schedule(0); }  };
    private void post_record_photo_by_schedule(int what_later){
        if(V2.enable_schedule) {
            // 1 takes a photo now, which also starts the repeating chain; any other value waits
            // one interval first.
            if (what_later==1) record_photo_by_schedule.run(); // фото сейчас
            else
                mHandler.postDelayed(record_photo_by_schedule,V2.interval_by_scedule_sec*1000);
        }
    }



    /**
     * Usage timer that posts itself every V2.Interval_check_Timer_for_Fr_ms. It waits while no
     * stream runs or no frame has been processed, then measures this run from the first frame,
     * adds the stored total for camera 0 and USB, and sets alarm and alarm_adv. It stops posting
     * itself when MU2.IsPA() is true or when it shows the alarm.
     */
    private void check_timerIfNeed() {
        if(!running_ffmpeg) {
            mHandler.postDelayed(check_timer_runn,V2.Interval_check_Timer_for_Fr_ms);
                    return;
        }

        if(!yes_on_process_frame) {
            mHandler.postDelayed(check_timer_runn,V2.Interval_check_Timer_for_Fr_ms);
            tick_start_camera=0;
            return;
        }
        long ms=System.currentTimeMillis();
        if(tick_start_camera==0) tick_start_camera=ms;

        if(MU2.IsPA()) return;

        if(!aObj.use_CameraService && MainActivity.is_paused()) {
            mHandler.postDelayed(check_timer_runn,V2.Interval_check_Timer_for_Fr_ms);
            return;
        }

        int one_camera_duration_sec=V2.camera_0_duration_sec;
        int cur_camera_duration_sec = tick_start_camera>0?MU2.delta_sec(ms, tick_start_camera):0;
        // For later cameras the limit shrinks with the index: with hypothetical values
        // ALARM_PASSED_SECONDS_FR 600 and NUM_CAM_ENABLED_FR 4, camera 2 alarms once
        // camera_0_duration_sec passes 600-2*600/4 = 300.
        alarm=one_camera_duration_sec>V2.ALARM_PASSED_SECONDS_FR-camindex*V2.ALARM_PASSED_SECONDS_FR/V2.NUM_CAM_ENABLED_FR&&camindex>0;
        boolean it_min_camera_working_time_passed=cur_camera_duration_sec>V2.MIN_CAMERA_WORKING_FR_sec&&tick_start_camera>0;

        long user_param_ms=V2.ALARM_PASSED_SECONDS_0_CAMERA_FR;
        if(it_usb_cam) user_param_ms=V2.ALARM_PASSED_SECONDS_0_USB_CAMERA_FR;
        // Camera 0 and USB cameras compare the stored total plus this run instead: 250 stored plus
        // 100 running gives 350, checked against their own limit, and alarm_adv against
        // ALARM_SHOW_BUTTON_ADV_SEC.
        if (camindex==0||it_usb_cam) {
            int total_duration_sec=V2.camera_0_duration_sec+cur_camera_duration_sec;
            alarm=total_duration_sec> user_param_ms;
            alarm_adv=total_duration_sec> V2.ALARM_SHOW_BUTTON_ADV_SEC&&it_min_camera_working_time_passed;
        }
        // alarm is raised only after MIN_CAMERA_WORKING_FR_sec of this run have passed, and
        // alarm_adv already checks the same condition.
        alarm=alarm&&it_min_camera_working_time_passed;


        if (alarm && !show_warn_0_camera) {
            show_STATUS_CHECK_LEGAL();
        }
        else  {
            mHandler.postDelayed(check_timer_runn,V2.Interval_check_Timer_for_Fr_ms);
        }
            // The message 137 hint is sent once per alarm; do_on_change_screen_orientation clears
            // show_alarm_adv and sends it again.
            if (alarm_adv&&!show_alarm_adv) { show_alarm_adv = true;
                    postmes(137, 0, camindex, 0, 0, "", "", 100,null);
            }
    }

    /**
     * Posts creation of the detector, encoder and cloud uploader to mHandler, reports the camera
     * object with message 132 and starts the usage clock.
     */
    private void on_start_camera() {
        Runnable kk = new Runnable() {
            @Override
            public void run() {
                do_on_start_camera(false);
            }
        };
        mHandler.post(kk);
        postmes(132, camindex, 0, 0, 0, "", "", 0, this);
        tick_start_camera=System.currentTimeMillis();
    }

    public void get_my_cloud_from_list() {
        synchronized (mSync_cloud) {
            try {
                myCloud=CloudClass.get_cloud_from_list(serial, true);
            } catch (Exception e) {}
        }
    }

    /**
     * Records this serial in the stored serial list and refreshes the cloud entry. Unless
     * only_serials is set, it creates the detector at the current frame size, the encoder with a
     * first scheduled photo, and the uploader, each only once per object.
     */
    private void do_on_start_camera(boolean only_serials) {
        ReadIni.Read_Write_stroka_all_serials(mcontext, serial, -1);
        ReadIni.Read_Write_stroka_all_serials(mcontext, null, 1);
        get_my_cloud_from_list();
        if(only_serials) return;
        if(dtc_Obj==null)
            dtc_Obj=new MyDtcClass(mcontext, cur_width_frame, cur_height_frame, dtc_fps, V2.detector_smartness, callback_after_detector_runn);
        if(mainEncoder==null) {
            mainEncoder=new EncoderClass(mcontext, null, this);
            post_record_photo_by_schedule(1);
        }
        if(bigSardine==null)
            bigSardine=new BiggestSardine(mcontext, this);
    }

    private boolean send_alarm_message_IfCan(int what_for, int filelength) {
    return true;
    }

    /**
     * With a connection callback the failure is reported as result 1 through that callback;
     * otherwise the status becomes STATUS_Bad_initialization, or stays STATUS_Break_connection
     * after a break, and is posted with message 208.
     */
    private void when_no_good_stream() {
        if(after_connection_runn!=null) {
            V2.result_of_camera_connection=1;
            mHandler.post(after_connection_runn);
        }
        else {
            ok_draw_frame=(old_ok_draw_frame==STATUS_Break_connection)?old_ok_draw_frame:STATUS_Bad_initialization;
            postmes(208, ok_draw_frame, camindex, 0, 0, serial, "", 0 ,null);
        }
    }

    /**
     * Adds this run's whole seconds to V2.camera_0_duration_sec, and to the USB total for USB
     * cameras, then saves the totals. Only camera index 0 or below counts, and nothing is added
     * before on_start_camera set the start time; a run started 125500 ms ago adds 125.
     */
    public void save_camera_duration(){

        boolean to=(tick_start_camera!=0)&&(camindex<=0);
        if(!to) return;
        int cur_camera_duration_sec = (int)((System.currentTimeMillis() - tick_start_camera) / 1000L);
        V2.camera_0_duration_sec = V2.camera_0_duration_sec+cur_camera_duration_sec;
        if(it_usb_cam) V2.camera_usb_duration_sec=V2.camera_usb_duration_sec+cur_camera_duration_sec;
        ReadIni.Save_Read_Save_camera_0_duration(mcontext,1);
    }

    /**
     * False while the usage alarm is up; detection, recording, live audio and cloud upload all
     * check it.
     */
    public boolean it_leg() { return !alarm;}

    /**
     * Finds the smallest shift from 0 to 4 at which the frame fits 1280x720 times 2^shift, or
     * 1920x1080 with CameraService. 2560x1440 gives 1, and a frame too large for shift 4 gives 5.
     */
    public int get_shrink_frame(int frame_width_initial, int frame_height_initial) {
        int my_frame_size_shr00=0;
        int xx,yy;
        if(aObj!=null&&aObj.use_CameraService) {xx=1920;yy=1080;}
        else {
            xx=1280;yy=720;
        }

        for (int ix=0;ix<5;ix++) {
            int jj=1<<ix;
            if(frame_width_initial<=jj*xx&&frame_height_initial<=jj*yy)
                break;
            my_frame_size_shr00++;
        }
        return my_frame_size_shr00;
    }

    /**
     * Tears everything down in order: cancels timers, frees detector, encoder and audio player,
     * stops the stream and destroys the phone camera. An exception skips the remaining steps.
     */
    public void stop_camera() {
        try {
            remove_all_runnables();
            free_camera_obj();

            free_ffmpeg();
            free_android_cam();
        }
        catch (Exception e) {}
    }

    /**
     * Handles a failed frame read. A USB camera that qualifies for a restart is handled by
     * check_go_restart alone. Otherwise the codec, detector, encoder and audio are released, and a
     * network camera stores STATUS_Break_connection in both status fields, posts it with message
     * 208 and stops playback.
     */
    private void when_Break_connection() {
        cam_was_freezed=true;
        if(check_go_restart()) return;

        if (is_any_ip_cam()) free_codec();
        stop_camera();
        free_codec();

        if (is_any_ip_cam()) {   //  для переподключения
            old_ok_draw_frame=STATUS_Break_connection;
            ok_draw_frame=STATUS_Break_connection;
            postmes(208,STATUS_Break_connection,camindex, 0, 0, serial, "", 10,null);
            audioTrackPlayer_stop();
        }
    }

    /**
     * Applies when a USB camera at an HD setting failed before any frame was processed and no stop
     * was asked. It posts message 139 with 120, tears the camera down and returns true so the
     * caller skips its own break handling.
     */
    private boolean check_go_restart() {
        boolean offer_restart=cn_all_frames==0&&it_usb_cam&&(!signal_stop_ffmpeg)&&V2.HD_capture!=0;
            if(offer_restart)
            {
                cam_was_freezed=true;
                postmes(139, 0, camindex, 0, 0, serial, "", 2*60,null);
                stop_camera();
                free_codec();

                return true;
            }
        return false;
    }

    /**
     * Called for every processed frame. If dtc_Obj is null the dereference throws and the catch
     * skips the whole decision for that frame.
     */
    private void start_stop_record_IfCan() {
        try{
            boolean  motion_detected=dtc_Obj.motion_detected==1;
            int rotate=get_videorecord_mode();
            // Recording is wanted on motion in mode 0, always in mode 1, or while signal_by_button
            // is set, and never while the usage alarm is up.
            boolean now_need_write=(motion_detected&&rotate==0)||rotate==1||signal_by_button;
            now_need_write=now_need_write&&it_leg();
                if (!now_need_write) {
                        // Without need a running file continues for
                        // V2.Max_duration_when_no_motion_sec. With a 10 s limit, motion ending at
                        // time t stops it on the first frame after t+11 s, since the whole seconds
                        // must exceed 10.
                        if (now_writing) {
                            if (start_when_no_motion_ms==0)
                                start_when_no_motion_ms= System.currentTimeMillis();
                            long fr_delta_ms=System.currentTimeMillis()-start_when_no_motion_ms;
                        if ((int)(fr_delta_ms/1000L) >V2.Max_duration_when_no_motion_sec)
                            stop_record_IfCan();
                        }
                        else stop_record_IfCan();
                }
                else
                {
                    if(!now_writing)
                        start_recording(motion_detected?1:0);
                    else {
                        start_when_no_motion_ms=0;
                        // A file longer than V2.Max_long_video_file_sec is stopped, and because
                        // the need remains, the next frame starts a new file.
                        if((System.currentTimeMillis ()-start_video_recording_ms)/1000L>V2.Max_long_video_file_sec)
                            stop_record_IfCan();
                    }
                }
        }
        catch(Exception e) {}
    }
    long start_when_no_motion_ms,start_video_recording_ms;


    /**
     * Marks recording on at once, so frames start reaching the encoder, and opens the MP4 on
     * another thread. A phone camera in portrait swaps width and height, so 1920x1080 frames are
     * recorded as 1080x1920, matching the transposed buffer.
     */
    public void start_recording(int reason) {
        now_writing=true;
        start_when_no_motion_ms=0;
        start_video_recording_ms=System.currentTimeMillis();


        int width=cur_width_frame;int height=cur_height_frame;

                if(it_android_camera) {
                    if(is_portrait()) {
                        width=cur_height_frame;
                        height=cur_width_frame;
                    }
                }

                MP4_start_recording(width, height, reason);
    }

    private void MP4_start_recording(final int width_frame, final int height_frame,final int what_reason)   {
        try{Thread t = new Thread() {
            @Override
            public void run() {

                                    do_MP4_start_recording(width_frame,height_frame,what_reason);


            }
        };        t.start();
                                }catch(Exception e) {  }
    }

    /**
     * Passed to the encoder start; running it sets now_writing again.
     */
    final Runnable when_start_recording_runn=new Runnable() { @Override   public void run() { now_writing=true; } };


    /**
     * Runs off the reading thread. Network cameras record audio only when it is enabled, a stream
     * exists and it has one channel. USB and phone cameras record from the phone microphone
     * instead, which needs the RECORD_AUDIO permission and a microphone, at 22050 Hz. A -1 result
     * from the encoder start clears now_writing.
     */
    private void do_MP4_start_recording(int width_frame, int height_frame,int what_reason)   {

        if(mainEncoder!=null) {
            enable_record_audio=V2.enable_audio && (audio_stream != -1)&&audiochannels==1;
            boolean from_mic=it_usb_cam||it_android_camera; // звук с микрофона телефона
            if(from_mic) {
                boolean micro_avail=MU2.permission_exists(mcontext,"android.permission.RECORD_AUDIO");
                enable_record_audio = V2.enable_audio&&micro_avail&&MU2.feature_present(mcontext,"android.hardware.microphone");
                audio_samplerate=SAMPLE_RATE;
            }


            if (enable_record_audio) {
                CHANNEL_IN_MONO=AudioFormat.CHANNEL_IN_MONO;
                if(Build.VERSION.SDK_INT>=31)
                    CHANNEL_IN_MONO=AudioFormat.CHANNEL_IN_STEREO;

                mainEncoder.create_audio_recorder(audio_samplerate, CHANNEL_IN_MONO, SAMPLES_PER_FRAME,from_mic);
            }
            else {
                mainEncoder.free_audio_recorder();
            }

            if(mainEncoder.MP4_start_recording( width_frame, height_frame, when_start_recording_runn,what_reason)==-1) now_writing=false;
        }
    }

    /**
     * Safe to call repeatedly: only a running recording is stopped, and the no-motion timer is
     * reset with it.
     */
    public void stop_record_IfCan() {
        try {
            if(!now_writing) return;
            now_writing=false;
            start_when_no_motion_ms=0;
            if(mainEncoder!=null) mainEncoder.MP4_stop_recording_IfCan(0);
        } catch(Exception e) {}
    }


    /**
     * Watchdog posted before blocking native or USB calls. If it runs, the call took longer than
     * the timeout, cam_was_freezed ends the connect and read loops, and a USB camera that never
     * delivered a frame may be restarted.
     */
    final Runnable when_freeze_runn=new Runnable() { @Override   public void run() {
        cam_was_freezed=true;
        if(it_usb_cam) check_go_restart();
    } };

    private void remove_all_runnables() {
        mHandler.removeCallbacks(when_freeze_runn);
        mHandler.removeCallbacks(check_timer_runn);
        mHandler.removeCallbacks(record_photo_by_schedule);
    }

    final Runnable callback_after_detector_runn=new Runnable() { @Override   public void run() { callback_after_detector(); } };
    /**
     * Runs after each detector pass while the page is active and posts message 130 with the motion
     * state and the show_motion flag. It posts when the state changes or while it is 1, so a
     * steady 1 is reported every pass and a steady 0 only once.
     */
    private void callback_after_detector() {
        if(!check_ActivePage())  return;
        try {
            if (dtc_Obj != null) {
                boolean only_start_OR_stop_horn = !((dtc_Obj.motion_detected == old_motion_detected) && dtc_Obj.motion_detected != 1);
                old_motion_detected=dtc_Obj.motion_detected;
                    int _1_0=V2.show_motion?1:0;
                    if(only_start_OR_stop_horn)
                postmes(130, old_motion_detected, camindex, _1_0, 0, "", "", 0,this);
            }
        }
        catch(Exception e) {}
    }

    /**
     * Start time of the current run in ms, or 0. check_timerIfNeed sets it to 0 while no frame has
     * been processed and restarts it from the first frame.
     */
    long tick_start_camera;

    public void Show(String s) {
        postmes(136, ok_draw_frame, camindex,0,0,serial,s,0,null);

    }

    private void abort_thread () {
        try{
            // The read loop checks the interrupt flag on each iteration, so the thread ends after
            // its current read returns.
            if (my_thread!=null)  my_thread.interrupt();
                my_thread=null;
        } catch (Exception e) { }
    }

    /**
     * Reports profile-search progress on every third index above 0: index 3 of 10 profiles posts
     * 30, and a result of 0 is raised to 1.
     */
    private void post_cur_uri_index(){
        try{
        int size=uri_mediaProfiles.size();
        int sss=cur_uri_index;
        boolean report=sss%3==0 && sss>0;
        if(report) {
            int progress=sss*100 / size;
            if (progress==0) progress=1;
            postmes(134,real_or_test_connection, progress,100,0,serial,"",0,null);
        }
        }catch(Exception e) {}
    }

    /**
     * Handles a finished photo or video. Mode 1 with deletion only deletes the file. Otherwise the
     * file is uploaded when an uploader exists, cloud saving for its type is on and no usage alarm
     * is up, and it is deleted only after the upload completes. In the remaining case it is
     * deleted at once when requested.
     */
    public void on_film_created(final String src_path, final boolean need_delete_after, int mode, final int what_reason, final int film_duration_sec, String ext) {
        Runnable after_upload = new Runnable() {
            @Override
            public void run() {
                if(need_delete_after) MU2.file_delete(src_path);
                send_alarm_message_IfCan(what_reason, film_duration_sec);
            }
        };
        try {
            boolean it_photo=ext.equalsIgnoreCase(V2.JPEG_EXT);
            boolean only_delete=mode==1&&need_delete_after;
            boolean can_save_to_cloud=it_photo?V2.can_save_to_cloud_photo:V2.can_save_to_cloud;
            if(only_delete) {
                if(need_delete_after) MU2.file_delete(src_path);
            }
            else if(bigSardine!=null&&can_save_to_cloud&&it_leg()) {
                bigSardine.upload_file(src_path, after_upload);
            }
            else if(need_delete_after) MU2.file_delete(src_path);
        } catch(Exception e) {}
    }

    public void change_my_louder_seek_position_logar(boolean need_change) {
        zapros_change_logarithm_look_up_table=need_change;
    }

    /**
     * Returns null under CameraService; otherwise this camera's TextureView, which may itself be
     * null before the view exists.
     */
    private TextureView get_TextureView() {
        return aObj.use_CameraService?null: MyPlaceholderFragment.my_cam_texture.get(camindex).texture_view;
    }

    private void free_android_cam() {
        AndroidCameraClass.on_destroy();
    }

    /**
     * The detector and the encoder are freed in separate try blocks, so a failure in one still
     * frees the other.
     */
    private void free_camera_obj() {
        try{
            if (dtc_Obj != null) {
                dtc_Obj.Free_detector();
                dtc_Obj = null;
            }
        } catch(Exception ee)  {}

        try{
            if(mainEncoder!=null) {
                            mainEncoder.Free_encoder();
                        mainEncoder=null;
                    }
            audioTrackPlayer_stop();
        } catch (Exception e)  {}
    }

    private void audioTrackPlayer_stop(){
        try {
            if(audioTrackPlayer != null) {
                audioTrackPlayer.stop();
            }
        }catch(Exception e)  {}
        audioTrackPlayer=null;
    }

    public static String get_sub_folder_for_camera(Context mcontext,String cc)  {
        if(cc==null) return "";
        boolean it_nonOnvif=MU2.Check_non_onvif_cam(cc);
        boolean it_usbCam=MU2.Check_usb_cam(cc);
        boolean it_android_camera = MU2.Check_android_camera(cc);
        if(it_android_camera) return cc;

        if(it_nonOnvif||it_usbCam) {
            if(!it_usbCam) cc=MU2.extract_ip_addr_only(mcontext,cc,cc,false);
            if(cc!=null) {
                cc = cc.replaceAll(" ", "");
                cc = cc.replaceAll("rtsp://", "");
                cc = cc.replaceAll("\\.", "-");
                cc = cc.replaceAll("/", "-");
                cc = cc.replaceAll("\\/", "-");
                cc = cc.replaceAll("\\:", "-");
                cc = cc.replaceAll("=", "-");
                cc = cc.replaceAll("\\=", "-");
                cc = cc.replaceAll("&", "-");
                cc = cc.replaceAll("\\&", "-");
            }
        }


            String ww=MU2.s(mcontext,R.string.IP_camera)+"-";
        return (it_usbCam?"":ww)+ cc;
    }

    /**
     * Stops the camera, then after 1200 ms builds a new phone camera at the size for
     * V2.HD_capture_phone and starts it; the delay runs on mHandler.
     */
    public void set_new_resolution_phone() {
        try {
            stop_camera();
            Runnable soz = new Runnable()  {
                @Override
                public void run() {
                    Size ww=AndroidCameraClass.Get_frame_size_phone(V2.HD_capture_phone);
                    int width=ww.getWidth();int height=ww.getHeight();
                    AndroidCameraClass aaa=new AndroidCameraClass(mcontext.getApplicationContext(),  NCamera.this, width, height);
                    set_android_cam(aaa);
                    aaa.start_camera(null,V2.cur_index_camera,false);
                }
            };
            mHandler.postDelayed(soz, 1200);
        }catch(Exception e) {Show("err set_new_resolution_phone="+e.toString());}
    }

    /**
     * Reads the cloud's videorecord_mode under mSync_cloud, 0 when no cloud entry is loaded. Under
     * CameraService mode 2 becomes 0, so the mode that disables the detector never applies there.
     */
    private int get_videorecord_mode() {
        int rotate=0;
        synchronized (mSync_cloud) {
            rotate=myCloud!=null?myCloud.videorecord_mode:0;
        }
        return (rotate==2&&aObj.use_CameraService)?0:rotate;
    }

    /**
     * Clearing androidCamera_was_started makes the read loop start the phone camera again on its
     * TextureView.
     */
    public void change_android_camera(boolean force) {
        get_TextureView();
        if (androidCamera!=null&&!aObj.use_CameraService) { androidCamera_was_started=false;
        }
    }
    boolean waite_when_camera_start;
    boolean androidCamera_was_started;
    public void on_change_screen_orientation() {
            Runnable kk = new Runnable() {
            @Override
            public void run() {
                do_on_change_screen_orientation();


            }
        };
        mHandler.postDelayed(kk, 0);
    }

    /**
     * Starts the phone camera again at once, and after 7000 ms clears the shown flags and re-shows
     * any active alarm, so warnings reappear after the rotation.
     */
    public void do_on_change_screen_orientation() {
        Runnable kk = new Runnable() {
            @Override
            public void run() {
                show_alarm_adv=false;show_warn_0_camera=false;
                if(alarm_adv) {show_alarm_adv=true;postmes(137, 0, camindex, 0, 0, "", "", 100,null); }
                if(alarm) show_STATUS_CHECK_LEGAL();
            }
        };
        mHandler.postDelayed(kk, 7000);
        if(it_android_camera) change_android_camera(true);
    }



    /**
     * Always false under CameraService; otherwise true only when this camera's page is shown and
     * the activity is not paused.
     */
    private boolean check_ActivePage(){
        return !aObj.use_CameraService?AlClass.itActivePage(camindex)&&(!MainActivity.is_paused()):false;
    }


    /**
     * Re-posts the current drawing status and audio index so the controls match a running stream;
     * nothing is posted when no stream runs.
     */
    public void update_controls() {
        if(!running_ffmpeg)return;
        postmes(208, ok_draw_frame, camindex, old_ok_draw_frame, 0, serial, "", 0,null);
        postmes(10, audio_stream, camindex, 0, 0, "", "", 0,null);
    }

    /**
     * Marks the warning as shown, so check_timerIfNeed stops showing it again, stores 99 as the
     * drawing status and reports it together with the audio state.
     */
    private void show_STATUS_CHECK_LEGAL() {
        show_warn_0_camera = true;
        ok_draw_frame = 99;
        postmes(208, 99, camindex, 0, 0, serial, "", 0,null);
        postmes(10, audio_stream, camindex, ok_draw_frame, 0, "", "", 100,null);
    }

    /**
     * Feeds finger positions into the zoom window: one finger moves with -1 for the second point,
     * two fingers pass both points, and lifting fingers clears the gesture. A null event, like
     * every other event, returns true.
     */
    public boolean on_Touch(View v, MotionEvent event) {
        if (event==null) return true;
        try {
            int eventcode=event.getActionMasked();
            event.getActionIndex();
            int cn_touches=event.getPointerCount();
        switch (eventcode) {
            case android.view.MotionEvent.ACTION_MOVE:
                if (cn_touches==1) {
                    multitouch.set_new_coord((int)event.getX(0),(int)event.getY(0),-1,-1);
                }
                else if (cn_touches==2) {
                    multitouch.set_new_coord((int)event.getX(0),(int)event.getY(0),(int)event.getX(1),(int)event.getY(1));
                }
                break;
            case android.view.MotionEvent.ACTION_UP:
                multitouch.clear();
                // fall through
            case android.view.MotionEvent.ACTION_POINTER_UP:
                multitouch.clear();
                break;
            default:break;
        }
        }
        catch(Exception e){err=0;
            }
        return true;
    }

    public void setup_DTC_params() {if(dtc_Obj!=null) dtc_Obj.setup_DTC_params(V2.detector_smartness); }


    /**
     * Returns an empty string when there is no USB camera or the call throws.
     */
    public String setSharpnessMax() {
        String aa="";
        try {        aa= (mUVCCamera!=null)?mUVCCamera.my_setSharpnessMax():"";}
        catch(Exception e) {}
        return aa;
    }

}
