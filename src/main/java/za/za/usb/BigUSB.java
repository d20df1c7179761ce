/*
 * Manages USB cameras for the app. The constructor checks for USB host support; without it, the
 * caller's runnable is posted and nothing more is set up. Otherwise it loads the UVC library and
 * schedules creation of a MyMonitor on this object's Handler. The static postmes routes a message
 * through the one live instance in me onto that Handler, where Show_Scr handles it in one of three
 * ways. A permission request checks CAMERA access and then refreshes the device list. A refused
 * device shows a rate-limited warning. A connect or disconnect starts a camera through AClass or
 * removes the matching camera. myUSB_monitor_destroy cancels pending work and clears me, so later
 * static posts are ignored.
 */
package za.za.usb;

import am.am.archive.CallDialog;
import am.am.archive.SettingsActivity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.serenegiant.usb.MyMonitor;
import com.serenegiant.usb.UVCCamera;

import net.peltanex.usby4.R;

import za.za.core.AClass;
import za.za.core.MU;
import za.za.core.MainActivity;
import za.za.core.NewCamera;
import za.za.core.V;

/** all work with USB inside
 */
public class BigUSB {
    /**
     * check_ACTION_USB_ATACHED compares against this action case-insensitively.
     */
    final static String USB_ATACHED_ACTION = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    Context mcontext;
    /**
     * Set even when USB host support is missing, and cleared by myUSB_monitor_destroy; the static
     * postmes does nothing while this is null.
     */
    public static BigUSB me = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every posted Runnable runs on that thread.
     */
    final Handler mHandler = new Handler();
    /** реальный объект монитор USB */
    MyMonitor myUSB_monitor = null;
    AClass aObj;
    public static final int mes_camera_pemission_request = 1;
    public static final int mes_USB_DEVICE_CONNECTED = 2;
    public static final int mes_USB_DEVICE_ZAPRET = 3;
    static int err;

    public BigUSB(AClass e_aObj, Context context, Handler ext_handler, Runnable when_not_otg_feature_runn) {
        me = this;
        aObj = e_aObj;
        mcontext = context;
        // Passing null checks for PackageManager.FEATURE_USB_HOST.
        if (!hasSystemFeature(context, null)) {
            if (ext_handler != null && when_not_otg_feature_runn != null)
                ext_handler.post(when_not_otg_feature_runn);
            return;
        }
        // The library is loaded before the monitor is scheduled, so MyMonitor is only created once
        // the library is in place.
        UVCCamera.load_usb_japan_Ifneed();
        start_myUSB_monitor();
    }

    public void start_myUSB_monitor() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                myUSB_monitor = new MyMonitor(mcontext);
            }};

        // The monitor is created 99 ms later on the Handler thread, so myUSB_monitor is still null
        // right after the constructor returns.
        mHandler.postDelayed(r, 99);
    }

    public boolean myUSB_monitor_destroy() {
        boolean ok = false;
        // Clearing all callbacks drops a monitor creation that has not run yet and any messages
        // still queued, so none of them runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        try {
            if (myUSB_monitor != null) {
                myUSB_monitor.on_Destroy();
                ok = true;
            }
        } catch (Exception e) {
        }
        myUSB_monitor = null;
        me = null;
        // Returns true only if a monitor existed and its on_Destroy did not throw.
        return ok;
    }

    public static boolean check_ACTION_USB_ATACHED(String s_action) {
        boolean ok = USB_ATACHED_ACTION.equalsIgnoreCase(s_action);
        return (ok);
    }

    public static boolean can_refresh_screen(Context context) {
        int am_ip_cam = AClass.amount_ip_cams();
        int am_usb_cam= AClass.amount_usb_cams();
        boolean flag_USB_feature = hasSystemFeature(context, null);
        // Example: 2 IP cameras and 1 USB camera give true; 1 and 1 with it_app_for_IPcam at 0
        // fall through to false.
        if (am_ip_cam != am_usb_cam) return true;
        if (V.it_app_for_IPcam != 0) return true;
        return false; // когда все usb камеры и ip камеры созданы и начали работать
    }

    /**
     * Used both as the granted and the denied callback of the permission check; it asks the
     * current MyMonitor for its device list if one exists.
     */
    final Runnable runn_after_CAMERA = new Runnable() {
        @Override
        public void run() {
            if (MyMonitor.me != null)
                MyMonitor.me.getDeviceList();
        }
    };

    public static boolean can_show_waiting_usbcamera(Context context) {
        int am_ip_cam = AClass.amount_ip_cams();
        boolean flag_USB_feature = hasSystemFeature(context, null);
        boolean flag;
        // Example: 0 IP cameras, USB host supported and it_app_for_IPcam at 0 give false; any one
        // IP camera gives true.
        flag = (am_ip_cam != 0) || !flag_USB_feature || V.it_app_for_IPcam != 0;
        return flag;
    }

    public static void postmes(int code_message, int param, int param2, int param3, int param4, String st_param, Object lparam) {
        try {
            if (me == null) return;
            // Always posts with no delay and an empty second string; any exception is swallowed.
            me.postmes(code_message, param, param2,param3,param4, st_param, "", 0, lparam);
        } catch (Exception e) {
        }

    }

    private void postmes2222(int code_message, int par, int par2, int par3, int par4, String s_param, String s_param2, Object lparam) {
        try {
            int delayMillis = 0;
            postmes(code_message, par, par2, par3, par4, s_param,s_param2, delayMillis, lparam);
        } catch (Exception e) {
        }

    }

    /**
     * The parameters are final so the anonymous Runnable can capture them; Show_Scr then runs on
     * the Handler thread after delayMillis.
     */
    private void postmes(final int code_message, final int par, final int par2, final int par3, final int par4, final String s_param, final String s_param2, int delayMillis, final Object lparam) {
        try {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Show_Scr(code_message, par, par2, par3, par4, s_param,s_param2, lparam);
                }
            };

            mHandler.postDelayed(r, delayMillis);
        } catch (Exception e) {
        }
    }

    private void on_mes_camera_pemission_request() {
        boolean ok = MU.permission_exists(mcontext, Manifest.permission.CAMERA);
        // With permission already granted, the device list is requested at once. Without it, the
        // permission is asked through MainActivity if one exists; if none exists, a restart
        // message is shown for duration 5.
        if (ok) {
            Runnable r = runn_after_CAMERA;
            mHandler.postDelayed(r, 0);
        }
        if (!ok  && MainActivity.me != null) {
            MainActivity.check_android_permission(MainActivity.me, mHandler, Manifest.permission.CAMERA, runn_after_CAMERA, runn_after_CAMERA, 0);
         } else if (!ok) {
            String mess = MU.s(mcontext, R.string.pls_restart_app);
            int duration = 5;
            MU.show_mess( mcontext, mess, duration, mHandler);
        }
    }

    private void Show_Scr(int code_message, int par, int par2,int  par3, int par4, String s1, String s2, Object lparam) {
        switch (code_message) {
            case mes_camera_pemission_request:
                try {
                    on_mes_camera_pemission_request();
                } catch (Exception e) {
                }
            break;
            case mes_USB_DEVICE_ZAPRET:
                try {
                    on_mes_USB_DEVICE_ZAPRET();
                } catch (Exception e) {
                }
                break;
            case mes_USB_DEVICE_CONNECTED:
                try {
                    UVCCamera mUVCCamera = null;
                    if (lparam != null)
                        mUVCCamera = (com.serenegiant.usb.UVCCamera) lparam;

                    // A par of 0 or less means the device named s1 was disconnected. Otherwise the
                    // camera is started with lparam cast to UVCCamera; a failed cast is swallowed
                    // by the catch.
                    if (par <= 0) {
                        on_disconnected_camera_usb(s1);
                    } else if (aObj != null)
                        aObj.start_camera_usb(s1, mUVCCamera);
                } catch (Exception e) {
                }

        }
    }

    public static boolean hasSystemFeature(Context context, String s) {
        // A null context yields false instead of a lookup.
        if (context == null)
            return false;
        if (s == null)
            s = PackageManager.FEATURE_USB_HOST;
        return context.getPackageManager().hasSystemFeature(s);
    }

    public static String Set_legal_serial(Context context, String ProductName) {
        String ss="USB ";
        String ss2=ss.toLowerCase();
        // Example: "Webcam" becomes "USB camera Webcam", "USB Cam" stays unchanged, and an empty
        // name becomes "USB camera". Only "USB ", "usb " and "Usb " with a trailing space count as
        // a marker.
        if (MU.S_empty(ProductName))
            ProductName= V.USB_camera;
        else if (!ProductName.contains(ss) && !ProductName.contains(ss2) && !ProductName.contains("Usb "))
            ProductName = V.USB_camera + " " + ProductName;
        return ProductName;
    }

    // отключается какая-нибудь камера
    private void on_disconnected_camera_usb(String devname_del) {
        if (aObj == null)
            return;
        NewCamera ncam_USB = null;
        try {
            // Takes the first USB camera whose rtsp_uri equals the disconnected device name,
            // ignoring case.
            for (NewCamera e_ncam : aObj.all_cams_list) {
                if (e_ncam.it_usb_cam // и имя подключенного совпадает с отключаемым
                    && e_ncam.rtsp_uri.equalsIgnoreCase(devname_del)
                        ) {
                    ncam_USB=e_ncam;
                    break;
                }
            }
            if (ncam_USB != null) {
                // The UVCCamera reference is read before stop_camera, so the reference removed
                // from usb_cams_list is the one held before stopping.
                UVCCamera mUVCCamera = ncam_USB.mUVCCamera;
                ncam_USB.stop_camera();
                if (mUVCCamera != null) {
                    if (aObj.usb_cams_list.indexOf(mUVCCamera) != -1)
                        aObj.usb_cams_list.remove(mUVCCamera);
                }
                // The camera is deleted by serial before the pages are refreshed, so the refresh
                // no longer shows it.
                AClass.delete_camera(mcontext, ncam_USB.serial);
                aObj.refresh_all_pages_after_add_del_cams(mHandler, V.OPER_REFRESH);
            }
        } catch (Exception e) {

        }
    }

    private String check_MANUFACTURER() {
        String man = null;
        try { man = Build.MANUFACTURER; } catch (Exception e) {}
        return man;
    }

    /**
     * 0 means no dialog has been shown yet.
     */
    long t_last_dialog=0;
    private void on_mes_USB_DEVICE_ZAPRET() {
        long ms = System.currentTimeMillis();
        boolean ok = false;
        if (t_last_dialog == 0) ok = true;
        else {
            long elapsed_ms = ms - t_last_dialog; // прошло времени
            // Example: a second refusal 3000 ms after the last dialog is ignored; one after 4500
            // ms shows again.
            if (elapsed_ms > 4000) ok = true;
        }
        if (!ok) return; // только каждые 4 сек - иначе он выскакивает постоянно
        t_last_dialog = ms; // запомним время
        // True when MU.android_sdk_is_LE(30) returns false; this flag picks which of the two
        // warnings below is shown.
        boolean is_android12 = !MU.android_sdk_is_LE(30);
        String manufactirer =  check_MANUFACTURER();
        boolean flag0 = manufactirer != null || is_android12;
        int ntimes = V.was_show_warning_bad_manufactirer;
        // The warning is shown at most 4 times (counts 0 to 3), and only when MainActivity.me
        // exists.
        ok = flag0 && ntimes < 4 && MainActivity.me != null;
        if (ok) {
            if (!is_android12) {
                String info_m = MU.s(mcontext, R.string.was_show_warning_bad_manufactirer);
                String manfr = "\n";
                info_m += manfr;

                String s = MU.s(mcontext, R.string.fix_android10_problem);
                String yes = MU.s(mcontext, R.string.Cancel);

                Runnable r_GOOGLE = new Runnable() {
                    @Override
                    public void run() {
                        // The link opened depends on V.it_ru.
                        String link = V.it_ru ? V.usbcamerazapros_ru : "https://support-two.example/app";
                        MU.call_link_bro(mcontext, link);
                    }
                };
                Runnable r_WiFi = null;
                CallDialog dlg = new CallDialog(mcontext, manufactirer, mHandler, r_GOOGLE, r_WiFi,
                        info_m, s, yes, null, null, null, -1, null, -1, null);
            } else {
                String info_m = MU.s(mcontext, R.string.fix_android12_problem);
                String minfo = MU.s(mcontext, R.string.mes_fix_android12_problem);
                SettingsActivity.show_info(mcontext, info_m, mHandler, null, minfo, null, 0);
            }
            V.was_show_warning_bad_manufactirer++;
            // The new count is saved under a preference key read from a string resource, so the
            // limit of 4 carries across restarts.
            SettingsActivity.Save_int_pref(null, MU.s(mcontext, R.string.was_show_warning_bad_manufactirer), V.was_show_warning_bad_manufactirer);
        }

    }
}
