/*
 * Builds the titles shown for camera pages and tabs, picks the connect-camera prompt text, and
 * wraps Wi-Fi and IP-address checks that can open info dialogs. Titles read shared state from
 * AlClass (camera list, probe status, probe counter) and each camera's ok_draw_frame code. The
 * static helpers take a Context and Handler and show dialogs only when MainActivity.me exists.
 */
package za.za.maincore;

import am.amz.archivez.CallDialogClass;
import am.amz.archivez.MySettingsActivity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import net.peltanex.usby4.R;

import za.za.usb.AddonBigUSB;

public class AlClassUtils {
    public static final int Counter_all_probes_finding=1;
    Context mcontext;
    AlClass aObj;
    static int err;


    public AlClassUtils(AlClass mAlClass, Context mcontext) {
        this.aObj = mAlClass;
        this.mcontext = mcontext;
    }



    /**
     * Returns the buy_app2 text unless the page's camera has a status code with its own text; the
     * camera's stored code wins over ok_draw_frame unless it is 0.
     */
    public String get_title_of_label_fragment(int page_index, int ok_draw_frame) {

        int num_ipcams_and_CAM = AlClass.amount_ip_cams();
        String ret_title = MU2.s(mcontext, R.string.buy_app2);

        if (ok_draw_frame == 103) {
            return MU2.s(mcontext, R.string.buy_app2);
        }


        // Until ONVIF probing finishes, or while no camera is known, every page gets the default
        // title.
        if (!AlClass.Onvif_probe_finished() ||
                num_ipcams_and_CAM == 0
        ) {
            int it_app_for_IPcam = V2.it_app_for_IPcam;
            return ret_title;
        }


        //normal page of IP_cam....

        if (page_index >= aObj.all_cams_list.size())
            return ret_title;
        NCamera icam = aObj.all_cams_list.get(page_index);
        int ok_draw = icam.ok_draw_frame;


        if (ok_draw == 0) {    //never been set...take the passed frame flags
            ok_draw = ok_draw_frame;
            if (ok_draw_frame != -1)
                err = 0;
        }


        //status that always presents
        if (ok_draw == 99)
        {
            ret_title = "\n" + MU2.s(mcontext, R.string.status_checl_legal) + "\n" + MU2.s(mcontext, R.string.buy_app2) + "\n\n";
            err = 0;
        }
        else if (ok_draw == -4) {                //bad password
            // The text is split by '#' markers, with the Enter_password string on both sides of
            // the last marker.
            ret_title = MU2.s(mcontext, R.string.stream_unavailable) + "#\n" +
                    "\u2460 " + MU2.s(mcontext, R.string.Check_onvif) + "\n" +
                    "\u2461 " + MU2.s(mcontext, R.string.Enter_password) + "#" + MU2.s(mcontext, R.string.Enter_password);
            err = 0;
        } else if (ok_draw == -3) {     //connection lost
            ret_title = "\n" + MU2.s(mcontext, R.string.connection_is_los) + "\n" + MU2.s(mcontext, R.string.connection_is_los2) + "\n";
            int it_app_for_IPcam = V2.it_app_for_IPcam;

            err = 0;

        } else if (ok_draw == -2) {
            // -2 gets the same connection-lost text as -3; any other code, such as 1, keeps the
            // default title.
            ret_title = "\n" + MU2.s(mcontext, R.string.connection_is_los) + "\n" + MU2.s(mcontext, R.string.connection_is_los2) + "\n";
        }
        return ret_title;
    }


    /**
     * With cameras known, position 0 first becomes "Camera 1" and is then replaced by the address
     * taken from that camera's RTSP URI and serial; a position at or past the camera count keeps
     * the "Camera N" form.
     */
    public static String get_PageTitle(Context mcontext, int position) {

        String tab_label = "";
        if (AlClass.amount_ip_cams() != 0) {
            tab_label = "" + (position + 1);
            tab_label = "Camera " + tab_label;
            if (position < AlClass.amount_ip_cams()) {       //its ip_camera and not Searching for Onvif...
                NCamera curcam = AlClass.me.all_cams_list.get(position);
                tab_label = MU2.extract_ip_addr_only(mcontext, curcam.rtsp_uri, curcam.serial, false);

            }
        } else {
            String Searching = MU2.s(mcontext, R.string.Searching_for_ONVIF2);
            // Once any probe has run, the searching text changes to the no-ONVIF-found text; the
            // connect-camera prompt below overrides both when can_refresh_screen is false.
            if (AlClass.counter_all_probes > 0) {

                Searching = MU2.s(mcontext, R.string.bad_ONVIF);

            }

            if (!AddonBigUSB.can_refresh_screen(mcontext))
                Searching = Get_title_connect_camera(mcontext);

            tab_label = Searching;


        }
        return tab_label;
    }






    /**
     * Picks the prompt without OTG wording when hasSystemFeature reports the feature missing.
     */
    public static String Get_title_connect_camera(Context mcontext) {
        String title_new = MU2.s(mcontext, R.string.connect_ip_usb_camera);
        if (!AddonBigUSB.hasSystemFeature(mcontext, null))
            title_new = MU2.s(mcontext, R.string.connect_ip_usb_camera_no_otg);
        return title_new;
    }


    /**
     * Returns false as soon as Wi-Fi is enabled; if getting the service or its state throws,
     * returns true without showing anything. The no-Wi-Fi dialog is shown only when Wi-Fi is off,
     * ok_show is set and the main activity exists.
     */
    public static boolean Check_no_wifi(Context mcontext, Handler mHandler, boolean ok_show)  //return TRUE if no wifi ...
    {
        boolean no_wifi = true;
        WifiManager wm = null;
        try {
            wm = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);
            if (wm.isWifiEnabled())
                no_wifi = false;
            if (!no_wifi)   //wifi on ...
                return false;
        } catch (Exception e) {
            return no_wifi;
        }

        //WIFI IS OFF...
        try {
            if (ok_show && (MainActivity.me != null))
                MySettingsActivity.display_info(mcontext, MU2.s(mcontext, R.string.no_wifi), mHandler, null, null, null, 0);
        } catch (Exception e) {
        }

        return no_wifi;
    }


    /**
     * Runs AlClass.check_zero_all_ip_addr_list first and ignores its result, then may open the
     * find-IP dialog; returns that dialog, or null when it is not shown or display_info throws.
     */
    public static CallDialogClass Check_if_zero_all_ip_addr_list(Context mcontext, Handler mHandler, boolean ok_SHOW_FIND_IP_addres_dialog)
    {
        AlClass.check_zero_all_ip_addr_list();
        CallDialogClass is_dialog = null;
        try {
            if (ok_SHOW_FIND_IP_addres_dialog && (MainActivity.me != null)) {
                final Runnable runnable_on_cancel = new Runnable() {
                    @Override
                    public void run() {
                        V2.find_ip_addrs_dialog_aborted = true;

                    }
                };
                final String txt = MU2.s(mcontext, R.string.find_IP_address);

                // The abort flag is cleared before the dialog opens, so only a cancel of this
                // dialog, through runnable_on_cancel, sets it back to true.
                V2.find_ip_addrs_dialog_aborted = false;
                is_dialog = MySettingsActivity.display_info(mcontext, txt, mHandler, null, null, runnable_on_cancel, 0);
            }
        } catch (Exception e) {

        }
        return is_dialog;
    }

    /**
     * Returns false when check_zero_all_ip_addr_list reports true or the address list is empty;
     * otherwise returns true, reconnecting to the listed addresses if asked and both
     * MainActivity.me and AlClass.me are set. An exception after the checks still yields true.
     */
    public static boolean Show_ip_addr_found_IfCan(Context mcontext, Handler mHandler, boolean ok_SHOW_FIND_IP_addres_dialog, boolean ok_showChartAccess)
    {

        boolean can_do_thread = AlClass.check_zero_all_ip_addr_list();

        if (can_do_thread )
            return false;


        try {
            int list_len = AlClass.all_ip_addr_list.size();
            if (list_len == 0)
                return false;

            if (ok_SHOW_FIND_IP_addres_dialog && (MainActivity.me != null) && (AlClass.me != null) ) {
                AlClass.me.smart_connect_to_all_ip_addrs(mcontext, mHandler);       //find again IP address
            }
        }
        catch (Exception e)
        {}

        return true;
    }

    //settings activity if open, else main activity
    public static  Context Get_activity_context() {
        Activity vm = MainActivity.me;
        if (MySettingsActivity.me != null) {
            vm = MySettingsActivity.me;
        }

        return vm;
    }
}
