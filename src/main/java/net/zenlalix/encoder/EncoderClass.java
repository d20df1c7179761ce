/*
 * Runs one MP4 recording session at a time for a camera and also saves single JPEG frames.
 * MP4_start_recording chooses the archive folder, opens a MuxerWrapper on a temporary file named
 * after the start time, and builds a video encoder plus an optional audio encoder. The audio
 * encoder is fed either by the AudioRecodClass thread or through direct_encode_audio. Writing
 * begins in the video listener's onPrepared, which sets MP4_writing_now and attaches audio.
 * MP4_stop_recording_IfCan stops the muxer under the lock that frame_encode also takes, then
 * process_stop_recording names the file by start time and duration and either copies it to the SD
 * tree or renames it locally. MP4_reset clears the session state.
 */
package net.zenlalix.encoder;

import am.am.archive.Externalstorage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;

import net.peltanex.usby4.R;

import za.za.core.MU;
import za.za.core.NewCamera;
import za.za.core.V;

public class EncoderClass {
    /**
     * what_reason is only passed through to the copy and on_film_created calls when a file is
     * finished.
     */
    int SAMPLE_RATE, SAMPLES_PER_FRAME, CHANNEL_IN_MONO, what_reason = 0;
    AudioRecodClass audio_recorder = null;
    NewCamera camera;
    int cam_index;
    final int MIN_AVAIL_FILE_LONG_sec = 1;
    Media_AudioEncoder mediaAudioEncoder = null;
    Media_VideoBuf_Encoder videoBufferEncoder = null;
    MuxerWrapper sMuxer = null;
    /**
     * MP4_writing_now becomes true only in onPrepared. stop_started blocks new frames and a second
     * stop while a stop runs.
     */
    public boolean MP4_writing_now = false, stop_started = false;
    long MP4_start_write_ms;
    String mp4_tmp = null, mp4_really, sd_folder_really, stroka_of_datetime, sub_folder_for_camera;
    /**
     * Static reference to the most recently constructed instance; each new instance overwrites it.
     */
    static EncoderClass me;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's looper, and that
     * thread must have one.
     */
    final Handler mHandler = new Handler();
    Context mcontext;
    int externalstorage_folder_exists = 0;
    private final Object mSync = new Object();
    /**
     * Serializes frame_encode with the muxer stop so that no frame reaches an encoder while the
     * muxer is shutting down.
     */
    private final Object mSync_encode = new Object();
    String what_sd_folder;
    HandlerThread mBackgroundThread = null;
    Handler mBackgroundHandler = null;
    Runnable callback_when_start_recording_runn = null;
    DocumentFile file = null;
    boolean use_fd = false;
    FileDescriptor fd = null;
    public static int err,
            cn_records;   //counter recordings for encoder
    static String s_err;
    public EncoderClass(Context context, String sub_folder_for_camera_, NewCamera camera) {
        me = this;
        this.mcontext = context;
        this.camera = camera;
        if (camera != null) {
            this.cam_index = camera.camindex;
            // When a camera is given, the passed folder name is ignored and the name is derived
            // from the camera serial.
            sub_folder_for_camera_ = NewCamera.get_sub_folder_for_camera(mcontext, camera.serial);
        }
        this.sub_folder_for_camera = sub_folder_for_camera_;
        // Stopped again in Free_encoder through stopBackgroundThread.
        startBackgroundThread();
        enable_audio_record = false;
        cn_records = 0;
        encoderUtils = new EncoderU(mcontext, this);
        // -1 triggers a one-time probe whose result is kept in the static field for all later
        // instances.
        if (Media_VideoBuf_Encoder.what_my_video_codec == -1)
            Media_VideoBuf_Encoder.check_what_my_video_codec();
    }
    EncoderU encoderUtils;
    /**передать настройки audiorecorder*/
    boolean enable_audio_record;
    public void create_audio_recorder(int SAMPLE_RATE, int CHANNEL_IN_MONO, int SAMPLES_PER_FRAME, boolean use_gadget_microphone) {
        this.SAMPLE_RATE = SAMPLE_RATE;
        this.SAMPLES_PER_FRAME = SAMPLES_PER_FRAME;
        this.CHANNEL_IN_MONO = CHANNEL_IN_MONO;
        enable_audio_record = true;
        this.use_gadget_microphone = use_gadget_microphone;
        // Without the device microphone, audio is still enabled but has no recorder; data must
        // then arrive through direct_encode_audio.
        if (use_gadget_microphone) {
            //пытаемся вытребовать audiorecorder
            audio_recorder = new AudioRecodClass(SAMPLE_RATE, CHANNEL_IN_MONO, SAMPLES_PER_FRAME);
            boolean ok = audio_recorder.thread_start();//проверяем включился ли
            // If the recorder cannot start, recording falls back to video only.
            if (!ok) {
                audio_recorder = null;
                enable_audio_record = false;
                err = 0;
            }
        }
    }//create_audio_recorder
    public void free_audio_recorder() {
        // Only stops future sessions from creating an audio encoder; a running recorder thread
        // keeps going until Free_encoder.
        enable_audio_record = false;
    }
    boolean use_gadget_microphone;
    private void set_folder() {
        what_sd_folder = null;
        // The result also decides at stop time whether the finished file is copied to the SD tree
        // (1) or renamed in place.
        externalstorage_folder_exists = Externalstorage.check_externalstorage(mcontext);
        // external storage present: use folder 0, otherwise the configured allocation
        if (externalstorage_folder_exists == 1) {
            what_sd_folder = MU.choose_folder_for_archive(0);
        } else {
            what_sd_folder = MU.choose_folder_for_archive(V.disk_space_allocation_index);
        }
        // For example, "A/" + "cam" + "/" gives "A/cam/"; MP4 and JPEG temporary and final files
        // all go here.
        String sd_folder_must_be = what_sd_folder + sub_folder_for_camera + V.FILE_SEPAR;
        File f = new File(sd_folder_must_be);
        if (!f.exists()) f.mkdirs();
        this.sd_folder_really = sd_folder_must_be;
    }//private void set_folder()
    /**
     * Returns the start time in ms on success and -1 on failure. After an exception MP4_reset
     * nulls sMuxer, so the null check below also sets -1.
     */
    public long MP4_start_recording(int width_frame, int height_frame, Runnable callback_when_start_recording_runn, int what_reason) {
        this.what_reason = what_reason;
        long ret = 0;
        set_folder();
        this.callback_when_start_recording_runn = callback_when_start_recording_runn;
        MP4_start_write_ms = System.currentTimeMillis();
        // For example, a start time of 123456 ms gives "<folder>123456.tmp"; the final name is
        // only set at stop.
        mp4_tmp = sd_folder_really + MP4_start_write_ms + ".tmp";
        // Captured at start so that the final name reflects when recording began, not when it
        // ended.
        stroka_of_datetime = encoderUtils.get_stroka_of_datetime();
        try {
            sMuxer = new MuxerWrapper(mp4_tmp, mcontext);
            videoBufferEncoder = new Media_VideoBuf_Encoder(width_frame, height_frame, sMuxer, mMediaEncoderListener);
            if (enable_audio_record) {
                mediaAudioEncoder = new Media_AudioEncoder(SAMPLE_RATE, CHANNEL_IN_MONO, SAMPLES_PER_FRAME, sMuxer, mMediaEncoderListener_audio);
            }
            // Recording has not started yet; the muxer is started later in onPrepared.
            sMuxer.prepare();
            ret = MP4_start_write_ms;
        } catch (Exception e) {
            err = 0;
            MP4_reset(0);
        }
        if (sMuxer == null) {
            MP4_reset(1);
            ret = -1;
        }
        return ret;
    }//MP4_start_recording
    public void frame_encode(byte[] yuv_data) {
        if (yuv_data == null) return;
        try {
            synchronized (mSync_encode) {
                try {
                    if (videoBufferEncoder != null) {
                        // Frames that arrive after a stop has begun are dropped.
                        if (stop_started == false) {
                            videoBufferEncoder.my_encode(yuv_data);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }
    public void MP4_stop_recording_IfCan(int it_exit) {
        // The session was never prepared, so there is nothing to finalize, only state to clear.
        if (!MP4_writing_now) {
            MP4_reset(3);
            return;
        }
        if (sMuxer != null) {
            if (stop_started == false) {
                synchronized (mSync_encode) {
                    try {
                        // Set inside the lock, so any frame_encode call that enters afterwards
                        // sees it and skips encoding.
                        stop_started = true;
                        // Detaches the encoder so the recorder thread stops feeding it; the thread
                        // itself keeps running for the next session.
                        if (audio_recorder != null) audio_recorder.stop_audioencoder();
                        sMuxer.stopRecording();
                        sMuxer.stop();
                        // Pauses only for local storage: 400 ms when exiting, 300 ms otherwise.
                        if (externalstorage_folder_exists == 0) MU.sleep(it_exit == 1 ? 400 : 300);
                        process_stop_recording(it_exit);
                    } catch (Exception e) {
                        MP4_reset(5);
                    }
                }
            }
        } else if (!stop_started) {
            // No muxer and no stop in progress, so only state is cleared.
            MP4_reset(4);
        }
    }//MP4_stop_recording_IfCan
    private void process_stop_recording(int it_exit) {
        postmes(V.mes_media_encorder, 0, cn_records, externalstorage_folder_exists, cam_index, what_sd_folder, sub_folder_for_camera, 0);
        // Elapsed ms plus MuxerWrapper.start_prepare % 9, divided by 1000 and truncated. For
        // example, 12345 ms elapsed plus 4 gives 12349, which becomes 12 s.
        int duration_seconds = (int) ((System.currentTimeMillis() + MuxerWrapper.start_prepare % 9 - MP4_start_write_ms) / 1000);
        // Name format: start's datetime + "___" + seconds + seconds suffix + extension.
        String fileName = stroka_of_datetime + "___" + duration_seconds+MU.get_substr_seconds_in_file(mcontext)+V.MP4_EXT;
        if (use_fd) {
            DocumClass.get_filesize(file);
        } else {
            encoderUtils.get_size_of_file(mp4_tmp);
        }
        mp4_really = sd_folder_really + fileName;

        // For the SD tree, the copy runs in EncoderU and runn is its completion, so the reset
        // waits until the copy finishes.
        if (externalstorage_folder_exists == 1) {
            Runnable runn = new Runnable() {public void run() {
                    postmes(V.mes_media_encorder, 0, cn_records, externalstorage_folder_exists, cam_index, what_sd_folder, sub_folder_for_camera, 0);
                    MP4_reset(6);
                }};
            encoderUtils.copy_to_sd_card(sub_folder_for_camera, mp4_tmp, mp4_really, fileName, runn, it_exit, what_reason, duration_seconds,V.MP4_EXT);
        } else {
            // rename tmp file to final name
            boolean equal = mp4_really.equalsIgnoreCase(mp4_tmp);
            if (equal == false) MU.file_rename(mp4_really, mp4_tmp);
            try{
                // The camera is told the final path; its exceptions are swallowed so the reset
                // below still runs.
                if (camera != null) camera.on_film_created(mp4_really, false, it_exit, what_reason, duration_seconds,V.MP4_EXT);
            }catch (Exception e){}
            MP4_reset(7);
        }
    }//process_stop_recording
    /**
     * The numeric tag only marks which path reset the session; test_post ignores it.
     */
    private void MP4_reset(int test) {
        mp4_tmp = null;
        stop_started = false;
        MP4_writing_now = false;
        mediaAudioEncoder = null;
        videoBufferEncoder = null;
        sMuxer = null;
        test_post(test);
    }//reset
    /**
     * Forwards to the camera with a trailing null argument and does nothing when there is no
     * camera.
     */
    public void postmes(final int mes, final int par, final int par2, final int par3, final int par4, final String s1, final String s2,int delay) {
        try {
            if (camera != null) camera.postmes(mes, par, par2, par3, par4, s1, s2, delay, null);
        } catch (Exception e) {}
    }
    private final Media_Encoder.MediaEncoderListener mMediaEncoderListener = new Media_Encoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final Media_Encoder encoder) {
            // The muxer starts only once the video encoder is prepared, and audio is attached
            // after that, so no audio is fed before muxing starts.
            sMuxer.startRecording();//start real
            if (enable_audio_record && audio_recorder != null)
                audio_recorder.assign_audioencoder(mediaAudioEncoder);
            MP4_writing_now = true;
            stop_started = false;
            if (callback_when_start_recording_runn != null) callback_when_start_recording_runn.run();
            // Static counter of prepared sessions, cleared in the constructor and sent with every
            // status message.
            cn_records++;
            postmes(V.mes_media_encorder, 1, cn_records, externalstorage_folder_exists, cam_index, what_sd_folder, sub_folder_for_camera, 0);
        }//onPrepared
        @Override
        public void onStopped(final Media_Encoder encoder) {
        }//onStopped
    };//mMediaEncoderListener
    /**
     * Both audio callbacks do nothing; the session start is driven by the video listener alone.
     */
    private final Media_Encoder.MediaEncoderListener mMediaEncoderListener_audio =new Media_Encoder.MediaEncoderListener() {
                @Override
                public void onPrepared(final Media_Encoder encoderc) {}
                @Override
                public void onStopped(final Media_Encoder encoder) {
        }
        };//mMediaEncoderListener2
    private void delete_document_file(String file_really) {
        try {
            DocumentFile sdcard_uri = DocumentFile.fromTreeUri(mcontext, Externalstorage.sd_card_uri);
            DocumentFile taxi_folder = sdcard_uri.findFile(sub_folder_for_camera);
            if (taxi_folder!=null){
                    DocumentFile currentFile = taxi_folder.findFile(file_really);
                if (currentFile != null) {
                    currentFile.delete();
                    err = 0;
                }
            }
        } catch (Exception e) {
        }

    }
    public void Free_encoder() {
        // it_exit = 1 selects the longer local pause. The recorder thread and the background
        // thread are stopped only after the recording is finalized.
        MP4_stop_recording_IfCan(1);
        if (audio_recorder != null) {
            audio_recorder.thread_stop();
            audio_recorder = null;
        }
        stopBackgroundThread();
    }
    private void stopBackgroundThread() {
        try {
            if (mBackgroundThread == null) return;
            mBackgroundThread.quitSafely();
            // quitSafely lets messages already due finish, and join waits for the thread to end.
            mBackgroundThread.join();
        } catch (Exception e) {}
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }
    private void startBackgroundThread() {
        try {
            mBackgroundThread = new HandlerThread("enc_Background" + System.currentTimeMillis());
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        } catch (Exception e) {
            err = 0;
        }
    }
    public static String get_sub_folder_for_camera(Context cnt) {
        return MU.s(cnt, R.string.android_camera);
    }
    /**
     * The size is the byte count passed straight to the encoder; data is dropped when no session
     * has an audio encoder.
     */
    public void direct_encode_audio(byte[] data, int size) {
        try {
            if (mediaAudioEncoder != null && data != null) mediaAudioEncoder.my_encode(size, data);
        } catch (Exception e) {
            err = 0;
        }
    }
    public boolean save_jpeg(byte[] data0, int data0length) {
        set_folder();
        long ms = System.currentTimeMillis();
        // Written first under a ms-stamped temporary name, then renamed or copied under the
        // date-based name.
        String tmp_fn = sd_folder_really + ms + V.JPEG_EXT;
        FileOutputStream fos = null;
        boolean ok = true;
        try {
            File file = new File(tmp_fn);
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(data0, 0, data0length);
            fos.close();
        } catch (Exception e) {ok = false;
            try { if (fos != null) fos.close(); } catch (Exception e2) {}
        }
        if (ok == false) return false;
        // The duration part is fixed at "___1" for a still image, matching the 1 passed as
        // duration below.
        final String fileName = encoderUtils.get_stroka_of_datetime() +"___1"+ MU.get_substr_seconds_in_file(mcontext) + V.JPEG_EXT;
        String jpeg_really = sd_folder_really + fileName;
        if (externalstorage_folder_exists == 1) {
            // Empty completion, because a still image leaves no session state to reset.
            Runnable runn = new Runnable() {public void run() {}
            };
            encoderUtils.copy_to_sd_card(sub_folder_for_camera, tmp_fn, jpeg_really, fileName, runn, 0, 0, 1/*JPEG*/, V.JPEG_EXT);
        } else {
            MU.file_rename(jpeg_really, tmp_fn);
            if (camera != null) camera.on_film_created(jpeg_really, false, 0, 0, 1, V.JPEG_EXT);
        }
        // Status code 2 marks a saved still image, alongside 1 for recording started and 0 for
        // recording stopped.
        postmes(V.mes_media_encorder, 2, cn_records, externalstorage_folder_exists, cam_index, what_sd_folder, sub_folder_for_camera, 0);
        return true;
    }
    private void test_post(final int test) {
    }
}
