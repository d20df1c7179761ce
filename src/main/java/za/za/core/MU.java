/*
 * Static helpers shared across the app: toasts and visibility or padding changes on views,
 * activity and browser launches, file copy, delete and rename, parsing of numbers and camera
 * address strings, and Android version or permission checks. Several helpers write into the shared
 * static fields of V: the app package name, the public and private video folders and STABIL. Those
 * folders must be set up by on_sd_card_permission before choose_folder_for_archive can return
 * them. Most methods catch every exception and return a default (false, -1, "" or null) instead of
 * throwing, so callers check return values rather than catch.
 */
package za.za.core;

import am.am.archive.App_Web_View;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.peltanex.usby4.R;

public class MU {

////////////////////////////////////////////////////////////////////////
    static int err = 0;
    static String s_err;
    /**
     * Set once when the class loads, to the current time in milliseconds plus one.
     * set_fr_sd_folder uses it as a per-process value to pick a STABIL bucket.
     */
    static long u_tag = 0;
    static {
        try{
            u_tag = System.currentTimeMillis() + 1;  
        } catch (Exception e){
        }
    }

    /**
     * gravity is one of the Gravity constants. Bottom-left, bottom-right and center are applied as
     * given; any other value is added to Gravity.TOP, so 0 shows the toast at the top. length is
     * "L" or "S", case-insensitive.
     */
    public static void Show_toast(final Context mcontext, String mes,
                                       int gravity, String length) {

        if(S_empty(mes)){
            return;
        }
        // If length is neither "L" nor "S", this raw value is passed to makeText unchanged. A null
        // length throws inside the try, so no toast is shown.
        int tos = 5;
        try {

            if (length.equalsIgnoreCase("L") == true) {
                tos = Toast.LENGTH_LONG;
            }
            if (length.equalsIgnoreCase("S") == true) {
                tos = Toast.LENGTH_SHORT;
            }
            if (mcontext == null) {
                return ;
                  }
            Toast toast = Toast.makeText(mcontext, mes, tos);

            if((Gravity.BOTTOM | Gravity.LEFT) == gravity||(Gravity.BOTTOM | Gravity.RIGHT) == gravity
            ||Gravity.CENTER == gravity){
                toast.setGravity(gravity, 0, 0);
            }else{
                toast.setGravity(Gravity.TOP + gravity, 0, 0);
            }

            toast.show();

        } catch (Exception ex) {
        }

        return;
    }

    /**
     * Returns true for null and for any string that is empty after trim(), such as "   ". It
     * returns false otherwise.
     */
    public static boolean S_empty(String ch){
        boolean yes = false;
        if(ch==null){
            return true;
        }
        try{
            String tmp = ch.trim();
            if(tmp.equalsIgnoreCase(" ")){
                yes = true;
            }
           else if(tmp.equalsIgnoreCase("")){
                yes = true;
            }
        }catch (Exception e){
        }
        return yes;
    }

    /**
     * Returns null when Res is -1, and "" when the lookup throws (for example a null context or an
     * unknown id).
     */
    public static String s(Context mcontext, int Res){
           String ret = "";
           try{
               if(Res==-1){
                   return null;
               }
               ret = mcontext.getString(Res);
           }catch (Exception e){
           }
           return ret;
     }

    public static void Call_activity(Context context,
                       Class call_activity, Uri DATA_uri){

    if (context == null) {
        return ;
    }
    Intent intent = new Intent();
    if(DATA_uri != null) {
          intent.setData(DATA_uri);
        }

    intent.setClass(context, call_activity);

    // NEW_TASK lets this be called with a non-Activity context such as the application context,
    // which Android otherwise refuses for startActivity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    return ;

    }


    /**
     * Looks up an EditTextPreference by key and resets it. If the key is missing, or the
     * preference is another type and the cast throws, nothing is changed.
     */
    public static void set_edi(PreferenceActivity prefAct,
                               Preference.OnPreferenceChangeListener this_listener,
                               String key, String title,
                               String def_str, String Summary){



        ////////////////////////////////////////
        try {
            EditTextPreference edit = (EditTextPreference)
                    prefAct.findPreference(key);
            if (edit == null) {
                return ;
            }
            edit.setDefaultValue(def_str);
            // setText stores def_str as the current value, so any value the user saved earlier
            // under this key is replaced each time this runs.
            edit.setText(def_str);
                edit.setTitle(title);
            if(Summary!=null) {
                edit.setSummary(Summary);
            }

            edit.setOnPreferenceChangeListener(this_listener);
        } catch (Exception e) {

        }

        return ;
    }

    public static void sleep(int time_waite_ms) {


        // Zero or negative waits return at once. An interrupt during the sleep is swallowed, so
        // the caller may wake early without knowing.
        if (time_waite_ms <= 0) {
            return;
        }

        try {

            Thread.sleep(time_waite_ms);

        } catch (Exception e) {

        }

        return;

    }


    public static boolean permission_exists(Context context,
                                       String what_permission){

        boolean yes = false;
        // Before API 23 (M), permissions are granted at install, so they are reported as present
        // without asking.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        try{
           int res =  context.checkSelfPermission(what_permission);
           if(res==PackageManager.PERMISSION_GRANTED){
               yes = true;
           }
        }catch (Exception e){
            err = 0 ;
        }
        return yes;
    }


    //our pack? one of mine
    public static boolean my_pac(String pac_name){
        boolean yes = false;
        if(!pac_name.contains("sb")){
            return false;
        }

        if(pac_name.contains("by5")){
            yes = true;
        }

        if(pac_name.contains("by1")) {
            yes = true;
        }
        return yes;
    }

    /**
     * Replaces every entry in prefs with string pairs from a text file. A missing file returns
     * false before anything is cleared. It returns true only when the whole file is read without
     * an exception.
     */
    public static boolean Read_strings_from_pref_file(Context context,
                       SharedPreferences prefs,
                       String from_pref_file){
        boolean ok = false;
        DataInputStream inp = null;
        if(prefs==null){
            return false;
        }
        try {

            SharedPreferences.Editor PREFS_EDITOR = prefs.edit();


                ///////////////////////////////////////////////////
                File pp = new File(from_pref_file);
                if (pp.exists() == false) {
                    err = 0;
                    return false;
                }
                inp = new DataInputStream(new FileInputStream(pp));
                PREFS_EDITOR.clear();
                String rr = "";
                // Each pass uses three lines: the one read in the loop test is not stored, the
                // next is the key, and the one after is the value. The value is joined to "" so a
                // missing last line becomes the text "null".
                while ((rr = inp.readLine()) != null) {
                    if (PREFS_EDITOR == null) {
                        continue;
                    }
                    PREFS_EDITOR.putString(inp.readLine(), "" + inp.readLine());
                    // Each pair is committed at once, so the entries read before a failure are
                    // already saved.
                    PREFS_EDITOR.commit();
                }
                inp.close();
                /////////////////////////////////////////////////////////////////////
                ok = true;
        }catch (Exception e){
            s_err = e.toString();
            close(inp);
        }
        return ok;
    }

    /**
     * Opens the link in the in-app App_Web_View activity. DATA_uri is not used, and the method
     * returns true whatever happens.
     */
    public static boolean call_link(Context mcontext,
                                  String link,
                                  Uri DATA_uri){

        Call_activity(mcontext, App_Web_View.class,
                  Uri.parse(link));
        return true;
    }

    /**
     * Opens the link in an external browser. It returns false for a null link or when no activity
     * accepts the intent.
     */
    public static boolean call_link_bro(Context mcontext,
                       String link) {


        if (link == null) {
            return false;
        }
        //call browser
        try {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(link));
            // Raw flag value added to the intent together with NEW_TASK and SINGLE_TOP.
            browserIntent.addFlags( 4194304 );
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //268435456
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//536870912
            //chrome version
            browserIntent.setPackage("com.android.chrome");
            try {
                mcontext.startActivity(browserIntent);
            }
            catch (Exception ex) {
                // When the fixed browser package cannot take the intent, the package restriction
                // is removed so any app that handles ACTION_VIEW for this URI can open it.
                browserIntent.setPackage(null);
                mcontext.startActivity(browserIntent);
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * With a non-null directory type, uses the public external folder of that type. With null,
     * uses the app's private files folder plus "Movies". The folder is created if missing. The
     * result ends with V.FILE_SEPAR, or is "" if anything throws.
     */
    public static String get_videofile_folfer(Context context,
                               String DIRECTORY_EXTERN_STOR_MODE){
        File  file = null;
        String ret = "";
        try
        {


            if(DIRECTORY_EXTERN_STOR_MODE!=null) {
                file = new File(Environment.
                        getExternalStoragePublicDirectory(DIRECTORY_EXTERN_STOR_MODE),
                        "");
            }else{

                String specFilesDir = context.getFilesDir()
                        .getAbsolutePath();
                // The literal is never empty, so "Movies" is always appended.
                if(!S_empty("Movies")) {
                    specFilesDir += V.FILE_SEPAR +
                            "Movies";
                }
                file = new File(specFilesDir);
            }

             if(file.exists()==false){
                 file.mkdirs();
             }
            ret = file.toString() + V.FILE_SEPAR;
         } catch(Exception e) {
            err = 0;
        }
        return ret;
    }

    public static String get_substr_seconds_in_file(Context context) {

        String sub = s(context, R.string.seconds_in_file);

        return sub;

    }

    /**
     * Trims, then parses a decimal int. It returns -1 for null or unparsable text, so a real "-1"
     * cannot be told apart from a failure. For example " 42 " gives 42.
     */
    public static int Int_from_Str(String txt){
        int ret = -1;
        if(txt==null){
            return -1;
        }

        String srange = txt.trim();
        try {
            ret = Integer.parseInt(srange);
        } catch (Exception e) {
        }

        return ret;
    }



    /**
     * Only the value 1 selects the public folder; any other value selects the private one. Both
     * are the V fields that on_sd_card_permission fills.
     */
    public static String choose_folder_for_archive(int Use_public_sd_folder_for_archive){
        String ret =     V.sd_folder_nonpublic;
        if (Use_public_sd_folder_for_archive == 1) {
            ret = V.sd_folder;
        }
        return ret;
    }


    /**
     * Returns true only if the file existed and is gone after delete(). A path that does not exist
     * gives false.
     */
    public static boolean file_delete(String file_full_path) {
        boolean del = false ;

        try {

            File file1 = new File(file_full_path);
            if (file1.exists() == true) {
                file1.delete();
                File file2 = new File(file_full_path);
                if(file2.exists()==false){
                    del = true;
                }
            }

        } catch (Exception e) {    }

      return del ;
    }

    private static void close(Closeable cl) {
        try {
            if (cl != null) cl.close();
        } catch (Exception e) {
        }
    }

    /**
     * Copies in 16 KB chunks until read returns -1 or 0. Both streams are flushed or closed before
     * returning, even after an error, so the caller must not reuse them. It returns true only if
     * the copy loop ended without an exception.
     */
    public static boolean copy_stream(FileInputStream input, OutputStream output) throws IOException {
        byte[] buf = new byte[16384];
        int len = 0;
        boolean end_copy = false;
        try {
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            end_copy = true;
        } catch (Exception e) {
            err = 0;
        }
        try{
        output.flush();
        }catch (Exception e){
        }
        try{
            output.close();
        }catch (Exception e){
        }
        try{
            input.close();
        }catch (Exception e){
        }
        return end_copy;
    }


    /**
     * Milliseconds to whole seconds, cut toward zero: 2500 ms gives 2 and -2500 ms gives -2.
     */
    public static int delta_sec(long new_tick, long old_tick){
        int ret = Integer.MAX_VALUE/2;

        try{
            ret =  (int) ((new_tick - old_tick)/1000);
        }catch (Exception e){
        }

        return ret;
    } //public static int delta_sec(long new_tick, long old_tick){

    /**
     * Sets only the package name and STABIL. The folder paths are left as they are.
     */
    public static void on_sd_card_permission_short(Context context){

        try{

           V.A_NAME    = context.getPackageName();
           set_fr_sd_folder(V.A_NAME, 2, -2);
        }catch (Exception e){
        }
        return;
    }
    public static void on_sd_card_permission(Context context){

        try{

           // The package name must be in V.A_NAME before set_fr_sd_folder runs, because that
           // method tests it with my_pac.
           V.A_NAME    = context.getPackageName();
           V.sd_folder = get_videofile_folfer(context,
                       Environment.DIRECTORY_MOVIES);

           // aa is always null here, so the private archive folder becomes the internal files
           // folder plus "Movies".
           String aa = set_fr_sd_folder(V.A_NAME, 2, -2);

           V.sd_folder_nonpublic = get_videofile_folfer(context,  aa);
           err = 0;
        }catch (Exception e){
            err = 0;
        }
        return;
    }


    /**
     * Sets V.STABIL to STABUL, then, for a package that my_pac accepts, to 1 + |u_tag| % KVANT.
     * With KVANT 2 that is 1 or 2; for example, u_tag 1001 gives 1 + 1 = 2. It always returns
     * null.
     */
    public static String set_fr_sd_folder(String A_NAME, int KVANT, int STABUL){

        V.STABIL = STABUL;
        try{
           if(my_pac(A_NAME)==true){
               V.STABIL = 1 + Math.abs(u_tag)%KVANT;
           }
           err = 0;
        }catch (Exception e){
        }
        //first %2  =0 or 1

        return null;
    }

    public static void set_paddingTop(Context mcontext,
                                      View what_view, int top_dp){
        if(what_view==null) {
          return ;
        }
        try{
           Resources r = mcontext.getResources();
           // dp to pixels by screen density, cut to an int: 10 dp at density 2.75 gives 27 px. The
           // left, right and bottom padding are set to 0.
           float pxFromDp = top_dp * r.getDisplayMetrics().density;
           what_view.setPadding(0 ,  (int)pxFromDp, 0, 0 );
        } catch (Exception e){
        }
        return;
    }

    public static void set_visi(View what, boolean visibile){
        // INVISIBLE, not GONE, so a hidden view keeps its space in the layout.
        int vis = View.INVISIBLE;
        if(visibile){
            vis = View.VISIBLE;
        }
        if(what!=null){
           what.setVisibility(vis);
        }
        return;
    }

    public static void set_enabled(View what, boolean enable){
        if(what!=null){
            what.setEnabled(enable);
        }
        return;
    }


    // return 1 all ok
    public static int file_rename(String new_file, String old_file){

        int ret = -1;
        try{
            File from =  new File(old_file);
            File to =    new File(new_file);
            from.renameTo(to);
            ret = 1;
        } catch (Exception e){
            err = 0;
        }

         return ret;
    }

    public static boolean android_sdk_is_LE(int sdk_version_to_test){
        boolean yes = false;

        // Inclusive: true when the device API level is equal to or below the value given.
        if(android.os.Build.VERSION.SDK_INT <= sdk_version_to_test){
            yes = true;
        }
        return yes;
    }

    /**
     * Builds the store details page URL for this app's package. TESTING_APP_MODE 1 replaces it
     * with a fixed URL.
     */
    public static String get_link_to_packet_goog_market(Context context) {
        String ret = null;

        ret = "https://play.google.com/store/apps/details?id=" +
                context.getApplicationContext().getPackageName();


        if (V.TESTING_APP_MODE == 1) {
            ret = "http://google.com";
        }

        err = 0;

        return ret;
    }

    // mask@mask@etc
    public static String replace_char(boolean begin_to_last_elem,
                                   String in, char like, String new_char){

        String ret = "";
        if(in==null){
            return "";
        }

        try{
            int size = in.length();
            int last_index = size-1;
            int i = 0;

            for(i=0; i < size; i++){
               char cc = in.charAt(i);
               boolean copy_char = true;
               if(begin_to_last_elem==true){
                    if((i >= last_index)&&(cc == like)){
                        copy_char = false;
                    }
               } else {
                   if ((i <= 0) && (cc == like)) {
                       copy_char = false;
                   }
               }
               if(copy_char==true){
                   ret = ret + String.valueOf(cc);
               } else {
                   ret = ret + new_char;
               }
            }//for(int i=0; i < s.length; i++){
        } catch (Exception e){
        }
        return ret;
    }

    public static boolean Check_android_camera(String uri_link) {
        boolean is_android_camera_link = false;
        if (uri_link == null) {
            return false;
        }

        // An exact label match, ignoring case, marks the phone's own camera rather than a network
        // URI.
        if (uri_link.equalsIgnoreCase("Smartphone camera") == true) {
            is_android_camera_link = true;
        }
        return is_android_camera_link;
    }

    //rstp:// is non-onvif camera
    public static boolean Check_non_onvif_cam(String uri_link) {
        boolean yes = false;
        if (uri_link == null) {
            return false;
        }
        try {
            if (uri_link.contains("rtsp://") == true) {
                yes = true;
            }

            if (uri_link.contains("RTSP://") == true) {
                yes = true;
            }
        }catch (Exception e){
             err = 0;
        }

        return yes;
    }


    /**
     * A null argument gives true, so callers treat null as a USB camera. After trim, the text
     * matches when it contains "/usb/" or "usb", "Usb" or "USB" followed by a space. For example
     * "USB camera 1" gives true.
     */
    public static boolean Check_usb_cam(String row_uristr) {
        boolean yes = false;
        if (row_uristr == null) {
            return true;
        }
        String uri_link = row_uristr.trim();

        if (uri_link == null) {
            return false;
        }
        try {
            if (uri_link.contains("/usb/") == true) {
                yes = true;
            }

            if (uri_link.contains("usb ") == true) {
                yes = true;
            }

            if (uri_link.contains("Usb ") == true) {
                yes = true;
            }

            if (uri_link.contains("USB ") == true) {
                yes = true;
            }

        }catch (Exception e){
             err = 0;
        }

        return yes;
    }


    /**
     * Returns the host part of uri for display. For the phone camera or a USB source, url_for_play
     * itself is returned; a null url_for_play counts as USB, so null comes back. An empty uri is
     * returned unchanged.
     */
    public static String extract_ip_addr_only(Context cont,
                                 String uri,
                                 String url_for_play,
                                 boolean show_full_addr_port){

        String ret = uri;
        try {
           if(S_empty(ret)==true){
              return uri;
           }

           boolean usb_cam_yes = MU.Check_usb_cam(url_for_play);


           if(Check_android_camera(url_for_play)==true){
              return url_for_play;
           }

           if(usb_cam_yes==true){
               return url_for_play;
           }


           // The choice below depends on url_for_play, not on uri.
           boolean non_onvif_cam = MU.Check_non_onvif_cam(url_for_play);

            String[] all_elems = uri.split("://");
            String tail_url = uri;
            if (all_elems.length > 1) {
                tail_url = all_elems[1];
            }
            //now tail remove
            all_elems = tail_url.split("/");
            String[] all_elems_last = tail_url.split(":");

            // Example: tail "cam:554/live". For a non-RTSP url_for_play with show_full_addr_port
            // false, the colon split gives "cam". For RTSP or show_full_addr_port true, the slash
            // split gives "cam:554".
            if ((all_elems_last.length > 1)&&
                (non_onvif_cam==false)&&(show_full_addr_port==false)){
                ret = all_elems_last[0];
            } else if (all_elems.length > 0) {
                ret = all_elems[0];
            } else {
                ret = tail_url;
            }

        } catch (Exception e){
        }

        return ret;

    } //public static String extract_ip_addr_only(Context cont, St

    public static String extract_video_addr_only(String uri) {

        String ret = uri;
        try {
            String[] all_elems = uri.split("://");
            String tail_url = uri;
            if (all_elems.length > 1) {
                tail_url = all_elems[1];
            }
            //now tail remove
            all_elems = tail_url.split("/");
            if (all_elems.length > 1) {
                ret = all_elems[1];
            } else {
                ret = tail_url;
            }

        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Falls back to 27 when there is no context.
     */
    public static int get_targetSdkVersion(Context mcont) {
        int ver = 27;
        if (mcont == null) {
            return ver;
        }
        ver = mcont.getApplicationContext()
                .getApplicationInfo().targetSdkVersion;
        return ver;
    }

    /**
     * Adds hours, minutes and seconds given as text; negative or unparsable parts count as 0. For
     * example ("1", "30", "x") gives 3600 + 1800 = 5400.
     */
    public static int get_sec_from_Str(String sc1, String sc2, String sc3){
        int ret = 0;

        int v1 = MU.Int_from_Str(sc1);
        int v2 = MU.Int_from_Str(sc2);
        int v3 = MU.Int_from_Str(sc3);
        if(v1>=0){
            ret+= (v1*3600);
        }

        if(v2>=0){
            ret+= (v2*60);
        }

        if(v3>=0){
            ret+= v3;
        }

        return ret;
    }


    /**
     * Returns a constant 0, so seller_samsung as shown returns false.
     */
    public static int pa_ap(){
        return 0;
    }

    public static boolean Use_old_FILE_FRAMEWORK(){
        //old version
        boolean yes = true;
        // Decided by V.targetSdk, not the device API level. A target of Q (29) or higher selects
        // the newer file handling.
        if(V.targetSdk >= Build.VERSION_CODES.Q){
            yes = false;
        }
        return yes;
    }

    /**
     * With a Handler, the short toast is posted 5 ms later on that Handler's thread. Without one
     * it is shown at once on the calling thread. It uses the application context, so the toast
     * does not hold on to an Activity.
     */
    public static void show_mess(
            final Context mcontext,
            final String mes,
            final int gravity, Handler mHandler){
        try{
            Runnable rr = new Runnable() {
                @Override
                public void run() {
                    MU.Show_toast(mcontext.getApplicationContext(), mes,
                            gravity, "S");
                }
            };

            if(mHandler!=null){
                mHandler.postDelayed(rr, 5);
            } else {
                rr.run();
            }
        } catch (Exception e){
        }

        return;
    }//public static void show_mess(

    public static String get_pa_ap_url() {
        String url = null;

        try {


            url = "https://play.google.com/store/apps/details?id=net.peltanex.usby5";

        } catch (Exception e){

        }

        return url;
    }

    /**
     * True only when pa_ap() returns 1.
     */
    public static boolean seller_samsung() {
        boolean yes = false;

        if (pa_ap() == 1) {
            yes = true;
        }



        return yes;
    }


    public static boolean it_dev_Fire() {
        boolean buffalo = false;
        try {

            // Compares Build.MANUFACTURER with a fixed name, ignoring case.
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("AMAZON") == true) {
                buffalo = true;
            }

        } catch (Exception e) {
        }
        return buffalo;
    }


    public static boolean feature_present(Context context, String feature){

        // Starts as true and is set back to true on any failure, so an unknown feature counts as
        // present.
        boolean yes_present = true;

        try {
            yes_present = context.getPackageManager()
                    .hasSystemFeature(feature);
        }catch (Exception e){
            yes_present = true;
        }
        return yes_present;
    }

    public static void focus(View axv){
         if(axv==null){
             return;
         }

        try{
           // Only INVISIBLE views are skipped; GONE views still get setFocusable and requestFocus.
           if(axv.getVisibility()==View.INVISIBLE){
               return;
           }
           axv.setFocusable(true);
           axv.requestFocus();
        }catch (Exception e){
        }
         return;
    }


    /**
     * Right to left, returns the text after the last occurrence of the char; otherwise the text
     * before the first one. For example "pro 999 pro" with ' ' from the right gives "pro". If the
     * char is not found, or the input is empty, it returns null.
     */
    public static String extract_str(String inp,
                      char odnu_extract_simv,
                      boolean right_to_left){
        String ret = null;
        if(inp==null){
            return null;
        }

        try{
           int i = 0;
           int index_subst = -1;
           int len = inp.length();
           int size = len - 1;
           if(right_to_left==true) {
               i = size;
           }

           //pro 999 pro --> pro
           if(right_to_left==true){
               for(; i >= 0; i--){
                   if (inp.charAt(i) == odnu_extract_simv) {
                       index_subst = i;
                       break;
                   }
               }
           } else {
               for(; i <= size; i++){
                   if (inp.charAt(i) == odnu_extract_simv) {
                       index_subst = i;
                       break;
                   }
               }
           }

           if(index_subst>=0) {
               if (right_to_left == true) {
                   ret = inp.substring(index_subst + 1, len);
               } else {
                   ret = inp.substring(0, index_subst);
               }
           }


        }catch (Exception e){
        }

        return ret;
    }

    public static void zero_height_LinearLayout(Context mContext,
                                    LinearLayout who,
                                    int mheight_size_dp){
        if(mContext==null){
            return;
        }
        if(who==null){
            return;
        }
        try{
            final float scale = mContext.getResources().
                    getDisplayMetrics().density;
            // dp to pixels, rounded by adding 0.5: 3 dp at density 2.5 gives 8 px. Only the height
            // in the existing layout params is changed.
            int mheight_size_wight_density = (int) (mheight_size_dp * scale + 0.5f);
            who.getLayoutParams().height = mheight_size_wight_density;
        } catch (Exception e){
        }
        return;
    }

 public static boolean sdk31(){
        boolean yes = false;
        // True on API 31 or newer.
        if(Build.VERSION.SDK_INT >= 31){
            return true;
        }
        return yes;
    }
    public static boolean Conv_from_int_to_bool(int value){
        boolean yes = false;
        // Only positive values are true; 0 and negative values are false.
        if (value > 0) {
            yes = true;
        }
        return yes ;
    }

    public static long delta(long new_tag, long old_tag){
         return new_tag - old_tag;
    }

    public static int get_opposit_visibility(int visibility){
        // Any value other than VISIBLE, including GONE, maps to VISIBLE.
        if(visibility==View.VISIBLE){
            return View.INVISIBLE;
        }
        return View.VISIBLE;
    }


    public static int get_visibility_from_bool(boolean can_visible) {
        int ret = View.VISIBLE;
        // The hidden case uses INVISIBLE, so the view keeps its space.
        if (can_visible == false) {
            ret = View.INVISIBLE;
        }
        return ret;
    }

}//public class MU {
