/*
 * Holds process-wide settings as public static fields, with no methods: timeouts and durations,
 * message and operation codes, string constants, and mutable flags and counters. Any class can
 * read and change the non-final fields directly, so they act as shared global state. BigUSB, for
 * example, reads it_app_for_IPcam, it_ru and was_show_warning_bad_manufactirer, uses USB_camera as
 * a camera name, and passes OPER_REFRESH. Fields without an initializer start at Java defaults: 0,
 * false or null.
 */
package za.za.core;

public class V {
    /**
     * No initializer, so this is 0 until some code assigns it.
     */
    public static int interval_by_scedule_sec;
    public static long Max_long_video_file_sec;
    public static int Max_long_video_file_Index = 1;
    public static int Max_time_connect_to_all_avail_streams_sec = 30;
    /**
     * Starts equal to Gain_Amplitue_Factor (512).
     */
    public static int cur_Gain_Amplitue_100 = 512;
    /**
     * Defaults to 0L.
     */
    public static long STABIL;
    public static final int MIN_camera_usb_duration_sec_TO_SHOW_RATE_pai = 360;

    public static int time_waite_start_next_camera_ms=0;

    public static int MIN_camera_0_duration_sec_TO_SHOW_RATE = 2400;
    public static int MIN_camera_usb_duration_sec_TO_SHOW_RATE = 1080; 
    public static int MIN_CAMERA_WORKING_FR_sec = 1;
    public static int PERIOD_repeat_DevicesFound_sec = 9;
    public static int NUM_CAM_ENABLED_FR = 4;
    public static int disk_space_allocation_index = 0;
    public static int ALARM_PASSED_SECONDS_FR = 2300;
    public static int ALARM_PASSED_SECONDS_0_USB_CAMERA_FR = 1980; 
    public static int ALARM_PASSED_SECONDS_0_USB_CAMERA_FR_rus = 1560; 
    public static long ALARM_PASSED_SECONDS_0_CAMERA_FR = 36000; // 10 hours
    public static int ALARM_SHOW_BUTTON_ADV_SEC = 720;
    public static int ALARM_SHOW_BUTTON_ADV_SEC_rus = 540;
    public static int START_BANNER_ADV_SEC = 420;
    public static int START_INTERPAGE_ADV_SEC = 960;
    /**
     * About 16 seconds, in milliseconds, unlike the _sec fields around it.
     */
    public static int WAITE_ALL_ONVIF_CAMS_GET_STREAMS_ms = 16001;
    public static int Interval_check_Timer_for_Fr_ms = 2400;
    public static int Max_duration_when_no_motion_sec = 13;
    /**
     * Both Ffmpeg timeouts are in milliseconds: 8500 ms here and 2300 ms for the testing value.
     */
    public static int Ffmpeg_timeout_msec = 8500;
    public static int TESTING_APP_MODE = 0;
    public static int Ffmpeg_timeout_testing_msec = 2300;
    public static int usbcam_timeout_msec = 9200;
    public static int DiscoveryTimeout_ms = 2700;

    public static int STOP_service_code = 112;
    public static int PAUSE_BEFORE_CALLING_PERMISSION_ms=1350;
    /**
     * 512 equals 1 << 9, which matches Gain_Amplitue_Factor_shl, so multiplying by the factor
     * gives the same result as shifting left by the shift count; changing one without the other
     * breaks that equality.
     */
    public static int Gain_Amplitue_Factor = 512;
    public static int Gain_Amplitue_Factor_shl = 9;
    public static float MAX_LOUDER_SIGNAL_LEVEL=80f;

    /**
     * The message codes declared in this class all have distinct values (1 to 10, 30 to 37 and
     * 39), so a switch on them can tell each one apart; a new code should not reuse any of these
     * values.
     */
    public static final int mes_media_encorder = 31;
    public static final int mes_start_camera = 32;
    public static final int mess_ip_addr = 33;
    public static final int mess_connect_monitor = 34;
    public static final int mes_cloud = 35;
    public static final int mes_common_info = 36;
    public static final int mes_show_ad = 37;
    public static final int mes_restart_usbcam = 39;
    public static final int mes_OnvifFound = 1;
    public static final int mes_OnvifFound_finished = 2;
    public static final int mes_onCreateViewFragment = 3;
    public static final int mes_onSurfaceTextureDestroyed = 4;
    public static final int mes_onSurfaceTextureAvailable = 5;
    public static final int mes_free_codec = 6;

    public static final int mess_update_uri_index = 7;
    public static final int mess_change_cam_status = 8;
    public static final int mess_information = 9;
    public static final int mess_change_menu_status = 10;
    public static final int mes_motion_detected_changed = 30;
    public static boolean enable_audio = false;
    public static boolean enable_live_audio = false;

    public static boolean now_unlegal_camera;

    public static int  photo_or_video = 0;

    /**
     * Operation codes 0, 1 and 2; BigUSB passes OPER_REFRESH when it refreshes pages after
     * removing a USB camera.
     */
    public final static int OPER_ADD_CAM = 1;
    public final static int OPER_DELETE_CAM = 0;
    public final static int OPER_REFRESH = 2;
    public static final int VIDERORECORDMODE_ON_BUTTON = 2;
    public static String old_Schedule_EditText;
    public static String old_Result_EditText;

    public static boolean dialog_aborted = false;
    public static boolean find_ip_addrs_dialog_aborted = false;
    public static boolean camera_smart_connect_dialog_aborted = false;

    /**
     * Fixed separator strings of two spaces and three underscores; text built with them can only
     * be split again using the same values.
     */
    public static final String propusk_beetw_date_time = "  ";
    public static final String propusk_beetw_time_and_duration = "___";
    public static boolean can_save_to_cloud = false; // to disable to enable can dynamically
    public static boolean can_save_to_cloud_photo; // to disable to enable can dynamically

    public static final String sub_folder_nonpublic = "Movies";

    public static int camera_0_duration_sec = 4;

    public static int camera_usb_duration_sec =0;
    public static boolean flag_show_review_goog_market; // false - not show

    public static String A_NAME="";

    /**
     * These extension and separator strings are not final, so they can be reassigned at runtime.
     */
    public static String JPEG_EXT = ".jpg";
    public static String DOT = ".";
    public static String FILE_SEPAR = "/";
    public static String sd_folder;
    public static String sd_folder_nonpublic;
    public static String My_DateFormat = "yyyy-MM-dd";
    public static String PROBEL = " ";

    public static final String asset_for_android = "file:///android_asset";
    public static String Username = "";
    public static String Password = "";
    public static boolean show_motion = false;
    public static String stroka_all_serial = "";
    public static final String SHORT = "S";
    public static final String LONG = "L";
    public static String Pref_public_path;
    public static final String HTM_EXT = ".html";
    public static String MP4_EXT = ".mp4";
    /**
     * Together with STOP_service_code (112), the service codes 0, 111, 112 and 113 are all
     * distinct.
     */
    public static int  start_service_code_BACK_GROUND = 111;
    public static int  start_service_code = 0;
    public static int  start_service_code_W_OLD_CAMERAS = 113;
    public static int cn_invoke_HD_capture2 = 0;
    public static boolean i_work_HD_RESOLUTION = false;
    public static int HD_capture=0;
    public static int HD_capture_phone=0;
    public static final String SEPAR_SYMBOL ="#";
    public static boolean use_android_camera=false;
    public static boolean use_ip_cams = false; // IP cameras
    /**
     * Upper bound of 16 cameras, as a compile-time constant.
     */
    public static final int MAX_ALL_CAMERAS=16;
    public static int Hue = 0;
    public static int Saturation = 0;
    public static int Sharpness = 0;

    public static boolean enable_logar_image;
    public static int targetSdk;
    public static boolean enable_schedule = false;
    public static boolean enable_autostart=false;
    /**
     * Any nonzero value makes BigUSB.can_refresh_screen and BigUSB.can_show_waiting_usbcamera
     * return true.
     */
    public static int it_app_for_IPcam = 0;
    public static String telegram_ID = "";
    public static int cn_zapros_create_widget;
    public static int cur_index_camera;
    /**
     * Count of warnings shown for refused USB devices; BigUSB shows a warning only while this is
     * below 4, then increments it and saves it to preferences.
     */
    public static int was_show_warning_bad_manufactirer = 0;
    public static int detector_smartness = 0;
    public static boolean landscape;
    /**
     * BigUSB uses this to choose which help link to open from its warning dialog.
     */
    public static boolean it_ru;
    public static final String usbcamerazapros_ru = "https://support-one.example/home";
    public static final String Privacy_policy_link = "https://legal.example/policy";

    public static int my_louder_seek_position=0;
    public static int my_louder_seek_position_logar=0;
    public static int result_of_camera_connection;
    /**
     * BigUSB.Set_legal_serial uses this as the default name for a USB device, and as the prefix
     * for product names that lack a USB marker.
     */
    public static final String USB_camera = "USB camera";
    public static final String Android_camera = "Smartphone camera";

}
