/*
 * Loads the app's saved settings from the default SharedPreferences into static fields of V2, and
 * provides helpers that write them back. read_ini_file caches the preferences object in the static
 * pref. The Save_*, Read_int and list helpers fall back to that cache when passed null, so
 * read_ini_file or check_empty_pref must run before them. Some settings are corrected while
 * loading: audio is switched off without record-audio permission, and an unusable storage choice
 * is reset to internal memory. Camera durations can also come from a small binary file, and
 * serials are kept as one "#"-joined string that is parsed into list_of_all_serials.
 */
package am.amz.archivez;

import am.amz.cloudz.CloudClass;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.peltanex.usby4.R;

import za.za.maincore.AlClass;
import za.za.maincore.MU2;
import za.za.maincore.V2;
import za.za.rotate.RotateClass;

public class ReadIni {
    /**
     * Serial strings with no duplicates, filled by Read_Write_stroka_all_serials mode 0 and
     * persisted only by its mode 1.
     */
    public static List<String> list_of_all_serials = new ArrayList<>();
    /**
     * Set when read_ini_file had to reset the storage choice; nothing in this class clears it
     * again.
     */
    public static boolean Need_show_warning_non_legal_disk_space_allocation_index = false;
    /**
     * Storage choice indices as stored in the disk space allocation list preference; only a
     * non-internal choice is checked against external storage.
     */
    static int INTERNAL_MEMORY_INDEX		= 0;
    static int PUBLIC_MEMORY_INDEX  		= 1;
	static int SD_CARD_MEMORY_INDEX 		= 2;
    public static SharedPreferences pref  = null;

    public static void read_ini_file(Context mycontext) {
        V2.targetSdk = MU2.get_targetSdkVersion(mycontext);

        pref = PreferenceManager.getDefaultSharedPreferences(mycontext);
        if (pref == null) {return;}

        // Runs before the camera durations are read further down, so a first launch can seed them
        // from the archive file first.
        check_empty_pref(mycontext);
        V2.use_ip_cams   		= pref.getBoolean(MU2.s(mycontext,R.string.use_ip_cams), true);

        V2.cn_zapros_create_widget = 0;

        My_SaturationClass.read_satur_brit_hue(mycontext);

        V2.enable_logar_image  = pref.getBoolean(MU2.s(mycontext,R.string.enable_logar_image), false);

        V2.was_show_warning_bad_manufactirer
                = Read_int(null, MU2.s(mycontext,R.string.show_warning_bad_manufactirer), 0);

        V2.Username = pref.getString(MU2.s(mycontext,R.string.camera_username), "");
        V2.Password = pref.getString(MU2.s(mycontext,R.string.camera_password), "");

        V2.old_Result_EditText = pref.getString(MU2.s(mycontext,R.string.old_Result_EditText_KEY), "");
        V2.old_Schedule_EditText = pref.getString(MU2.s(mycontext,R.string.old_Schedule_EditText_KEY), "");

        // An empty schedule text gets the fields 0, 0 and 45 joined by SEPAR_SYMBOL, matching the
        // 45-second default interval read later.
        if (V2.old_Schedule_EditText.equalsIgnoreCase("")) {
            V2.old_Schedule_EditText = "0" + CallDialogClass.SEPAR_SYMBOL + "0" + CallDialogClass.SEPAR_SYMBOL + "45";
        }

        if (V2.old_Result_EditText.equalsIgnoreCase("")) {
        }
        
        V2.enable_live_audio    		= pref.getBoolean(MU2.s(mycontext,R.string.Enable_live_audio), true);
        
        V2.enable_audio  		= pref.getBoolean(MU2.s(mycontext,R.string.enable_audio), true);

        // Without RECORD_AUDIO permission, audio is forced off and that false is stored, so the
        // saved value cannot turn it back on.
        if (!MU2.permission_exists(mycontext, Manifest.permission.RECORD_AUDIO)) { V2.enable_audio = false; Save_bool_pref(null, MU2.s(mycontext,R.string.enable_audio), V2.enable_audio);}


        V2.Max_long_video_file_Index  = Read_list_index(pref, MU2.s(mycontext,R.string.pref_title_max_file_leng), 0);

        V2.show_motion     = pref.getBoolean(MU2.s(mycontext,R.string.pref_title_show_motion_objects), false);

        V2.detector_smartness	= Read_list_index(pref, MU2.s(mycontext,R.string.pref_title_motion_smartness),2);


        // Default storage is internal memory, or public memory when the old file framework is in
        // use.
        int cur_disk_space_allocation_index = INTERNAL_MEMORY_INDEX;

        if (MU2.Use_old_FILE_FRAMEWORK()) {
            cur_disk_space_allocation_index = PUBLIC_MEMORY_INDEX;
        }

        V2.disk_space_allocation_index =
                Read_list_index(pref, MU2.s(mycontext,R.string.pref_title_Disk_space_allocation), cur_disk_space_allocation_index );
        // A true result means the choice was moved back to internal memory; the value is saved in
        // either case, so a corrected index replaces the stored one.
        if (check_legal_disk_space_allocation_index(mycontext)) {
            Need_show_warning_non_legal_disk_space_allocation_index = true;
        }
        save_disk_space_allocation_index(mycontext, V2.disk_space_allocation_index);

        V2.enable_autostart = pref.getBoolean(MU2.s(mycontext,R.string.pref_title_service), false);

        // While a settings activity instance exists, autostart is forced off and the false value
        // is stored.
        if (MySettingsActivity.me != null) {
            V2.enable_autostart = false;
            Save_bool_pref(null, MU2.s(mycontext,R.string.pref_title_service), V2.enable_autostart);
        }


        V2.can_save_to_cloud       		= pref.getBoolean(MU2.s(mycontext,R.string.can_save_to_cloud), true);
        V2.can_save_to_cloud_photo      = pref.getBoolean(MU2.s(mycontext,R.string.can_save_to_cloud_photo), true);

        V2.enable_schedule  		    = pref.getBoolean(MU2.s(mycontext,R.string.pref_title_enable_schedule), false);

        // Mode 0 rebuilds list_of_all_serials from the stored string.
        Read_Write_stroka_all_serials(mycontext, null, 0);
        V2.flag_show_review_goog_market   = pref.getBoolean(MU2.s(mycontext,R.string.Flag_show_review_goog_market), false);
        V2.camera_0_duration_sec = Read_int(null, MU2.s(mycontext,R.string.Camera_00_duration), 0);
        V2.camera_usb_duration_sec = Read_int(null, "USB camera", 0);
        MU2.on_sd_card_permission_short(mycontext);


        // The HD capture default is 0 when V2.STABIL is below 1, and 1 otherwise.
        int cn_invoke_HD_capture_info_defauilt_value = V2.STABIL < 1 ? 0 : 1;

        V2.HD_capture                   = Read_int(null, MU2.s(mycontext,R.string.HD_capture), cn_invoke_HD_capture_info_defauilt_value);
        V2.cn_invoke_HD_capture2        = Read_int(null, MU2.s(mycontext,R.string.hi_quality_video_info2),  0);

        V2.HD_capture_phone             = Read_int(null, MU2.s(mycontext,R.string.HD_capture_phone), 0);
        V2.photo_or_video               = Read_int(null, MU2.s(mycontext,R.string.Photo), 0);
        V2.interval_by_scedule_sec      = Read_int(null, MU2.s(mycontext,R.string.schedule), 45);

        // The stored list index becomes seconds; for example, index 2 gives 600.
        V2.Max_long_video_file_sec = get_Max_long_video_file_from_index(V2.Max_long_video_file_Index);
        V2.my_louder_seek_position = Read_int(null, MU2.s(mycontext,R.string.my_louder_seek_position), 0);
        // The slider position is read against a maximum of 100.
        V2.cur_Gain_Amplitue_100 = get_cur_Gain_Amplitue_from_position(V2.my_louder_seek_position, 100);


        V2.my_louder_seek_position_logar = Read_int(null, MU2.s(mycontext,R.string.my_louder_seek_position_logar), 56);


        CloudClass.Read_Write_all_cloud_list(pref, 0);

        V2.telegram_ID     =  pref.getString(MU2.s(mycontext,R.string.Telegram_ID),  "");

        AlClass.update_my_cloud_for_all_cameras();

        V2.cur_index_camera	= Read_int(pref, MU2.s(mycontext,R.string.Android_camera_list),  0);

        V2.LegINA               = pref.getBoolean(MU2.s(mycontext,R.string.LegINA), false);

        V2.use_android_camera   = pref.getBoolean("Smartphone camera", false);


        V2.rotate_index            		= RotateClass.Read_Save(mycontext, -1,0);


    }



    /**
     * Reads the first-run flag, which defaults to 1 when absent. When it is 1 and CAMERA
     * permission is granted, it loads camera durations from the archive file and stores 0, so this
     * seeding happens only once. Without the permission the flag stays 1 and the seeding is
     * retried on the next call. Returns the flag as read, 0 when preferences are missing, or 1 if
     * an exception came before the read.
     */
    public static int check_empty_pref(Context mycontext) {
        pref = PreferenceManager.getDefaultSharedPreferences(mycontext);
        if (pref == null) {return 0;}

        int res = 1;
        try {
            String status_empty_prefs = MU2.s(mycontext,R.string.status_empty_prefs);
            res = pref.getInt(status_empty_prefs, 1);
            if (res == 1
                    &&
                    MU2.permission_exists(mycontext, Manifest.permission.CAMERA)
            ) {
                Save_Read_Save_camera_0_duration(mycontext, 0);
                Save_int_pref(null, status_empty_prefs, 0);
            }
        } catch (Exception e) {}

        return res;
    }


    /**
     * Maps index 0..3 to 120, 240, 600 or 1800 seconds; -1 or any out-of-range index falls back to
     * 120.
     */
    public static int get_Max_long_video_file_from_index(int index) {
        int res = 120,

            arr_soq4ites[] = { 120
                             , 240
                             , 600
                             , 1800
        };

        if (index>-1 && index<arr_soq4ites.length) {res = arr_soq4ites[index];}
        return res;
    }

    /**
     * Maps position/max linearly onto 1..MAX_LOUDER_SIGNAL_LEVEL, takes the square root, then
     * multiplies by Gain_Amplitue_Factor and truncates. For example, position 50 of 100 with a
     * level of 9 gives 0.5*8+1=5, whose root of about 2.236 scales the factor. Position 0 returns
     * exactly the factor.
     */
    public static int get_cur_Gain_Amplitue_from_position(int new_my_louder_seek_position, int my_louder_seek_position_MAX) {
        float max_koof = V2.MAX_LOUDER_SIGNAL_LEVEL;
        float koof = (float)((float)new_my_louder_seek_position / (float)my_louder_seek_position_MAX)  * (max_koof - 1) + 1;
        koof = (float) (Math.sqrt(koof));
        return (int) (V2.Gain_Amplitue_Factor * koof);
    }


    /**
     * A negative argument leaves that duration untouched, so the -1 from a failed or short file
     * read changes nothing. Each value of zero or more is set in V2 and stored.
     */
    public static void Save_camera_duration(Context mycontext, int  camera_0_duration_sec, int camera_usb_duration_sec) {
        if (camera_0_duration_sec >= 0) {
            V2.camera_0_duration_sec = camera_0_duration_sec;
            Save_int_pref(null, MU2.s(mycontext,R.string.Camera_00_duration), V2.camera_0_duration_sec);
        }

        if (camera_usb_duration_sec >= 0) {
            V2.camera_usb_duration_sec = camera_usb_duration_sec;
            Save_int_pref(null, "USB camera", V2.camera_usb_duration_sec);
        }
    }


    /**
     * R0_S1 0 reads the file and 1 writes it. The file is used only under the old file framework
     * with CAMERA permission; otherwise save mode still stores the current durations in
     * preferences. A read returns the first int; every other path, including any I/O exception
     * such as a missing file, returns -1.
     */
    public static int Save_Read_Save_camera_0_duration(Context mycontext, int R0_S1) {
        if (!MU2.Use_old_FILE_FRAMEWORK()
                ||
                MU2.permission_exists(mycontext, Manifest.permission.CAMERA) == false
        ) {
            if (R0_S1 == 1) {
                Save_camera_duration(mycontext, V2.camera_0_duration_sec, V2.camera_usb_duration_sec);
                }
            return -1;
        }
        // The file lives in the folder from choose_folder_for_archive(1), under the name from the
        // Android_version_filename resource.
        String f_name = MU2.choose_folder_for_archive(1) + MU2.s(mycontext,R.string.Android_version_filename);
        int n = -1;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            if (R0_S1 == 0) {
                in = new DataInputStream(new FileInputStream(f_name));
                n = in.readInt();
                // The second int holds the USB duration; a file holding one int leaves m at -1, so
                // only the camera 0 duration is applied.
                int m = -1;
                try {
                    m = in.readInt();
                } catch (Exception e) {}

                Save_camera_duration(mycontext, n, m);

                in.close();
                return n;
            }

            else {
                out = new DataOutputStream(new FileOutputStream(f_name));

                // Written in the order the read branch expects: camera 0 first, then USB.
                out.writeInt(V2.camera_0_duration_sec);
                out.writeInt(V2.camera_usb_duration_sec);

                Save_camera_duration(mycontext, V2.camera_0_duration_sec, V2.camera_usb_duration_sec);

                out.close();
            }

        } catch (Exception e) {
        } finally {
            // Streams are closed again here because an exception can skip the close calls above;
            // closing one that is already closed is harmless.
            try { if (in != null) in.close(); } catch (Exception e) {}
            try { if (out != null) out.close(); } catch (Exception e) {}
        }

        return -1;
    }


    /**
     * Sets V2 and stores the index as a string, because the list preference is read back through
     * Read_list_index, which parses strings.
     */
    public static boolean save_disk_space_allocation_index(Context mycontext, int is_checked){
        V2.disk_space_allocation_index = is_checked;
        return Save_str_preferences(pref, MU2.s(mycontext,R.string.pref_title_Disk_space_allocation), String.valueOf(is_checked));
    }


    /**
     * Returns true and resets to internal memory only when three things hold: the choice is not
     * internal, the old file framework is off, and check_externalstorage returns anything but 1.
     * Under the old framework any index is kept.
     */
    public static  boolean check_legal_disk_space_allocation_index(Context mycontext) {
        if ( (V2.disk_space_allocation_index != ReadIni.INTERNAL_MEMORY_INDEX
                    &&
                !MU2.Use_old_FILE_FRAMEWORK()
            )
                    &&
            ExternalstorageClass.check_externalstorage(mycontext) != 1
        ) {
            V2.disk_space_allocation_index = ReadIni.INTERNAL_MEMORY_INDEX;
            return true;
        }

        return false;
    }


    /**
     * A null argument falls back to the cached pref, and the write goes through commit. The result
     * is true once commit has run without throwing; commit's own boolean is not consulted.
     */
    public static boolean Save_bool_pref(SharedPreferences my_prefernces, String my_key, boolean my_val) {
        if (my_prefernces == null) {my_prefernces = pref;}
        boolean res = false;
        if (my_prefernces == null) {return res;}
        try {
            SharedPreferences.Editor  ed   = my_prefernces.edit();
            ed.putBoolean(my_key, my_val);
            ed.commit();
            res = true;
        } catch (Exception e) {}

        return res;
    }


    public static boolean Save_int_pref(SharedPreferences my_prefernces, String my_key, int my_val) {
        if (my_prefernces == null) {my_prefernces = pref;}
        boolean res = false;
        if (my_prefernces == null) {return res;}
        try {
            SharedPreferences.Editor  ed   = my_prefernces.edit();
            ed.putInt(my_key, my_val);
            ed.commit();
            res = true;
        } catch (Exception e) {}

        return res;
    }


    /**
     * Like Save_bool_pref, but also returns false for a null key.
     */
    public static boolean  Save_str_preferences(SharedPreferences my_prefernces, String my_key, String my_val) {
        if (my_prefernces == null) {my_prefernces = pref;}
        boolean res = false;
        if (my_prefernces == null) {return res;}
        try {
            SharedPreferences.Editor  ed   = my_prefernces.edit();
            if (ed == null || my_key==null) {return false;}
            ed.putString(my_key, my_val);
            ed.commit();
            res = true;
        } catch (Exception e) {}
        return res;
    }


    /**
     * Returns -1 when no preferences are available or the stored value is not an int, so a failure
     * looks the same as a stored -1.
     */
    public static int Read_int(SharedPreferences my_prefernces, String my_key, int n_def_value) {
        if (my_prefernces == null) {my_prefernces = pref;}
        int res = -1;
        if (my_prefernces == null) {return res;}
        try {
            res = my_prefernces.getInt(my_key, n_def_value);
        } catch (Exception e) {res = -1;}
        return res;
    }


    /**
     * The key is the target_uri_index resource plus the suffix sp, so each suffix has its own
     * slot. In read mode the stored value or cur_target_uri_index is returned; in save mode
     * cur_target_uri_index is stored and returned unchanged.
     */
    public static int Read_Save_target_uri_index(SharedPreferences my_prefernces, Context mycontext, String sp, int cur_target_uri_index, boolean  need_save) {
        if (my_prefernces == null) {
            my_prefernces = pref;
        }

        if (my_prefernces == null) {
            return cur_target_uri_index;

        }

        int res = cur_target_uri_index;
        String key = MU2.s(mycontext, R.string.target_uri_index) + sp;

        if (! need_save) {

            try {
                res = my_prefernces.getInt(key, cur_target_uri_index);
            } catch (Exception e) {
                res = cur_target_uri_index;
            }
        }

        else {
            Save_int_pref(my_prefernces, key, cur_target_uri_index);
        }

        return res;
    }


    /**
     * List preferences hold numbers as strings. Any failure, whether a non-numeric value, a
     * non-string value or missing preferences, yields n_def_value; for example "2" gives 2, and
     * "abc" gives the default.
     */
    private static int Read_list_index(SharedPreferences my_prefernces, String my_key, int n_def_value) {
        if (my_prefernces == null) {
            my_prefernces = pref;
        }
        int res;

        try {
            res = Integer.parseInt(my_prefernces.getString(my_key, String.valueOf(n_def_value)));
        } catch (Exception e) {res = n_def_value;}
        return res;
    }


    /**
     * Mode 0 parses the stored string, mode 1 saves the joined list, and any other mode adds a
     * non-empty, absent new_serial in memory only, until mode 1 persists it. For example, "#A#B#A"
     * splits into "", "A", "B", "A"; the empty piece is skipped and the repeat dropped, giving [A,
     * B]. Saving [A, B] writes "#A#B", whose leading empty piece mode 0 skips again. Exceptions
     * are swallowed.
     */
    public static  void Read_Write_stroka_all_serials(Context mycontext, String new_serial, int R0_W1) {   //readI - 0; writeI - 1

        try {
            if (pref == null) {
                pref = PreferenceManager.getDefaultSharedPreferences(mycontext);
            }
            if (pref == null) {
                return ;
            }



        if (R0_W1 == 0) {
            String my_stroka_all_serial = pref.getString("my_stroka_all_serial", "");

            list_of_all_serials.clear();
            String arr_serials[] = my_stroka_all_serial.split("#");
            int n = arr_serials.length;
            String cur_ser;
            for (int i=0; i<n; i++) {

                  cur_ser = arr_serials[i].trim();
                  if (MU2.S_empty(cur_ser)) {continue;}
                  if (list_of_all_serials.indexOf(cur_ser) == -1) {
                      list_of_all_serials.add(cur_ser);
                  }

            }
        }

        else if (R0_W1==1) {
            String new_stroka="";
            for (String ss:list_of_all_serials){
                new_stroka += ("#"+ss);
            }
            Save_str_preferences(pref, "my_stroka_all_serial", new_stroka);
        }

        else if (! MU2.S_empty(new_serial)) {
            if (list_of_all_serials.indexOf(new_serial) == -1) {list_of_all_serials.add(new_serial);}
        }

        }

        catch (Exception e) {}

         }



}
