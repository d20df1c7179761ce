/*
 * Runs the app's camera set: it finds ONVIF cameras on the network and turns them, together with
 * USB cameras, the phone camera and saved RTSP addresses, into one list of NewCamera objects, and
 * it turns status codes into screen changes. A scan pass starts in start_onvif, hands each found
 * device to on_DevicesFound, gathers stream URIs through OnvifManager callbacks and ends in
 * collect_cur_devices. That method posts mes_OnvifFound_finished, on which Show_to_Scr calls
 * Start_all_cameras and refreshes the pages, and it schedules the next pass. Nearly all steps are
 * posted to one Handler, so scan steps, message handling and page changes run in order on that
 * handler's thread. Public static fields such as me, real_devices, old_real_devices,
 * all_ip_addr_list, ip_addrs_onvif and counter_all_probes hold state across instances.
 * zero_all_INALLY stops the cycle, releases the multicast lock and clears me.
 */
package za.za.core;

import am.am.archive.Alarmer;
import am.am.archive.AppPlay;
import am.am.archive.CallDialog;
import am.am.archive.MyFilesApp;
import am.am.archive.SettingsActivity;
import am.am.cloud.BigSardine;
import am.am.cloud.MyCloud;
import am.am.network.NetworkFinder;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Size;

import be.teletask.onvif.DiscoveryManager;
import be.teletask.onvif.DiscoveryMode;
import be.teletask.onvif.OnvifManager;
import be.teletask.onvif.listeners.DiscoveryListener;
import be.teletask.onvif.listeners.OnvifDeviceInformationListener;
import be.teletask.onvif.listeners.OnvifMediaProfilesListener;
import be.teletask.onvif.listeners.OnvifMediaStreamURIListener;
import be.teletask.onvif.models.Device;
import be.teletask.onvif.models.OnvifDevice;
import be.teletask.onvif.models.OnvifDeviceInformation;
import be.teletask.onvif.models.OnvifMediaProfile;

import com.serenegiant.usb.UVCCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.zenlalix.androidcamera.AndroidCamera;
import net.zenlalix.androidcamera.DtcClass;
import net.zenlalix.encoder.Logs;
import net.zenlalix.encoder.Media_VideoBuf_Encoder;
import net.peltanex.usby4.R;

import za.za.usb.BigUSB;

import zov.zov.adv.ADIronS;

/**
 * One instance is live at a time: the constructor publishes it in me and zero_all_INALLY sets me
 * back to null. The static helpers that read me return 0 or do nothing while it is null.
 */
public class AClass {

    /**
     * Set in the constructor and cleared as the last step of zero_all_INALLY.
     */
    public static AClass me = null;

    /**
     * s_err keeps the last stream URI or toast text written by the callbacks. s_err2 is rebuilt by
     * collect_cur_devices with one line per device serial.
     */
    static String s_err;
    static String s_err2;

    /**
     * Devices of the last accepted scan pass. collect_cur_devices assigns the cur_devices list
     * itself here, not a copy, and Start_all_cameras builds the ONVIF cameras from it.
     */
    public static List<OnvifDevice> real_devices = new ArrayList<OnvifDevice>();

    /**
     * IP addresses taken from the first stream URI of each ONVIF device in Start_all_cameras.
     * Smart connect and Remove_onvif_ip_addr_from_all_ip_list use it to skip those addresses;
     * zero_all_cameras and zero_real_devices empty it.
     */
    public static List<String> ip_addrs_onvif = new ArrayList<String>();

    /**
     * Filled by save_real_devices. The next start_onvif uses it once instead of running discovery
     * and then sets it back to null.
     */
    public static List<OnvifDevice> old_real_devices = null;  // for start service with V.start_service_code_W_OLD_CAMERAS
    /**
     * null means no address list exists yet. exec_task_of_ip_finder starts NetworkFinder only in
     * that state, and zero_all_ip_addr_list returns to it.
     */
    public static List<String> all_ip_addr_list = null;

    /**
     * Devices of the pass in progress. start_onvif replaces it with a new list on every pass, so a
     * list already handed to real_devices is not changed by later passes.
     */
    List<OnvifDevice> cur_devices = new ArrayList<>();
    /**
     * Cameras in page order as built by Start_all_cameras: USB cameras first, then the phone
     * camera, then ONVIF devices, then saved RTSP cameras. The ONVIF and RTSP additions stop once
     * 15 entries exist.
     */
    public List<NewCamera>  all_cams_list = new ArrayList<>();
    /**
     * UVC cameras that connected successfully. Start_all_cameras wraps each of them in a new
     * NewCamera on every rebuild, and after_good_connect_usb_camera adds to it under mSync_usbcam.
     */
    public List<UVCCamera> usb_cams_list = new ArrayList<>();


    /**
     * Count of finished scan passes. At 0 the next collect_cur_devices rebuilds all cameras
     * unconditionally. Onvif_probe_finished reports true from 1 on, and adding a USB or RTSP
     * camera sets it to 1.
     */
    public static int counter_all_probes = 0;

    /**
     * Devices of the current discovery that have not finished. It starts at the number found and
     * is counted down for duplicates and for devices whose streams are all in; at 0 collection
     * runs at once.
     */
    public int cn_all_devices_to_setup = 0;
    /**
     * Start time of the current pass. collect_cur_devices uses it to space passes
     * PERIOD_repeat_DevicesFound_sec apart, measured from start to start.
     */
    long start_tick_DevicesFound = 0;

    static int err = 0;
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * AClass. That thread must have a looper, and every runnable posted below runs on it.
     */
    final Handler mHandler = new Handler();

    Context mcontext = null;
    /**
     * Copied from the ucs argument. When true, Show_to_Scr skips the file-list refresh, the
     * address dialogs and the cloud messages, and it shows a toast when a camera starts.
     */
    boolean use_CameraService = false;

    static long u_tag = 0;
    /**
     * Set first in zero_all_INALLY. start_onvif, collect_cur_devices and next_scan_devices return
     * at once while it is true, which stops runnables that were already posted.
     */
    public boolean yes_destroy = false;


    /**
     * True from a start_onvif that reused saved devices until the following collect_cur_devices.
     */
    boolean use_old_old_real_devices = false;
    /**
     * collect_cur_devices rebuilds the cameras when a pass counts more such devices than this
     * number.
     */
    int cn_real_streams = 0;  // devices with a stream address in real_devices
    /**
     * While true, collect_cur_devices does not schedule the next pass.
     * check_camera_w_break_connection sets it and clears it again before it returns.
     */
    boolean need_refresh_all_cameras = false;

    /**
     * Position in all_ip_addr_list of the next address smart connect will test.
     * smart_connect_to_all_ip_addrs resets it to 0.
     */
    int index_of_ip_addr_list = 0;
    /**
     * Number of addresses that connected during the current smart connect run. Each step counts up
     * when V.result_of_camera_connection is 2.
     */
    int cn_amount_ok_smart_connections = 0;
    /**
     * Address being tested by smart connect. The progress dialog text for par 2 in
     * mess_connect_monitor shows it.
     */
    String ip_addr_list = "";

    /**
     * Page index last applied by set_page; itActivePage compares camera numbers against it.
     */
    public static int cur_position = 0;

    AClassUtils aclassUtils;
    /**
     * Created on the first finished recording and freed by zero_all_INALLY.
     */
    SpaceCleanerClass spaceCleaner = null;

    /**
     * The order of steps matters. me and mcontext are set before anything reads them. The
     * multicast lock is taken before start_onvif starts discovery, and start_onvif also creates
     * the BigUSB object. The address scan runs only if no address list exists yet.
     */
    public AClass(Context context, boolean ucs) {
        yes_destroy = false;

        me = this;
        u_tag = System.currentTimeMillis();

        mcontext = context;
        V.targetSdk = MU.get_targetSdkVersion(context);
        V.A_NAME = mcontext.getPackageName();

        // True only when the default language is "ru"; in that case the alarm timings were
        // switched as well.
        V.it_ru = ajust_adv_settings_for_language();

        use_CameraService = ucs;
        counter_all_probes = 0;

        aclassUtils = new AClassUtils(this, mcontext);

        // Zero makes refresh_pages_after_camera_were_found show page 0 with the OTG message, not
        // page 102 with the ONVIF message, when no camera exists.
        V.it_app_for_IPcam = 0;
        lockMulticast(mcontext);
        start_onvif();

        // start NetworkFinder
        exec_task_of_ip_finder(0);
    }


    /**
     * Guards removal from all_ip_addr_list in Remove_onvif_ip_addr_from_all_ip_list.
     */
    private  final Object mSync = new Object();
    private final Object mSync_usbcam = new Object();

    /**
     * True while no address list exists; exec_task_of_ip_finder runs only in that state.
     */
    public static boolean check_zero_all_ip_addr_list() {
        return (all_ip_addr_list == null);
    }

    /**
     * Size of all_ip_addr_list, or 0 while it is null.
     */
    public static int get_count_ip_addrs_list() {

        if (all_ip_addr_list != null) {
            return all_ip_addr_list.size();
        } else {
            return 0;
        }
    }

    BigUSB bigUSB = null;

    /**
     * With it_run_parallel true, a BigUSB is created only if none exists. With false, a new one
     * always replaces the reference, as set_new_resolution does after it has destroyed the USB
     * monitor.
     */
    private void create_bigUSB_Ifneed(boolean it_run_parallel) {
        if ((bigUSB == null && it_run_parallel) || !it_run_parallel) {
            bigUSB = new BigUSB(this, mcontext, mHandler, when_not_otg_feature_runn);
        }
    }

    /**
     * Does nothing without a live instance or when all_ip_addr_list already exists, so repeated
     * calls start at most one address scan until zero_all_ip_addr_list clears the list.
     */
    public static void exec_task_of_ip_finder(int work_mode) {
        AClass aa = AClass.me;
        if (aa != null) {
            if (!check_zero_all_ip_addr_list()) return; // already get it ip_address_lisr

            Context context_use = aa.mcontext;
            new NetworkFinder(aa, context_use).execute();
        }
    }

    /**
     * Counts every entry in all_cams_list, including USB and phone cameras, and returns 0 without
     * an instance.
     */
    public static int amount_ip_cams() {
        AClass aa = AClass.me;
        int ret = (aa != null) ? aa.all_cams_list.size() : 0;
        return ret;
    }

    /**
     * Counts connected UVC cameras, and returns 0 without an instance.
     */
    public static int amount_usb_cams() {
        AClass aa = AClass.me;
        int ret = (aa != null) ? aa.usb_cams_list.size() : 0;
        return ret;
    }

    //=================================== ONVIF =====================================================
    // ======================================================================================
    public Runnable start_onvif_runn = new Runnable() {
        @Override
        public void run() {
            // next_scan_devices removes and reposts this one runnable object, so at most one pass
            // start is ever pending.
            start_onvif();
        }
    };

    /**
     * Begins one scan pass. With saved devices it skips discovery: real_devices is cleared, the
     * saved entries are copied into cur_devices and collected after 300 ms with counter_all_probes
     * at 0, so the cameras are rebuilt from them. Otherwise ONVIF discovery runs for
     * V.DiscoveryTimeout_ms and discoveryListener continues the pass. With IP cameras off, an
     * empty pass is collected after 300 ms so USB and saved cameras still start.
     */
    public void start_onvif() {
        if (yes_destroy) return;

        start_tick_DevicesFound = System.currentTimeMillis();
        cur_devices = new ArrayList<OnvifDevice>();
        use_old_old_real_devices = (old_real_devices != null);

        if (V.use_ip_cams) {
            if (use_old_old_real_devices) {
                counter_all_probes = 0;

                zero_real_devices();
                Copy_dev_list_from(cur_devices, old_real_devices);
                // Cleared here so only this first pass reuses the saved devices; later passes run
                // discovery.
                old_real_devices = null;
                mHandler.postDelayed(collect_runn, 300);

                // The return below skips the call at the end of the method, so the BigUSB object
                // is ensured here as well.
                create_bigUSB_Ifneed(true);
                return;
            } else {

                DiscoveryManager discoveryManager = new DiscoveryManager();
                discoveryManager.setDiscoveryTimeout(V.DiscoveryTimeout_ms);

                discoveryManager.discover(DiscoveryMode.ONVIF, discoveryListener);
            }
        } else {
            // Zero forces collect_cur_devices to post the camera start even though the pass found
            // nothing.
            counter_all_probes = 0;
            mHandler.postDelayed(collect_runn, 300);
        }

        create_bigUSB_Ifneed(true);
    }

    /**
     * Posted as the timeout of a pass and, from check_finish_opros_onvif_devs, at once when all
     * devices have finished; that method removes the pending timeout before it posts this one.
     */
    Runnable collect_runn = new Runnable() {
        @Override
        public void run() {
            collect_cur_devices();
        }
    };

    DiscoveryListener discoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDevicesFound(List<Device> devices) {

            // Each found device is posted to mHandler instead of being handled here, so
            // on_DevicesFound runs on the handler's thread. collect_runn is then posted as a
            // timeout: V.WAITE_ALL_ONVIF_CAMS_GET_STREAMS_ms when any device was found, otherwise
            // 0 so an empty result is collected at once.
            cn_all_devices_to_setup = devices.size();
            err = 0;
            for (final Device device : devices) {
                final OnvifDevice dev = (OnvifDevice) device;

                Runnable o = new Runnable() {
                    @Override
                    public void run() {
                        on_DevicesFound(dev);
                    }
                };
                mHandler.post(o);
            }


            int WAITE_onvif = 0;
            if (cn_all_devices_to_setup != 0) {
                WAITE_onvif = V.WAITE_ALL_ONVIF_CAMS_GET_STREAMS_ms;
            }
            mHandler.postDelayed(collect_runn, WAITE_onvif);
        }
    };

    private String Get_full_ip_w_port(OnvifDevice dev) {
        String ret = null;
        String ip_w_port = null;
        List<String> addresses = dev.getAddresses();
        if (addresses.size() > 0){
            String address = addresses.get(0);
            String[] parts = address.split("/onvif");

            if (parts.length > 0) ip_w_port = parts[0];
        }

        ret = ip_w_port;
        return ret;
    }

    /**
     * True means skip. That is the answer for an address MU.S_empty reports empty and for one
     * equal, ignoring case, to the host of a device already in cur_devices, so a device announced
     * twice in one pass is set up once.
     */
    private boolean check_existing_dev(String full_ip_w_port) {
        boolean ret = false;

        if (MU.S_empty(full_ip_w_port)) return true;

        for (OnvifDevice dev : cur_devices) {
            String full_ip_w_port1 = dev.host;
            if (full_ip_w_port1.equalsIgnoreCase(full_ip_w_port)) return true;
        }
        return ret;
    }

    /**
     * Builds a new OnvifDevice from the trimmed address with V.Username and V.Password instead of
     * using the discovered object. It adds the device to cur_devices and requests its device
     * information and media profiles; the profiles reply then requests one stream URI per profile.
     */
    private void on_DevicesFound(final OnvifDevice device) {

        String full_ip_w_port = Get_full_ip_w_port(device);

        if (check_existing_dev(full_ip_w_port)) {
            // A skipped device will never report streams, so it is taken off the count here;
            // otherwise the pass could only end on its timeout.
            cn_all_devices_to_setup--;
            return;
        }

        final OnvifDevice dev = new OnvifDevice(full_ip_w_port,
                V.Username,
                V.Password);
        dev.Init_service_info();

        final OnvifManager onvifManager = new OnvifManager();
        // Added before the requests are sent, so a device that never answers still takes part in
        // the pass, with no serial and no stream URI.
        cur_devices.add(dev);

        onvifManager.getDeviceInformation(dev, new OnvifDeviceInformationListener() {
            @Override
            public void onDeviceInformationReceived(OnvifDevice device, OnvifDeviceInformation deviceInformation) {
                // The serial orders devices in collect_cur_devices and becomes the camera identity
                // in Start_all_cameras.
                device.serial = deviceInformation.getSerialNumber();
                err = 0;
            }
        });

        onvifManager.getMediaProfiles(dev, new OnvifMediaProfilesListener() {
            @Override
            public void onMediaProfilesReceived(OnvifDevice device, List<OnvifMediaProfile> mediaProfiles) {
                // Sets how many URIs this device should deliver; repeated URIs lower it again in
                // the URI callback.
                device.set_num_streams(mediaProfiles.size());

                for (OnvifMediaProfile mediaProfile : mediaProfiles) {
                    getMediaStreamURI(onvifManager, device, mediaProfile);
                }
            }
        });
    }

    private void getMediaStreamURI(OnvifManager onvifManager, final OnvifDevice dev, OnvifMediaProfile mediaProfile) {
        // A null profile sends no request.
        if (mediaProfile != null) {
            onvifManager.getMediaStreamURI(dev, mediaProfile, new OnvifMediaStreamURIListener() {
                @Override
                public void onMediaStreamURIReceived(OnvifDevice device, OnvifMediaProfile mediaProfile, String uri) {

                    s_err = uri;
                    // Keeps the URIs of a device unique. A repeated URI lowers the expected stream
                    // count instead of being stored: two profiles that return the same URI leave
                    // one stored URI and an expected count of 1.
                    if (device.uri_mediaProfiles.indexOf(uri) == -1) {
                        device.uri_mediaProfiles.add(uri);
                    } else {
                        // the same URI was already received for another profile
                        device.dec_num_streams();
                    }

                    if (device.check_finished_streams()) {
                        check_finish_opros_onvif_devs(device);
                    }
                }
            });
        }
    }

    /**
     * Counts a device down only when cur_devices contains it, so replies that arrive after a new
     * pass replaced the list do not shorten that pass. At 0 the pending timeout is removed and
     * collection runs at once.
     */
    private void check_finish_opros_onvif_devs(OnvifDevice device) {

        if (cur_devices.indexOf(device) != -1) {
            cn_all_devices_to_setup--;
        }
        if (cn_all_devices_to_setup == 0) {
            // all onvif decives were Ok !
            mHandler.removeCallbacks(collect_runn);
            mHandler.post(collect_runn);
        }
    }


    /**
     * Ends a pass. It gives every device a serial, counts devices with at least one non-empty URI,
     * sorts by serial and decides whether to rebuild the cameras or only repair broken ones, then
     * schedules the next pass.
     */
    public void collect_cur_devices() {
        int cn_streams = 0;

        if (yes_destroy) return;

        s_err2 = "";

        if (use_old_old_real_devices) {
            // The reuse of saved devices lasts for this one collection only.
            use_old_old_real_devices = false;
        }

        for (OnvifDevice dev : cur_devices) {
            // A camera that refused its ONVIF calls for want of a login has no serial: its
            // address orders it.
            if (MU.S_empty(dev.serial)) dev.serial = dev.host;
            String serial = dev.serial;
            s_err2 += "\n" + serial;

            boolean there_are_real_stream = false;
            for (String uri : dev.uri_mediaProfiles) {
                if (!MU.S_empty(uri)) {
                    there_are_real_stream = true;
                    break;
                }
            }
            // Devices that delivered no non-empty stream URI stay: their page gets status -4 and
            // the "Enter password" button.
            if (there_are_real_stream) cn_streams++;
        }

        // ===================================================================
        List<OnvifDevice> List_o = cur_devices;

        if (List_o != null) {
            // Sorting by serial, with the host as the fallback set above, gives the same camera
            // order on every pass whatever order the replies arrived in.
            Collections.sort(List_o, new Comparator<OnvifDevice>() {
                @Override
                public int compare(final OnvifDevice lhs, OnvifDevice rhs) {
                    return lhs.serial.compareTo(rhs.serial);
                }
            });
        }


        // The camera set is rebuilt only when this pass found more devices, or more devices with
        // a stream, than are shown, or on the first pass after a reset. Otherwise the running
        // cameras are kept and only checked for broken connections.
        boolean it_update_all = (real_devices.size() < cur_devices.size()) || (cn_real_streams < cn_streams);

        // Example: two devices shown and three found gives a rebuild; three shown with two streams
        // and three found with three streams also gives a rebuild; equal counts keep the running
        // cameras.
        if (counter_all_probes == 0) it_update_all = true;

        counter_all_probes++;

        if (it_update_all) {
            // The list itself becomes real_devices. start_onvif gives the next pass a new list, so
            // this one stays as it is.
            real_devices = cur_devices;
            cn_real_streams = cn_streams;

            // par 2 reaches Start_all_cameras as it_push_BUT_WIFI. par4 is 1 for an empty result,
            // and Show_to_Scr then keeps cameras that were started earlier.
            postmes(V.mes_OnvifFound_finished, 2, 0, 0, (real_devices != null && real_devices.size() > 0) ? 0 : 1, "", "", 0, null);

        } else if (all_cams_list.size() > 0) {
            // set camera with break connection ::: when we have -- it_update_all == false
            check_camera_w_break_connection();
        }

        // Schedules the next pass PERIOD_repeat_DevicesFound_sec after this one started. With a 30
        // s period and a pass that took 12 s, the delay is 18 s; a pass longer than the period, or
        // an unset start time, gives 0.
        long next_step = System.currentTimeMillis() - start_tick_DevicesFound;
        next_step = V.PERIOD_repeat_DevicesFound_sec * 1000 - next_step;
        if (next_step < 0 || start_tick_DevicesFound == 0) next_step = 0;
        if (!need_refresh_all_cameras) next_scan_devices(0 + next_step);
    }

    /**
     * Does nothing with IP cameras off, so in that mode no further pass follows the first. Any
     * pending start is removed first so only one is queued, and a negative delay means one full
     * period.
     */
    public void next_scan_devices(long post_delay_ms) {

        if (!V.use_ip_cams) return;

        try {
            mHandler.removeCallbacks(start_onvif_runn);

            if (yes_destroy) return;

            if (post_delay_ms < 0) post_delay_ms = V.PERIOD_repeat_DevicesFound_sec * 1000;

            mHandler.postDelayed(start_onvif_runn, post_delay_ms);
        } catch (Exception e) {

        }
    }

    /**
     * Moves UI work to mHandler: Show_to_Scr runs after post_delay_ms with these arguments. The
     * meaning of par to par4 and of the two strings depends on code_message.
     */
    public void postmes(final int code_message, final int par, final int par2, final int par3, final int par4, final String s_param, final String s_param2, int post_delay_ms, final Object object) {
        try {
            Runnable o = new Runnable() {
                @Override
                public void run() {
                    Show_to_Scr(code_message, par, par2, par3, par4, s_param, s_param2, object);
                }
            };
            mHandler.postDelayed(o, post_delay_ms);
        } catch (Exception e) {
            err = 0;
        }
    }

    /**
     * Returns without MainActivity.me; otherwise it posts page 0 to be shown with no delay.
     */
    public void reset_pages(int it_push_BUT_WIFI) {

        if (MainActivity.me == null) return;
        amount_ip_cams();

        int set_pos = 0;

        set_page(set_pos,0);
    }

    /**
     * Handles one message on the handler thread. A case may set mess, which is passed to show_mess
     * at the end for how_much_time_show_mess, 5 by default and 3 for recording messages.
     * Exceptions thrown by any case are swallowed, so that last step still runs.
     */
    private void Show_to_Scr(int code_message, int par, int par2, int par3, int par4, String s_param, String s_param2, Object object) {

        String mess = null;

        int how_much_time_show_mess = 5;

        try {
            switch (code_message) {
                case V.mes_OnvifFound:
                case V.mes_onCreateViewFragment:
                case V.mes_onSurfaceTextureDestroyed:
                case V.mes_onSurfaceTextureAvailable:
                case V.mes_free_codec:
                case V.mess_information:
                    if (!MU.S_empty(s_param)) mess = s_param;
                    break;
                case V.mes_OnvifFound_finished:
                    // An empty result (par4 1) does not restart the cameras once Start_all_cameras
                    // has run at least once, so USB and saved cameras keep running. The first
                    // start happens even when nothing was found.
                    if (!(par4 == 1 && i_counter_start_all_cameras > 0)) Start_all_cameras(par);
                    break;
                case V.mess_update_uri_index:
                    SettingsActivity.Read_Save_target_uri_index(null, mcontext, s_param, par, true);
                    break;
                case V.mess_change_cam_status:
                    // par 101 passes the check even without an activity and takes its title from
                    // s_param, but the page change itself still needs MainActivity.me. par 99 also
                    // opens the purchase screen.
                    boolean enabled = (MainActivity.me != null || par == 101);

                    if (enabled) {
                        String title = aclassUtils.get_title_of_label_fragment(par2, par);
                        if (par == 101) title = s_param;

                        if (MainActivity.me != null){
                            MainActivity.me.change_page(par2, title, par, s_param);
                            if (par == 99)  MainActivity.show_to_buy(mcontext, ADIronS.FROM_LEGAL);
                        }
                    }
                    break;
                case V.mess_change_menu_status:
                    // change menu
                    if (MainActivity.me != null) {
                        MainActivity.me.change_munu_page(par2, par, par3);
                    }
                    break;
                case V.mes_motion_detected_changed:
                    DtcClass dtc_Obj = null;
                    Rect rect_in_surface2 = null;
                    int max_process_frame_ms = 0;
                    boolean disable_touch = false;

                    // par2 is the camera index. Nothing is shown when that camera has no detector
                    // object.
                    NewCamera ac = get_NewCamera(par2);
                    if (ac != null) dtc_Obj = ac.dtc_Obj;

                    if (dtc_Obj != null) {

                        if (ac.multitouch != null) disable_touch = ac.multitouch.check_visible_min_zoom();


                        // Touch stays enabled for the phone camera whatever the zoom check
                        // returned.
                        if (ac.it_android_camera) disable_touch = false;

                        rect_in_surface2 = ac.rect_in_surface2;
                        max_process_frame_ms = dtc_Obj.max_process_frame_ms;

                        // Only the largest areas, up to DtcClass.MAX_SUPER_REGIONS_TO_VIEW, are
                        // passed to the view together with the matrix size.
                        ArrayList<Rect> info = dtc_Obj.generate_list_of_super_areas_gabarit(DtcClass.MAX_SUPER_REGIONS_TO_VIEW);
                        if (MainActivity.me != null) MainActivity.me.show_motion_detection(par2, par, max_process_frame_ms, disable_touch, par3, rect_in_surface2, info, dtc_Obj.summa_matrix_width, dtc_Obj.summa_matrix_height);
                    }
                    break;
                case V.mes_media_encorder:
                    // video writing started / stopped, photo saved
                    how_much_time_show_mess = 3;
                    // par 1 changes only the recording indicator below. par 0 refreshes the file
                    // list and checks disk space. par 2 shows a photo toast outside the service
                    // and skips the indicator.
                    if (par != 1) {
                        if (par == 0) {
                            if (!use_CameraService) {
                                update_film_list_IfCan();
                            }
                            // A recording ended: free space in its folder (s_param, s_param2),
                            // then badge its page (par4) if records were deleted.
                            if (spaceCleaner == null) spaceCleaner = new SpaceCleanerClass(mcontext);
                            final int page = par4;
                            // par3 and both folder strings go to check_space. The callback badges
                            // page par4 only when SpaceCleanerClass.cn_files_deleted is above 0.
                            spaceCleaner.check_space(s_param, s_param2, par3, new Runnable() {
                                @Override
                                public void run() {
                                    if (SpaceCleanerClass.cn_files_deleted > 0 && MainActivity.me != null) MainActivity.me.show_disk_cleaner(page);
                                }
                            });
                        } else if (par == 2 && !use_CameraService) {
                            mess = MU.s(mcontext, R.string.photo_saved);
                        }
                    }
                    try {
                        if (MainActivity.me != null && par != 2) MainActivity.me.show_start_stop_video_writing(par4, par, par2, par2);
                    } catch (Exception e) {
                    }
                    break;

                case V.mes_start_camera:
                    if (use_CameraService) {
                        // Camera numbers shown to the user start at 1, so par 0 reads [1].
                        show_mess(MU.s(mcontext, R.string.camera_started) + " [" + (par + 1) + "]", 3);
                    }
                    break;
                case V.mess_ip_addr:
                    if (!use_CameraService) {
                        // A negative count marks the end of the address scan: the wait dialog
                        // closes and ONVIF addresses leave the list. Otherwise par is the number
                        // of addresses found so far.
                        if (par<0) {
                            CallDialog.finish_wait_dialog_IfCan();
                            Remove_onvif_ip_addr_from_all_ip_list();
                        } else {
                            String progress_mess = MU.s(mcontext, R.string.Total_addresses_found) + ":  " + par;
                            CallDialog.show_text_progress(CallDialog.wait_dialog, progress_mess, 0);
                        }
                    }
                    break;

                case V.mess_connect_monitor:
                    String done_mess = MU.s(mcontext, R.string.Done) + ":  " + par2 + "%";
                    // par selects the dialog: 1 is the single-camera test and 2 is smart connect,
                    // which also shows the address under test. par2 is the percentage done.
                    if (par == 1) {
                        CallDialog.show_text_progress(CallDialog.wait_1_connect_dialog, done_mess, 0);
                    } else if (par == 2) {
                        String ip_mess = MU.s(mcontext, R.string.ip_addr) + ":  " + ip_addr_list + "\n" + done_mess;
                        CallDialog.show_text_progress(CallDialog.wait_smart_connect_dialog, ip_mess, 1);
                    }
                    break;

                case V.mes_cloud:
                    // show msg from cloud
                    String cloud_msg = null;

                    // par is the cloud result code. Only the three codes below produce text; any
                    // other code leaves cloud_msg null.
                    if (par == BigSardine.ERROR_NO_INTERNET) {
                        cloud_msg = MU.s(mcontext, R.string.no_internet);
                    } else if (par == BigSardine.ERROR_NOLEGAL_ACCOUNT) {
                        cloud_msg = MU.s(mcontext, R.string.nolegal_account);
                    } else if (par == BigSardine.NO_ERROR_GET_LIST) {
                        cloud_msg = MU.s(mcontext, R.string.cloud_info) + ":  " + par3 + " " + MU.s(mcontext, R.string.files);
                        if (par2 == BigSardine.NEED_SHOW_DIALOG) {
                            // par4 holds a size scaled by BigSardine.MULTI_COEFF, which is
                            // converted back to megabytes for display.
                            cloud_msg += ",  " + Utils.get_float_from_multi_coeff((int)BigSardine.MULTI_COEFF, par4) +" Mb.";
                            cloud_msg += "\n\n" + MU.s(mcontext, R.string.cloud_ready);
                        }
                    }
                    if (!use_CameraService) {
                        // par2 at 0 shows nothing. With NEED_SHOW_DIALOG both a toast and an info
                        // dialog are shown.
                        if (par2 != 0) mess = cloud_msg;
                        if (par2 == BigSardine.NEED_SHOW_DIALOG) {
                            String title = MU.s(mcontext, R.string.cloud_info);
                            SettingsActivity.show_info(AClassUtils.get_activity_context(), title, mHandler, null, cloud_msg, null, 0);
                        }
                    }
                    break;

                case V.mes_common_info:
                    // show toast text
                    if (!MU.S_empty(s_param2)) {
                        try {
                            s_err = s_param2;
                        }catch (Exception e){}
                        mess = s_param2;
                    }
                    break;

                case V.mes_show_ad:
                    if (MainActivity.me != null) MainActivity.me.change_button_adv(par2);
                    break;
                case V.mes_restart_usbcam:
                    try {
                        // par2 is the camera index; the resolution is set to 2.
                        do_change_hd_resolution(mcontext, par2, 2, mHandler);
                    } catch (Exception e) {

                    }

                    break;
                default:
                    break;
            }
        }catch (Exception e) {}

        // Called for every message, including when mess stayed null.
        show_mess(mess, how_much_time_show_mess);
    }

    /**
     * cur_position changes on the handler thread just before the page is shown. A negative delay
     * becomes 1000 ms.
     */
    private void set_page(final int cam_index, int delayMillis){

        Runnable o = new Runnable() {
            @Override
            public void run() {

                cur_position = cam_index;
                MainActivity.me.show_page(cam_index);
            }
        };

        if (delayMillis < 0) delayMillis = 1000;
        mHandler.postDelayed(o, delayMillis);
    }

    /**
     * When BigUSB.can_refresh_screen is false and the call did not come with it_push_BUT_WIFI 2,
     * the camera threads start at once and false tells Start_all_cameras not to reset the pages.
     * Otherwise the pager is rebuilt, a notice page is set when no camera exists, and the threads
     * start after a delay.
     */
    private boolean refresh_pages_after_camera_were_found(int it_push_BUT_WIFI){

        if (!BigUSB.can_refresh_screen(mcontext) && it_push_BUT_WIFI != 2) {
            start_thread_all_cam();
            return false;
        }

        int amount = amount_ip_cams();
        if (MainActivity.me != null) MainActivity.me.setup_SectionsPagerAdapter(true);

        if (amount == 0) {
            // Page 102 with the ONVIF message is the default. With V.it_app_for_IPcam 0, as the
            // constructor sets it, page 0 is used and the text depends on whether the device
            // reports OTG support.
            int next_page = 102;
            String mess = MU.s(mcontext, R.string.onvif_not_found);

            if (V.it_app_for_IPcam == 0) {
                next_page = 0;
                boolean there_are_otg = BigUSB.hasSystemFeature(mcontext, null);
                mess = (!there_are_otg) ? MU.s(mcontext, R.string.otg_not_found): MU.s(mcontext, R.string.it_support_otg);
            }
            if (MainActivity.me != null) {
                    MainActivity.me.change_page(0, mess, next_page, null);
            }
        }

        // Waits 2000 ms when no BigUSB exists yet, else 1000 ms, before the threads start.
        int delayMillis = (bigUSB == null) ? 2000 : 1000;

        mHandler.postDelayed(start_thread_all_cam_runn, delayMillis);

        return true;
    }

    final Runnable start_thread_all_cam_runn = new Runnable() {
        @Override
        public void run() {
            start_thread_all_cam();
        }
    };


    /**
     * Starts the thread of every camera in the list, then makes sure a BigUSB exists. An exception
     * from one camera ends the loop for the rest.
     */
    public void start_thread_all_cam() {
        try {
            for (NewCamera cam_gui : all_cams_list) {
                if (cam_gui != null) {
                    cam_gui.start_thread(0, false);
                }
            }
        } catch (Exception e) {
        }

        create_bigUSB_Ifneed(true);
    }

    public void stop_all_cameras(boolean it_close) {

        // An exception from one camera is swallowed so the others still stop.
        for (NewCamera cam_gui : all_cams_list) {
            if (cam_gui != null) {
                try {
                    cam_gui.stop_camera();
                } catch (Exception e) {
                    err = 0;
                }
            }
        }
    }

    /**
     * Drops the references without stopping the cameras. Start_all_cameras and zero_all_INALLY
     * stop them before they call this.
     */
    public void clear_all_cameras() {
        all_cams_list = new ArrayList<>();
    }

    public void zero_all_usb_cameras() {
        usb_cams_list = new ArrayList<>();
    }

    public void zero_all_cameras() {

        clear_all_cameras();

        // The ONVIF addresses are collected again when the cameras are rebuilt.
        ip_addrs_onvif = new ArrayList<String>();
    }


    /**
     * Both lists are replaced, not cleared, so code that still holds the old lists keeps their
     * contents.
     */
    public static void zero_real_devices() {
        real_devices = new ArrayList<OnvifDevice>();
        ip_addrs_onvif = new ArrayList<String>();

    }

    /**
     * Returns to the state in which exec_task_of_ip_finder starts a new address scan.
     */
    public static void zero_all_ip_addr_list() {
        NetworkFinder.ipString = null;
        all_ip_addr_list = null;
    }

    /**
     * Downgrades HD_capture when V.STABIL is below 1 and HD_capture is 3: it becomes 2 and is
     * saved, and 0 is returned. Any other combination keeps the value and returns 1.
     */
    private int Reset_free_funcs_IfNeed(){
        int ret = 0;
        boolean checklicense = (V.STABIL >= 1) || V.HD_capture != 3;
        ret = (checklicense) ? 1 : 0;
        if (!checklicense){
                V.HD_capture = 2;
                SettingsActivity.Save_int_pref(null, MU.s(mcontext, R.string.HD_capture), V.HD_capture);
        }
        return ret;
    }

    /**
     * Tears the instance down. yes_finaly adds the reset of the static settings for a full stop.
     * In every case the serial and cloud lists are written and me is cleared.
     */
    public void zero_all_INALLY(boolean yes_finaly) {

        // Set before anything else, so runnables that are still queued return at once.
        yes_destroy = true;

        // Both pass runnables are removed, so no new scan pass or collection is queued.
        mHandler.removeCallbacks(start_onvif_runn);
        mHandler.removeCallbacks(collect_runn);

        stop_all_cameras(true);
        zero_all_usb_cameras();
        zero_all_cameras();
        if (spaceCleaner != null) spaceCleaner.do_free();

        zero_real_devices();

        Logs.destroy_IfCan();

        // Relies on a BigUSB having been created, which start_onvif does.
        bigUSB.myUSB_monitor_destroy();


        unlockMulticast_IfCan();

        if (yes_finaly) {

            SettingsActivity.Need_show_warning_non_legal_disk_space_allocation_index = false;

            // With the old-cameras start code the devices are copied for the next instance's first
            // pass; otherwise any saved copy is dropped.
            if (V.start_service_code == V.start_service_code_W_OLD_CAMERAS) {
                save_real_devices();
            } else {
                old_real_devices = null;
            }

            V.landscape = true;
            V.now_unlegal_camera = false;

            Media_VideoBuf_Encoder.what_my_video_codec = -1;

            zero_all_ip_addr_list();
            Reset_free_funcs_IfNeed();

            counter_all_probes = 0;

            cur_position = 0;
        }

        SettingsActivity.Read_Write_stroka_all_serials(mcontext, null, 1);
        MyCloud.Read_Write_all_cloud_list(SettingsActivity.pref, 1);

        // Last step, so the static helpers see no instance once the teardown has finished.
        AClass.me = null;
    }


    /**
     * Replaces old_real_devices with copies of the entries in real_devices, so the next instance
     * gets separate objects.
     */
    public void save_real_devices() {
        old_real_devices = new ArrayList<OnvifDevice>();
        List<OnvifDevice> from_real_devices = real_devices;

        Copy_dev_list_from(old_real_devices, from_real_devices);

    }

    /**
     * Copies host, user name, password, serial and stream URIs into new OnvifDevice objects, which
     * are initialised the same way on_DevicesFound initialises its devices, and appends them to
     * to_list_dev.
     */
    private void Copy_dev_list_from(List<OnvifDevice> to_list_dev, List<OnvifDevice> from_real_devices) {

        for (OnvifDevice dev : from_real_devices) {

            String hostname = dev.host;
            String username = dev.getUsername();
            String password = dev.getPassword();

            OnvifDevice old_dev = new OnvifDevice(hostname, username, password);
            old_dev.Init_service_info();
            to_list_dev.add(old_dev);

            old_dev.serial = dev.serial;

            for (String uri : dev.uri_mediaProfiles) {
                old_dev.uri_mediaProfiles.add(uri);
            }
        }
    }

    /**
     * Returns cam_index when it is in range and that camera has a stream; otherwise the index of
     * the first camera with a stream, or cam_index unchanged if none has one. Example: with
     * cameras 0 to 2 and index 5, the search returns the first streaming one.
     */
    private int check_legal_camera_index(int cam_index) {
        int ret = cam_index;

        int amount_cams = all_cams_list.size();
        int num_cam = 0;

        try {
            if (cam_index < amount_cams && all_cams_list.get(cam_index).exists_stream) {
                ret = cam_index;
            } else {
                for (NewCamera ac : all_cams_list) {
                    if (ac.exists_stream) {
                        ret = num_cam;
                        break;
                    }
                    num_cam++;
                }
            }

        } catch (Exception e) {
        }

        return ret;
    }


    // ================================ WORKER ===========================================

    public static boolean itActivePage(int cam_num){

        // True when cam_num is the page last set by set_page.
        return (cur_position == cam_num);
    }

    /**
     * Returns null for an index at or beyond the list size.
     */
    public NewCamera get_NewCamera(int cam_index) {
        NewCamera ret = null;
        int num_cams = all_cams_list.size();
        if (cam_index >= num_cams) return ret;

        ret = all_cams_list.get(cam_index);

        return ret;
    }

    /**
     * Refreshes the file list only when MyFilesApp is open and AppPlay is not.
     */
    private void update_film_list_IfCan() {
        try {
            boolean it_run_main_app = (AppPlay.me != null || MyFilesApp.me != null);
            if (it_run_main_app && AppPlay.me == null) {
                MyFilesApp.me.upate_file_list(200);
            }
        } catch (Exception e) {
        }
    }

    //================================ NON-ONVIF =======================================

    int i_counter_start_all_cameras = 0;

    /**
     * Rebuilds all_cams_list from scratch. The old cameras are stopped, USB cameras come first,
     * then the phone camera if enabled, then ONVIF devices while fewer than 15 cameras exist, then
     * saved RTSP cameras, and finally the pages are refreshed. i_counter_start_all_cameras counts
     * the calls for the empty-result check in Show_to_Scr.
     */
    void Start_all_cameras(int it_push_BUT_WIFI) {

        NewCamera cam_gui;

        i_counter_start_all_cameras++;


        try {


            int num_cam = 0;

            stop_all_cameras(false);
            zero_all_cameras();

            if (MainActivity.me != null && !use_CameraService ) {
                MainActivity.me.load_current_layout_IfCan();
            }

            // Each camera gets its position in all_cams_list as its index, so indexes match pages.
            num_cam = all_cams_list.size();

            for (UVCCamera cam_usb : usb_cams_list) {
                try {
                    NewCamera cam_gui_USB = new NewCamera(this, mcontext);
                    cam_gui_USB.set_uri_mediaProfiles(-1, null);
                    cam_gui_USB.set_usb_cam(cam_usb);
                    String pref_name = cam_usb.getDeviceName();

                    // A USB camera without a device name gets no entry.
                    if (pref_name != null) {
                        cam_gui_USB.start_netcam(pref_name, pref_name, num_cam, null, 0);

                        all_cams_list.add(cam_gui_USB);
                        num_cam++;
                    }
                } catch (Exception e) {
                }
            }
            if (V.use_android_camera) {
                // Given the next free index, so it follows the USB cameras.
                cam_gui = setup_android_camera(all_cams_list.size());
                all_cams_list.add(cam_gui);
            }

                num_cam = all_cams_list.size();

                if (real_devices != null) {
                    for (OnvifDevice dev : real_devices) {

                        String v_serial = dev.serial;

                        String uri = "";
                        boolean find_uri = (dev.uri_mediaProfiles.size() > 0);
                        if (find_uri) {
                            uri = dev.uri_mediaProfiles.get(0);
                            // The first URI of each device gives the address recorded in
                            // ip_addrs_onvif. A device with no URI still gets a camera, with an
                            // empty URI.
                            String ip_addr_only = MU.extract_ip_addr_only(mcontext, uri, v_serial, false);
                            ip_addrs_onvif.add(ip_addr_only);

                            s_err = "";
                        } else {
                            s_err = uri;
                            s_err = "";
                        }

                        try {

                            // Example: three USB cameras plus the phone camera leave room for
                            // eleven ONVIF devices.
                            if (num_cam < 15) {
                                cam_gui = new NewCamera(this, mcontext);
                                cam_gui.set_uri_mediaProfiles(0, dev.uri_mediaProfiles);
                                cam_gui.start_netcam(uri, v_serial, num_cam, null, 0);


                                all_cams_list.add(cam_gui);
                                num_cam++;
                            }
                        } catch (Exception e) {
                        }
                    }
                }


                // ONVIF addresses leave all_ip_addr_list so smart connect does not test them.
                // Saved RTSP cameras are then appended after the ONVIF ones.
                Remove_onvif_ip_addr_from_all_ip_list();
                Start_all_cameras_non_onvif_IfCan();

        } catch (Exception e) {
            err = 0;
        }

        // show page
        if (refresh_pages_after_camera_were_found(it_push_BUT_WIFI)) reset_pages(it_push_BUT_WIFI);
    }

    /**
     * Starts, in add mode 0, every saved serial that MU.Check_non_onvif_cam accepts and that is
     * neither a USB nor a phone camera.
     */
    public void Start_all_cameras_non_onvif_IfCan(){

            for (String serial:SettingsActivity.list_of_all_serials){

                boolean non_onvif_cam = MU.Check_non_onvif_cam(serial);
                boolean usb_cam = MU.Check_usb_cam(serial);
                boolean android_cam = MU.Check_android_camera(serial);

                if (!usb_cam && !android_cam && non_onvif_cam) start_non_onvif_camera(mcontext, mHandler, serial, 0);
            }
    }

    /**
     * Builds a status line for the first two cameras. Example: r=2cur=2 draw=1 fps=25  draw=0
     * followed by a newline.
     */
    private String get_test_stroka(){

        String cams_state = "";

        if (all_cams_list.size() > 0) {
            NewCamera  cam = all_cams_list.get(0);
            cams_state += " draw=" + cam.ok_draw_frame;
            cams_state += " fps=" + cam.fps;
        } else { cams_state += "  // "; }

        if (all_cams_list.size() > 1) {
            NewCamera  cam = all_cams_list.get(1);
            cams_state += "  draw=" + cam.ok_draw_frame;
        }

        return "r=" + real_devices.size() + "cur=" + cur_devices.size() + cams_state + "\n";

    }

    /**
     * Stops the camera, forgets the USB cameras and destroys the USB monitor. After 2000 ms a new
     * BigUSB is forced, which can report the USB cameras again.
     */
    public void set_new_resolution(NewCamera cam_gui, Handler mHandler) {

        cam_gui.stop_camera();
        usb_cams_list.clear();

        bigUSB.myUSB_monitor_destroy();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                create_bigUSB_Ifneed(false);
            }
        }, 2000);
    }

    /**
     * Matches against the camera serials, ignoring case.
     */
    private boolean check_cam_exists(String serial) {
        for (NewCamera cam_OK : all_cams_list) {
            if (cam_OK.serial.equalsIgnoreCase(serial)) return true;
        }
        return false;
    }

    /**
     * Sets up the phone camera with the frame size chosen by V.HD_capture_phone. The camera is
     * returned even when setup threw part way, so the caller always gets an object to add.
     */
    public NewCamera setup_android_camera(int num_cam) {
        NewCamera cam_gui = new NewCamera(this, mcontext);

        try {
            cam_gui.set_uri_mediaProfiles(-1, null);

            Size hd_size = AndroidCamera.Get_frame_size_phone(V.HD_capture_phone);
            int width = hd_size.getWidth();
            int height = hd_size.getHeight();

            Context context = mcontext.getApplicationContext();
            AndroidCamera an_cam = new AndroidCamera(context, cam_gui, width, height);
            cam_gui.set_android_cam(an_cam);

            int counter = 0;

            cam_gui.start_netcam("Smartphone camera", "Smartphone camera", num_cam, null, counter);

        } catch (Exception e) {
        }
        return cam_gui;
    }


    /**
     * Closes the settings screen, removes the pages and posts a camera rebuild. par4 is 0 there,
     * so Start_all_cameras always runs.
     */
    public void refresh_all_pages_after_add_del_cams(Handler mHandler, final int it_push_BUT_WIFI){

        SettingsActivity.finish_IfCan();

        if (MainActivity.me != null) {
            MainActivity.me.removePages();

        }

        postmes(V.mes_OnvifFound_finished, it_push_BUT_WIFI, 0, 0, 0, "", "", 0, null);
    }

    // test_before_connect: 0 - add camera, 1 - test connection and show result, 2 - smart connect to the next ip address
    public void start_non_onvif_camera(final Context context, final Handler mHandler, final String rtsp_uri, int test_before_connect){

        // test_before_connect 0 adds a saved camera; 1 tests an address and shows the result; 2 is
        // one smart connect step, which always continues with the next address, whether it fails,
        // is a duplicate or finds the list full. Setting counter_all_probes to 1 makes
        // Onvif_probe_finished true and stops a later pass from forcing a rebuild on its own.
        counter_all_probes = 1;

        // A null address in mode 2 is an ONVIF address that smart connect skips.
        if (test_before_connect == 2 && rtsp_uri == null) {
            V.result_of_camera_connection = 0;
            start_non_onvif_next_camera(context, mHandler);
            return;
        }

       NewCamera cam_gui = null;


        try {

            int num_cam = all_cams_list.size();

            // With 15 cameras, only mode 2 gets a reply, which moves on to the next address.
            if (all_cams_list.size() < 15) {

                V.result_of_camera_connection = 0;

                    // A camera with the same address, ignoring case, stops modes 0 and 1. Mode 1
                    // reports it in a dialog, and mode 0 returns without a message.
                    if (test_before_connect != 2) {
                        for (NewCamera cam_gui_tmp:all_cams_list){
                            if (cam_gui_tmp.rtsp_uri.equalsIgnoreCase(rtsp_uri)) {
                                String mes = MU.s(context, R.string.connect_the_camera_BAD);
                                if (test_before_connect == 1){
                                    String mes2 = MU.s(context, R.string.the_same_camera_info);

                                    SettingsActivity.show_info(context, mes, mHandler, null, mes2, null, 0);
                                } else if (test_before_connect == 2){
                                    // next IP address
                                    start_non_onvif_next_camera(context, mHandler);
                                }

                                return;
                            }
                        }
                    }
                    cam_gui = new NewCamera(this, context);

                    // Only mode 0 keeps the camera in the list; modes 1 and 2 use it for the test
                    // alone.
                    if (test_before_connect == 0) {
                        try {
                            all_cams_list.add(cam_gui);
                        } catch (Exception e) {

                        }
                    }

                    // Candidate URIs start with the given address, followed by one URL per Alarmer
                    // stream, with duplicates dropped.
                    List<String> uri_mediaProfiles = new ArrayList<>();
                    uri_mediaProfiles.add(rtsp_uri);

                    String[] aliarm_streams;
                    aliarm_streams = Alarmer.all_streams;

                    for (String stream : aliarm_streams) {
                        String new_url = Alarmer.construct_rtsp_url(rtsp_uri, stream);
                        err = 0;
                        if (uri_mediaProfiles.indexOf(new_url) == -1) {
                            uri_mediaProfiles.add(new_url);
                        }
                    }
                    cam_gui.set_uri_mediaProfiles(0, uri_mediaProfiles);


                Runnable run_before_thread = null;

                // Mode 1 closes the wait dialog and shows the result once the test has run; mode 2
                // moves on to the next address.
                if (test_before_connect == 1){
                    // if not work, we see result, and run show_result_of_camera_connection() - with call dialog
                    run_before_thread = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (CallDialog.me != null) CallDialog.me.dialog.cancel();
                            } catch (Exception e) {
                            }

                            show_result_of_camera_connection(context, rtsp_uri, V.result_of_camera_connection, mHandler);
                            V.result_of_camera_connection = 0;
                        }
                    };

                    if (MainActivity.me != null) {
                        CallDialog.wait_1_connect_dialog =   MainActivity.me.show_waiting_finish_connec_camera(context);
                    }
                } else if (test_before_connect == 2){
                         run_before_thread = new Runnable() {
                                @Override
                                public void run() {
                                    // next IP address
                                    start_non_onvif_next_camera(context, mHandler);
                                }
                            };
                }

                // The index is the list size before the add. Modes 1 and 2 start their thread at
                // once, while mode 0 waits for start_thread_all_cam.
                cam_gui.start_netcam(rtsp_uri, rtsp_uri, num_cam, run_before_thread, test_before_connect);

                if (test_before_connect != 0) cam_gui.start_thread(0, true);
            } else if (test_before_connect == 2) {
                V.result_of_camera_connection = 0;
                start_non_onvif_next_camera(context, mHandler);
            }

        } catch (Exception e){
            err = 0;  // for debugger
            // A failure in mode 2 still moves on, so the smart connect chain does not stop.
            if (test_before_connect == 2) {
                V.result_of_camera_connection = 0;
                start_non_onvif_next_camera(context, mHandler);
            }
        }
    }


    /**
     * Shows a dialog with the test result. A good result offers OK, which rebuilds the pages with
     * the camera; a bad one offers try again, which reopens the add-camera dialog, and sets an
     * icon.
     */
    private void show_result_of_camera_connection(final Context context, final String url, int connection_result, final Handler mHandler) {

        String ru_text = MU.s(context, R.string.connect_the_camera_OK);
        // Results 0 and 1 count as bad; 2 and above count as good.
        final boolean it_bad_connection = (connection_result < 2);
        String ok_text = null;
        String done_text = null;
        String camera_OK_text = MU.s(context, R.string.connect_the_camera_OK_comment) + "\n\n";
        int icon = -1;

        Runnable Show_cam_to_page = new Runnable() {
            @Override
            public void run() {
                if (!it_bad_connection) {
                    refresh_all_pages_after_add_del_cams(mHandler, 1);
                }
            }
        };

        Runnable show_call_dial_to_add_camera = new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String mess = MU.s(context, R.string.add_non_onvif_cam);
                        SettingsActivity.show_info(context, mess, mHandler, null, null, null, 0);
                    }
                });
            }
        };

        Runnable call_add_camera_runn = null;

        if (it_bad_connection) {
            ru_text = MU.s(context, R.string.connect_the_camera_BAD);
            ok_text = MU.s(context, R.string.try_again);
            camera_OK_text = MU.s(context, R.string.connect_the_camera_BAD_comment);
            call_add_camera_runn = new Runnable() {
                @Override
                public void run() {

                    if (MainActivity.me != null) {
                        MainActivity.me.call_add_non_onvif_cam(context, mHandler);
                    }
                }
            };
            icon = R.drawable.setup44_blue;
            // A bad result rebuilds no pages.
            Show_cam_to_page = null;
        } else {
            done_text = MU.s(context, R.string.OK);
        }

        new CallDialog(context, ru_text, mHandler, call_add_camera_runn, Show_cam_to_page, camera_OK_text, ok_text, done_text, null, null, Show_cam_to_page, icon, show_call_dial_to_add_camera, -1, null);
    }


    /**
     * Resets static state before an instance exists. Saved devices survive only with the
     * old-cameras start code.
     */
    public static void init_vars() {
        V.i_work_HD_RESOLUTION = false;

        AClass.zero_real_devices();

        if (V.start_service_code != V.start_service_code_W_OLD_CAMERAS) {
            AClass.old_real_devices = null;
        }

        V.it_ru = false;

    }

    /**
     * Called when a pass keeps the running cameras. If any IP camera has ok_draw_frame 104, those
     * flags go back to 0 and a full rebuild is posted after 2000 ms. Otherwise IP cameras with
     * ok_draw_frame -3 get their thread restarted.
     */
    private void check_camera_w_break_connection() {

        err = 0;

        List<NewCamera> broken_cameras = new ArrayList<>();

        need_refresh_all_cameras = false;

        for (NewCamera cam_gui : all_cams_list) {
            // Each iteration overwrites the flag; the list size below sets its final value.
            need_refresh_all_cameras = cam_gui.ok_draw_frame == 104 && cam_gui.is_any_ip_cam();

            if (need_refresh_all_cameras) broken_cameras.add(cam_gui);
        }

        need_refresh_all_cameras =  broken_cameras.size() > 0;

        if (need_refresh_all_cameras) {
            Show_toast("need_refresh_all_cameras");
            for (NewCamera cam_gui : broken_cameras) {
                cam_gui.ok_draw_frame = 0;
            }
            postmes(V.mes_OnvifFound_finished, 2, 0, 0, 0, "", "", 2000, null);

            // Cleared before returning, so the flag is set only while this method runs.
            need_refresh_all_cameras = false;

            return;
        }


        for (NewCamera cam_gui : all_cams_list) {
            boolean need_restart = cam_gui.is_any_ip_cam() && cam_gui.ok_draw_frame == -3;

            if (need_restart) {
                // -3 is passed on to start_thread together with the restart.
                cam_gui.start_thread(-3, false);
            }
        }

    }


    /**
     * USB cameras are removed at once; other cameras first ask for confirmation, showing ip_addr.
     * Removal takes the serial out of the saved list, writes it, drops its cloud entry and
     * rebuilds the pages.
     */
    public void delete_cam(final Context context, final Handler mHandler, final String serial, String ip_addr) {

        final Runnable do_remove_cam = new Runnable() {
            @Override
            public void run() {
                AClass.delete_camera(mcontext, serial);
                refresh_all_pages_after_add_del_cams(mHandler, 2);
            }
        };


        boolean legal_cam = MU.Check_usb_cam(serial);

        String mess_title = MU.s(context, R.string.delete_cam);
        if (!legal_cam) {
            String mess_text = MU.s(context, R.string.delete_cam) + " " + ip_addr + "?";
            SettingsActivity.show_info(context, mess_title, mHandler, do_remove_cam, mess_text, null, 0);
        } else {
            do_remove_cam.run();
        }
    }

    private void start_non_onvif_next_camera(final Context context, final Handler mHandler) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (V.result_of_camera_connection == 2) {
                    cn_amount_ok_smart_connections++;
                    AppPlay.vibrate(context, 320L);
                }

                String mess = MU.s(mcontext, R.string.connect_the_camera_BAD_info) + ":  " + cn_amount_ok_smart_connections;
                CallDialog.show_text_progress(CallDialog.wait_smart_connect_dialog, mess, 0);

                String stream = Alarmer.all_streams[0];

                // Ends the chain: the wait dialog closes. With no success an info dialog reports
                // it; otherwise the add dialog closes and the pages are rebuilt with the new
                // cameras.
                if (index_of_ip_addr_list >= all_ip_addr_list.size() || V.dialog_aborted) {
                    // all addresses were tried or the dialog was closed
                    CallDialog.wait_smart_connect_dialog_IfCan();
                    if (cn_amount_ok_smart_connections > 0) {
                        CallDialog.finish_add_camera_dialog_IfCan();
                    }
                    String mess_text = MU.s(context, R.string.connect_the_camera_BAD_info) + ":  " + cn_amount_ok_smart_connections + ".";
                    if (cn_amount_ok_smart_connections == 0) {
                        String mess_title = MU.s(context, R.string.connect_the_camera_BAD);
                        SettingsActivity.show_info(context, mess_title, mHandler, null, mess_text, null, 0);
                    } else {
                        refresh_all_pages_after_add_del_cams(mHandler, 1);
                    }
                    return;
                }

                // The index moves on before the test starts, so each address is tried once.
                ip_addr_list = all_ip_addr_list.get(index_of_ip_addr_list);
                String rtsp_uri = "rtsp://" + ip_addr_list + "/" + stream;
                index_of_ip_addr_list++;

                // addresses of ONVIF cameras are skipped
                String next_uri = (ip_addrs_onvif.indexOf(ip_addr_list) != -1) ? null : rtsp_uri;
                V.camera_smart_connect_dialog_aborted = false;
                // Example: with addresses A, B and C, where B belongs to an ONVIF device, the
                // chain tests A, passes null for B, which goes straight on, then tests C.
                start_non_onvif_camera(context, mHandler, next_uri, 2);

                String mess_done = "\n" + MU.s(mcontext, R.string.Done) + ":  0%";
                String mess_ip = MU.s(mcontext, R.string.ip_addr) + ":  " + ip_addr_list + mess_done;
                CallDialog.show_text_progress(CallDialog.wait_smart_connect_dialog, mess_ip, 1);
            }
        });
    }

    /**
     * Starts a smart connect run when an address list exists. It resets the counters and abort
     * flags, queues the first step and shows the wait dialog with a time estimate.
     */
    public void smart_connect_to_all_ip_addrs(final Context context, Handler mHandler) {
        if (all_ip_addr_list == null) return;

        index_of_ip_addr_list = 0;
        V.result_of_camera_connection = 0;
        cn_amount_ok_smart_connections = 0;
        V.dialog_aborted = false;
        V.camera_smart_connect_dialog_aborted = false;

        start_non_onvif_next_camera(context, mHandler);

        // The estimate uses integer maths: six addresses at 10 s each give a maximum of 60 and a
        // minimum of 40, shown as 40-60 seconds.
        int max_sec = all_ip_addr_list.size() * V.Max_time_connect_to_all_avail_streams_sec;
        int min_sec = max_sec * 2 / 3;
        String mess_text = MU.s(context, R.string.s_waite) + " " + min_sec + "-" + max_sec + " " + MU.s(context, R.string.seconds) + ".";

        Runnable abort_runn = new Runnable() {
            @Override
            public void run() {
                // The flag is read by the next chain step, which ends the run.
                V.dialog_aborted = true;
            }
        };

        Runnable skip_camera_runn = new Runnable() {
            @Override
            public void run() {
                // Sets the flag checked for skipping the camera under test, and gives a short
                // vibration.
                V.camera_smart_connect_dialog_aborted = true;
                AppPlay.vibrate(context, 60L);
            }
        };

        // The skip runnable goes in the first runnable slot and the abort runnable in the second.
        CallDialog.wait_smart_connect_dialog = SettingsActivity.show_info(context,
                MU.s(context, R.string.smart_connect_info), mHandler, skip_camera_runn, mess_text, abort_runn, 0);
    }

    /**
     * Collects the matches first and removes them afterwards, so all_ip_addr_list is not changed
     * while it is being iterated; removal happens under mSync.
     */
    private void Remove_onvif_ip_addr_from_all_ip_list() {
        if (all_ip_addr_list == null) return;

        List<String> to_remove = new ArrayList<>();
        for (String ip_addr : all_ip_addr_list) {
            if (ip_addrs_onvif.indexOf(ip_addr) != -1) to_remove.add(ip_addr);
        }

        synchronized (mSync) {
            try {
                for (String ip_addr : to_remove) {
                    all_ip_addr_list.remove(ip_addr);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes the serial if it is listed, writes the list and deletes the cloud entry of that
     * serial.
     */
    public static void delete_camera(Context cnt, String serial) {
        try {
            if (SettingsActivity.list_of_all_serials.indexOf(serial) != -1) {
                SettingsActivity.list_of_all_serials.remove(serial);
            }
        } catch (Exception e) {
        }
        SettingsActivity.Read_Write_stroka_all_serials(cnt, null, 1);
        MyCloud.delete_cloud_from_list(serial);
    }

    /**
     * Counts every saved serial accepted by MU.Check_non_onvif_cam, including any that are also
     * USB or phone cameras; how_many_non_onvif_cam excludes those.
     */
    public int how_many_non_onvif_IfCan(){

        int ret = 0;

        for (String serial:SettingsActivity.list_of_all_serials){
            boolean non_onvif_cam = MU.Check_non_onvif_cam(serial);
            if (non_onvif_cam) ret++;
        }

        return ret;
    }

    /**
     * Tests a UVC camera outside all_cams_list, with index -1 and mode 1, and starts its thread at
     * once. A failed connection reports camera status -2 for page -1.
     */
    public void start_camera_usb(final String pref_name, UVCCamera usb_cam) {

        Runnable bad_connection = new Runnable() {
            @Override
            public void run() {
                after_bad_connect_usb_camera();
            }
        };

        try{
            NewCamera cam_gui = new NewCamera(this, mcontext);
            cam_gui.set_uri_mediaProfiles(-1, null);
            cam_gui.set_usb_cam(usb_cam);

            cam_gui.start_netcam(pref_name, pref_name, -1, bad_connection, 1);

            cam_gui.start_thread(0, true);

        } catch (Exception e){

        }
    }

    private void after_bad_connect_usb_camera(){
        postmes(V.mess_change_cam_status, -2, -1, 0, 0, null, "", 0, null);
    }

    /**
     * Does nothing when 15 cameras exist. Otherwise it records the UVC camera and rebuilds all
     * cameras, which creates this camera's page from usb_cams_list.
     */
    public void after_good_connect_usb_camera(NewCamera newcam) {
        try {
            if (all_cams_list.size() >= 15) return;

            counter_all_probes = 1;

            synchronized (mSync_usbcam) {
                usb_cams_list.add(newcam.mUVCCamera);
            }

            refresh_all_pages_after_add_del_cams(mHandler, 2);
        } catch (Exception e) {
        }
    }

    /**
     * Only cameras whose running_ffmpeg is set reload their cloud settings.
     */
    public static void update_my_cloud_for_all_cameras() {
        AClass aa = AClass.me;
        if (aa == null) return;

        try {
            for (NewCamera cam_gui : aa.all_cams_list) {
                if (cam_gui == null || !cam_gui.running_ffmpeg) continue;
                cam_gui.get_my_cloud_from_list();
            }
        } catch (Exception e) {
        }
    }

    private void Show_toast(String s){
        // The text travels as s_param2, which is the string mes_common_info reads.
        postmes(V.mes_common_info, 0, 0, 0, 0, "", s, 0, null);
    }

    /**
     * True after the first finished pass, or once a USB or RTSP camera was added.
     */
    public static boolean Onvif_probe_finished(){
        boolean ret =  (counter_all_probes >= 1);
        return ret;
    }

    /**
     * Posted with a 5 ms delay, and the toast uses the application context in both modes.
     */
    public void show_mess(final String mes, final int Length) {
        try {
            Runnable o = new Runnable() {
                @Override
                public void run() {

                    Context aa = mcontext.getApplicationContext();
                    Context c1 = (use_CameraService) ? mcontext.getApplicationContext() : aa;
                    MU.Show_toast(c1, mes, Length, "S");
                }
            };
            if (mHandler != null) mHandler.postDelayed(o, 5);
        } catch (Exception e) {
        }
    }

    /**
     * Held from the constructor until zero_all_INALLY.
     */
    WifiManager.MulticastLock lock = null;

    /**
     * Android filters multicast packets on Wi-Fi unless a MulticastLock is held, so the lock is
     * acquired before start_onvif runs discovery. Any failure is swallowed and discovery is still
     * started.
     */
    private void lockMulticast(Context context) {

        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) return;

            lock = wifi.createMulticastLock("ONVIF-" + context.getPackageName());

            if (lock != null && !lock.isHeld()) {
                lock.acquire();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Errors from the release are swallowed.
     */
    private void unlockMulticast_IfCan() {
        try {
            if (lock != null) lock.release();
        } catch (Exception e) {
        }
    }

   /**
    * Saves each camera's duration; without an instance the exception is swallowed and nothing is
    * saved.
    */
   public static void save_camera_duration_all(){
        try {
            for (NewCamera cam_gui : AClass.me.all_cams_list) {
                if (cam_gui != null) {

                    cam_gui.save_camera_duration();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Applies the detector settings to every camera; an exception ends the loop.
     */
    public void setup_DTC_params_all_cams(){
        try {
                for (NewCamera cam_gui : all_cams_list) {
                    if (cam_gui != null) {
                        cam_gui.setup_DTC_params();
                    }
                }
        } catch (Exception e) {
        }
    }



    /**
     * Stores the new resolution, and for 3 also counts and saves how often it was chosen. The
     * camera restart and the control update happen only when a camera exists at cam_index.
     */
    public void do_change_hd_resolution(Context mcontext_ma, int cam_index, int new_resolution, Handler mHandler){
        try {
            V.HD_capture = new_resolution;
            SettingsActivity.Save_int_pref(null, MU.s(mcontext_ma, R.string.HD_capture), V.HD_capture);
            if (new_resolution == 3) {
                V.cn_invoke_HD_capture2++;
                SettingsActivity.Save_int_pref(null, MU.s(mcontext_ma, R.string.hi_quality_video_info2), V.cn_invoke_HD_capture2);
            }

            NewCamera cam_gui = get_NewCamera(cam_index);
            if (cam_gui != null) {
                set_new_resolution(cam_gui, mHandler);

            if (MainActivity.me != null) {
                MainActivity.me.set_controls_hd_video(cam_index, false);
            }
        }} catch (Exception e){

        }
    }


    /**
     * Counts saved serials accepted by MU.Check_non_onvif_cam that are neither USB nor phone
     * cameras; these are the cameras Start_all_cameras_non_onvif_IfCan starts.
     */
    public static int how_many_non_onvif_cam(){
        int ret = 0;
        for (String serial:SettingsActivity.list_of_all_serials){

            boolean non_onvif_cam = MU.Check_non_onvif_cam(serial);
            boolean usb_cam = MU.Check_usb_cam(serial);
            boolean android_camera = MU.Check_android_camera(serial);

            if (!usb_cam && !android_camera && non_onvif_cam) ret++;
        }
        return ret;
    }

    /**
     * For the language "ru" it switches two alarm timings to their alternative values and returns
     * true; any other language or an error returns false.
     */
    private boolean ajust_adv_settings_for_language() {
        String my_language = null;
        boolean ret = false;

        try {
            my_language = getCurrentLanguage();
            if (my_language != null && my_language.equalsIgnoreCase("ru")) {
                V.ALARM_PASSED_SECONDS_0_USB_CAMERA_FR = V.ALARM_PASSED_SECONDS_0_USB_CAMERA_FR_rus;
                V.ALARM_SHOW_BUTTON_ADV_SEC = V.ALARM_SHOW_BUTTON_ADV_SEC_rus;
                ret = true;
            }
        }catch (Exception e){

        }
         return ret;
    }


    /**
     * From API 24 the first entry of the default LocaleList is used, falling back to the default
     * Locale; null is returned if this throws.
     */
    private String getCurrentLanguage(){
        String mm = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (LocaleList.getDefault().size() > 0) {
                    mm = LocaleList.getDefault().get(0).getLanguage();
                } else {
                    mm = Locale.getDefault().getLanguage();
                }
            } else mm = Locale.getDefault().getLanguage();

        }catch (Exception e){

        }

        return mm;
    }

    /**
     * Handed to every new BigUSB; its body is empty.
     */
    public Runnable when_not_otg_feature_runn = new Runnable() {
        @Override
        public void run() {
        }
    };

}
