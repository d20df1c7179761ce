/*
 * A settings screen built on PreferenceActivity. It loads preference XML sections and binds their
 * summaries and click handlers, then copies each change into static fields of V2 or into the
 * CloudClass entry of the current camera. The intent's data string (zakaz) is read in onCreate
 * before onPostCreate builds the screen; when it matches a section title, only that section is
 * built. Static helpers also build CallDialogClass dialogs for info, disk allocation, schedule,
 * cloud login, alarm testing and review prompts. They reach the live screen through the static
 * field me and read edited text from CallDialogClass.Result_EditText.
 */
package am.amz.archivez;

import ab.ab.widgets.SimpleAppWidgetClass;

import am.amz.cloudz.BiggestSardine;
import am.amz.cloudz.CloudClass;
import am.amz.cloudz.MyRequestClass;
import am.amz.cloudz.TelegramUtil;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.List;

import net.peltanex.usby4.R;

import za.za.maincore.AlClass;
import za.za.maincore.MU2;
import za.za.maincore.MainActivity;
import za.za.maincore.NCamera;
import za.za.maincore.V2;

//=======================================================================================//
public class MySettingsActivity extends PreferenceActivity {


    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy. Static helpers
     * such as set_Screen, finish_IfCan, is_paused, call_open_Folder2 and the disk-allocation
     * button runnable reach the screen through it, so it is null whenever no settings screen
     * exists.
     */
    public static MySettingsActivity me = null;
    /**
     * Being true makes isSimplePreferences true, so onIsMultiPane returns false and onBuildHeaders
     * loads no headers. The single list built by setupSimplePreferencesScreen is then the only
     * layout.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = true;

    /**
     * Line-break padding that display_info and show_core_path put before or after dialog text;
     * PROPUSK1 is one newline, PROPUSK2 two, PROPUSK3 three.
     */
    static String PROPUSK1 = "\n";
    static String PROPUSK2 = "\n\n";
    static String PROPUSK3 = "\n\n\n";

    static int err;
    /**
     * CloudClass entry for the current camera's serial, looked up each time the screen is built.
     * Record mode, cloud index, credentials and the alarm flag are written straight into it, and
     * onDestroy writes the whole cloud list out. It can be null, so each user checks it first.
     */
    static CloudClass myCloud;

    /**
     * Created with the activity, so its runnables run on the thread that created the activity.
     * Used to post dialogs and the delayed finish.
     */
    final Handler mHandler = new Handler();
    /**
     * Tracks onPause/onResume for is_paused.
     */
    boolean paused = false;


    /**
     * Flags for CloudClass.Read_Write_all_cloud_list; onDestroy passes WRITE_FLAG to store edited
     * cloud entries.
     */
    public static int WRITE_FLAG = 1;
    public static int READ_FLAG = 2;
    public static int RESET_FLAG = -1;

    /**
     * Data string of the launching intent. setupSimplePreferencesScreen compares it
     * case-insensitively with section titles, and onActivityResult checks it too. For example, the
     * button in display_info for pref_title_Disk_space_allocation_info reopens this activity with
     * that string as a Uri, so only that section is shown.
     */
    String zakaz = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        // Any exception here is ignored and zakaz stays null, which yields the full settings
        // screen.
        try {
            zakaz = null;
            Intent i = getIntent();
            if (i != null) zakaz = i.getDataString();
            ActionBar a = getActionBar();
            if (a != null) a.hide();
        } catch (Exception e) { }

        // Show2 has an empty body, so this and every other Show2 call produce nothing.
        Show2("onCreate");
    }//end onCreate


    public void onPause() { paused = true;  super.onPause(); }
    public void onResume() { paused = false;  super.onResume(); }

    public void onDestroy() {
        // Cloud edits are persisted and the ini file re-read only while the main activity exists
        // and is not itself being torn down. The write must come before read_ini_file so the
        // reload sees the stored list.
        if (MainActivity.me!= null && !MainActivity.me.yes_destroy) {
            CloudClass.Read_Write_all_cloud_list(ReadIni.pref, WRITE_FLAG);
            ReadIni.read_ini_file(this);
            Show2("read_ini_file");
        }
        // Cleared before super.onDestroy so static helpers stop using a dying instance.
        me  = null;
        super.onDestroy();
    }




    public static void on_sd_card_permission(Context con) { //Сработало разрешение на SD card
        // MU2 handles the granted permission first; check_empty_pref then runs against the updated
        // state.
        MU2.on_sd_card_permission(con);
        ReadIni.check_empty_pref(con);
    }

    private void set_line() {
        // Appends an empty-titled category (Pref_Empty) with the custom category layout as a
        // trailing separator for single-section modes.
        PreferenceCategory headerCategory2 = new PreferenceCategory(this);
        set_PreferenceCategory(headerCategory2, R.string.Pref_Empty);
        getPreferenceScreen().addPreference(headerCategory2);
    }
    //============================= S T A R T  P A G E ================================//


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The screen is built here, not in onCreate, so zakaz is already set when the section is
        // chosen.
        super.onPostCreate(savedInstanceState);
        setupSimplePreferencesScreen();
    }

    /**
     * Builds the single-pane settings screen. When the activity was opened
     * with a section name (zakaz), only that section is shown.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        // Get_cur_serial gives null without a current camera; the cloud lookup result can then be
        // null, and the code below falls back to index 0 and record mode 0.
        myCloud = CloudClass.get_cloud_from_list(Get_cur_serial(), true);
        boolean it_usb_cam = MU2.Check_usb_cam(Get_cur_serial());
        boolean it_android_camera = MU2.Check_android_camera(Get_cur_serial());
        // A count of zero selects the disk XML variant without camera options in the disk sections
        // below.
        int All_cameras = AlClass.How_many_all_cameras();

        //--------------------- S E R V I C E     M O D E ------------------//
        if (zakaz != null && zakaz.equalsIgnoreCase(MU2.s(this, R.string.pref_header_system))) {
            addPreferencesFromResource(R.xml.pref_general_std);
            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.About_App)));

            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.privacy_Policy)));

            PreferenceCategory headerCategory15 = new PreferenceCategory(this);
            set_PreferenceCategory(headerCategory15, R.string.pref_header_system);
            getPreferenceScreen().addPreference(headerCategory15);
            // MU2.IsPA picks which service XML is loaded; the bindings below tolerate keys missing
            // from either variant because each binder ignores null preferences.
            int id = MU2.IsPA() ? R.xml.pref_service_wo_widget_std : R.xml.pref_service_free;
            addPreferencesFromResource(id);
            bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_service)), V2.enable_autostart);
            bindPreferenceEnable(findPreference(MU2.s(this, R.string.pref_title_service)), true );
            bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.use_ip_cams)), V2.use_ip_cams);
            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.subsc_manage)));
            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.buy_app)));
            set_line();

            return;
        }//end---------------------- S E R V I C E     M O D E ------------------//


        //--------------------- D I S K     M O D E ------------------//

        if (zakaz != null && zakaz.equalsIgnoreCase(MU2.s(this, R.string.pref_header_disk))) {
            addPreferencesFromResource(R.xml.pref_general_about);
            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.About_App)));

            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.privacy_Policy)));

            PreferenceCategory headerCategory12 = new PreferenceCategory(this);
            set_PreferenceCategory(headerCategory12, R.string.pref_header_disk);
            getPreferenceScreen().addPreference(headerCategory12);

            int id = All_cameras == 0 ? R.xml.pref_disk_no_cameras : R.xml.pref_disk_std;
            addPreferencesFromResource(id);
            bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_Disk_space_allocation)), V2.disk_space_allocation_index);
            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.show_files_folder)));

            bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_max_file_leng)), V2.Max_long_video_file_Index);
            set_line();

            return;
        }//end---------------------- D I S K     M O D E ------------------//

        //----------------- Disk_space_allocation     mode -----------//
        if (zakaz != null && zakaz.equalsIgnoreCase(MU2.s(this, R.string.pref_title_Disk_space_allocation))) {
            addPreferencesFromResource(R.xml.pref_general_about);
            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.About_App)));

            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.privacy_Policy)));

            PreferenceCategory headerCategory12 = new PreferenceCategory(this);
            set_PreferenceCategory(headerCategory12, R.string.pref_header_disk);
            getPreferenceScreen().addPreference(headerCategory12);

            addPreferencesFromResource(R.xml.pref_file_allocation_std);
            bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_Disk_space_allocation)), V2.disk_space_allocation_index);
            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.show_files_folder)));
            set_line();

            return;
        }//end---------------------- Disk_space_allocation     mode ------------------//



        //----------------- show_Disk_space_allocation_info  mode -----------//
        if (zakaz != null && zakaz.equalsIgnoreCase(MU2.s(this, R.string.pref_title_Disk_space_allocation_info))) {
            addPreferencesFromResource(R.xml.pref_general_about);
            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.About_App)));

            bindPreferenceOnClick(findPreference(MU2.s(this, R.string.privacy_Policy)));

            PreferenceCategory headerCategory12 = new PreferenceCategory(this);
            set_PreferenceCategory(headerCategory12, R.string.pref_header_disk);
            getPreferenceScreen().addPreference(headerCategory12);

            addPreferencesFromResource(R.xml.pref_file_allocation_std);
            bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_Disk_space_allocation)), V2.disk_space_allocation_index);
            set_line();

            return;
        }//end---------------------- show_Disk_space_allocation_info  mode ------------------//



        // Full screen: sections are added in order disk, video record, photo, motion detector,
        // cloud and system, then camera only for IP cameras.
        addPreferencesFromResource(R.xml.pref_general_std);
        bindPreferenceOnClick(findPreference(MU2.s(this, R.string.About_App)));

        bindPreferenceOnClick(findPreference(MU2.s(this, R.string.privacy_Policy)));

        PreferenceCategory headerCategory1 = new PreferenceCategory(this);
        set_PreferenceCategory(headerCategory1, R.string.pref_header_disk);
        getPreferenceScreen().addPreference(headerCategory1);

        int id = All_cameras == 0 ? R.xml.pref_disk_no_cameras : R.xml.pref_disk_std;
        addPreferencesFromResource(id);
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_Disk_space_allocation)), V2.disk_space_allocation_index);
        bindPreferenceOnClick(findPreference(MU2.s(this, R.string.show_files_folder)));

        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_max_file_leng)), V2.Max_long_video_file_Index);


        PreferenceCategory headerCategory2 = new PreferenceCategory(this);
        set_PreferenceCategory(headerCategory2, R.string.pref_header_videorecord);
        getPreferenceScreen().addPreference(headerCategory2);

        // USB cameras get their own video-record XML; both variants are bound with the same keys
        // below.
        addPreferencesFromResource(it_usb_cam ? R.xml.pref_videorecord_usb_std : R.xml.pref_videorecord_std);
        // Defaults to 0 with no cloud entry, so the record-mode list summary shows its first
        // entry.
        int myCloud_videorecord_mode = 0;
        if (myCloud != null)  {
            myCloud_videorecord_mode = myCloud.videorecord_mode;
            Show2("start videorecord_mode="+myCloud_videorecord_mode   );
        } else { Show2("myCloud== null"); }

        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.enable_audio)), V2.enable_audio);
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.can_save_to_cloud)), V2.can_save_to_cloud);
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_recordmode)), myCloud_videorecord_mode);

        PreferenceCategory headerCategory3 = new PreferenceCategory(this);
        set_PreferenceCategory(headerCategory3, R.string.pref_header_videorecord_photo);
        getPreferenceScreen().addPreference(headerCategory3);

        addPreferencesFromResource(R.xml.pref_videorecord_photo);
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_enable_schedule)), V2.enable_schedule);
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.can_save_to_cloud_photo)), V2.can_save_to_cloud_photo);
        bindPreferenceOnClick(findPreference(MU2.s(this, R.string.schedule)));


        PreferenceCategory headerCategory4 = new PreferenceCategory(this);
        set_PreferenceCategory(headerCategory4, R.string.pref_header_motion_detector);
        getPreferenceScreen().addPreference(headerCategory4);

        addPreferencesFromResource(R.xml.my_pref_motion_detector);
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_show_motion_objects)), V2.show_motion);
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_motion_smartness)), V2.detector_smartness);

        PreferenceCategory headerCategory5 = new PreferenceCategory(this);
        set_PreferenceCategory(headerCategory5, R.string.pref_header_cloud);
        getPreferenceScreen().addPreference(headerCategory5);

        addPreferencesFromResource(R.xml.pref_cloud_std);
        bindPreferenceOnClick(findPreference(MU2.s(this, R.string.set_login_password)));
        // The cloud index drives two things: the cloud list summary and the icon of the login
        // screen. get_link with GET_ICON yields a name that set_Screen resolves as a drawable
        // resource.
        int myCloud_cloud_index = myCloud != null ? myCloud.cloud_index : 0;
        Preference p = findPreference(MU2.s(this, R.string.pref_title_cloud));
        bindPreferenceSummaryToValue(p, myCloud_cloud_index);
        String str = CloudClass.get_link(myCloud_cloud_index, CloudClass.GET_ICON);
        p = findPreference(MU2.s(this, R.string.set_login_password));
        bindPreferenceSummaryToValue(p, str);


        PreferenceCategory headerCategory6 = new PreferenceCategory(this);
        set_PreferenceCategory(headerCategory6, R.string.pref_header_system);
        getPreferenceScreen().addPreference(headerCategory6);
        id = MU2.IsPA() ? R.xml.pref_service_wo_widget_std : R.xml.pref_service_free;
        addPreferencesFromResource(id);
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_service)), V2.enable_autostart);
        bindPreferenceEnable(findPreference(MU2.s(this, R.string.pref_title_service)), true );
        bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.use_ip_cams)), V2.use_ip_cams);
        bindPreferenceOnClick(findPreference(MU2.s(this, R.string.buy_app)));
        bindPreferenceOnClick(findPreference(MU2.s(this, R.string.subsc_manage)));


        // The camera section appears only when the current camera is neither a USB nor a phone
        // camera.
        if (!it_usb_cam && !it_android_camera) {
            PreferenceCategory headerCategory7 = new PreferenceCategory(this);
            set_PreferenceCategory(headerCategory7, R.string.pref_header_camera);
            getPreferenceScreen().addPreference(headerCategory7);

            // str_id must match the key in whichever XML is chosen by id below, otherwise
            // findPreference returns null and no click listener is set.
            int str_id = R.string.ip_addr_and_stream;
            NCamera ncam = get_cur_NewCamera(AlClass.cur_position);
            boolean it_non_onvif_cam = false;
            if (ncam != null)   {
                it_non_onvif_cam = ncam.it_non_onvif_cam;
                if (it_non_onvif_cam) str_id = R.string.ip_addr_and_stream_non_onvif;
            }

            id = it_non_onvif_cam ? R.xml.pref_camera_non_onvif : R.xml.pref_camera_std;
            addPreferencesFromResource(id);
            bindPreferenceOnClick(findPreference(MU2.s(this, str_id)));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Always false while isSimplePreferences returns true, whatever the screen size.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }


    private static boolean isSimplePreferences(Context context) {
        return ALWAYS_SIMPLE_PREFS;
    }

    /**
     * Whether the device has an extra-large screen.
     */
    private static boolean isXLargeTablet(Context context) {
        // Masks screenLayout down to its size bits; XLARGE is the largest size constant, so the
        // test is true only for extra-large screens.
        return (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onBuildHeaders(List<Header> target) {
        if (!isSimplePreferences(this) ) {
            loadHeadersFromResource(R.xml.pref_headers_std, target);
        }
    }

    //============================= A D D    E V E N T    L I S T E N E R ================================//

    private void bindPreferenceOnClick(Preference preference) {

        // findPreference returns null when no preference with that key was loaded, so a missing
        // key is ignored rather than failing.
        if(preference ==null) return;
        preference.setOnPreferenceClickListener(onPreferenceClickListener);
    }

    /**
     * Dispatches clicks by preference key through independent if-tests. Returning false leaves the
     * click unhandled, so the framework still does its default action, such as opening a nested
     * PreferenceScreen.
     */
    private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final MySettingsActivity con = MySettingsActivity.this;
            boolean returnValue = false;
            String key2 = preference.getKey();
            if (key2.equalsIgnoreCase(MU2.s(con, R.string.About_App))) {
                show_help_html(con, seller(MU2.s(con, R.string.about_app_htm)) );
            }
            if (key2.equalsIgnoreCase(MU2.s(con, R.string.buy_app))) {
                // Flags the main activity to ask for the premium upgrade, then closes this screen
                // 300 ms later through post_fin.
                make_zapros_update_to_premium();
                post_fin();

            }

            if (key2.equalsIgnoreCase(MU2.s(con, R.string.show_files_folder))) {
                App_MyFiles.show_folder_main(con, mHandler);
            }

            // The schedule dialog opens only while scheduling is enabled; otherwise the click does
            // nothing here.
            if (key2.equalsIgnoreCase(MU2.s(con, R.string.schedule)) && V2.enable_schedule) {
                Show_schedule();
            }


            if (key2.equalsIgnoreCase(MU2.s(con, R.string.ip_addr_and_stream))) {
                Show_ip_addr_and_stream(R.string.ip_addr_and_stream);
            }

            if (key2.equalsIgnoreCase(MU2.s(con, R.string.ip_addr_and_stream_non_onvif))) {
                Show_ip_addr_and_stream(R.string.ip_addr_and_stream_non_onvif);
            }


            if (key2.equalsIgnoreCase(MU2.s(con, R.string.set_login_password)))  {
                Show_mycloud_account();
            }

            if (key2.equalsIgnoreCase(MU2.s(con, R.string.alarm_setup)))  {
                Show_alarm_setup();
            }

            return returnValue;
        }

    };//end onPreferenceClickListener

    //----------------- bindPreferenceEnable  ------------------//
    private void bindPreferenceEnable(Preference preference, boolean value) {
        // Same null rule as bindPreferenceOnClick.
        if(preference ==null) return;
        preference.setEnabled(value);
    }
    //eND ----------------- bindPreferenceEnable  ------------------//

    //----------------- bindPreferenceSummaryToValue ------------------//
    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     */
    public boolean bindPreferenceSummaryToValue(Preference preference, Object value )   {
        // Returns false only for a null preference. Otherwise it installs the shared change
        // listener and pushes the value through all three setters. Each setter checks the
        // preference type first, so only the matching one acts.
        if (preference ==null) return false;
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Null values skip the list and checkbox setters, since both call toString on the value;
        // set_Screen handles null itself.
        if (value != null) set_list(preference, value);
        if (value != null) set_CheckBox(preference, value);

        set_Screen(preference, value);

        return true;
    }
    //------------------ eND bindPreferenceSummaryToValue ------------//

    static private void set_list(Preference preference, Object value)    {
        // The value is parsed as an index into the entries and only the summary changes, not the
        // list's stored value. Example: value 2 gives entries[2] as the summary, and -1 clears it.
        // Text that is not a number, or an index past the end, throws and is caught, leaving the
        // summary unchanged.
        if (!(preference instanceof ListPreference) )       return;
        try {

            String key2 = preference.getKey();
            ListPreference listPreference =  (ListPreference) preference;
            int intValue = Integer.parseInt(value.toString());
            Show2("set_list "+key2+"="+intValue);
            if (intValue >= 0) {
                preference.setSummary(listPreference.getEntries()[intValue]);
            } else {
                preference.setSummary(null);
            }
        } catch (Exception e) {
            Show2("ERROR set_list=");
        }

    }

    static private void set_CheckBox(Preference preference, Object value)    {
        if (!(preference instanceof CheckBoxPreference) )       return;
        // Boolean.parseBoolean returns true only for "true" in any case, so any other text
        // unchecks the box.
        String stringValue = value.toString();
        CheckBoxPreference checkBoxPreference =  (CheckBoxPreference) preference;
        checkBoxPreference.setChecked(Boolean.parseBoolean(stringValue));
    }

    static private void set_Screen(Preference preference, Object value)    {
        // The value is taken as a drawable name looked up through the static me. With me null,
        // get_id returns -1 and the icon is left alone.
        if (!(preference instanceof PreferenceScreen) )       return;
        try {
            String stringValue = null;
            if (value != null) stringValue = value.toString();

            PreferenceScreen screen =  (PreferenceScreen) preference;
            if (stringValue != null) {
                int id = get_id(me, "drawable", stringValue);
                if (id != -1) screen.setIcon(id);
            }
        } catch (Exception e) {

        }
    }


    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value and applies the new setting.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // Keeps summaries and checkbox states current and copies each change into V2 or myCloud.
        // Returning true lets the framework store the new value in SharedPreferences.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            final MySettingsActivity con = MySettingsActivity.this;
            String stringValue = value.toString();

            if (preference == null) return true;


            String key2 = preference.getKey();


            // Checkbox keys are tested one after another with independent if-statements; for a
            // given key only its own block matches.
            if (preference instanceof CheckBoxPreference) {
                set_CheckBox(preference, value);

                boolean checked = Boolean.parseBoolean(stringValue);

                String enable_audio_str = MU2.s(con, R.string.enable_audio);
                if (key2.equalsIgnoreCase(enable_audio_str)) {
                    V2.enable_audio = checked;
                    if (checked) {
                        // IP-camera builds (it_app_for_IPcam == 1) only show an info dialog. Other
                        // builds request RECORD_AUDIO; a denial runs
                        // bad_after_RECORD_AUDIO_permission_runn, which turns the option back off.
                        if (V2.it_app_for_IPcam == 1) {
                            display_info(con, enable_audio_str, mHandler, null,null,null, 0 );
                        } else {
                            con.on_enable_audio();
                        }
                    }
                }

                // These info dialogs appear only when the box becomes checked; unchecking just
                // clears the flag.
                String can_save_to_cloud_str = MU2.s(con, R.string.can_save_to_cloud);
                if (key2.equalsIgnoreCase(can_save_to_cloud_str)) {
                    V2.can_save_to_cloud = checked; if (checked) display_info(con, can_save_to_cloud_str, mHandler, null,null,null, 0 );
                }

                String enable_schedule_str = MU2.s(con, R.string.pref_title_enable_schedule);
                if (key2.equalsIgnoreCase(enable_schedule_str) ) {
                    V2.enable_schedule = checked;
                    if (checked)  display_info(con, enable_schedule_str, mHandler, null,null,null, 0 );
                }

                String can_save_to_cloud_photo_str = MU2.s(con, R.string.can_save_to_cloud_photo);
                if (key2.equalsIgnoreCase(can_save_to_cloud_photo_str)) {
                    V2.can_save_to_cloud_photo = checked; if (checked) display_info(con, can_save_to_cloud_photo_str, mHandler, null,null,null, 0 );
                }

                String can_alarm_on_dtc_str = MU2.s(con, R.string.can_alarm_on_dtc);
                // This block runs only when the box becomes checked, so unchecking leaves
                // myCloud.can_alarm_on_dtc unchanged.
                if (key2.equalsIgnoreCase(can_alarm_on_dtc_str) && checked) {
                    if (myCloud != null) myCloud.can_alarm_on_dtc =  checked; display_info(con, can_alarm_on_dtc_str, mHandler, null,null,null, 0 );
                }

                if (key2.equalsIgnoreCase(MU2.s(con, R.string.pref_title_show_motion_objects) ))  {
                    V2.show_motion = checked  ;
                }

                String use_ip_cams_str = MU2.s(con, R.string.use_ip_cams);
                if (key2.equalsIgnoreCase(use_ip_cams_str)) {
                    // Must be set before display_info, which picks its text and icon from the
                    // current V2.use_ip_cams. next_scan_devices(-1L) then asks the camera list for
                    // a rescan.
                    V2.use_ip_cams   =  checked;
                    display_info(con, use_ip_cams_str, mHandler, null,null,null, 0 );
                    if (AlClass.me != null) AlClass.me.next_scan_devices(-1L);
                }

            }//========================= CheckBoxPreference ===============================//
            //========================= ListPreference ===============================//
            else if (preference instanceof ListPreference) {
                Show2("eference instanceof ListPrefere");
                set_list(preference, stringValue);

                // List entry values must be integer strings; parseInt has no catch here.
                int intValue = Integer.parseInt(stringValue);
                if (key2.equalsIgnoreCase(MU2.s(con, R.string.pref_title_Disk_space_allocation))) {
                    V2.disk_space_allocation_index = intValue;
                    // The dialog is posted, not shown inline, so it appears after this listener
                    // returns.
                    con.show_dialog_Disk_space_allocation(intValue);
                    err = 0;
                }

                String motion_smartness_str = MU2.s(con, R.string.pref_title_motion_smartness);
                if (key2.equalsIgnoreCase(motion_smartness_str)) {
                    V2.detector_smartness = intValue;
                    // Applies the new smartness to every camera at once when the camera list
                    // exists.
                    if (AlClass.me != null) AlClass.me.setup_DTC_params_all_cams();
                    display_info(con, motion_smartness_str, mHandler, null,null,null, 0 );
                }


                if (key2.equalsIgnoreCase(MU2.s(con, R.string.pref_title_cloud))) {
                    // Updates the cloud entry and then the login screen's icon right away, without
                    // waiting for a rebuild.
                    if (myCloud != null)    {  myCloud.cloud_index = intValue; };
                    String str = CloudClass.get_link(intValue, CloudClass.GET_ICON);
                    Preference p = con.findPreference(MU2.s(con, R.string.set_login_password));
                    set_Screen(p, str);
                }

                if (key2.equalsIgnoreCase(MU2.s(con, R.string.pref_title_recordmode))) {
                    if (myCloud != null)    {  myCloud.videorecord_mode = intValue; }
                    Show2("myCloud.videorecord_mode ="+myCloud.videorecord_mode  );
                    // Asks the main activity to redraw so the new record mode takes effect there.
                    if (MainActivity.me != null) MainActivity.me.do_update_screen(-1, false);
                }

            }//========================= ListPreference ===============================//
            // For all other preferences, set the summary to the value's simple string representation.
            else {
                // Other preference types just show the raw value as their summary.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };//end -------------  sBindPreferenceSummaryToValueListener ----------//


//-------------------------------------------------------------------//


    private void set_PreferenceCategory(PreferenceCategory catgegory, int id) {
        catgegory.setTitle(id);
        catgegory.setLayoutResource(R.layout.custom_category);
    }

    private static String get_autostart_message(Context con) {
        // Builds the autostart notice in Russian or English by V2.it_ru. The overlay-permission
        // instructions are dropped when the permission already exists.
        String message = "";
        {
            String app_name = "\"" + MU2.s(con, R.string.app_name) + "\"";
            String str1 = V2.it_ru ? "\nНеобходимо дать этому приложению разрешение \"Draw over other apps\".\nДля этого найдите приложение " + app_name + " в списке всех приложений и поставьте галку."   :
                                        "\nSo, you need to give the  \"Draw over other apps\" permission to the app.\nFind the app " + app_name + " in the list of all apps and check it.";
            if (SimpleAppWidgetClass.exists_permission_DrawOverlays(con)) str1 = "";

            String let_ru = "Программа будет автоматически запускаться в фоновом режиме после каждого включения гаджета.";
            String let_ar = "The app will run in the background after your gadget is turned on.";
            message =  (V2.it_ru ? let_ru : let_ar) + str1;

        }

        return message;
    }

    //======================= S H O W ============================================

    /**
     * Shows an info dialog; its title, text, buttons and icon depend on the given title key.
     */
    static public CallDialogClass display_info(Context con, String title, Handler mHandler,
                                            Runnable black_runn,
                                            String comment_str,
                                            Runnable ret_runnable,
                                            int ok_image_id
                                            ) {

        // With no context no dialog is built and null is returned.
        if (con ==null) return null;

        String ok_lable= MU2.s(con, R.string.OK);
        // Default title when no title key matches.
        String settings_str = MU2.s(con, R.string.show_motion_objects);

        String dialog_title = settings_str;
        // Starts from the caller's comment; blocks that assign text discard it. Blocks that leave
        // it alone, such as Message_sending_test from test_alarm, show the caller's text.
        String text = comment_str;
        String black_str = null;
        String green_str = null;
        Runnable yelow_runn =null;
        Runnable ret_runn = ret_runnable;
        // -1 means no logo; Comment_layout_id -1 means the layout is chosen at the end.
        int logo_id = -1;
        int Comment_layout_id = -1;
        // line breaks put before and after the text
        String PROPUSK_before = "";
        String PROPUSK_after = "";

//================  S e t t i n g s  _ I n f o ==================//
        String settings_info = MU2.s(con, R.string.Settings_Info);
        // Each later block is a separate if against a localized string. If two resources held the
        // same text, the later block's values would overwrite the earlier ones.
        if (title.equalsIgnoreCase(settings_info)) {
            dialog_title = settings_info;
            PROPUSK_before = PROPUSK1;
            text = MU2.s(con, R.string.status_checl_legal2);
            black_str = MU2.s(con, R.string.buy_app);
            black_runn = new Runnable() {
                @Override
                public void run() {
                    MainActivity.Show_to_buy_app(con, 0);
                }
            };
            ok_lable = MU2.s(con, R.string.Cancel);

            Comment_layout_id = R.layout.my_common_dialog_base;
            logo_id =  R.drawable.stars_red;
        }//end ================  S e t t i n g s  _ I n f o ==================//


    //------------------- ACTION_SETTINGS  -----------------//
        String action_settings = MU2.s(con, R.string.action_settings);
        // Offers a buy button (Show_to_buy_app with mode 1) and a NoThanks button whose runnable
        // reopens this settings activity with no section.
        if (title.equalsIgnoreCase(action_settings)) {
            final Context c2 = con;
            dialog_title = action_settings;
            logo_id = R.drawable.settings78yellow;
            black_str = MU2.s(con, R.string.buy_app);
            black_runn = new Runnable() {
                @Override
                public void run() {
                    MainActivity.Show_to_buy_app(c2, 1);
                }
           };

           yelow_runn = new Runnable() {
                  @Override
                  public void run() {
                      MU2.Call_activity(c2, MySettingsActivity.class, null);
                  }
              };
           green_str = MU2.s(con, R.string.NoThanks);
           ok_lable = MU2.s(con, R.string.Cancel);
           PROPUSK_before = "";
        }//end-----------------  ACTION_SETTINGS  -----------------//

        String add_phone_camera = MU2.s(con, R.string.action_add_phone_camera);
        // The OK runnable goes through MainActivity.me, so it relies on the main activity existing
        // when pressed.
        if (title.equalsIgnoreCase(add_phone_camera)) {
            text = add_phone_camera + "?";
            black_str = MU2.s(con, R.string.OK);
            ok_lable = MU2.s(con, R.string.Cancel);
            black_runn = new Runnable() {
                @Override
                public void run() {
                    MainActivity.me.call_add_phone_cam();
                }
            };
            dialog_title = add_phone_camera;
        }

        String support = MU2.s(con, R.string.Support);
        if (title.equalsIgnoreCase(support)) {
            text = MU2.s(con, R.string.Support_info);
            // The buy button is added only for builds where MU2.IsPA is false; the help button
            // opens the about page either way.
            if (!MU2.IsPA()) {
                black_str = MU2.s(con, R.string.buy_app);
                black_runn = new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.Show_to_buy_app(con, 1);
                    }
                };
            }
            green_str = MU2.s(con, R.string.Help_lic);
            ok_lable = MU2.s(con, R.string.Cancel);
            yelow_runn = new Runnable() {
                @Override
                public void run() {
                    show_help_html(con, seller(MU2.s(con, R.string.about_app_htm)));
                }
            };
            logo_id = android.R.drawable.ic_menu_call;
            Comment_layout_id = R.layout.my_common_dialog_base2;
            dialog_title = support;
        }

        String film_folder = MU2.s(con, R.string.film_folder);
        if (title.equalsIgnoreCase(film_folder)) {
            ok_lable = MU2.s(con, R.string.Cancel);
            dialog_title = film_folder;
        }

        // Text, title and tick icon follow the flag's current value, so the caller must update
        // V2.use_ip_cams first, as the change listener does.
        if (title.equalsIgnoreCase(MU2.s(con, R.string.use_ip_cams))) {
            if (!V2.use_ip_cams) {
                text = MU2.s(con, R.string.No_use_ip_cams_info);
                dialog_title = MU2.s(con, R.string.No_use_ip_cams);
                logo_id = R.drawable.mame_custom_tick_unchecked;
            } else {
                text = MU2.s(con, R.string.Yes_use_ip_cams_info);
                dialog_title = MU2.s(con, R.string.Yes_use_ip_cams);
                logo_id = R.drawable.mame_cust_tick_checked;
            }
        }

        // Confirms the saved schedule interval. Example: interval_by_scedule_sec 90 gives
        // schedule_info, then " 90 ", then the seconds word and a period.
        if (title.equalsIgnoreCase(MU2.s(con, R.string.hour_min_sec))) {
            dialog_title = MU2.s(con, R.string.schedule);
            text = MU2.s(con, R.string.schedule_info) + " " + V2.interval_by_scedule_sec + " "
                    + MU2.s(con, R.string.seconds) + ".";
            PROPUSK_before = "";
        }

        String app_limit = MU2.s(con, R.string.app_limit);
        if (title.equalsIgnoreCase(app_limit)) {
            text = MU2.s(con, R.string.app_limit_message) + "\n\n\n";
            ok_lable = MU2.s(con, R.string.Cancel);
            black_str = MU2.s(con, R.string.available_premium_app);
            black_runn = new Runnable() {
                @Override
                public void run() {
                    MainActivity.Show_to_buy_app(con, 0);
                }
            };
            dialog_title = app_limit;
            PROPUSK_before = "";
        }

        if (title.equalsIgnoreCase(MU2.s(con, R.string.available_premium_app))) {
            dialog_title = MU2.s(con, R.string.available_premium_app);
            ok_lable = MU2.s(con, R.string.Cancel);
            text = MU2.s(con, R.string.status_checl_legal2) + "\n\n";
            black_str = MU2.s(con, R.string.buy_app);
            black_runn = new Runnable() {
                @Override
                public void run() {
                    MainActivity.Show_to_buy_app(con, 0);
                }
            };
            PROPUSK_before = "";
            logo_id = R.drawable.stars_red;
        }

        if (title.equalsIgnoreCase(MU2.s(con, R.string.pref_title_Disk_space_allocation_info))) {
            // The button reopens this activity with a Uri built from this same string. onCreate
            // stores it in zakaz, so only the allocation-info section is shown.
            text = MU2.s(con, R.string.pref_title_Disk_space_allocation_info);
            dialog_title = MU2.s(con, R.string.pref_title_Disk_space_allocation);
            ok_lable = MU2.s(con, R.string.Cancel);
            black_str = MU2.s(con, R.string.Choose_file_folder);
            black_runn = new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse(MU2.s(con, R.string.pref_title_Disk_space_allocation_info));
                    MU2.Call_activity(con, MySettingsActivity.class, uri);
                }
            };
            logo_id = R.drawable.papka82_icon;
            PROPUSK_before = "";
        }

        String enable_schedule = MU2.s(con, R.string.pref_title_enable_schedule);
        if (title.equalsIgnoreCase(enable_schedule)) {
            text = MU2.s(con, R.string.enable_schedule_info);
            dialog_title = enable_schedule;
        }

        String can_save_to_cloud = MU2.s(con, R.string.can_save_to_cloud);
        if (title.equalsIgnoreCase(can_save_to_cloud)) {
            text = MU2.s(con, R.string.can_save_too_cloud_info);
            dialog_title = can_save_to_cloud;
        }

        String can_save_to_cloud_photo = MU2.s(con, R.string.can_save_to_cloud_photo);
        if (title.equalsIgnoreCase(can_save_to_cloud_photo)) {
            text = MU2.s(con, R.string.can_save_too_cloud_info);
            dialog_title = can_save_to_cloud_photo;
        }

        String message_sending_test = MU2.s(con, R.string.Message_sending_test);
        if (title.equalsIgnoreCase(message_sending_test)) {
            ok_lable = MU2.s(con, R.string.Cancel);
            dialog_title = message_sending_test;
        }

        if (title.equalsIgnoreCase(MU2.s(con, R.string.can_alarm_on_dtc))) {
            text = MU2.s(con, R.string.can_alarm_on_dtc_info);
            dialog_title = MU2.s(con, R.string.can_alarm_on_dtc);
            black_str = MU2.s(con, R.string.Help);
            black_runn = new Runnable() {
                @Override
                public void run() {
                    show_help_html(con, seller(MU2.s(con, R.string.tele_htm)));
                }
            };
            PROPUSK_before = "";
        }

        if (title.equalsIgnoreCase(MU2.s(con, R.string.delete_camera))) {
            PROPUSK_after = PROPUSK1;
            dialog_title = MU2.s(con, R.string.delete_camera);
            black_str = MU2.s(con, R.string.delete_camera);
            logo_id = R.drawable.basket633;
            PROPUSK_before = "";
        }

        // The overlay runnable replaces ret_runn only while the draw-over permission is missing.
        // It re-checks on SDK 30 and above, using the static me as the activity.
        if (title.equalsIgnoreCase(MU2.s(con, R.string.pref_title_service))) {
            dialog_title = MU2.s(con, R.string.pref_header_system);
            text = get_autostart_message(con);
            Runnable overlay_runn = new Runnable() {
                @Override
                public void run() {
                    MySettingsActivity ac = me;
                    if (Build.VERSION.SDK_INT >= 30) {
                        SimpleAppWidgetClass.check_canDrawOverlays(ac);
                    }
                }
            };
            // ask for the overlay permission only while it is missing
            ret_runn = SimpleAppWidgetClass.exists_permission_DrawOverlays(con) ? null : overlay_runn;
            PROPUSK_after = "";
            PROPUSK_before = "";
        }

        if (title.equalsIgnoreCase(MU2.s(con, R.string.pref_title_motion_smartness))) {
            PROPUSK_after = PROPUSK1;
            dialog_title = MU2.s(con, R.string.pref_title_motion_smartness);
            text = MU2.s(con, R.string.Info_Motion_smartness);
            PROPUSK_before = "";
        }

        // Keeps the caller's text and pads it with one newline on each side.
        if (title.equalsIgnoreCase(MU2.s(con, R.string.connect_camera_BAD))) {
            PROPUSK_after = PROPUSK1;
            dialog_title = MU2.s(con, R.string.connect_camera_BAD);
            PROPUSK_before = PROPUSK1;
        }

        if (title.equalsIgnoreCase(MU2.s(con, R.string.no_wifi))) {
            PROPUSK_after = PROPUSK1 + PROPUSK1;
            dialog_title = MU2.s(con, R.string.no_wifi);
            text = MU2.s(con, R.string.no_wifi_info);
            ok_lable = MU2.s(con, R.string.Cancel);
            black_str = MU2.s(con, R.string.no_wifi);
            black_runn = new Runnable() {
                @Override
                public void run() {
                    start_system_settings(con, "android.settings.WIFI_SETTINGS");
                }
            };
            PROPUSK_before = "";
        }

        if (title.equalsIgnoreCase(MU2.s(con, R.string.connect_camera_OK))) {
            PROPUSK_after = PROPUSK1;
            dialog_title = title;
            PROPUSK_before = PROPUSK1;
        }

        if (title.equalsIgnoreCase(MU2.s(con, R.string.find_IP_address))) {
            // Uses the progress layout and gives the wait range (25-40 seconds) in the text.
            PROPUSK_after = PROPUSK1;
            dialog_title = MU2.s(con, R.string.find_IP_address);
            text = MU2.s(con, R.string.find_IP_address_info) + "\n" + MU2.s(con, R.string.s_waite) + " 25-40 "
                    + MU2.s(con, R.string.seconds) + ".";
            ok_lable = MU2.s(con, R.string.Cancel);
            PROPUSK_before = PROPUSK1;
            Comment_layout_id = R.layout.my_common_dialog_progress;
        }

        // No text is set, so the caller's comment is shown. green_str receives
        // CallDialogClass.ZAPRET_ABORT_DIALOG_SYMBOL instead of a label, and the progress layout
        // is used.
        if (title.equalsIgnoreCase(MU2.s(con, R.string.smart_connect_info))) {
            dialog_title = MU2.s(con, R.string.smart_connect);
            black_str = MU2.s(con, R.string.escape_ip_addr);
            green_str = CallDialogClass.ZAPRET_ABORT_DIALOG_SYMBOL;
            ok_lable = MU2.s(con, R.string.Cancel);
            PROPUSK_after = "";
            PROPUSK_before = "";
            Comment_layout_id = R.layout.my_common_dialog_progress;
        }

        String smart_connect = MU2.s(con, R.string.smart_connect);
        if (title.equalsIgnoreCase(smart_connect)) {
            PROPUSK_after = PROPUSK1;
            ok_lable = MU2.s(con, R.string.Cancel);
            text = MU2.s(con, R.string.smart_connect_info);
            black_str = smart_connect;
            dialog_title = smart_connect;
            PROPUSK_before = "";
        }

        String set_login_password = MU2.s(con, R.string.set_login_password);
        if (title.equalsIgnoreCase(set_login_password)) {
            PROPUSK_after = PROPUSK1 + PROPUSK1;
            ok_lable = MU2.s(con, R.string.Cancel);
            text = MU2.s(con, R.string.set_login_password_info);
            dialog_title = set_login_password;
            PROPUSK_before = "";
            black_str = null;
        }

        String cloud_info = MU2.s(con, R.string.cloud_info);
        if (title.equalsIgnoreCase(cloud_info)) {
            PROPUSK_after = PROPUSK1;
            ok_lable = MU2.s(con, R.string.Cancel);
            dialog_title = cloud_info;
            black_str = null;
            PROPUSK_before = "";
        }

        // With no text, dialog_String stays null, so padding alone never produces a message.
        boolean has_text = !MU2.S_empty(text);
        String dialog_String = has_text ? PROPUSK_before + text + PROPUSK_after : null;
        // The no-comment layout is used only when no block chose a layout, a black button exists,
        // there is text and no green button. Example: no_wifi sets text and black_str but no
        // green_str, so it gets my_common_dialog_base_no_comment.
        int layout_id = Comment_layout_id == -1 && black_str != null && has_text && green_str == null
                ? R.layout.my_common_dialog_base_no_comment : Comment_layout_id;

        // ret_runn is passed in two slots of CallDialogClass, so both of those hooks get the same
        // runnable.
        return new CallDialogClass(con, dialog_title, mHandler,
                black_runn, ret_runn,
                dialog_String, black_str, ok_lable, green_str, yelow_runn,
                ret_runn,
                logo_id, null,
                layout_id, null);
    }


    private void show_dialog_Disk_space_allocation(int mem_index) {

        // Captured as final so the posted runnable sees the index chosen at change time.
        final int memory_display_mode = mem_index;
        final MySettingsActivity con = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                do_show_dialog_Disk_space_allocation(con, con,  mHandler, memory_display_mode);
            }
        });

    }

//==============================Disk_space_allocation====================================

    public static boolean zapret_use_SAF_folder(int index)   {
        // -1 means the currently saved index. The result is true for the internal index, or for
        // any index below the SD-card index while the old file framework is in use.
        if (index == -1) index = V2.disk_space_allocation_index;
        boolean it_legal_sd_card = MU2.Use_old_FILE_FRAMEWORK() && (index < ReadIni.SD_CARD_MEMORY_INDEX)
                                                 ||(  index == ReadIni.INTERNAL_MEMORY_INDEX);
        return it_legal_sd_card;

    }

    private static void do_show_dialog_Disk_space_allocation (Activity ac, Context con,  Handler mHandler, int memory_display_mode) {
        String sd_card_folder = null;
        // A folder is computed only for indices below the SD-card index and is passed on only when
        // zapret_use_SAF_folder allows it. Otherwise show_core_path gets null and asks the user to
        // pick a folder.
        if (memory_display_mode < ReadIni.SD_CARD_MEMORY_INDEX) {
          sd_card_folder = MU2.choose_folder_for_archive(memory_display_mode);
        }

        if (zapret_use_SAF_folder(memory_display_mode))show_core_path(ac, con,  mHandler,   sd_card_folder, memory_display_mode);
        else show_core_path(ac, con,  mHandler, null, memory_display_mode);
    }

    /**
     * Builds the disk-allocation dialog. With a known folder it shows the path, plus a show-files
     * button for non-internal modes. Without one it shows select-folder text with a NEXT button
     * that opens the folder picker. The final runnable re-validates and saves the index for
     * non-internal modes.
     */
    static public void show_core_path (final Activity ac, final Context con,  Handler mHandler, String sd_card_folder, int memory_display_mode) {
        String title = MU2.s(con, R.string.pref_title_Disk_space_allocation);
        String black_str = MU2.s(con, R.string.OK);
        String blue_str = null;
        Runnable blue_runn = null;
        String dialog_String = null;
        String ret_str = CallDialogClass.ZAPRET_ABORT_DIALOG_SYMBOL;
        Runnable ok_runnable = null;

        //-------------------1)  dialog_String ------------------//

        boolean no_saf_folder = sd_card_folder == null;
        if (!no_saf_folder)    {
            // For the internal index the path is followed by the loop-recording note.
            dialog_String = MU2.s(con, R.string.my_file_folder_path)+":\n"+ sd_card_folder+"\n";
            String loop_String = MU2.s(con, R.string.loop_recording)+PROPUSK2;
            dialog_String += "\n\n"+loop_String;
            //--------------blue_str ---------------------//
            if (memory_display_mode != ReadIni.INTERNAL_MEMORY_INDEX)   {
                // Other modes rebuild the text without the loop-recording note and add a button
                // that opens the camera's folder.
                dialog_String = MU2.s(con, R.string.my_file_folder_path)+":\n"+ sd_card_folder+"\n";
                blue_str = MU2.s(con, R.string.show_files_folder);
                blue_runn = new Runnable() {
                    @Override
                    public void run() {
                        call_open_Folder2();
                    }
                };
            }
        }   else {
            // The SD-card index gets the SD-card prompt; any other index gets the public-folder
            // prompt.
            dialog_String = memory_display_mode == ReadIni.SD_CARD_MEMORY_INDEX
                    ? MU2.s(con, R.string.select_Folder_sd_card)+PROPUSK2
                    : MU2.s(con, R.string.select_Pub_folder)+PROPUSK2;
            black_str = MU2.s(con, R.string.NEXT);
        }
        //----------------2) no_saf_folder ------------------//
        if (no_saf_folder) {
            ok_runnable = new Runnable() {
                @Override
                public void run() {
                    ExternalstorageClass.openFolder(ac);
                }
            };
        }     //2) no_saf_folder
        //-------------3) blue button only for internal / public (old framework) memory or an existing folder -------------//
        if (memory_display_mode != ReadIni.INTERNAL_MEMORY_INDEX
                && (memory_display_mode != ReadIni.PUBLIC_MEMORY_INDEX || !MU2.Use_old_FILE_FRAMEWORK())
                && no_saf_folder) {
            blue_str = null;
        }

        Runnable    black_runn2= null;
        // The internal index needs no follow-up check, so the runnable is created only for other
        // modes.
        if (memory_display_mode != ReadIni.INTERNAL_MEMORY_INDEX) {
             black_runn2= new Runnable() {
                @Override
                public void run() {
                    MySettingsActivity ac2 = me;
                    // Only an index that ReadIni accepts is shown again in the list summary and
                    // saved.
                    if (ReadIni.check_legal_disk_space_allocation_index(con)) {
                        ac2.bindPreferenceSummaryToValue(ac2.findPreference(MU2.s(me, R.string.pref_title_Disk_space_allocation)),  V2.disk_space_allocation_index);
                        ReadIni.save_disk_space_allocation_index(con,V2.disk_space_allocation_index);
                    }
                }
            };
        }

        // blue_str and blue_runn take the first button slot and OK/NEXT the second. The abort
        // symbol goes in the green slot, and black_runn2 goes in the return slot.
        new CallDialogClass(con, title, mHandler,
                blue_runn, ok_runnable,
                dialog_String, blue_str, black_str, ret_str, null,
                black_runn2,
                R.drawable.papka82_icon, null,
                -1, null  );
    }//end  ----------------------------

    //==============================Disk_space_allocation====================================//



    static int res_review;
    public static boolean show_invoke_googl_market(final Activity context,  Handler handler, final Runnable after_invoke_googl_market_runn, boolean low_mode) {
        // No review prompt once it was shown before, for Russian locale, or for builds where
        // zapret_show_review is true unless low_mode. In that case the continuation runs at once
        // and false is returned; otherwise the continuation runs later from a review callback.
        boolean no_review = V2.flag_show_review_goog_market || V2.it_ru ||(zapret_show_review() && !low_mode);
        if (no_review)    {
           if (after_invoke_googl_market_runn != null) after_invoke_googl_market_runn.run();
           return false;
        }
        request_review_api(context,  handler,   after_invoke_googl_market_runn);
        return true;
    }
    private static void was_done_review_goog_market(Context con, int cative) {
        try {
            // Sets the flag and stores it under Flag_show_review_goog_market so
            // show_invoke_googl_market skips later prompts.
            V2.flag_show_review_goog_market = true;

            ReadIni.Save_bool_pref(null, MU2.s(con, R.string.Flag_show_review_goog_market), V2.flag_show_review_goog_market);
        } catch (Exception e) { }
    }

    public static boolean zapret_show_app_rate()   {
        // Both checks just report MU2.IsPA.
        boolean show_app_rate = MU2.IsPA();
        return show_app_rate;
    }
    public static boolean zapret_show_review()   {
        boolean show_review = MU2.IsPA();
        return show_review;
    }


    /**
     * Starts the Play in-app review: requestReviewFlow, then launchReviewFlow on success. Errors
     * before launch fall back to the Rate Us dialog in request_review_url. The listeners run
     * later, so the returned value is normally 0, or -6 when an exception is thrown at once.
     */
    public static int request_review_api(final  Activity con, final Handler mHandler, final Runnable after_invoke_googl_market_runn) {

        res_review = 0;
        try {
            final ReviewManager manager = ReviewManagerFactory.create(con);
            if (manager == null) {
                request_review_url(con, mHandler, after_invoke_googl_market_runn);
                return -1;
            }

            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // An unsuccessful request does nothing here; the failure listener added below
                    // does the fallback.
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = manager.launchReviewFlow(con, reviewInfo);
                        flow.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                res_review = -2;
                                if (after_invoke_googl_market_runn != null) after_invoke_googl_market_runn.run();
                            }
                         }).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // A failed flow already ran the continuation in the failure
                                // listener above, so returning here keeps it from running twice.
                                if (!task.isSuccessful()) return;
                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, We continue our app flow.
                                was_done_review_goog_market(con,3);
                                if (after_invoke_googl_market_runn != null) after_invoke_googl_market_runn.run();
                                res_review = -3;
                            }
                        });

                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    res_review = -5;
                    request_review_url(con, mHandler, after_invoke_googl_market_runn);
                }
            });

        } catch (Exception e) {
            request_review_url(con, mHandler, after_invoke_googl_market_runn);
            res_review = -6;
        }
        return res_review;
    }

    //============================================

    public static void request_review_url(Context con, Handler mHandler, final Runnable after_invoke_googl_market_runn) {

        // The Rate Us label serves as both title and OK button text; the dialog has no message.
        String rate_tit = MU2.s(con, R.string.Rate_Us);

        final Context con_f = con;

        String dialog_String = null;

        // Only the OK button opens the store page; every other exit runs the continuation
        // directly.
        Runnable ok_runnable = new Runnable() {
            @Override
            public void run() {
                call_review_goog_market(con_f, after_invoke_googl_market_runn);
            }
        };


        new CallDialogClass(con, rate_tit, mHandler,
                ok_runnable,after_invoke_googl_market_runn,
                dialog_String,        rate_tit,   null, null, null,
                after_invoke_googl_market_runn,
                R.drawable.stars_red, null,
                -1, null    );
    }

    private static void call_review_goog_market(Context con,final Runnable after_invoke_googl_market_runn) {

        // The review flag is set only when the store link actually opened; the continuation runs
        // in both cases.
        boolean activity_opened   = MU2.call_link_bro(con, MU2.get_link_to_packet_goog_market(con)  );
        if (activity_opened) {
            was_done_review_goog_market(con, 1);
        }
        if (after_invoke_googl_market_runn != null) after_invoke_googl_market_runn.run();

    }


    private void Show_ip_addr_and_stream(int id_str) {
        // Without a current camera no dialog is shown.
        NCamera ncam = get_cur_NewCamera(AlClass.cur_position);
        if (ncam ==null) return;
        String uri =  ncam.rtsp_uri;
        final String serial = ncam.serial;
        boolean it_non_onvif_cam = ncam.it_non_onvif_cam;
        final String ip_addr = MU2.extract_ip_addr_only(this, uri, serial,true);
        MU2.extract_video_addr_only(uri );

        final Context con = this;

        String add_non_onvif_cam = MU2.s(con, R.string.add_non_onvif_cam);
        String ok_str = MU2.s(con, R.string.OK);

        // A local two-newline string that hides the static three-newline PROPUSK3 inside this
        // method.
        String PROPUSK3 = PROPUSK1+PROPUSK1;
        String pref_header_camera = MU2.s(con, R.string.pref_header_camera);
        String comment  = MU2.s(con, R.string.ip_addr)+":     "+ip_addr;
        comment += PROPUSK3;

        // Only non-ONVIF cameras get a delete button; the add-camera button is always present.
        String delete_str = it_non_onvif_cam ?  MU2.s(con, R.string.delete_camera) :  null;

        Runnable delete_runn = null;
        if (it_non_onvif_cam)  delete_runn = new Runnable() {
            @Override
            public void run() {
                AlClass.me.delete_cam(con, mHandler, serial,  ip_addr);
            }
        };

        Runnable add_camera_runn = new Runnable() {
            @Override
            public void run() {
               MainActivity.me.call_add_non_onvif_cam(con, mHandler);
            }
        };

        new CallDialogClass(con, pref_header_camera, mHandler,
                add_camera_runn,  null,
                comment,        add_non_onvif_cam,   ok_str, delete_str,
                delete_runn,  null,
                -1, null,
                -1, null    );
    }


//============================= F I N    A C T I V I T Y ===================================//
        public static boolean finish_IfCan() {
            // Returns whether a settings instance existed and was asked to finish; a failure in
            // finish is ignored.
            final MySettingsActivity con = me;
            boolean ret_value = con != null;
            if (ret_value)  try {
                con.finish();
            } catch (Exception e) { }
            return ret_value;
        }


    //====================================  W I F I    S E T T I N G S   ==================================//
    private static void start_system_settings(Context con, String action) {
        if (action == null) return;
        try {
            Intent intent = new Intent(action);
            // NEW_TASK is added because con may not be an Activity; a null action or an
            // unresolvable intent does nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (con != null) con.startActivity(intent);
        } catch (Exception e) { }
    }


    private static NCamera get_cur_NewCamera(int cur_position)  {
        // Without the camera list object (AlClass.me) there is no current camera and null is
        // returned.
        if (AlClass.me != null) {
            return AlClass.me.get_NewCamera(cur_position);
        } else {
            return null;
        }
    }
//============================= S e t t i n g s     i f   n o    c a m e r a   ===================================//


    public static void on_setup_no_camera(Context con, Handler mHandler) {
        int how_many_ip_cam = AlClass.amount_ip_cams();
        boolean no_cameras = how_many_ip_cam == 0;
        // Any non-zero testing mode opens settings even when no IP cameras are configured.
        if (V2.APP_MODE_TESTING != 0) no_cameras = false;
        if (no_cameras) {
            // With no IP cameras the about page opens instead of settings.
            show_help_html(con, seller(MU2.s(con, R.string.about_app_htm)));
        } else {
            MU2.Call_activity(con, MySettingsActivity.class, null);
        }
    }


    public static String Get_cur_serial() {
        String serial = null;
        // Exceptions while reading the camera leave serial null.
        try {
            NCamera ncam = get_cur_NewCamera(AlClass.cur_position);
            if (ncam != null) serial = ncam.serial;
        } catch (Exception e) { }
        Show2("serial="+serial);
        return serial;
    }
//-------------------- S C H E D U L E ------------------//

    private void Show_schedule() {


        String ok_str = MU2.s(this, R.string.OK);
        String cansel_str = MU2.s(this, R.string.Cancel);
        String title = MU2.s(this, R.string.schedule);
        String comment = MU2.s(this, R.string.enable_schedule_info);

        final Context con = this;


        Runnable ok_runnable = new Runnable() {
            @Override
            public void run() {
                after_Show_schedule( );
            }
        };

        Runnable ret_runnable = new Runnable() {
            @Override
            public void run() {

            }
        };

        // Pre-fills the edit field with the last accepted schedule text.
        String edit_string = V2.old_Schedule_EditText;


        // OK leads to after_Show_schedule; Cancel runs an empty runnable.
        new CallDialogClass(con, title, mHandler,
                ok_runnable, ret_runnable,
                comment,       ok_str,  cansel_str, null, null,
                null,
                -1, null  , R.layout.my_common_dialog_edit_schedule, edit_string   );
    }


    private void  after_Show_schedule() {
        // Reads the text left by the edit dialog. A decode flagged bad_result opens the about page
        // instead of saving, leaving the old schedule in place.
        String str  = CallDialogClass.Result_EditText;
        CallDialogClass.String2Class sc2 = CallDialogClass.String2Class.decode(str);
        if ( sc2.bad_result )   {
            String about_app_htm = seller(MU2.s(this, R.string.about_app_htm));
            show_help_html(this, about_app_htm);
            return ;
        }
        V2.old_Schedule_EditText = str;
        ReadIni.Save_str_preferences(null, MU2.s(this, R.string.old_Schedule_EditText_KEY), V2.old_Schedule_EditText);

        // Seconds are computed from the three decoded parts and saved under the schedule key. A
        // confirmation dialog appears only for a positive interval.
        V2.interval_by_scedule_sec = MU2.get_sec_from_Str(sc2.s1, sc2.s2, sc2.s3);
        ReadIni.Save_int_pref(null, MU2.s(this, R.string.schedule), V2.interval_by_scedule_sec);

        if (V2.interval_by_scedule_sec > 0) display_info(this,  MU2.s(this, R.string.hour_min_sec), mHandler, null,null,null, 0);

    }


//============================= M Y   C L O U D ====================//
    private void Show_mycloud_account() {


        String comment = MU2.s(this, R.string.create_free_cloud_account);
        String ok_str = MU2.s(this, R.string.Done);
        String title = MU2.s(this, R.string.set_login_password);
        String dlg_comment = MU2.s(this, R.string.set_login_password_comment);
        final Context con = this;

        // -1 means no cloud icon; without a cloud entry the dialog shows none and the cloud index
        // stays 0.
        int image_id = -1;
        int index_cloud = 0;
        if (myCloud != null) {
            index_cloud = myCloud.cloud_index;
            String cloud_ico =  CloudClass.get_link(index_cloud, CloudClass.GET_ICON);
             image_id = get_id(this, "drawable", cloud_ico);
        }

        final int index_cloud2 = index_cloud;
        Runnable runn_right_image = new Runnable() {
            @Override
            public void run() {
                String cloud_files_addr = CloudClass.get_link(index_cloud2, CloudClass.GET_CLOUD_FILES);
                MU2.call_link(con, cloud_files_addr, null);
            }
        };

        Runnable runn_image1 = new Runnable() {
            @Override
            public void run() {
                String title = MU2.s(con, R.string.set_login_password);
                display_info(con,  title, mHandler,  null,null,null, 0);
            }
        };


        Runnable runn_comment = new Runnable() {
            @Override
            public void run() {
                create_free_cloud_account();
            }
        };

        Runnable update_runn = new Runnable() {
            @Override
            public void run() {
                update_my_cloud_account();
            }
        };

        String Edit_text_str = null;
        // Pre-fills "username", the separator and "password" so the dialog splits it into two
        // fields; with no cloud entry the field starts empty.
        if (myCloud != null) Edit_text_str = myCloud.username + CallDialogClass.SEPAR_SYMBOL + myCloud.password;


        // The first button opens the account-creation page, and the return hook stores the edited
        // login. The right image opens the cloud's files page, and the left image opens the login
        // info dialog.
        new CallDialogClass(con, title, mHandler,
                runn_comment, update_runn ,
                dlg_comment,       comment,     ok_str, null, runn_right_image ,
                null,
                image_id, runn_image1,
                R.layout.my_common_dialog_edit_cloud, Edit_text_str    );
    }

    private void create_free_cloud_account() {
        if (myCloud == null)   return;
        String mycloud_preson_account = CloudClass.get_link(myCloud.cloud_index, CloudClass.GET_CREATE_ACCOUT);
        MU2.call_link(this, mycloud_preson_account, null);
    }

    private void update_my_cloud_account() {
        // Credentials change only when the dialog text decodes cleanly and a cloud entry exists.
        // The current camera's bigSardine is then rebuilt with NEED_SHOW_DIALOG.
        CallDialogClass.String2Class sc2 = CallDialogClass.String2Class.decode(CallDialogClass.Result_EditText);
        if ( sc2.bad_result ) return ;
        if (myCloud == null)   return;
        myCloud.username = sc2.s1;
        myCloud.password = sc2.s2;
        NCamera ncam = get_cur_NewCamera(AlClass.cur_position);
        if (ncam != null && ncam.bigSardine != null)
            ncam.bigSardine.create_obj(BiggestSardine.NEED_SHOW_DIALOG);
      err = 0;
    }

    public static int get_id(Context con, String class_str, String name_str) { //drawable
        // Returns -1 for a null context or on any exception; otherwise the getIdentifier result,
        // which is 0 for an unknown name.
        if (con ==null) return -1;

        String packet = MU2.Get_packet();
        try {
            return    con.getResources().getIdentifier(name_str, class_str, packet);
        } catch (Exception e) {
            return -1;
        }
    }

//============================= S h o w     a l a r m      s e t u p  ============//
    private void Show_alarm_setup() {
        String ok_str = MU2.s(this, R.string.Help);
        String cansel_str = MU2.s(this, R.string.Done);
        String title = MU2.s(this, R.string.alarm_setup);
        String comment = MU2.s(this, R.string.alarm_setup_comment);

        final Context con = this;

        Runnable alarm_ok_runn = new Runnable() {
            @Override
            public void run() {
                String title = MU2.s(con, R.string.can_alarm_on_dtc);
                display_info(con,  title, mHandler,  null,null,null, 0);
            }
        };

        Runnable ok_runnable = new Runnable() {
            @Override
            public void run() {
                show_help_html(con, seller(MU2.s(con, R.string.tele_htm)));
            }
        };

        // Closing the dialog saves the Telegram ID; the extra button saves it too and then sends a
        // test message.
        Runnable ret_runnable = new Runnable() {
            @Override
            public void run() {
                update_alarm_setup();
            }
        };

        Runnable update_runn = new Runnable() {
            @Override
            public void run() {
                update_alarm_setup();
                test_alarm(con);
            }
        };
        // Pre-fills the saved Telegram ID followed by the separator, leaving the second field
        // empty.
        String Edit_text_alarm = V2.telegram_ID +CallDialogClass.SEPAR_SYMBOL;

        new CallDialogClass(con, title, mHandler,
                ok_runnable, ret_runnable ,
                comment,       ok_str,     cansel_str, null, update_runn ,
                null,
                R.drawable.alarm491, alarm_ok_runn,
                R.layout.my_common_dialog_edit_alarm, Edit_text_alarm     );
    }

//============================ s h o w    w e b   p a g e =========================//

    public static void show_help_html(Context con, String file) {

        String str = "file:///android_asset" + V2.FILE_SEPAR+file+".html";

        MU2.call_link(con, str, null);

    }
//================= E n d    s h o w    w e b   p a g e =========================//


    private void update_alarm_setup() {
        CallDialogClass.String2Class sc2 = CallDialogClass.String2Class.decode(CallDialogClass.Result_EditText);
        // Only a cleanly decoded first field replaces and stores the Telegram ID.
        if ( sc2.bad_result ) return ;
        V2.telegram_ID = sc2.s1;
        ReadIni.Save_str_preferences(null, MU2.s(this, R.string.Telegram_ID), V2.telegram_ID);

    }

    private void test_alarm(Context con) {
       final Context con2 = con;
        String telegram_ID = V2.telegram_ID;
        // A non-zero result from check_legal_telegram_ID counts as invalid and shows the error
        // dialog without sending.
        if (TelegramUtil.check_legal_telegram_ID(telegram_ID) != 0)    {
            String title = MU2.s(con, R.string.Message_sending_test);
            String comment  = MU2.s(con, R.string.unlegal_telegram_id);
            display_info(con,  title, mHandler,  null,comment,null, 0);
            return;
        }

        Runnable ret_runnable = new Runnable() {
            @Override
            public void run() {
                String result = MyRequestClass.s_result;
                // Runs after the request finishes; it analyzes MyRequestClass.s_result and keeps
                // the raw text in s_err.
                MySettingsActivity.this.analyze_test_request(con2, result);
                s_err = result;

            }
        };
        String Text = TelegramUtil.Generate_alarm_message(con, -1, null,null,null, 0);
        // Stored in a static field so the request object stays referenced while it runs.
        MyRequestClass.my_test_request = new MyRequestClass(telegram_ID, Text, 1, mHandler, ret_runnable);

    }

    static String s_err = "";

    private void analyze_test_request(Context con, String str) {
        // Starts as the success text and is replaced for known errors or a failed parse.
        String out_put= MU2.s(con, R.string.ok_telegram_id);
        boolean ok = false;
        boolean known_error = false;
        if (str != null )   {
            if (str.equalsIgnoreCase(MyRequestClass.S_NO_INTERNET)) {
                out_put = MU2.s(con, R.string.no_internet);
                known_error = true;
            } else if (str.equalsIgnoreCase("Forbidden")) {
                out_put = MU2.s(con, R.string.Forbidden_bot);
                known_error = true;
            } else {
                // Reads the value after the first colon up to the next comma. Example:
                // {"ok":true,"result":...} splits to {"ok", true,"result", ..., and true matches.
                // Any other text, including null, falls through to the invalid-ID message below.
                String[] all_array = str.split(  ":");
                if (all_array.length > 1) {
                    String[] values = all_array[1].split(",");
                    if (values.length > 0)        {
                        ok  = values[0].equalsIgnoreCase("true");
                    }

                }
            }
        }
        if (!ok && !known_error) out_put = MU2.s(con, R.string.unlegal_telegram_id);

        String title = MU2.s(con, R.string.Message_sending_test);


        display_info(con,  title, mHandler,  null,out_put,null, 0);

    }

    // Appends "_sam" to a page name that has no '-' in it.
    public static String seller(String en_htm) {

        String ru_htm = en_htm;
        boolean has_minus;
        try {
            // Example: "about_app" becomes "about_app_sam" and "about-app" stays as is. A single
            // trailing "-" still gets the suffix, because split drops trailing empty parts and
            // returns one element.
            String[] all_array = ru_htm.split(  "-");
            has_minus = all_array != null && all_array.length > 1;
        } catch (Exception e) {
            has_minus = false;
        }
        try {
            if (!has_minus) ru_htm =  en_htm+"_sam";
        } catch (Exception e) { }

        return ru_htm;

    }
    //======================== I N V O K E   F O L D E R ===========================//
    public static void Invoke_public_folder_dialog(Activity con, Handler mHandler) {
        // Forces allocation index 1 and saves it. If the settings screen is open its summary is
        // rebound, then the allocation dialog is shown for mode 1.
        V2.disk_space_allocation_index = 1;
        ReadIni.save_disk_space_allocation_index(con,  V2.disk_space_allocation_index);

        if (me != null) me.bindPreferenceSummaryToValue(me.findPreference(MU2.s(me, R.string.pref_title_Disk_space_allocation)),  V2.disk_space_allocation_index);
        do_show_dialog_Disk_space_allocation(con, con,  mHandler, 1);
    }
    ///END ======================== I N V O K E   F O L D E R ===========================//



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)  {
        super.onActivityResult( requestCode,  resultCode,  resultData);

        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Stops unless ExternalstorageClass accepts the result for this request code.
        if  (!ExternalstorageClass.onActivityResult(this, requestCode, resultData) ) return;
        boolean check_sd_card = ExternalstorageClass.check_exists_externalstorage_folder(this) != null;
        String name_folder_main = null;
        String  name_folder_for_camera = null;
        if (check_sd_card) {
            name_folder_main = ExternalstorageClass.get_sd_folder(this, null);
            // Prefers the camera subfolder inside the chosen folder when it can be decoded.
            name_folder_for_camera  =  ExternalstorageClass.Decode_sd_folder(this, name_folder_main, App_MyFiles.sub_folder_for_camera);
            if (name_folder_for_camera != null) {
                name_folder_main = name_folder_for_camera;
            }
            String disk = MU2.s(this, R.string.pref_title_Disk_space_allocation);
            // The folder view opens here only in the disk-allocation section mode.
            if (zakaz != null && zakaz.equalsIgnoreCase(disk))   {
                App_MyFiles.show_folder(this, name_folder_main, mHandler);
            }
        } else {
                    // Without an external folder the index falls back to 0 and is saved. The
                    // folder comes from choose_folder_for_archive only when saving succeeded.
                    V2.disk_space_allocation_index = 0;
                    boolean its_ok = ReadIni.save_disk_space_allocation_index(this, V2.disk_space_allocation_index);
                    if (its_ok)  name_folder_main = MU2.choose_folder_for_archive(V2.disk_space_allocation_index);
                    bindPreferenceSummaryToValue(findPreference(MU2.s(this, R.string.pref_title_Disk_space_allocation)), V2.disk_space_allocation_index);
        }


        // Passes -1 as the mode, so show_core_path treats it as neither internal nor SD card.
        // Without a folder, the main folder view opens only when an SD folder exists.
        if (name_folder_main != null)    show_core_path(this, this, mHandler, name_folder_main, -1);
        else if (check_sd_card) App_MyFiles.show_folder_main(this, mHandler);

        App_MyFiles.try_finish_activity();
    }//end      onActivityResult       -----------------------


//==================================
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        boolean permission_is_granted = true;
        try {
            // Only the first grant result decides; an empty array counts as denied and runs
            // MainActivity's denial runnable.
            permission_is_granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permission_is_granted) {
             if (MainActivity.runn_after_permission != null) MainActivity.runn_after_permission.run();
            } else {
                if (MainActivity.runnable_when_bad_permission != null) MainActivity.runnable_when_bad_permission.run();
            }
        } catch (Exception e) { }
    }





    private void on_enable_audio() {
        // The permission check goes through MainActivity with no delay (0L) and the two runnables
        // below.
        MainActivity.check_android_permission(this, mHandler,
                Manifest.permission.RECORD_AUDIO,
                ok_after_RECORD_AUDIO_permission_runn, bad_after_RECORD_AUDIO_permission_runn,
                0L);
    }

    final Runnable bad_after_RECORD_AUDIO_permission_runn = new Runnable() {
        @Override
        public void run() {
            // A denial turns audio off, stores that, and rebinds the checkbox so it shows
            // unchecked.
            V2.enable_audio = false;
            ReadIni.Save_bool_pref(null, MU2.s(MySettingsActivity.this, R.string.enable_audio), V2.enable_audio);
            bindPreferenceSummaryToValue(findPreference(MU2.s(MySettingsActivity.this, R.string.enable_audio)), V2.enable_audio);
        }
    };

    final Runnable ok_after_RECORD_AUDIO_permission_runn = new Runnable() {
        @Override
        public void run() {

        }
    };



    public static boolean is_paused() {
        // Reports paused when no settings screen exists.
        if (me== null) return true;
        return  me.paused;
    }


    private void make_zapros_update_to_premium() {
        MainActivity main = MainActivity.me;
        if (main != null) {
            main.zapros_update_to_premium = true;
        }
    }

    private void post_fin() {
        try {
            // Finishing is delayed 300 ms so the click that triggered it completes first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MySettingsActivity.this.finish();
                }
            }, 300L);
        } catch (Exception e) { }
    }

    private static void call_open_Folder2() {
        int cur_position = AlClass.cur_position;
        // A negative position means no current camera. Any exception, such as a missing camera
        // list, is swallowed and no folder opens.
        if (cur_position >= 0) {
            try {
                NCamera ncam = AlClass.me.get_NewCamera(cur_position);
                String sub_folder = ncam != null ? NCamera.get_sub_folder_for_camera(me, ncam.serial) : null;
                ExternalstorageClass.openFolder2(me, sub_folder);
            } catch (Exception e) { }
        }
    }

    public static void create_widget_IfCan(Context con, Handler mHandler, boolean value) {
    }


    //============================= D E B U G  ===========================//
    private static void Show2(String strr) {
    }

    private static void SHOW3(Context con, Handler mHandler, String strr) {
    }


    private static void  SHOW4(Context con, Handler mHandler, String strr) {
    }

}     //==========================ENF**********************
