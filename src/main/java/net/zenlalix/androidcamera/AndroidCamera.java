/*
 * Builds Camera2-backed CameraService objects for at most two device cameras and relays their
 * start and frame callbacks to a NewCamera. The constructor registers the instance in the static
 * field me, then prep creates one service per camera id. start_camera switches the open camera: it
 * closes the previously used index and stops NewCamera's recording before opening the requested
 * one. The static forwarders and on_destroy act only through me, so they do nothing until an
 * instance exists and again after on_destroy clears it. matrix_transponit rotates a semi-planar
 * YUV frame for portrait output.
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

import za.za.core.NewCamera;
import za.za.core.V;

public class AndroidCamera {

    /**
     * Holds the most recent instance; constructing a second one redirects every static forwarder
     * to it.
     */
    public static AndroidCamera me = null;
    TextureView mTextureview;
    int WIDTH, HEIGHT;
    int Frame_width, Frame_height;
    Context mcontext = null;
    NewCamera newCamera;
    CameraManager mCameraManager;
    /**
     * Slots are indexed by cam_index; a slot stays null when prep stops early.
     */
    CameraService[] myCameras;
    Surface mSurface;

    byte[] yuv_data;
    byte[] bw_buf;

    Size mRealFrameSize;
    byte[] yuv_data_portrait;

    public AndroidCamera(Context context, NewCamera newCamera, int WIDTH, int HEIGHT) {
        me = this;

        this.newCamera = newCamera;
        mcontext = context;
        this.HEIGHT = HEIGHT;
        this.WIDTH = WIDTH;

        prep();
       }

    private void prep() {
        try {

            mCameraManager = (CameraManager) mcontext.getSystemService(Context.CAMERA_SERVICE);
            int amount_phone_cameras = mCameraManager.getCameraIdList().length;
            // The cap keeps the array at indexes 0 and 1; camera ids after the second are ignored.
            if (amount_phone_cameras > 2) amount_phone_cameras = 2;

            try {

                myCameras = new CameraService[amount_phone_cameras];
            } catch (Exception e) {
                Show("prep1 ERR=" + e.toString());
            }
            int in = 0;
            for (String id : mCameraManager.getCameraIdList()) {

                // camera ids are expected to be numeric
                Integer.parseInt(id);

                // A non-numeric id makes the parseInt above throw, which ends the loop through the
                // outer catch and leaves this and later slots null; Show has an empty body, so
                // such failures leave no trace.
                myCameras[in] = new CameraService(mCameraManager, id, WIDTH, HEIGHT);

                in = in + 1;
                if (in >= amount_phone_cameras) return;
            }
        } catch (Exception e) {
            Show("prep2 ERR=" + e.toString());
        }
    }

    public void set_new_context(Context context, TextureView mTextureview) {
        mcontext = context;
        this.mTextureview = mTextureview;
    }

    int dtc_fps = 5;
    int Max_long_video_file_sec = 150;
    static int MAX_SUPER_REGIONS_TO_VIEW = 3;
    int Max_duration_when_no_motion_sec = 5; // 5 sec.

    /**
     * Only the camera at cam_index is closed; before the first start_camera it is -1 and nothing
     * happens.
     */
    public void free_camera() {
        try {
            if (cam_index < 0) return;
            if ((myCameras[cam_index] != null) && myCameras[cam_index].isOpen()) myCameras[cam_index].closeCamera();
        } catch (Exception e) {
            err = 0;
            // ignore
        }
    }

    int SAMPLE_RATE = 22050;

    int CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO;
    int SAMPLES_PER_FRAME = 1024;
    /**
     * Negative until start_camera first runs.
     */
    int cam_index = -1;

    public static int amount_phone_cams(Context context) {

        CameraManager mCameraManager1 = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        int amount_phone_cameras = 0;
        try {
            amount_phone_cameras = mCameraManager1.getCameraIdList().length;
        } catch (Exception e) {

        }
        return amount_phone_cameras;
    }

    /**
     * Example: with camera 0 open, a call for index 1 closes 0, stops recording, then opens 1. A
     * call for the already-used index closes nothing and opens it only if it is not already open.
     * The texture view is handed to every service before the switch.
     */
    public void start_camera(TextureView textureview, int cam_index1) {

        if (textureview != null) {
            mTextureview = textureview;
            if (myCameras != null) for (int i = 0; i < myCameras.length; i++) if (myCameras[i] != null) myCameras[i].set_Textureview(mTextureview);
        }

        try {
            int cam = this.cam_index;
            this.cam_index = cam_index1;
            if (cam >= 0) {
                if (cam != cam_index1) {
                    if (myCameras[cam].isOpen()) {
                        myCameras[cam].closeCamera();
                        newCamera.stop_record_IfCan();
                    }
                }
            }
            err = 0;
            if ((myCameras[cam_index1] != null) && !myCameras[cam_index1].isOpen()) {
                myCameras[cam_index1].openCamera();
            }
        } catch (Exception e) {
            Show("err AndroidCamera=" + e.toString());
        }
    }

    long show_statistics_tick = 0;

    public void Show(String mess) {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * callbacks posted here run on that thread.
     */
    public final Handler mHandler = new Handler();

    /**
     * Closes the current camera, then clears me so later static callbacks return at once.
     */
    public static void on_destroy() {
        try {
            if (me == null) return;
            me.free_camera();
        } catch (Exception e) {
            err = 0;
        }
        me = null;
    }

    static int err = 0;

    /**
     * Only the value 1 selects 1900x1000; any other value gives 1280x720.
     */
    public static Size Get_frame_size_phone(int HD_capture_phone) {
        Size s = new Size(1280, 720);
        if (HD_capture_phone == 1) s = new Size(1900, 1000);

        return s;
    }

    public static void onStart_camera(Size mRealFrameSize) {
        try {
            if (me == null) return;
            me.on_start_camera(mRealFrameSize);
        } catch (Exception e) {

        }
    }

    public static void onProcess_frame(Image image) {
        try {
            if (me == null) return;
            if (me.newCamera != null) me.newCamera.on_process_frame(image);
        } catch (Exception e) {

        }
    }

    /**
     * The NewCamera notification is posted rather than called directly, so it runs on mHandler's
     * thread instead of the caller's.
     */
    private void on_start_camera(Size mRealFrameSize) {

        try {
            final Size mRealFrameSize1 = mRealFrameSize;
            Runnable mUpdateResults = new Runnable() {
                public void run() {
                    if (newCamera != null) newCamera.on_start_android_camera(mRealFrameSize1);
                }
            };
            mHandler.post(mUpdateResults);
        } catch (Exception e) {

        }
    }

    public boolean is_portrait() {
        return !V.landscape;
    }

    int old_motion_detected = 0;

    long start_video_recording_ms = 0;
    long start_when_no_motion_ms = 0;
    boolean now_writing = false;

    /**
     * The input is a luma plane of Frame_width*Frame_height bytes followed by interleaved chroma
     * pairs, and yuv_portrait must hold at least Frame_width*Frame_height*3/2 bytes. The output is
     * Frame_height wide and Frame_width tall. Example with width 4 and height 2: output luma row 0
     * is source pixels (row 1, col 0) then (row 0, col 0). Out-of-range indexes throw inside the
     * try and are swallowed, leaving the output partly written.
     */
    public static void matrix_transponit(byte[] data_yuv, byte[] yuv_portrait, int Frame_width, int Frame_height, int cur_index_camera) {

        // start of the interleaved chroma plane
        int colorsCount = Frame_width * Frame_height;

        int mirror = 0;
        if (cur_index_camera == 1) mirror = 1;
        int mirr = 0;
        // For camera index 1, writing starts at the last output row and moves back one row per
        // column, flipping the rotated image vertically.
        if (mirror != 0) mirr = (Frame_width - 1) * Frame_height;
        try {
            // luma plane: each source column becomes an output row, read bottom to top
            for (int y = 0; y < Frame_width; y++) {
                int p = (Frame_height - 1) * Frame_width + y;
                for (int x = 0; x < Frame_height; x++) {
                    yuv_portrait[mirr] = data_yuv[p];
                    p = p - Frame_width;
                    mirr = mirr + 1;
                }
                // Each output row has just advanced mirr by Frame_height, so subtracting twice
                // that lands on the start of the previous row.
                if (mirror != 0) mirr = mirr - Frame_height * 2;
            }
            // The inner chroma loop runs from Frame_height to this bound, giving Frame_height/2
            // pairs, so Frame_height bytes per output chroma row.
            int mirr1 = Frame_height / 2 + Frame_height;
            // This is the start of the last output chroma row: the total frame size minus one row
            // of Frame_height bytes.
            if (mirror != 0) mirr = Frame_width * 3 * Frame_height / 2 - Frame_height;
            // chroma plane: same rotation on interleaved byte pairs
            for (int y = 0; y < Frame_width / 2; y++) {
                // Starts at the bottom chroma row, Frame_height/2 - 1, in the column pair selected
                // by colorsCount, and reads upward.
                int p = (Frame_height / 2 - 1) * Frame_width + colorsCount;
                for (int x = Frame_height; x < mirr1; x++) {
                    byte c0 = data_yuv[p];
                    byte c1 = data_yuv[p + 1];
                    p = p - Frame_width;
                    yuv_portrait[mirr] = c0;
                    yuv_portrait[mirr + 1] = c1;
                    mirr = mirr + 2;
                }
                // Moves to the next interleaved pair, so the pair order c0, c1 is kept in the
                // output.
                colorsCount = colorsCount + 2;
                if (mirror != 0) mirr = mirr - Frame_height * 2;
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
