/*
 * Finds network and local cameras, wraps each in an NCamera and keeps the camera pages and dialogs
 * in step with them. A new instance publishes itself in me, takes a Wi-Fi multicast lock and calls
 * start_onvif. start_onvif either reuses devices saved by an earlier instance or runs ONVIF
 * discovery; per-device callbacks fill cur_devices with stream URIs, and collect_cur_devices
 * publishes them to real_devices, posts message 202 and schedules the next scan. Nearly all work
 * is posted to mHandler, and postmes/Show_to_Scr route numbered messages to camera start-up,
 * toasts, dialogs and page changes. zero_all_INALLY sets yes_destroy, cancels pending scans and
 * releases cameras, USB monitor and lock.
 */
package za.za.maincore;

import a.b.inapp.InappUnit;

import am.amz.archivez.AlarmerUnit;
import am.amz.archivez.App_MyFiles;
import am.amz.archivez.App_Play;
import am.amz.archivez.CallDialogClass;
import am.amz.archivez.MySettingsActivity;
import am.amz.archivez.ReadIni;
import am.amz.cloudz.BiggestSardine;
import am.amz.cloudz.CloudClass;
import am.amz.network.NetworkFinder;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Size;
import android.view.Gravity;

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

import net.zenlalix.androidcamera.AndroidCameraClass;
import net.zenlalix.androidcamera.MyDtcClass;
import net.zenlalix.encoder.Logs;
import net.zenlalix.encoder.Media_VideoBuf_Encoder;
import net.peltanex.usby4.R;

import za.za.usb.AddonBigUSB;

/**
 * Static fields such as real_devices, ip_addrs_onvif, counter_all_probes and cur_position outlive
 * one instance, while the camera lists and the handler belong to the instance referenced by me.
 */
public class AlClass {

    /**
     * Latest constructed instance; static helpers such as amount_ip_cams and
     * exec_task_of_ip_finder return defaults or do nothing while it is null, and zero_all_INALLY
     * clears it.
     */
    public static AlClass me= null;
    static long u_tag=0;
    /**
     * ONVIF devices from the last accepted scan, each with at least one non-empty stream URI and
     * sorted by serial; Start_all_cameras builds IP cameras from it. collect_cur_devices replaces
     * the list object itself rather than its contents.
     */
    public static List<OnvifDevice> real_devices= new ArrayList<>();
    /**
     * Bare addresses taken from the first stream URI of each ONVIF camera; they are removed from
     * all_ip_addr_list and skipped in the smart-connect scan, so ONVIF cameras are not added a
     * second time as plain RTSP cameras.
     */
    public static List<String> ip_addrs_onvif = new ArrayList<>();
    /**
     * Device copies kept across instances; when non-null, start_onvif loads them instead of
     * running discovery and sets this back to null, so they serve one scan only.
     */
    public static List<OnvifDevice> old_real_devices = null;
    /**
     * Addresses found by the network finder for the smart-connect scan; null means no list, and
     * smart_connect_to_all_ip_addrs and Remove_onvif_ip_addr_from_all_ip_list then return early.
     */
    public static List<String> all_ip_addr_list = null;
    static int err=0;
    /**
     * Devices gathered in the current scan. start_onvif gives it a new list each time, so a
     * running scan fills a fresh list while real_devices still holds the previous one.
     */
    List<OnvifDevice> cur_devices= new ArrayList<>();
    /**
     * Cameras in page order; a camera's position here is the index used by get_NewCamera,
     * check_legal_camera_index and the Show_to_Scr messages.
     */
    public List<NCamera> all_cams_list= new ArrayList<>();
    /**
     * UVC devices to be wrapped; Start_all_cameras creates one NCamera per entry, and
     * after_good_connect_usb_camera adds to it under mSync_usbcam.
     */
    public List<UVCCamera> usb_cams_list= new ArrayList<>();
    /**
     * Number of finished collection passes. At 0, collect_cur_devices accepts the next result even
     * when it has fewer devices; at 1 or more, Onvif_probe_finished returns true.
     */
    public static int counter_all_probes=0;
    /**
     * Devices from the current discovery whose stream lookup is still pending. Each skipped
     * duplicate and each device whose streams are all answered lowers it; reaching 0 runs
     * collect_cur_devices at once instead of waiting for the timeout.
     */
    public int cn_all_devices_to_setup=0;
    /**
     * Start time of the current scan; collect_cur_devices uses it to keep scans one period apart.
     */
    long start_tick_DevicesFound=0;
    /**
     * Created without an explicit Looper, so it uses the constructing thread's Looper. Discovery
     * results, delays and messages posted here run one after another on that thread.
     */
    final Handler mHandler = new Handler();
    public Context mcontext=null;
    public static int cur_position=0;
    /**
     * When true, the calls into MainActivity are skipped and text goes to plain toasts; it comes
     * from the constructor argument.
     */
    public boolean use_CameraService=false;
    /**
     * Set by zero_all_INALLY; start_onvif, collect_cur_devices and next_scan_devices return at
     * once when it is set. This stops the scan loop even if a runnable is already queued.
     */
    public boolean yes_destroy=false;
    /**
     * True while the devices being collected came from old_real_devices rather than discovery.
     */
    boolean use_old_old_real_devices=false;
    /**
     * Set by check_camera_w_break_connection; while true, collect_cur_devices schedules no next
     * scan.
     */
    boolean need_refresh_all_cameras = false;
    /**
     * Cursor into all_ip_addr_list for the smart-connect scan, and the count of addresses where a
     * connection succeeded.
     */
    int index_of_ip_addr_list=0,cn_amount_ok_smart_connections=0;
    /**
     * Address currently tried by the smart-connect scan; shown in progress text by the scan loop
     * and by message 134.
     */
    String ip_addr_list = "";

    /**
     * Guards removals from all_ip_addr_list.
     */
    private final Object mSync = new Object();
    AddonBigUSB bigUSB=null;

    /**
     * Guards additions to usb_cams_list.
     */
    private final Object mSync_usbcam = new Object();
    public InappUnit inappClass = null;

    /**
     * me and mcontext are set before anything that can call back. aclassUtils is created before
     * any posted message can read it, and the multicast lock is taken before start_onvif begins
     * discovery.
     */
    public AlClass(Context _mcontext, boolean _use_CameraService) {
        yes_destroy = false;
        me= this;
        u_tag = System.currentTimeMillis();
        mcontext = _mcontext;
        if (!_use_CameraService) {
            MU2.Check_use_or_not_use_service(mcontext);
        }
        V2.targetSdk = MU2.get_targetSdkVersion(mcontext);
        V2.A_NAME = MU2.Get_packet();
        use_CameraService= _use_CameraService;
        counter_all_probes = 0;
        aclassUtils = new AlClassUtils(this, mcontext);
        V2.it_app_for_IPcam = 0;
        // ONVIF discovery uses multicast, and Android may filter multicast packets on Wi-Fi unless
        // a MulticastLock is held.
        lockMulticast(mcontext);
        start_onvif();
        if (inappClass == null)
            inappClass = new InappUnit(this);
    }


    /**
     * With on true, a USB helper is created only when none exists. With on false, a new one is
     * always created and replaces the old helper; set_new_resolution uses this after destroying
     * the previous monitor.
     */
    private void create_bigUSB_Ifneed(boolean on) {
        if ((bigUSB == null && on) || !on)
            bigUSB = new AddonBigUSB(this, mcontext, mHandler, when_not_otg_feature_runn);
    }

    /**
     * True only when no address list has been built (null), not when the list is empty.
     */
    public static boolean check_zero_all_ip_addr_list() {
        return all_ip_addr_list == null ? true : false;
    }

    public static int get_count_ip_addrs_list() {
        if (all_ip_addr_list != null) {
            return all_ip_addr_list.size();
        } else return 0;
    }


    /**
     * Starts a NetworkFinder task bound to me and its context; does nothing while me is null.
     */
    public static void exec_task_of_ip_finder(int want_to_post_ip_set_probe_is_done) {
        if (me != null) {
            check_zero_all_ip_addr_list();
            NetworkFinder netfinder = new NetworkFinder(me, me.mcontext);
            netfinder.execute();
        }
    }

    /**
     * Counts every entry of all_cams_list, including USB and phone cameras.
     */
    public static int amount_ip_cams() {
        return me != null ? me.all_cams_list.size() : 0;
    }

    public static int amount_usb_cams() {
        return me != null ? me.usb_cams_list.size() : 0;
    }

    /**
     * There are three paths. With saved devices, they are copied into cur_devices and collected
     * after 300 ms without discovery. Otherwise ONVIF discovery runs with V2.DiscoveryTimeout_ms
     * and its listener posts the collection. With IP cameras off, an empty list is collected after
     * 300 ms. counter_all_probes is reset on both non-discovery paths so collect_cur_devices
     * accepts their result.
     */
    public void start_onvif() {
        if (yes_destroy)
            return;
        start_tick_DevicesFound = System.currentTimeMillis();
        cur_devices= new ArrayList<>();
        use_old_old_real_devices= false;
        if (old_real_devices != null) {
            use_old_old_real_devices= true;
        }
        if (V2.use_ip_cams) {
            if (use_old_old_real_devices) {
                counter_all_probes = 0;
                // Old results are dropped before the saved copy is loaded, and old_real_devices is
                // cleared so the following scan runs real discovery.
                zero_real_devices();
                Copy_dev_list_from(cur_devices, old_real_devices);
                old_real_devices = null;
                mHandler.postDelayed(collect_runn, 300);
            } else {

                DiscoveryManager discoveryManager = new DiscoveryManager();
                discoveryManager.setDiscoveryTimeout(V2.DiscoveryTimeout_ms);
                discoveryManager.discover(DiscoveryMode.ONVIF, discoveryListener);
            }
        } else {
            counter_all_probes = 0;
            mHandler.postDelayed(collect_runn, 300);
        }
        // Reached on every scan, but the USB helper is only created when none exists yet.
        create_bigUSB_Ifneed(true);
    }

    /**
     * Empty callback handed to AddonBigUSB.
     */
    public Runnable when_not_otg_feature_runn = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Returns everything before the first "/onvif" in the device's first service address, so an
     * address ending in "/onvif/device_service" gives back its scheme, host and port part. An
     * address without "/onvif" comes back whole, and a device with no addresses gives null.
     */
    private String Get_full_ip_w_port(OnvifDevice dev) {
        String full_ip=null;
        List<String> all_addrs = dev.getAddresses();
        if (all_addrs.size() > 0) {
            String[] sa = all_addrs.get(0).split("/onvif");
            if (sa.length > 0) {
                full_ip = sa[0];
            }
        }
        return full_ip;
    }

    /**
     * When MU2.S_empty accepts the address, it counts as already known and the device is dropped.
     * Otherwise the address is matched case-insensitively against the host of each device gathered
     * so far in this scan.
     */
    private boolean check_existing_dev(String full_ip) {
        if (MU2.S_empty(full_ip))
            return true;
        for (OnvifDevice dev2 : cur_devices) {
            if (dev2.host.equalsIgnoreCase(full_ip))
                return true;
        }
        return false;
    }

    /**
     * Posted by next_scan_devices to begin the next scan.
     */
    public Runnable start_onvif_runn = new Runnable() {
        @Override
        public void run() {
            start_onvif();
        }
    };
    /**
     * Posted with a delay as a fallback, and also directly once every device has answered.
     * check_finish_opros_onvif_devs removes the pending copy first, so the delayed one does not
     * run a second time.
     */
    Runnable collect_runn = new Runnable() {
        @Override
        public void run() {
            collect_cur_devices();
        }
    };

    /**
     * Each found device is handed to on_DevicesFound through mHandler, so setup runs on the
     * handler thread. The collection is then posted after V2.WAITE_ALL_ONVIF_CAMS_GET_STREAMS_ms
     * in case some device never answers, or at once when nothing was found.
     */
    DiscoveryListener discoveryListener = new DiscoveryListener() {
        @Override
        public void onDevicesFound(List<Device> devices_in) {
            // Starts at the number of devices found; on_DevicesFound and
            // check_finish_opros_onvif_devs count it down.
            cn_all_devices_to_setup= devices_in.size();
            err=0;
            for (Device dev : devices_in) {
                OnvifDevice dev2 = (OnvifDevice) dev;
                Runnable runn = new Runnable() {
                    @Override
                    public void run() {
                        on_DevicesFound(dev2);
                    }
                };
                mHandler.post(runn);
            }
            int delay_collect_ms = 0;
            if (cn_all_devices_to_setup != 0) delay_collect_ms = V2.WAITE_ALL_ONVIF_CAMS_GET_STREAMS_ms;
            mHandler.postDelayed(collect_runn, delay_collect_ms);
        }

        @Override
        public void onDiscoveryStarted() {
        }
    };

    /**
     * A new device is rebuilt from its base address with the configured credentials and added to
     * cur_devices before any reply arrives. Two requests follow: device information fills in the
     * serial, and the media profile list requests one stream URI per profile. Duplicates lower
     * cn_all_devices_to_setup at once, because no stream requests are made for them and they never
     * reach check_finish_opros_onvif_devs.
     */
    private void on_DevicesFound(OnvifDevice dev3) {
        final OnvifManager onvifManager;
        String full_ip = Get_full_ip_w_port(dev3);
        if (check_existing_dev(full_ip)) {
            cn_all_devices_to_setup--;
        } else {
            OnvifDevice dev2 = new OnvifDevice(full_ip, V2.Username, V2.Password);
            dev2.Init_service_info();
            cur_devices.add(dev2);
            onvifManager = new OnvifManager();
                    OnvifDeviceInformationListener
                            onvif_information_listener = new OnvifDeviceInformationListener() {
                        @Override
                        public void onDeviceInformationReceived(OnvifDevice device2,
                                                                OnvifDeviceInformation deviceInformation) {
                            OnvifDeviceInformation deviceInformat = deviceInformation;
                            device2.serial = deviceInformat.getSerialNumber();
                            err = 0;
                        }
                    };
                    onvifManager.getDeviceInformation(dev2, onvif_information_listener);
                    OnvifMediaProfilesListener onvif_profiles_listener = new OnvifMediaProfilesListener() {
                        @Override
                        public void onMediaProfilesReceived(OnvifDevice device2,
                                                            List<OnvifMediaProfile> mediaProfiles) {

                            // set_num_streams receives the number of profiles; the URI listener
                            // calls dec_num_streams for each URI it already holds instead of
                            // storing it twice.
                            device2.set_num_streams(mediaProfiles.size());
                            for (OnvifMediaProfile mediaProfile : mediaProfiles) {
                                getMediaStreamURI(onvifManager, device2, mediaProfile);
                            }
                        }
                    };
                    onvifManager.getMediaProfiles(dev2, onvif_profiles_listener);
        }
    }

   /**
    * Requests the stream URI for one profile; nothing is requested for a null profile.
    */
   private void getMediaStreamURI(final OnvifManager onvifManager,
                                   final OnvifDevice device2, OnvifMediaProfile mediaProfile) {

       OnvifMediaStreamURIListener onvif_uri_listener;
        if (mediaProfile != null) {
            onvif_uri_listener = new OnvifMediaStreamURIListener() {
                @Override
                public void onMediaStreamURIReceived(OnvifDevice device,
                                                     OnvifMediaProfile mediaProfile, String uri) {
                    // s_err keeps the last URI received.
                    s_err=uri;
                    if (device.uri_mediaProfiles.indexOf(uri) == -1)
                        device.uri_mediaProfiles.add(uri);
                    else
                        device.dec_num_streams();
                    // Once the device reports its streams finished, it counts as set up.
                    if (device.check_finished_streams()) {
                        check_finish_opros_onvif_devs(device);
                    }
                }
            };
            onvifManager.getMediaStreamURI(device2, mediaProfile, onvif_uri_listener);
        }
    }

    /**
     * Only devices still in cur_devices lower the counter. When it reaches 0, the delayed fallback
     * collection is removed and collection is posted at once.
     */
    private void check_finish_opros_onvif_devs(OnvifDevice dev9) {
        int indx9=cur_devices.indexOf(dev9);
        if (indx9 != -1)    cn_all_devices_to_setup--;
        if (cn_all_devices_to_setup==0) {
            mHandler.removeCallbacks(collect_runn);
            mHandler.post(collect_runn);
        }
    }

    /**
     * Static strings: s_err holds the last URI or error text, s_err2 the serial list of the last
     * collection.
     */
    static String s_err,s_err2;

     /**
      * Runs after each scan. Devices with no non-empty URI are dropped and the rest are sorted by
      * serial. The result replaces real_devices only on the first pass or when it has more devices
      * than before, so a scan where a camera answers late does not shrink the pages; otherwise
      * running IP cameras are checked for broken connections. The next scan is then scheduled one
      * period after this scan started.
      */
     public void collect_cur_devices() {
        // Removal happens after the loop, because removing from cur_devices while iterating it
        // would throw ConcurrentModificationException.
        List<OnvifDevice> del_devs= new ArrayList<>();
        if (yes_destroy)
            return;
        s_err2="";
        if (use_old_old_real_devices)
            use_old_old_real_devices= false;
        for (OnvifDevice dev99: cur_devices) {
            String serial99= dev99.serial;
            s_err2= s_err2+"\n"+serial99;
            // a device is kept only if at least one of its stream URIs is not empty
            boolean has_URI= false;
            for (String uri1: dev99.uri_mediaProfiles) {
                if (!MU2.S_empty(uri1)) {
                    has_URI= true;
                    break;
                }
            }
            if (!has_URI)
                del_devs.add(dev99);
        }
        for (OnvifDevice dev: del_devs) cur_devices.remove(dev);
        if (cur_devices!=null) {
            Collections.sort(cur_devices, new Comparator<OnvifDevice>() {
            @Override
            public int compare(OnvifDevice lhs, OnvifDevice rhs) {
                return lhs.serial.compareTo(rhs.serial);
            }
        });
        }
        // Example: with 2 devices published and 3 found now, the list is replaced and message 202
        // is posted; with 3 published and 2 found, real_devices stays as it was.
        boolean it_Diff= (real_devices.size() < cur_devices.size()) || (counter_all_probes == 0);
        counter_all_probes++;
        if (it_Diff) {
            real_devices=cur_devices;
             // postmes shifts its arguments: its second value becomes Show_to_Scr's arg1 and its
             // fifth becomes arg4. Here case 202 calls Start_all_cameras(20); arg4 is 1 for an
             // empty result, which makes it skip the restart if cameras were already started once.
             postmes(202, 20, 0, 0,
                     cur_devices != null &&
                             cur_devices.size() > 0 ? 0:1, "", "", 0, null);
                     } else if (all_cams_list.size() > 0) {
            check_camera_w_break_connection();
        }
         // Example: with a 60 s period and a scan that took 12000 ms, the next scan starts after
         // 48000 ms. A scan longer than the period gives 0, so the next one starts at once.
         long Pass_tick = System.currentTimeMillis() -
                 start_tick_DevicesFound;
         long Dalt = (V2.PERIOD_repeat_DevicesFound_sec * 1000) -
                 Pass_tick;
         if (Dalt < 0 || start_tick_DevicesFound == 0) Dalt = 0;
         if (!need_refresh_all_cameras)
             next_scan_devices(0 + Dalt);
    }

    /**
     * Stops the camera, empties usb_cams_list and destroys the USB monitor. After 2000 ms a fresh
     * AddonBigUSB is created through create_bigUSB_Ifneed(false).
     */
    public void set_new_resolution(NCamera mCnt, Handler mHandler) {
        mCnt.stop_camera();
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
     * Case-insensitive serial lookup in all_cams_list.
     */
    private boolean check_cam_exists(String dev5_serial) {
        for (NCamera mCnt5: all_cams_list) {
            if (mCnt5.serial.equalsIgnoreCase(dev5_serial))
                return true;
        }
        return false;
    }

    /**
     * Creates the phone-camera NCamera at index cnt, with its frame size taken from
     * V2.HD_capture_phone. Exceptions during setup are swallowed and the NCamera is still
     * returned.
     */
    public NCamera setup_android_camera(int cnt) {
        NCamera mCnt = null;
        mCnt = new NCamera(this, mcontext);
        try {
            mCnt.set_uri_mediaProfiles(-1, null);
            Size phoneSize = AndroidCameraClass.Get_frame_size_phone(V2.HD_capture_phone);
            int pwidth = phoneSize.getWidth();
            int pheight = phoneSize.getHeight();
            mCnt.set_android_cam(new AndroidCameraClass(mcontext.getApplicationContext(), mCnt, pwidth, pheight));
            mCnt.start_netcam("Smartphone camera", "Smartphone camera", cnt, null, 0);
        } catch (Exception e) {
            err = 0;
        }
        return mCnt;
    }

    /**
     * Rebuilds every camera from scratch. Running cameras are stopped and the lists cleared, then
     * cameras are added in page order: USB devices, the phone camera, ONVIF devices up to 15
     * cameras in total, then stored non-ONVIF addresses. Example: two USB devices, the phone
     * camera and three ONVIF devices give pages 0–1 USB, 2 phone and 3–5 ONVIF.
     * i_counter_start_all_cameras lets message 202 tell whether this has run before.
     */
    void Start_all_cameras(int I_want_to_post_Scan_USBCam_mess) {
        int cnt=0;
        i_counter_start_all_cameras++;
        NCamera mCnt7=null;
        try {
            stop_all_cameras(false);
            zero_all_cameras();
            if (MainActivity.me != null && !use_CameraService) {
                MainActivity.me.load_current_layout_IfCan();
            }
            //USB cams
            cnt = all_cams_list.size();
            // USB devices without a name are skipped and get no page; cnt only advances for added
            // cameras, so indices stay dense.
            for (UVCCamera usb_cam1: usb_cams_list) {
                try {
                    mCnt7 = new NCamera(this, mcontext);
                    mCnt7.set_uri_mediaProfiles(-1, null);
                    mCnt7.set_usb_cam(usb_cam1);
                    String cam_name = usb_cam1.getDeviceName();
                    if (cam_name != null) {
                        mCnt7.start_netcam(cam_name, cam_name, cnt, null, 0);
                        all_cams_list.add(mCnt7);
                        cnt++;
                    }
                } catch (Exception e) {
                    err = 0;
                }
            }

            //Android Camera
            if (V2.use_android_camera) {
                mCnt7 = setup_android_camera(all_cams_list.size());
                all_cams_list.add(mCnt7);
            }

            //IP cams
            cnt = all_cams_list.size();
            OnvifDevice dev8=null;
            if (real_devices != null) {
                for (OnvifDevice dev7: real_devices) {
                    String cur_uri="";
                    dev8= dev7;
                    String send_serial8=dev8.serial;
                    // Only the first URI of a device supplies its address. That address is
                    // recorded in ip_addrs_onvif even when the cap of 15 stops the camera from
                    // being created.
                    boolean has_cur_uri= dev8.uri_mediaProfiles.size() > 0;
                    if (has_cur_uri) {
                        cur_uri = dev8.uri_mediaProfiles.get(0);
                        String  raw_ip_addr = MU2.extract_ip_addr_only(mcontext,
                        cur_uri, send_serial8, false);
                    ip_addrs_onvif.add(raw_ip_addr);
                        s_err="";
                    }
                    s_err= "";
                    try {
                        // Devices beyond 15 cameras are skipped. A device without URIs still gets
                        // a camera, started with an empty URI.
                        if (all_cams_list.size() < 15) {
                            mCnt7 = new NCamera(this, mcontext);
                            mCnt7.set_uri_mediaProfiles(0, dev8.uri_mediaProfiles);
                            mCnt7.start_netcam(cur_uri, send_serial8, cnt, null, 0);
                            all_cams_list.add(mCnt7);
                            cnt++;
                        }
                    } catch (Exception e) {
                        err = 0;
                    }
                }
            }

            // Must run after the ONVIF loop has filled ip_addrs_onvif, so addresses already
            // handled as ONVIF are not offered again to the smart-connect scan.
            Remove_onvif_ip_addr_from_all_ip_list();
            //Non Onvif From List: -- after remove onvif_addrs_list from all_ip_addr_list
            Start_all_cameras_non_onvif_IfCan();
        } catch (Exception e) {
            err = 0;
        }
        //Start all cams
            if (refresh_pages_after_camera_were_found(I_want_to_post_Scan_USBCam_mess)) {
                reset_pages(I_want_to_post_Scan_USBCam_mess);
            }
    }
    /**
     * Each stored serial that MU2 marks as non-ONVIF and not USB or phone camera is started in
     * mode 0. That mode adds the camera to all_cams_list at once and leaves its thread to
     * start_thread_all_cam.
     */
    public void Start_all_cameras_non_onvif_IfCan() {
        for (String ser11:  ReadIni.list_of_all_serials) {
            boolean non_onv = MU2.Check_non_onvif_cam(ser11);
            boolean usb = MU2.Check_usb_cam(ser11);
            boolean android_cam = MU2.Check_android_camera(ser11);
            if (!usb && !android_cam && non_onv) {
                start_non_onvif_camera(mcontext, mHandler, ser11, 0);
            }
        }
    }

    int i_counter_start_all_cameras=0;

    /**
     * Cancels any pending scan before posting the next, so only one is queued; a negative delay
     * means one full period. Nothing is scheduled when IP cameras are off or the instance is being
     * destroyed.
     */
    public void next_scan_devices(long how_long_after) {
        if (!V2.use_ip_cams)
            return;
        try {
            mHandler.removeCallbacks(start_onvif_runn);
            if (yes_destroy)
                return;

            long Dalt = how_long_after;
            if (Dalt < 0) Dalt = V2.PERIOD_repeat_DevicesFound_sec * 1000;
            mHandler.postDelayed(start_onvif_runn, Dalt);
        } catch (Exception e) {
            err = 0;
        }
    }



    /**
     * Wraps the message in a runnable posted on mHandler after delay ms. Show_to_Scr receives the
     * arguments shifted: I_want_to_post22 becomes its arg1, arg1 its arg2, arg2 its arg3 and arg3
     * its arg4.
     */
    public void postmes(final int mess , final int I_want_to_post22, final int arg1,
                         final int arg2, final int arg3, final String mes,
                         final String err_mes,  int delay,  final Object obj) {
        try {
            Runnable runn = new Runnable() {
                @Override
                public void run() {
                    Show_to_Scr(mess, I_want_to_post22, arg1, arg2, arg3, mes, err_mes, obj);
                }
            };
            mHandler.postDelayed(runn, delay);
        } catch (Exception e) {
            err = 0;
        }
    }

    AlClassUtils aclassUtils;

   /**
    * Shows the current page again through set_page with no delay; does nothing without a
    * MainActivity.
    */
   public void reset_pages (int I_want_to_post_Scan_USBCam_mess) {
       if (MainActivity.me == null)
           return;
       int total_photo_pages = amount_ip_cams();
       int target_pos =  cur_position;
       set_page(target_pos, 0);
   }

    /**
     * Dispatches one numbered message. Each case catches its own exceptions, so a failure still
     * reaches the final show_mess call, which shows any text left in toas with toast_gravity. Read
     * the cases with the argument shift from postmes in mind.
     */
    private void Show_to_Scr(int mess, int arg1, int arg2, int arg3, int arg4,
                              String mes, String messiv_err, Object obj) {
        int toast_gravity=Gravity.RIGHT;
        String toas = null;
        try {
        switch (mess) {
            // Motion detection result for the camera at position arg2. The detector's regions are
            // collected and handed to MainActivity, with the zoom flag forced off for the phone
            // camera.
            case 130:
                //Catch Camera motions
                try {
                    NCamera mCnt9 = get_NewCamera(arg2);
                    MyDtcClass det2 = null;
                    if (mCnt9 != null) det2 =mCnt9.dtc_Obj;
                    if (det2 != null)
                    {
                        boolean touch_cursor_w_in_minmax_zoom=false;
                        if (mCnt9.multitouch != null)
                            touch_cursor_w_in_minmax_zoom= mCnt9.multitouch.check_visible_min_zoom();
                        if (mCnt9.it_android_camera)
                            touch_cursor_w_in_minmax_zoom= false;
                        Rect rect_in_surface2= mCnt9.rect_in_surface2;
                        int max_proc_ms= det2.max_process_frame_ms;
                        ArrayList<Rect> mas_regs = det2.generate_list_of_super_areas_gabarit(MyDtcClass.MAX_SUPER_REGIONS_TO_VIEW);
                        if (MainActivity.me != null && !use_CameraService) {
                            MainActivity.me.show_motion_detection(arg2, arg1, max_proc_ms, touch_cursor_w_in_minmax_zoom,
                                    arg3, rect_in_surface2, mas_regs, det2.summa_matrix_width, det2.summa_matrix_height);
                        }
                    }
                } catch (Exception e) {
                    err = 0;
                }
                break;
            case 131:
                //message: Video is saved succesfully...
                try {
                    toast_gravity = Gravity.LEFT;
                    String toas2 = null;
                    // arg1 1 shows nothing, 0 refreshes the file list, and 2 shows a photo-saved
                    // toast at the top left. Every value except 2 also updates the record
                    // controls.
                    if (arg1 == 1) ;
                    else {
                        if (arg1 == 0) {
                            if (!use_CameraService) {
                                update_film_list_IfCan();
                            }
                        } else if (arg1 == 2 && !use_CameraService) {
                            toast_gravity = Gravity.LEFT | Gravity.TOP;
                            toas2 = MU2.s(mcontext, R.string.photo_saved);
                        }
                    }
                    toas = toas2;
                    if (MainActivity.me != null && !use_CameraService && arg1 != 2) {
                        MainActivity.me.show_start_stop_video_writing(arg4, arg1, arg2, arg2);
                    }
                } catch (Exception e) {
                    err = 0;
                }
                break;

            case 132:
                  try {
                      if (use_CameraService) {
                        // Camera numbers shown to the user start at 1, so position 0 appears as
                        // [1].
                        int Num_camera = 1 + arg1;
                        String s_num = "[" + Num_camera + "]";
                        show_mess(MU2.s(mcontext, R.string.Camera_started) +
                                " " + s_num, -1);
                    } else {
                          MainActivity mainActivity=MainActivity.me;
                      }
                  } catch (Exception e) {
                      err = 0;
                  }
                  break;
            case 133:
                   try {
                      if (!use_CameraService) {
                          // A negative count closes the wait dialog and prunes ONVIF addresses
                          // from all_ip_addr_list; otherwise the running address total is shown.
                          if (arg1 < 0) {
                              CallDialogClass.finish_wait_dialog_IfCan();
                              Remove_onvif_ip_addr_from_all_ip_list();
                          } else {
                              String cur_text = MU2.s(mcontext, R.string.Total_addresses_found) + ":  " + arg1;
                              CallDialogClass.show_text_progress(CallDialogClass.wait_dialog, cur_text, 0);
                          }
                      }
                  } catch (Exception e) {
                      err = 0;
                  }
                  break;
              case 134:
                    try {
                        // The percentage in arg2 goes to the single-connection dialog when arg1 is
                        // 1, or to the smart-connect dialog together with the current address when
                        // arg1 is 2.
                        String cur_text = MU2.s(mcontext, R.string.Done) + ":  " + arg2+"%";
                        if (arg1 == 1) {
                            CallDialogClass.show_text_progress(CallDialogClass.wait_1_connect_dialog, cur_text,0);
                        }  else if (arg1 == 2) {
                            cur_text = MU2.s(mcontext, R.string.ip_addr) + ":  " + ip_addr_list + "\n" +
                                    cur_text;
                            CallDialogClass.show_text_progress(CallDialogClass.wait_smart_connect_dialog, cur_text, 1);
                        }
                    } catch (Exception e) {
                        err = 0;
                    }
                  break;
              case 139:
                  try {
                      // This message always switches the camera at arg2 to resolution 2.
                      do_change_hd_resolution(mcontext, arg2, 2, mHandler);
                  } catch (Exception e) {
                      err = 0;
                  }
                  break;
            case 135:
                    try {
                        String str = null;
                        // Cloud status: arg1 selects the text, arg3 is a file count and arg4 a
                        // size scaled by MULTI_COEFF. A toast appears when arg2 is non-zero, and a
                        // dialog as well when arg2 equals NEED_SHOW_DIALOG.
                        if (arg1 == BiggestSardine.ERROR_NO_INTERNET) {
                            str = MU2.s(mcontext, R.string.no_internet);
                        } else if (arg1 == BiggestSardine.ERROR_NOLEGAL_ACCOUNT) {
                            str = MU2.s(mcontext, R.string.nolegal_account);
                        } else if (arg1 == BiggestSardine.NO_ERROR_GET_LIST) {
                            str = MU2.s(mcontext, R.string.cloud_info) + ":  " + arg3 + " " + MU2.s(mcontext, R.string.files);
                            if (arg2 == BiggestSardine.NEED_SHOW_DIALOG) {
                                str = str + ", " + " " + Utils.get_float_from_multi_coeff((int) BiggestSardine.MULTI_COEFF, arg4)
                                        + " " + "Mb.";
                                str = str + "\n\n" + MU2.s(mcontext, R.string.cloud_ready);
                            }
                        }
                        if (!use_CameraService) {
                            if (arg2 != 0) toas = str;
                            if (arg2 == BiggestSardine.NEED_SHOW_DIALOG) {
                                String title = MU2.s(mcontext, R.string.cloud_info);
                                MySettingsActivity.display_info(AlClassUtils.Get_activity_context(),
                                        title, mHandler, null, str, null, 0);
                            }
                        }
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
                case 136:
                    try {
                        // Error text from err_mes, as sent by Show_toast, becomes the toast and is
                        // kept in s_err.
                        if (!MU2.S_empty(messiv_err)) {
                            AlClass.s_err = messiv_err;
                            toas = messiv_err;
                        }
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
                case 137:
                    try {
                        if (MainActivity.me != null && !use_CameraService)
                            MainActivity.me.change_button_adv(arg2);
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
                case 10:
                    try {
                        if (MainActivity.me != null && !use_CameraService) {
                            MainActivity.me.change_munu_page(arg2, arg1, arg3);
                        }
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
                case 203:
                case 204:
                case 206:
                case 205:
                    try {
                        if (!MU2.S_empty(mes))
                            toas = mes;
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
                case 207:
                    try {
                        ReadIni.Read_Save_target_uri_index(null, mcontext, mes, arg1, true);
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
                case 209:
                    try {
                        if (!MU2.S_empty(mes))
                            toas = mes;
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;

                case 201:
                    try {
                        if (!MU2.S_empty(mes))
                            toas = mes;
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
                case 202:
                    try {
                        // When arg4 is 1 and cameras were already started once, the restart
                        // request is ignored. collect_cur_devices sets arg4 to 1 for an empty
                        // scan, so an empty result does not rebuild cameras already running.
                        boolean return_if_cancelled = arg4 == 1;
                        boolean yet_dont_start_this = return_if_cancelled && i_counter_start_all_cameras > 0;
                        if (!yet_dont_start_this)
                            Start_all_cameras(arg1);
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
                case 208:
                    try {
                        // Proceeds when MainActivity exists or arg1 is 101; with 101, mes replaces
                        // the computed title. arg1 99 also shows the purchase prompt when
                        // MU2.IsPA() returns false.
                        boolean open_Main_page_IfCan = MainActivity.me != null || arg1 == 101;
                        if (open_Main_page_IfCan) {
                            String title_of_this_page = aclassUtils.get_title_of_label_fragment(arg2, arg1);
                            if (arg1 == 101) title_of_this_page = mes;
                            if (MainActivity.me != null && !use_CameraService) {
                                MainActivity.me.change_page(arg2, title_of_this_page, arg1, mes);
                                if (arg1 == 99) {
                                    if (!MU2.IsPA()) {
                                        MainActivity.Show_to_buy_app(mcontext, 0);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        err = 0;
                    }
                    break;
            }
        } catch (Exception e) {
            err = 0;
        }
            show_mess(toas,toast_gravity);
    }

    /**
     * Sets cur_position and shows that page after delay ms; a negative delay becomes 1000 ms.
     * cur_position only changes inside the runnable, so itActivePage reports the old page until it
     * runs.
     */
    private void set_page(final int maxl, int delay) {
        Runnable runn = new Runnable() {
            @Override
            public void run() {
                cur_position = maxl;
                if (MainActivity.me != null && !use_CameraService) {
                    MainActivity.me.show_page(maxl);
                }
            }
        };
        if (delay < 0) delay = 1000;
        mHandler.postDelayed(runn, delay);
    }

    final Runnable start_thread_all_cam_runn = new Runnable() {
        @Override
        public void run() {
            start_thread_all_cam();
        }
    };

    /**
     * When AddonBigUSB reports the screen cannot be refreshed and the code is not 20, camera
     * threads are started at once and false is returned. Otherwise the pager is rebuilt with one
     * off-screen page more than the camera count, and page 0 is shown when there are no cameras.
     * All camera threads then start after 1005 ms if the USB helper exists, or after 2008 ms
     * otherwise.
     */
    private boolean refresh_pages_after_camera_were_found(int I_want_to_post_Scan_USBCam_mess) {
        boolean can_refresh = true;
        if (!AddonBigUSB.can_refresh_screen(mcontext) && I_want_to_post_Scan_USBCam_mess != 20) {
            can_refresh = false;
        }
        if (!can_refresh) {
            start_thread_all_cam();
            return false;
        }
        int total_photo_pages = amount_ip_cams();
        if (MainActivity.me != null && !use_CameraService) {
          MainActivity.me.setup_SectionsPagerAdapter(true);
          MainActivity.me.setOffscreenPageLimit(total_photo_pages+1);
        }
        int pg_mess=0;
        if (total_photo_pages == 0) {
            if (V2.it_app_for_IPcam == 0) {
                AddonBigUSB.hasSystemFeature(mcontext, null);
            } else {
                pg_mess= 102;
            }
            if (MainActivity.me != null && !use_CameraService) {
                MainActivity.me.change_page(0, "", pg_mess, null);
            }
        }
        int delay_start_all_cams=2008;
        if (bigUSB != null)
            delay_start_all_cams=1000+5;
        mHandler.postDelayed(start_thread_all_cam_runn, delay_start_all_cams);
        return true;
    }

    /**
     * Starts the worker of every camera, then makes sure a USB helper exists; with bigUSB already
     * set this creates nothing.
     */
    public void start_thread_all_cam()  {
        try {
            for (NCamera mCnt1: all_cams_list) {
                if (mCnt1 != null)
                    mCnt1.start_thread(0, false);
            }
        } catch (Exception e) {
            err = 0;
        }
        create_bigUSB_Ifneed(true);
    }

    /**
     * Each camera is stopped separately, so one failing stop does not leave the rest running; the
     * lists themselves are not changed here.
     */
    public void stop_all_cameras(boolean yes_final) {
        for (NCamera mCnt3: all_cams_list) {
            if (mCnt3 != null) {
                try {
                    mCnt3.stop_camera();
                } catch (Exception e) {
                    err = 0;
                }
            }
        }
    }

    public void clear_all_cameras() {
        all_cams_list= new ArrayList<>();
    }

    public void zero_all_usb_cameras() {
        usb_cams_list = new ArrayList<>();
    }

    /**
     * ip_addrs_onvif is cleared together with the camera list, so Start_all_cameras refills it
     * from the current ONVIF devices.
     */
    public void zero_all_cameras() {
        clear_all_cameras();
        ip_addrs_onvif = new ArrayList<>();
    }

    public static void zero_real_devices() {
        real_devices = new ArrayList<>();
        ip_addrs_onvif = new ArrayList<>();
    }

    /**
     * Clears both the finder's text result and the parsed list, so the next search starts from
     * nothing.
     */
    public static void zero_all_ip_addr_list() {
        NetworkFinder.ipString= null;
        all_ip_addr_list=null;
    }

    /**
     * When V2.STABIL is below 1 and the capture resolution is 3, it is lowered to 2, saved, and 0
     * is returned; any other combination returns 1 and changes nothing.
     */
    private int Reset_free_funcs_IfNeed() {
        int HD_capture= V2.HD_capture;
        boolean can_reset = false;
        if (V2.STABIL < 1 && HD_capture ==3) ; else can_reset=true;
        if (!can_reset) {
            V2.HD_capture = 2;
            ReadIni.Save_int_pref(null, MU2.s(mcontext, R.string.HD_capture),
                    V2.HD_capture);
            return 0;
        } else return 1;
    }

    /**
     * yes_destroy is set first, so scan runnables already queued return at once. Then pending
     * scans are removed, cameras stopped, lists and devices cleared, the USB monitor destroyed and
     * the multicast lock released. With yes_final, old_real_devices is filled by save_real_devices
     * only when V2.start_service_code equals start_service_code_W_OLD_CAMERAS and is cleared
     * otherwise; other static state is reset. The serial and cloud lists are written and me is
     * cleared last.
     */
    public void zero_all_INALLY(boolean yes_final) {
        yes_destroy= true;
        mHandler.removeCallbacks(start_onvif_runn);
        mHandler.removeCallbacks(collect_runn);

        stop_all_cameras(true);
        zero_all_usb_cameras();
        zero_all_cameras();
        zero_real_devices();
        Logs.destroy_IfCan();
        bigUSB.myUSB_monitor_destroy();

        unlockMulticast_IfCan();
        if (yes_final) {
            if (inappClass != null)
               inappClass.endConnection();
            ReadIni.Need_show_warning_non_legal_disk_space_allocation_index=false;
            if (V2.start_service_code == V2.start_service_code_W_OLD_CAMERAS) {
                save_real_devices();
            } else {
                old_real_devices = null;
            }
            V2.landscape = true;
            V2.now_unlegal_camera= false;
            Media_VideoBuf_Encoder.what_my_video_codec=-1;
            zero_all_ip_addr_list();
            Reset_free_funcs_IfNeed();
            counter_all_probes = 0;
            cur_position = 0;
        }
        ReadIni.Read_Write_stroka_all_serials(mcontext, null, 1);
        CloudClass.Read_Write_all_cloud_list(ReadIni.pref, 1);
        me = null;
    }


    /**
     * Static reset of shared scan state; old_real_devices survives only when V2.start_service_code
     * equals start_service_code_W_OLD_CAMERAS.
     */
    public static void init_vars() {
        V2.i_work_HD_RESOLUTION = false;
        zero_real_devices();
        if (V2.start_service_code != V2.start_service_code_W_OLD_CAMERAS)
            old_real_devices = null;
        V2.it_ru= false;
    }

    /**
     * Stores new device objects copied from real_devices, not the same references; a non-null
     * result makes the next start_onvif load them instead of discovering.
     */
    public void save_real_devices() {
        old_real_devices=new ArrayList<>();
        Copy_dev_list_from(old_real_devices, real_devices);
    }

    /**
     * Each device is rebuilt as a new OnvifDevice with the same host, credentials, serial and
     * URIs, so later changes to a source device's URI list do not reach the copy.
     */
    private void Copy_dev_list_from(List<OnvifDevice> old_contain, List<OnvifDevice> src_contain) {
    for (OnvifDevice dev1: src_contain) {
        String host1 = dev1.host;
        String username = dev1.getUsername();
        String pass = dev1.getPassword();
        OnvifDevice dev2 = new OnvifDevice(host1, username, pass);
        dev2.Init_service_info();
        old_contain.add(dev2);
        dev2.serial= dev1.serial;
        for (String uri: dev1.uri_mediaProfiles)
            dev2.uri_mediaProfiles.add(uri);
    }
}

    /**
     * Returns the requested index if that camera exists and has a stream, otherwise the first
     * camera that has one, otherwise the requested index unchanged. Example: with cameras [no
     * stream, stream, stream], a request for 5 returns 1. A negative index makes the lookup throw,
     * which is caught, and the index comes back unchanged.
     */
    private int check_legal_camera_index(int want_to_chenge_index14) {
        int i_max_index=all_cams_list.size();
        int new_index=want_to_chenge_index14;
        try {
            boolean valid=false;
            if (want_to_chenge_index14 < i_max_index) {
                NCamera mCnt2 = all_cams_list.get(want_to_chenge_index14);
                if (mCnt2.exists_stream)
                valid=true;
            }
            if (!valid) {
                int idx=0;
                for (NCamera mCnt3: all_cams_list) {
                    if (mCnt3.exists_stream) {
                        new_index=idx;
                        break;
                    }
                    idx++;
                }
            }
        } catch (Exception e) {
            err=0;
        }
        return  new_index;
    }

    public static boolean itActivePage(int what_position ) {
        return cur_position == what_position;
    }

    /**
     * Returns null for positions past the end; a negative position throws inside the try and also
     * yields null.
     */
    public NCamera get_NewCamera(int pos_idx) {
        NCamera mCnt = null;
        try {
            if (pos_idx >= all_cams_list.size())
                return null;
            mCnt = all_cams_list.get(pos_idx);
        } catch (Exception e) {

        }
        return mCnt;
    }

    /**
     * Refreshes the file list only when the file-list screen exists and the player screen does
     * not.
     */
    private void update_film_list_IfCan() {
        try {
            boolean has_fragment_my_files_or_play = true;
            if (App_Play.me != null) has_fragment_my_files_or_play =false ;
            if (has_fragment_my_files_or_play && App_MyFiles.me != null) {
                App_MyFiles.me.upate_file_list(200);
            }

        } catch (Exception e) {
            err=0;
        }
    }

    /**
     * Connect modes: 0 is used at start-up from stored serials and adds the camera to
     * all_cams_list at once. 1 is a manual add that shows a wait dialog and then a result dialog.
     * 2 is one step of the smart-connect scan, whose completion callback moves on to the next
     * address. In modes 1 and 2 a URI already used by a camera is rejected, and mode 2 also skips
     * on a null URI.
     */
    public void start_non_onvif_camera(Context context, Handler mHandler, String target_uri, int connect_mode) {
        // Setting the probe counter to 1 marks probing as finished, so the next collection does
        // not force-accept a shorter device list.
        counter_all_probes = 1;
        if (connect_mode == 2 && target_uri == null) {
            V2.result_of_camera_connection = 0;
            start_non_onvif_next_camera(context, mHandler);
            return;
        }
        try {
            int cnt = all_cams_list.size();
            // At 15 cameras or more nothing is started; in the scan the next address is tried.
            if (all_cams_list.size() < 15) {
                V2.result_of_camera_connection = 0;
                if (connect_mode != 2) {
                    for (NCamera mCnt6: all_cams_list) {
                        if (mCnt6.rtsp_uri.equalsIgnoreCase(target_uri)) {
                            String title = MU2.s(context, R.string.connect_camera_BAD);
                            if (connect_mode == 1) {
                                MySettingsActivity.display_info(context, title, mHandler, null,
                                        MU2.s(context, R.string.the_same_camera_info), null, 0);
                            } else if (connect_mode == 2) {
                                start_non_onvif_next_camera(context, mHandler);
                            }
                            return;
                        }
                    }
                }
                NCamera mCnt8 = new NCamera(this, context);
                if (connect_mode == 0) {
                    try {
                        all_cams_list.add(mCnt8);
                    } catch (Exception e) {

                    }
                }
                // the given URI first, then the same address with every known stream path
                List<String> uri_list = new ArrayList<>();
                uri_list.add(target_uri);
                // Example: a target address and two known stream names give up to three URIs, the
                // given one first, with any built URI equal to an earlier one left out.
                for (String stream1: AlarmerUnit.all_streams) {
                    String uri1 = AlarmerUnit.construct_rtsp_url(target_uri, stream1);
                    err = 0;
                    if (uri_list.indexOf(uri1) == -1)
                        uri_list.add(uri1);
                }
                mCnt8.set_uri_mediaProfiles(0, uri_list);
                Runnable runn_after = null;
                if (connect_mode == 1) {
                    runn_after = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (CallDialogClass.me != null)
                                    CallDialogClass.me.dialog.cancel();
                            } catch (Exception e) {

                            }
                            show_result_of_camera_connection(context, target_uri,
                                    V2.result_of_camera_connection, mHandler);
                            V2.result_of_camera_connection = 0;
                        }
                    };
                    if (MainActivity.me != null) {
                        CallDialogClass.wait_1_connect_dialog = MainActivity.me.show_waiting_finish_connec_camera(context);
                    }
                } else if (connect_mode != 0 && connect_mode == 2) {
                    runn_after = new Runnable() {
                        @Override
                        public void run() {
                            start_non_onvif_next_camera(context, mHandler);
                        }
                    };
                }
                mCnt8.start_netcam(target_uri, target_uri, cnt, runn_after, connect_mode);
                // Only modes 1 and 2 start the worker here; mode 0 cameras are started later by
                // start_thread_all_cam.
                if (connect_mode != 0)
                    mCnt8.start_thread(0, true);
            } else if (connect_mode == 2) {
                V2.result_of_camera_connection = 0;
                start_non_onvif_next_camera(context, mHandler);
            }
        } catch (Exception e) {
            err = 0;
        }
    }

    /**
     * Closes settings, removes all pages and posts message 202 with the given code. Because arg4
     * is 0, Show_to_Scr always runs Start_all_cameras with that code.
     */
    public void Refresh_all_pages_after_add_del_cams(Handler mHandler, int I_want_to_post22) {
        MySettingsActivity.finish_IfCan();
        if (MainActivity.me != null)
            MainActivity.me.removePages();
        postmes(202, I_want_to_post22, 0, 0, 0, "", "", 0, null);
    }

    /**
     * A result below 2 counts as a failed connection. The dialog then offers a retry that reopens
     * the add-camera screen and has no OK action; on success, the OK action rebuilds all pages.
     * Example: result 2 gives the success dialog, 0 or 1 the failure one.
     */
    private void show_result_of_camera_connection(Context context, String target_uri, int result, Handler mHandler) {
        String title = MU2.s(context, R.string.connect_camera_OK);
        final boolean bad_connection = result < 2;
        String ok_text = MU2.s(context, R.string.OK);
        String info = MU2.s(context, R.string.connect_camera_OK_comment) + "\n\n";
        Runnable runn_ok = new Runnable() {
            @Override
            public void run() {
                if (!bad_connection)
                    Refresh_all_pages_after_add_del_cams(mHandler, 10);
            }
        };
        Runnable runn_help = new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String help_title = MU2.s(context, R.string.add_non_onvif_cam);
                        MySettingsActivity.display_info(context, help_title, mHandler, null, null, null, 0);
                    }
                });
            }
        };
        String again_text = null;
        Runnable runn_again = null;
        int icon_id = -1;
        if (bad_connection) {
            title = MU2.s(context, R.string.connect_camera_BAD);
            again_text = MU2.s(context, R.string.try_Again);
            runn_again = new Runnable() {
                @Override
                public void run() {
                    if (MainActivity.me != null)
                        MainActivity.me.call_add_non_onvif_cam(context, mHandler);
                }
            };
            info = "";
            icon_id = R.drawable.settings78yellow;
            ok_text = null;
            runn_ok = null;
        }
        new CallDialogClass(context, title, mHandler, runn_again, runn_ok, info, again_text, ok_text,
                null, null, runn_ok, icon_id, runn_help, -1, null);
    }

    /**
     * Any IP camera whose ok_draw_frame is 104 triggers a full restart: those cameras are reset to
     * 0 and message 202 is posted after 2000 ms. Without such cameras, IP cameras at -3 get their
     * worker restarted with -3. need_refresh_all_cameras is false on every return, so
     * collect_cur_devices still schedules the next scan.
     */
    private void check_camera_w_break_connection() {
        err = 0;
        List<NCamera> broken_cams = new ArrayList<>();
        need_refresh_all_cameras = false;
        for (NCamera mCnt12: all_cams_list) {
            boolean broken = mCnt12.ok_draw_frame == 104 && mCnt12.is_any_ip_cam();
            need_refresh_all_cameras = broken;
            if (broken)
                broken_cams.add(mCnt12);
        }
        need_refresh_all_cameras = broken_cams.size() > 0;
        if (need_refresh_all_cameras) {
            Show_toast("need_refresh_all_cameras");
            for (NCamera mCnt12: broken_cams)
                mCnt12.ok_draw_frame = 0;
            postmes(202, 20, 0, 0, 0, "", "", 2000, null);
            need_refresh_all_cameras = false;
            return;
        }
        for (NCamera mCnt12: all_cams_list) {
            if (mCnt12.is_any_ip_cam() && mCnt12.ok_draw_frame == -3)
                mCnt12.start_thread(-3, false);
        }
    }

    /**
     * Non-USB cameras are deleted only after the user confirms; USB cameras are deleted at once.
     * Deletion updates the stored serials and cloud list, then rebuilds all pages with code 20.
     */
    public void delete_cam(Context context, Handler mHandler, String serial, String cam_name) {
        Runnable runn_del = new Runnable() {
            @Override
            public void run() {
                delete_camera(mcontext, serial);
                Refresh_all_pages_after_add_del_cams(mHandler, 20);
            }
        };
        if (!MU2.Check_usb_cam(serial)) {
            MySettingsActivity.display_info(context, MU2.s(context, R.string.delete_camera), mHandler, runn_del,
                    MU2.s(context, R.string.delete_camera) + " " + cam_name + "?", null, 0);
        } else {
            runn_del.run();
        }
    }

    /**
     * One step of the smart-connect scan, posted to mHandler. It counts the previous attempt as a
     * success when V2.result_of_camera_connection is 2, updates the dialog, and either ends the
     * scan or tries the next address. The step after this one is posted by the camera's completion
     * callback in start_non_onvif_camera, so addresses are tried one at a time.
     */
    private void start_non_onvif_next_camera(Context context, Handler mHandler) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean success_result = V2.result_of_camera_connection == 2;
                if (success_result) {
                    cn_amount_ok_smart_connections++;
                    App_Play.Vibrate(context, 320);
                }
                String cur_text = MU2.s(mcontext, R.string.connect_the_camera_BAD_info) +
                        ":  " + cn_amount_ok_smart_connections;
                CallDialogClass.show_text_progress(CallDialogClass.wait_smart_connect_dialog, cur_text, 0);
                String stream1 = AlarmerUnit.all_streams[0];
                // The scan ends after the last address or when the dialog is aborted. With no
                // successes a failure dialog is shown; otherwise all pages are rebuilt.
                boolean finish_connection_to_all_IP_for_existing_streams1 =
                        index_of_ip_addr_list >= all_ip_addr_list.size() ||
                                V2.dialog_aborted;
                if (finish_connection_to_all_IP_for_existing_streams1) {
                    CallDialogClass.wait_smart_connect_dialog_IfCan();
                    if (cn_amount_ok_smart_connections > 0)
                        CallDialogClass.finish_add_camera_dialog_IfCan();
                    String final_text = MU2.s(context, R.string.connect_the_camera_BAD_info) + ":  " +
                            cn_amount_ok_smart_connections + ".";
                    if (cn_amount_ok_smart_connections == 0) {
                        String title = MU2.s(context, R.string.connect_camera_BAD);
                        MySettingsActivity.display_info(context, title, mHandler, null, final_text, null, 0);
                    } else {
                        Refresh_all_pages_after_add_del_cams(mHandler, 10);
                    }
                    return;
                }
                ip_addr_list = all_ip_addr_list.get(index_of_ip_addr_list);
                String uri_cur = "rtsp://" + ip_addr_list + "/" + stream1;

                // The index advances before the attempt, so the callback picks up the following
                // address.
                index_of_ip_addr_list++;

                String connect_uri_name = uri_cur;
                // Addresses of ONVIF cameras are passed as null, which makes
                // start_non_onvif_camera skip straight to the next address.
                if (ip_addrs_onvif.indexOf(ip_addr_list) != -1) {
                    connect_uri_name = null;
                }
                V2.camera_smart_connect_dialog_aborted = false;
                start_non_onvif_camera(context, mHandler, connect_uri_name, 2);
                String cur_text2 = "\n" + MU2.s(mcontext, R.string.Done) +
                        ":  0%";
                cur_text2 = MU2.s(mcontext, R.string.ip_addr) +
                        ":  " + ip_addr_list + cur_text2;
                CallDialogClass.show_text_progress(CallDialogClass.wait_smart_connect_dialog, cur_text2, 1);
            }
        });
    }

    /**
     * Starts the scan at the first address and shows a dialog with a time estimate. sum is the
     * address count times V2.Max_time_connect_to_all_avail_streams_sec, and the lower bound is two
     * thirds of it with integer division. Example: 5 addresses at 7 s give 35, and 70/3 = 23,
     * shown as 23-35. The dialog's callbacks set the abort flags the scan checks.
     */
    public void smart_connect_to_all_ip_addrs(Context context, Handler mHandler) {
        if (all_ip_addr_list == null)
            return;
        int sum, min;
        Runnable runn=null;
        index_of_ip_addr_list=0;
        V2.result_of_camera_connection=0;
        cn_amount_ok_smart_connections=0;
        V2.dialog_aborted = false;
        V2.camera_smart_connect_dialog_aborted = false;
        start_non_onvif_next_camera(context, mHandler);
        sum = all_ip_addr_list.size() * V2.Max_time_connect_to_all_avail_streams_sec;
        min = (sum * 2) / 3;
        String Human_Info = MU2.s(context, R.string.s_waite) + " " + min + "-" + sum + " " + MU2.s(context, R.string.seconds) + ".";
        runn = new Runnable() {
            @Override
            public void run() {
                V2.dialog_aborted=true;
            }
        };
        Runnable runn_vibr = new Runnable() {
            @Override
            public void run() {
                V2.camera_smart_connect_dialog_aborted= true;
                App_Play.Vibrate(context, 80);
            }
        };
        CallDialogClass.wait_smart_connect_dialog = MySettingsActivity.display_info(context,
                MU2.s(context, R.string.smart_connect_info), mHandler, runn_vibr, Human_Info, runn, 0);
    }
    /**
     * Matches are collected first and removed afterwards, because removing while iterating would
     * throw.
     */
    private void Remove_onvif_ip_addr_from_all_ip_list() {
        if (all_ip_addr_list == null)
            return;
        List<String> del_list = new ArrayList<>();
        for (String ip_a1: all_ip_addr_list) {
            if (ip_addrs_onvif.indexOf(ip_a1) != -1)
                del_list.add(ip_a1);
        }
            synchronized (mSync) {
            try {
                for (String ip_a3 : del_list) {
                    all_ip_addr_list.remove(ip_a3);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Removes the serial if present, writes the serial list back and drops the camera's cloud
     * entry; being static, it works without an instance.
     */
    public static void delete_camera(Context context, String serial) {
        try {
            if (ReadIni.list_of_all_serials.indexOf(serial) !=-1) {
                ReadIni.list_of_all_serials.remove(serial);
            }
        } catch (Exception e) {

        }
        ReadIni.Read_Write_stroka_all_serials(context, null, 1);
        CloudClass.delete_cloud_from_list(serial);
    }


    /**
     * Counts every stored serial that MU2.Check_non_onvif_cam accepts, unlike
     * how_many_non_onvif_cam, which also excludes USB and phone-camera serials.
     */
    public int how_many_non_onvif_IfCan() {
        int how_many_non_onvif9=0;
        for (String ser10: ReadIni.list_of_all_serials) {
            boolean non_onv2 = MU2.Check_non_onvif_cam(ser10);
            if (non_onv2)
              how_many_non_onvif9++;
        }
        return how_many_non_onvif9;
    }

    /**
     * Tries a new USB device in connect mode 1 with its worker started at once; the camera is not
     * added to all_cams_list here. On failure runn_bad posts a page change. On success
     * after_good_connect_usb_camera keeps the device, so the next Start_all_cameras gives it a
     * page.
     */
    public void Start_camera_usb(String usb_cam_name, UVCCamera uvcCamera) {
        Runnable runn_bad = new Runnable() {
            @Override
            public void run() {
                after_bad_connect_usb_camera();
            }
        };
       try {
           NCamera mCnt11 = new NCamera(this, mcontext);
           mCnt11.set_uri_mediaProfiles(-1, null);
           mCnt11.set_usb_cam(uvcCamera);
           mCnt11.start_netcam(usb_cam_name, usb_cam_name, -1, runn_bad, 1);
           mCnt11.start_thread(0, true);
       } catch (Exception e) {

       }
    }

    /**
     * After the postmes shift, Show_to_Scr sees message 208 with arg1 -2 and arg2 -1.
     */
    private void after_bad_connect_usb_camera() {
        postmes(208, -2, -1, 0, 0, null, "",
                0, null);
    }

    /**
     * At 15 cameras or more the device is not kept. Otherwise counter_all_probes becomes 1 and the
     * device joins usb_cams_list before pages are rebuilt with code 20.
     */
    public void after_good_connect_usb_camera(NCamera mCnt11) {
        try {
            int all_cams_size = all_cams_list.size();
            if (all_cams_size >= 15) ; else {
                counter_all_probes = 1;
                synchronized (mSync_usbcam) {
                 usb_cams_list.add(mCnt11.mUVCCamera);
                }
                Refresh_all_pages_after_add_del_cams(mHandler, 20);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only cameras with running_ffmpeg set reload their cloud entry.
     */
    public static void update_my_cloud_for_all_cameras() {
        if (me == null)
            return;
        try {
            for (NCamera mCnt5: me.all_cams_list) {
                if (mCnt5 != null) {
                    boolean upd5= mCnt5.running_ffmpeg;
                    if (upd5) {
                        mCnt5.get_my_cloud_from_list();
                    }
                }
            }
        } catch (Exception e) {

        }
    }




    /**
     * Sent as message 136, which shows s as a toast and keeps it in s_err.
     */
    public void Show_toast(String s) {
        postmes(136, 0, 0, 0, 0, "", s, 0, null);
    }
    /**
     * True once any collection has run, or once a camera was added through start_non_onvif_camera
     * or after_good_connect_usb_camera.
     */
    public static boolean Onvif_probe_finished() {
        return counter_all_probes >= 1;
    }

    /**
     * With a MainActivity and no camera service, the activity shows the toast. Otherwise it is
     * posted after 5 ms to MU2.Show_toast on the application context, with gravity -1 turned into
     * left.
     */
    public void show_mess(String mess, int gravity) {
        try {
            final Runnable runn = new Runnable() {
                @Override
                public void run() {
                    Context cmes = mcontext.getApplicationContext();
                    if (use_CameraService) cmes =  mcontext.getApplicationContext();
                    int gravit = gravity;
                    if (gravit == -1) gravit = Gravity.LEFT;
                    MU2.Show_toast(cmes, mess, gravit, "S");
                }};
            if (MainActivity.me != null && !use_CameraService) {
                MainActivity.me.Show_toast(mess, gravity);
            } else {
                if (mHandler!= null)
                    mHandler.postDelayed(runn, 5);
            }
        } catch(Exception e) { }
    }

    WifiManager.MulticastLock lock=null;

    /**
     * The lock is acquired only if not already held, and zero_all_INALLY releases it. Failures are
     * ignored, so discovery then proceeds without the lock.
     */
    private void lockMulticast(Context mcontext) {
        try {
            WifiManager wifiManager = (WifiManager) mcontext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {

                lock = wifiManager.createMulticastLock("O-NV" + MU2.Get_packet());
                if (lock != null && !lock.isHeld()) {
                    lock.acquire();
                }
            }
        } catch (Exception e) {

        }
    }

    private void unlockMulticast_IfCan() {
        try {
            if (lock != null)
                lock.release();
        } catch (Exception e) {

        }
    }

    /**
     * Calls save_camera_duration on each camera of me; if me is null, the resulting exception is
     * caught and nothing is saved.
     */
    public static void save_camera_duration_all() {
        try {
            for (NCamera mCnt4: me.all_cams_list) {
                if (mCnt4 != null) {
                    mCnt4.save_camera_duration();
                }
            }
        } catch (Exception e) {

        }
    }

    public void setup_DTC_params_all_cams() {
        try {
            for (NCamera mCnt4: all_cams_list) {
                if (mCnt4 != null) {
                    mCnt4.setup_DTC_params();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Saves the new capture resolution; choosing 3 also increments and saves a usage counter. The
     * camera at cam_pos_idx is then stopped and the USB side recreated through set_new_resolution,
     * and its HD controls are updated.
     */
    public void do_change_hd_resolution(Context context, final int cam_pos_idx,
                                        int resolut8, final Handler mHandler) {
        try {
            V2.HD_capture = resolut8;
            ReadIni.Save_int_pref(null, MU2.s(context, R.string.HD_capture),
                    V2.HD_capture);
            if (resolut8 == 3) {
                V2.cn_invoke_HD_capture2++;
                ReadIni.Save_int_pref(null, MU2.s(context, R.string.hi_quality_video_info2),
                        V2.cn_invoke_HD_capture2);
            }
            NCamera mCnt13 = get_NewCamera(cam_pos_idx);
            if (mCnt13!= null) {
                set_new_resolution(mCnt13, mHandler);
                if (MainActivity.me != null) {
                    MainActivity.me.set_controls_hd_video(cam_pos_idx, false);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Counts stored serials that are non-ONVIF and neither USB nor phone camera, the same filter
     * Start_all_cameras_non_onvif_IfCan uses.
     */
    public static int how_many_non_onvif_cam() {
        int mess=0;
        for (String serial1: ReadIni.list_of_all_serials) {
            boolean non_onv = MU2.Check_non_onvif_cam(serial1);
            boolean usb1 = MU2.Check_usb_cam(serial1);
            boolean android_cam1 = MU2.Check_android_camera(serial1);
            if (!usb1 && !android_cam1 && non_onv)
                mess++;
        }
        return mess;
    }

    /**
     * Forwards the rotation to each camera; an exception ends the loop for the cameras after it.
     */
    public void on_change_screen_orientation() {
        try {
            for (NCamera mCnt: all_cams_list) {
                if (mCnt != null) {
                    mCnt.on_change_screen_orientation();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Expected camera total: ONVIF devices, plus non-ONVIF addresses, plus USB devices, plus 1
     * when the phone camera is on. Example: 3 ONVIF, 2 others, 1 USB and the phone camera give 7.
     * Unlike all_cams_list, this total has no cap of 15.
     */
    public static int How_many_all_cameras() {
        int how_many=0;
        try {
            int hm6 = real_devices.size() + how_many_non_onvif_cam();
            int usb7 = 0;
            try {
                if (me != null)
                    usb7 = me.usb_cams_list.size();
            } catch (Exception e) {

            }
            int android_cam=0;
            if (V2.use_android_camera)
                android_cam=1;
            how_many = android_cam + usb7 + hm6;
        } catch (Exception e) { }
        return how_many;
    }
}
