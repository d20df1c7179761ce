/*
 * Loads the app's persisted settings into the global V fields, shows an editable preference
 * screen, and offers static helpers for saving preferences and building info dialogs.
 * read_ini_file copies SharedPreferences into V, correcting some values such as audio, autostart
 * and storage index, and writing them back. onCreate keeps the intent's data string in zakaz, and
 * onPostCreate uses it to build either one reduced section or the full screen. Change and click
 * listeners write new values into V and the current MyCloud entry and open CallDialog windows
 * through show_info. The static pref, me, myCloud and list_of_all_serials are shared by all of
 * this, and pref must be loaded before the Save_*, Read_int and Read_list_index helpers can touch
 * stored values. onDestroy writes the cloud list and then reloads everything with read_ini_file.
 */
package am.am.archive;

import ab.ab.widget.SimpleAppWidget;

import am.am.cloud.BigSardine;
import am.am.cloud.MyCloud;
import am.am.cloud.MyRequest;
import am.am.cloud.TelegramUtils;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.peltanex.usby4.R;

import za.za.core.AClass;
import za.za.core.MU;
import za.za.core.MainActivity;
import za.za.core.NewCamera;
import za.za.core.V;

import zov.zov.adv.ADIronS;

/**
 * Static helpers reach the live screen through the static me field, so their behaviour depends on
 * whether an instance currently exists.
 */
public class SettingsActivity extends PreferenceActivity {
	// Keeps the settings in a single list on every screen size.
	private static final boolean ALWAYS_SIMPLE_PREFS = true;
	////////////////////////////////////////////////////////////
	public static SharedPreferences pref = null; // save all important app data here
	static int err = 0;
	static String s_err = "";

	/**
	 * Flag values for the Read_Write_* helpers; Read_Write_stroka_all_serials treats 0 as read,
	 * WRITE_FLAG as write and any other value, READ_FLAG included, as adding one serial.
	 */
	public static int READ_FLAG = 2; 	
	public static int WRITE_FLAG = 1;  						
	public static int RESET_FLAG = -1;

		
	/**
	 * Serials kept without duplicates or blank entries, loaded from and saved to one '#'-joined
	 * preference string.
	 */
	public static List<String> list_of_all_serials = new ArrayList<String>();	
	/**
	 * Set by read_ini_file when the stored storage index could not be used and was reset to
	 * internal memory.
	 */
	public static boolean Need_show_warning_non_legal_disk_space_allocation_index = false;
	/**
	 * Positions in the disk space allocation list; the list preference stores them as decimal
	 * strings such as "2".
	 */
	static int INTERNAL_MEMORY_INDEX = 0; 
	static int PUBLIC_MEMORY_INDEX = 1; 
	static int SD_CARD_MEMORY_INDEX = 2;
	/**
	 * Newline padding placed before or after dialog messages.
	 */
	static String PROPUSK1 = "\n";
	static String PROPUSK2 = "\n\n";
	static String PROPUSK3 = "\n\n\n";
	/**
	 * Assigned in onCreate and cleared in onDestroy, so a null value means no settings screen is
	 * alive.
	 */
	public static SettingsActivity me = null;
	/**
	 * Cloud entry for the current camera's serial, looked up when the screen is built; the
	 * listeners and cloud dialogs change its fields directly.
	 */
	static MyCloud myCloud = null;
	/**
	 * Posts dialogs back onto the thread that created the activity.
	 */
	final Handler mHandler = new Handler();
	boolean paused = false;
	/**
	 * The launching intent's data string; a case-insensitive match against certain resource titles
	 * picks a reduced screen and enables the folder viewer in onActivityResult.
	 */
	String zakaz = null;
	/////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// A missing intent or data string leaves zakaz null, which gives the full screen; failures
		// while hiding the action bar are ignored.
		try {
			zakaz = null;
			Intent it = getIntent();
			if (it != null) zakaz = it.getDataString();
			ActionBar a = getActionBar();
			if (a != null) a.hide();
		} catch (Exception ex) {
			ex.getMessage();
		}
		Show2("onCreate");
	}

	@Override
	public void onPause() {
		// Read by is_paused, which other code can poll without holding a reference to the
		// activity.
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The settings are saved and reloaded only while the main activity exists and is not being
		// destroyed; the cloud list is written before read_ini_file, which itself reads the list
		// back with flag 0, so the edits are stored before that reread.
		if (MainActivity.me != null) {
			if (!MainActivity.me.yes_destroy) {
				MyCloud.Read_Write_all_cloud_list(pref, WRITE_FLAG);
				read_ini_file(this);
				Show2("read_ini_file");
			}
		}
		// me is cleared before check_pai, so during that call is_paused reports true and helpers
		// that use me see no screen.
		me = null;
		try {
			if (MainActivity.me != null) MainActivity.me.check_pai();
		} catch (Exception ex) {
			ex.getMessage();
		}

		super.onDestroy();
	}

	/**
	 * Copies every stored setting into V, using defaults for missing keys, and rewrites a few
	 * entries whose stored value conflicts with current permissions or storage state; Read_int and
	 * Save_* calls below pass null and so depend on pref being assigned first.
	 */
	public static void read_ini_file(Context cnt) {
		V.targetSdk = MU.get_targetSdkVersion(cnt);
		// default shared preferences, which can be calculated by MU.library
		pref = PreferenceManager.getDefaultSharedPreferences(cnt);
		// Without preferences the method returns early and leaves all V fields as they were.
		if (pref == null) {
			err = 0;
			return;
		}
		// On its first run with CAMERA permission, check_empty_pref restores the camera durations
		// from a file into preferences, so that the reads of those durations further down see the
		// restored values.
		check_empty_pref(cnt);
		//////////////////	 
		SharedPreferences my_pref = pref;
		V.use_ip_cams = my_pref.getBoolean(MU.s(cnt, R.string.use_ip_cams), true);
		// In the IP-camera build the stored value is overridden and IP cameras are always on.
		if (V.it_app_for_IPcam == 1)
			V.use_ip_cams = true;
		
		V.cn_zapros_create_widget = Read_int(null, MU.s(cnt, R.string.create_widget), 0);
		SaturationClass.read_satur_brit_hue(cnt);
		V.enable_logar_image = my_pref.getBoolean(MU.s(cnt, R.string.enable_logar_image), false);
		V.was_show_warning_bad_manufactirer = Read_int(null, MU.s(cnt, R.string.was_show_warning_bad_manufactirer), 0);
		V.Username = my_pref.getString(MU.s(cnt, R.string.camera_username), "");
		V.Password = my_pref.getString(MU.s(cnt, R.string.camera_password), "");
		V.old_Result_EditText = my_pref.getString(MU.s(cnt, R.string.old_Result_EditText_KEY), "");
		V.old_Schedule_EditText = my_pref.getString(MU.s(cnt, R.string.old_Schedule_EditText_KEY), "");
		// A missing schedule defaults to three fields 0, 0 and 45 joined by
		// CallDialog.SEPAR_SYMBOL, which is the form after_Show_schedule decodes, and it agrees
		// with the 45-second interval default below.
		if (V.old_Schedule_EditText.equalsIgnoreCase("")) V.old_Schedule_EditText = "0" + CallDialog.SEPAR_SYMBOL + "0" + CallDialog.SEPAR_SYMBOL + "45";
		V.old_Result_EditText.equalsIgnoreCase("");
		V.enable_live_audio = my_pref.getBoolean(MU.s(cnt, R.string.enable_live_audio), true);
		V.enable_audio = my_pref.getBoolean(MU.s(cnt, R.string.enable_audio), true);
		// Without RECORD_AUDIO permission, audio is forced off and the false value is stored, so
		// the checkbox opens unchecked.
		if (!MU.permission_exists(cnt, Manifest.permission.RECORD_AUDIO)) {
			V.enable_audio = false;	// uncheck 
			Save_bool_pref(null, MU.s(cnt, R.string.enable_audio), V.enable_audio);	
		}		
		// List preferences store their index as a string, so Read_list_index parses it and falls
		// back to the given default.
		V.Max_long_video_file_Index = Read_list_index(my_pref, MU.s(cnt, R.string.pref_title_max_file_leng), 0);
		V.show_motion = my_pref.getBoolean(MU.s(cnt, R.string.pref_title_show_motion_objects), false);
		V.detector_smartness = Read_list_index(my_pref, MU.s(cnt, R.string.pref_title_motion_smartness), 2);
		int default_index = INTERNAL_MEMORY_INDEX; 
		// The default storage index is internal memory, or public memory when the old file
		// framework is in use.
		if (MU.Use_old_FILE_FRAMEWORK()) default_index = PUBLIC_MEMORY_INDEX;
		V.disk_space_allocation_index = Read_list_index(my_pref, MU.s(cnt, R.string.pref_title_Disk_space_allocation), default_index);
		// An unusable external choice is reset to internal and a warning is flagged; the final
		// index is always saved back, so on a first run the default is written as well.
		if (check_legal_disk_space_allocation_index(cnt))  
			Need_show_warning_non_legal_disk_space_allocation_index = true;
		save_disk_space_allocation_index(cnt, V.disk_space_allocation_index); 
		
		V.enable_autostart = my_pref.getBoolean(MU.s(cnt, R.string.pref_title_service), false);
		// The overlay permission check needs a live screen; with me null the stored autostart
		// value is kept unchanged.
		if (me != null)
		if (!SimpleAppWidget.exists_permission_DrawOverlays(me)) {
			V.enable_autostart = false; // uncheck
			Save_bool_pref(null, MU.s(cnt, R.string.pref_title_service), V.enable_autostart);
		}		
		V.can_save_to_cloud = my_pref.getBoolean(MU.s(cnt, R.string.can_save_to_cloud), true);
		V.can_save_to_cloud_photo = my_pref.getBoolean(MU.s(cnt, R.string.can_save_to_cloud_photo), true);
		V.enable_schedule = my_pref.getBoolean(MU.s(cnt, R.string.pref_title_enable_schedule), false);
		// Flag 0 rebuilds list_of_all_serials from its stored string.
		Read_Write_stroka_all_serials(cnt, null, 0); 
		V.flag_show_review_goog_market = my_pref.getBoolean(MU.s(cnt, R.string.flag_show_review_goog_market), false);
		V.camera_0_duration_sec = Read_int(null, MU.s(cnt, R.string.camera_0_duration), 0);
		// The literal key "USB camera" must match the one Save_camera_duration writes.
		V.camera_usb_duration_sec = Read_int(null, "USB camera", 0);
		MU.on_sd_card_permission_short(cnt);
		
		int default_value = 1; 
		// HD capture defaults to on (1) unless V.STABIL is below 1.
		if (V.STABIL < 1L) default_value = 0; 
		V.HD_capture = Read_int(null, MU.s(cnt, R.string.HD_capture), default_value); 
		V.cn_invoke_HD_capture2 = Read_int(null, MU.s(cnt, R.string.hi_quality_video_info2), 0); 		
		V.HD_capture_phone = Read_int(null, MU.s(cnt, R.string.HD_capture_phone), 0); 
		V.photo_or_video = Read_int(null, MU.s(cnt, R.string.Photo), 0);
		V.interval_by_scedule_sec = Read_int(null, MU.s(cnt, R.string.schedule), 45);
		err = 0;
					
		// For example, index 3 becomes 600 seconds through get_Max_long_video_file_from_index.
		V.Max_long_video_file_sec = get_Max_long_video_file_from_index(V.Max_long_video_file_Index);
		V.my_louder_seek_position = Read_int(null, MU.s(cnt, R.string.my_louder_seek_position), 0);		
		// The slider position is scaled by 100, so position 100 gives the top gain; see
		// get_cur_Gain_Amplitue_from_position.
		V.cur_Gain_Amplitue_100 = get_cur_Gain_Amplitue_from_position(V.my_louder_seek_position, 100);
		

		V.my_louder_seek_position_logar = Read_int(null, MU.s(cnt, R.string.my_louder_seek_position_logar), 56);	

		// The cloud list is read before update_my_cloud_for_all_cameras, which runs next.
		MyCloud.Read_Write_all_cloud_list(pref, 0);
		
		V.telegram_ID = my_pref.getString(MU.s(cnt, R.string.Telegram_ID), "");
		AClass.update_my_cloud_for_all_cameras();
		// The camera list index is stored as an int, unlike the list preferences that store
		// strings.
		V.cur_index_camera = Read_int(my_pref, MU.s(cnt, R.string.android_camera_list), 0); 
		V.use_android_camera = my_pref.getBoolean("Smartphone camera", false);
	}
	/**
	 * Returns true only when it had to reset the index: internal memory and the old file framework
	 * are never checked, and any other choice is reset to internal when
	 * Externalstorage.check_externalstorage does not return 1, e.g. index 2 with a result of 0
	 * becomes index 0 and returns true.
	 */
	private static boolean check_legal_disk_space_allocation_index(Context cnt) {
		boolean not_legal = false;
		boolean yes_zapros = false;
		if (V.disk_space_allocation_index == INTERNAL_MEMORY_INDEX) yes_zapros = false; else
		if (MU.Use_old_FILE_FRAMEWORK()) yes_zapros = false; else yes_zapros = true;		
		if (yes_zapros)
		if (Externalstorage.check_externalstorage(cnt) != 1) {
			V.disk_space_allocation_index = INTERNAL_MEMORY_INDEX; 
			not_legal = true;
		}
		return not_legal;
	}
	public static void on_sd_card_permission(Context cnt) {
		// pref is fetched again afterwards so the one-time duration restore can run once
		// permission is present.
		MU.on_sd_card_permission(cnt);
		check_empty_pref(cnt);		
	}
	/**
	 * Returns 0 when there are no preferences, otherwise the stored status (1 when absent); while
	 * the status is 1 and CAMERA is granted it restores durations from the file and stores status
	 * 0, so the restore happens once and the first such call still returns 1.
	 */
	public static int check_empty_pref(Context cnt) {
		int res = 0;
		pref = PreferenceManager.getDefaultSharedPreferences(cnt);
		if (pref == null) {
			return res;
		}		
		res = 1;
		try {
			String status_key = MU.s(cnt, R.string.status_empty_prefs);		
			res = pref.getInt(status_key, 1);		
			if (res == 1) 
			if (MU.permission_exists(cnt, Manifest.permission.CAMERA))
			{
				Save_Read_Save_camera_0_duration(cnt, 0);
				Save_int_pref(null, status_key, 0);
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
		return res;
	}
	// ---------------------------------------------------------------   
	private void set_line() {	
		// Appends a category titled with the pref_empty string as a separator at the end of a
		// reduced screen.
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader, R.string.pref_empty);
		getPreferenceScreen().addPreference(fakeHeader);
	}	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The screen is built here rather than in onCreate, after zakaz has been stored.
		setupSimplePreferencesScreen();
	}
	/**
	 * Builds the simplified settings UI.
	 */
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		// Get_cur_serial looks up the camera at AClass.cur_position each time, so all three
		// lookups see the same camera unless that position changes.
		myCloud = MyCloud.get_cloud_from_list(Get_cur_serial(), true);
		// A USB camera gets the USB video XML and no camera section; a phone camera also skips the
		// camera section.
		boolean non_avi_cam = MU.Check_usb_cam(Get_cur_serial());
		boolean android_camera = MU.Check_android_camera(Get_cur_serial());
		// When zakaz matches one of four titles, only pref_general plus one section is built and
		// the method returns; any other value falls through to the full screen.
		if (zakaz != null) {
			String s = MU.s(this, R.string.pref_header_system);
			if (zakaz.equalsIgnoreCase(s)) {
				addPreferencesFromResource(R.xml.pref_general);
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.about_app)));
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.privacy_policy)));
				PreferenceCategory fakeHeader = new PreferenceCategory(this);
				set_PreferenceCategory(fakeHeader, R.string.pref_header_system);
				getPreferenceScreen().addPreference(fakeHeader);
				addPreferencesFromResource(R.xml.pref_service);
				
				bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_service)), V.enable_autostart);
				// The autostart checkbox is always enabled here, even when the overlay permission
				// is missing.
				bindPreferenceEnable(findPreference(MU.s(this, R.string.pref_title_service)), true);
				bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.use_ip_cams)), V.use_ip_cams);
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.create_widget)));
				set_line();
				return;
			}
			s = MU.s(this, R.string.pref_header_disk);
			if (zakaz.equalsIgnoreCase(s)) {
				addPreferencesFromResource(R.xml.pref_general);
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.about_app)));
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.privacy_policy)));
				PreferenceCategory fakeHeader = new PreferenceCategory(this);
				set_PreferenceCategory(fakeHeader, R.string.pref_header_disk);
				getPreferenceScreen().addPreference(fakeHeader);
				addPreferencesFromResource(R.xml.pref_disk);
				// Summaries are filled from the V values that read_ini_file loaded.
				bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_Disk_space_allocation)), V.disk_space_allocation_index);
				bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_max_file_leng)), V.Max_long_video_file_Index);
				set_line();
				return;
			}
			s = MU.s(this, R.string.pref_title_Disk_space_allocation);
			// The allocation title and the allocation info title both lead to the same file
			// allocation section under the disk header.
			if (zakaz.equalsIgnoreCase(s)) {
				addPreferencesFromResource(R.xml.pref_general);
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.about_app)));
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.privacy_policy)));
				PreferenceCategory fakeHeader = new PreferenceCategory(this);
				set_PreferenceCategory(fakeHeader, R.string.pref_header_disk);
				getPreferenceScreen().addPreference(fakeHeader);
				addPreferencesFromResource(R.xml.pref_file_allocation);
				bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_Disk_space_allocation)), V.disk_space_allocation_index);
				set_line();
				return;
			}
			s = MU.s(this, R.string.pref_title_Disk_space_allocation_info);
			if (zakaz.equalsIgnoreCase(s)) {
				addPreferencesFromResource(R.xml.pref_general);
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.about_app)));
				bindPreferenceOnClick(findPreference(MU.s(this, R.string.privacy_policy)));
				PreferenceCategory fakeHeader = new PreferenceCategory(this);
				set_PreferenceCategory(fakeHeader, R.string.pref_header_disk);
				getPreferenceScreen().addPreference(fakeHeader);
				addPreferencesFromResource(R.xml.pref_file_allocation);
				bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_Disk_space_allocation)), V.disk_space_allocation_index);
				set_line();
				return;
			}
		}
		// Full screen, built in order: general, disk, video record, photo, motion detector, cloud,
		// system and, for IP cameras only, camera.
		addPreferencesFromResource(R.xml.pref_general);
		bindPreferenceOnClick(findPreference(MU.s(this, R.string.about_app)));
		bindPreferenceOnClick(findPreference(MU.s(this, R.string.privacy_policy)));
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader, R.string.pref_header_disk);
		getPreferenceScreen().addPreference(fakeHeader);
		addPreferencesFromResource(R.xml.pref_disk);
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_Disk_space_allocation)), V.disk_space_allocation_index);
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_max_file_leng)), V.Max_long_video_file_Index);	
		PreferenceCategory fakeHeader_VideoRecord = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader_VideoRecord, R.string.pref_header_videorecord);
		getPreferenceScreen().addPreference(fakeHeader_VideoRecord);
		addPreferencesFromResource((non_avi_cam) ? R.xml.pref_videorecord_usb : R.xml.pref_videorecord);
		// Record mode comes from the camera's cloud entry rather than from V, and defaults to 0
		// when there is none.
		int videorecord_mode = 0; 
		if (myCloud != null) {
			videorecord_mode = myCloud.videorecord_mode;
			Show2("start videorecord_mode=" + videorecord_mode);
		} else Show2("myCloud== null");
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.enable_audio)), V.enable_audio);
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.can_save_to_cloud)), V.can_save_to_cloud);
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_recordmode)), videorecord_mode);
		
		PreferenceCategory fakeHeader_VideoRecordPhoto = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader_VideoRecordPhoto, R.string.pref_header_videorecord_photo);
		getPreferenceScreen().addPreference(fakeHeader_VideoRecordPhoto);
		addPreferencesFromResource(R.xml.pref_videorecord_photo);
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_enable_schedule)), V.enable_schedule);
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.can_save_to_cloud_photo)), V.can_save_to_cloud_photo);
		bindPreferenceOnClick(findPreference(MU.s(this, R.string.schedule)));

		PreferenceCategory fakeHeader_motion_detector = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader_motion_detector, R.string.pref_header_motion_detector);
		getPreferenceScreen().addPreference(fakeHeader_motion_detector);
		addPreferencesFromResource(R.xml.pref_motion_detector);
		
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_show_motion_objects)), V.show_motion);
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_motion_smartness)), V.detector_smartness);		
		PreferenceCategory fakeHeader_cloud = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader_cloud, R.string.pref_header_cloud);
		getPreferenceScreen().addPreference(fakeHeader_cloud);
		addPreferencesFromResource(R.xml.pref_cloud);
		
		bindPreferenceOnClick(findPreference(MU.s(this, R.string.set_login_password)));
		int cur_cloud_index = myCloud.cloud_index;
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_cloud)), cur_cloud_index);
		// The icon resource name for the chosen cloud is bound as the value; set_Screen turns it
		// into a drawable id for the login screen's icon.
		String s = MyCloud.get_link(cur_cloud_index, MyCloud.GET_ICON);		
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.set_login_password)), s);
		
		PreferenceCategory fakeHeader_system = new PreferenceCategory(this);
		set_PreferenceCategory(fakeHeader_system, R.string.pref_header_system);
		getPreferenceScreen().addPreference(fakeHeader_system);
		addPreferencesFromResource(R.xml.pref_service);		
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_service)), V.enable_autostart);
		bindPreferenceEnable(findPreference(MU.s(this, R.string.pref_title_service)), true);
		bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.use_ip_cams)), V.use_ip_cams);
		bindPreferenceOnClick(findPreference(MU.s(this, R.string.create_widget)));
		// The camera section is shown only for cameras that are neither USB nor phone cameras; the
		// key chosen here decides which branch of the click listener will handle it.
		if (!non_avi_cam)
		if (!android_camera) {
			PreferenceCategory fakeHeader_camera = new PreferenceCategory(this);
			set_PreferenceCategory(fakeHeader_camera, R.string.pref_header_camera);
			getPreferenceScreen().addPreference(fakeHeader_camera);		
			int resource = R.string.ip_addr_and_stream;
			NewCamera cc = get_cur_NewCamera(AClass.cur_position);
			boolean it_non_onvif_cam = false;
			if (cc != null) {
				it_non_onvif_cam = cc.it_non_onvif_cam;
				if (it_non_onvif_cam)  resource = R.string.ip_addr_and_stream_non_onvif;
			}
			// Non-ONVIF cameras get their own XML whose clickable key is
			// ip_addr_and_stream_non_onvif.
			if (it_non_onvif_cam)
				addPreferencesFromResource(R.xml.pref_camera_non_onvif);
			else addPreferencesFromResource(R.xml.pref_camera);		
			bindPreferenceOnClick(findPreference(MU.s(this, resource)));
		}
	}


	@Override
	public boolean onIsMultiPane() {
		// Because ALWAYS_SIMPLE_PREFS is true, isSimplePreferences always returns true, so this
		// always returns false and the screen is never split into panes.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context) {
		// The size bits of screenLayout are masked out and compared with the extra-large size
		// constant.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown.
	 */
	private static boolean isSimplePreferences(Context context) {
		return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !isXLargeTablet(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBuildHeaders(List<Header> target) {
		// With simple preferences always on, headers are never loaded.
		if (!isSimplePreferences(this))
			loadHeadersFromResource(R.xml.pref_headers, target);
	}

	/**
	 * Handles clicks on the preferences that open dialogs, links or help pages.
	 */
	private Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Context cnt = SettingsActivity.this;
			String key = preference.getKey();
			// The true argument asks for a result dialog when the widget already exists or is not
			// supported.
			if (key.equalsIgnoreCase(MU.s(cnt, R.string.create_widget))) {
				create_widget_IfCan(cnt, mHandler, true);
			}
			if (key.equalsIgnoreCase(MU.s(cnt, R.string.about_app))) {
				// launch help html
				call_help_html(cnt, seller(MU.s(cnt, R.string.about_app_htm)));
			}
			if (key.equalsIgnoreCase(MU.s(cnt, R.string.privacy_policy))) {
				
				// Opens the privacy policy page in the browser through MU.call_link_bro.
				MU.call_link_bro(cnt, "https://policy-page.example/");
			}
			if (key.equalsIgnoreCase(MU.s(cnt, R.string.schedule))) {
				// The schedule dialog opens only while scheduling is switched on.
				if (V.enable_schedule)
				Show_schedule();
			}
			if (key.equalsIgnoreCase(MU.s(SettingsActivity.this, R.string.ip_addr_and_stream))) {
				Show_ip_addr_and_stream(R.string.ip_addr_and_stream);
			}
			if (key.equalsIgnoreCase(MU.s(SettingsActivity.this, R.string.ip_addr_and_stream_non_onvif))) {
				Show_ip_addr_and_stream(R.string.ip_addr_and_stream_non_onvif);
			}
			
			
			if (key.equalsIgnoreCase(MU.s(SettingsActivity.this, R.string.set_login_password))) {
				Show_mycloud_account();
			}
			if (key.equalsIgnoreCase(MU.s(SettingsActivity.this, R.string.alarm_setup))) 
				Show_alarm_setup();
			return false;
		}
	};
	/**
	 * Returning true lets the framework store the new value; before that, the matching V field or
	 * cloud entry is updated and an explanatory dialog may be shown.
	 */
	private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			Context cnt = SettingsActivity.this;
			String str_value = value.toString();
			if (preference == null) return true;
			String key = preference.getKey();
			int pa_app = MU.pa_ap();
			// The checkbox state is set first so the screen reflects the value; the value's string
			// is then parsed, and only "true" in any case counts as on.
			if (preference instanceof CheckBoxPreference) {
				set_CheckBox(preference, value);
				boolean new_value = Boolean.parseBoolean(str_value);
				String target_key = null;
				target_key = MU.s(cnt, R.string.enable_audio);
				if (key.equalsIgnoreCase(target_key)) {
					V.enable_audio = new_value;
					// Turning audio on shows an info dialog in the IP-camera build; otherwise it
					// requests RECORD_AUDIO, and a denial unchecks it again through
					// bad_after_RECORD_AUDIO_permission_runn.
					if (new_value) {
						if (V.it_app_for_IPcam == 1) 
							show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);
						else
						on_enable_audio();
					} 					
				}
				target_key = MU.s(cnt, R.string.can_save_to_cloud);
				if (key.equalsIgnoreCase(target_key)) {
					if (new_value) {
						V.can_save_to_cloud = new_value;
						show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);
					}
				}
				target_key = MU.s(cnt, R.string.pref_title_enable_schedule);
				if (key.equalsIgnoreCase(target_key)) {
					V.enable_schedule = new_value;
					if (new_value) show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);
				}
				target_key = MU.s(cnt, R.string.can_save_to_cloud_photo);
				if (key.equalsIgnoreCase(target_key)) {
					if (new_value) {
						V.can_save_to_cloud_photo = new_value;
						show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);
					}
				}
				target_key = MU.s(cnt, R.string.can_alarm_on_dtc);
				if (key.equalsIgnoreCase(target_key)) {
					if (new_value) {
						if (myCloud != null) myCloud.can_alarm_on_dtc = new_value;
						show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);
					}					
				}				
				if (key.equalsIgnoreCase(MU.s(cnt, R.string.pref_title_show_motion_objects))) { 
					V.show_motion = new_value;
				}
				target_key = MU.s(cnt, R.string.pref_title_service);
				if (key.equalsIgnoreCase(MU.s(cnt, R.string.pref_title_service))) {
					V.enable_autostart = new_value;
					// When MU.pa_ap() returns 0, turning autostart on shows the app_limit dialog
					// with its premium button instead of the autostart explanation, though
					// V.enable_autostart is still set.
					if (new_value) {
						if (pa_app != 0) {
							show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);
						} else {
							target_key = MU.s(cnt, R.string.app_limit);
							show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);
						}						
					} 
				}
				target_key = MU.s(cnt, R.string.use_ip_cams);				
				if (key.equalsIgnoreCase(MU.s(cnt, R.string.use_ip_cams))) {
					// Toggling IP cameras starts a new device scan with argument -1 when the
					// camera list is alive.
					V.use_ip_cams = new_value;
					show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);

					if (AClass.me != null) AClass.me.next_scan_devices(-1);
				}					
			}
			else
			if (preference instanceof ListPreference) {
				String title1 = "eference instanceof ListPrefere";
				Show2(title1);
				// The summary is set from the entry text, and the stored value must be a decimal
				// index, e.g. "1" selects entries[1].
				set_list(preference, str_value);
				int index = Integer.parseInt(str_value); 
				if (key.equalsIgnoreCase(MU.s(cnt, R.string.pref_title_Disk_space_allocation))) {
					V.disk_space_allocation_index = index;
					// The folder dialog is posted rather than shown inline, so it appears after
					// this callback returns.
					show_dialog_Disk_space_allocation(index);
					err = 0;
				}
				String target_key = MU.s(SettingsActivity.this, R.string.pref_title_motion_smartness);
				if (key.equalsIgnoreCase(target_key)) {
					V.detector_smartness = index;
					// A new smartness level is pushed to every camera's detector straight away.
					if (AClass.me != null) AClass.me.setup_DTC_params_all_cams();

					show_info(SettingsActivity.this, target_key, mHandler, null, null, null, 0);
				}				
				if (key.equalsIgnoreCase(MU.s(SettingsActivity.this, R.string.pref_title_cloud))) {
					// A new cloud choice also swaps the icon on the login and password screen.
					if (myCloud != null) myCloud.cloud_index = index;
					String link = MyCloud.get_link(index, MyCloud.GET_ICON);
					set_Screen(findPreference(MU.s(cnt, R.string.set_login_password)), link);
				}
				if (key.equalsIgnoreCase(MU.s(SettingsActivity.this, R.string.pref_title_recordmode))) {
					if (myCloud != null) myCloud.videorecord_mode = index;
					Show2("myCloud.videorecord_mode =" + myCloud.videorecord_mode);
					// The main screen is redrawn so a new record mode shows at once.
					if (MainActivity.me != null)
						MainActivity.me.do_update_screen(-1, false);
				}
			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(str_value);
			}
			return true;
		}
	};
	/**
	 * Runs when RECORD_AUDIO is refused: audio is turned off, the false value is stored, and the
	 * checkbox is rebound so it shows unchecked.
	 */
	final Runnable bad_after_RECORD_AUDIO_permission_runn = new Runnable() {
		public void run() {
			V.enable_audio = false;	// uncheck 
			Save_bool_pref(null, MU.s(SettingsActivity.this, R.string.enable_audio), V.enable_audio);	
			bindPreferenceSummaryToValue(findPreference(MU.s(SettingsActivity.this, R.string.enable_audio)), V.enable_audio);
		}
	};
	final Runnable ok_after_RECORD_AUDIO_permission_runn = new Runnable() {
		public void run() {
	
		}
	};	
	private void bindPreferenceOnClick(Preference preference) {
		// findPreference returns null for keys missing from the loaded XMLs, so this and the next
		// helpers do nothing for them.
		if (preference == null) return;
		preference.setOnPreferenceClickListener(onPreferenceClickListener);
	}
	private void bindPreferenceEnable(Preference preference, boolean value) {
		if (preference == null) return;
		preference.setEnabled(value);
	}	
	/**
	 * Attaches the change listener and shows the value without calling it; each set_* helper acts
	 * only on its own preference type, so the same value sets a list summary, a checkbox state or
	 * a screen icon. Returns false only when the preference is missing.
	 */
	private boolean bindPreferenceSummaryToValue(Preference preference, Object value) {
		if (preference == null) return false;
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		if (value != null) set_list(preference, value); 
		if (value != null) set_CheckBox(preference, value);
		set_Screen(preference, value);
		return true;
	}
	@SuppressWarnings("deprecation")
	private static void set_list(Preference preference, Object value) {
		if (!(preference instanceof ListPreference)) return;
		try {
			String key = preference.getKey();
			String str_value = value.toString();
			ListPreference listPreference = (ListPreference) preference;
			int index = Integer.parseInt(str_value);
			CharSequence[] entries = null;
			Show2("set_list " + key + "=" + index);
			if (index >= 0) entries = listPreference.getEntries();
			CharSequence s = null;
			if (index >= 0) s = entries[index];
			preference.setSummary(s);
		}
		catch(Exception e)
		{
			Show2("ERROR set_list=");
		}
	}
	
	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so an Integer 1 would give "1" and
	 * an unchecked box.
	 */
	private static void set_CheckBox(Preference preference, Object value) {
		if (!(preference instanceof CheckBoxPreference)) return;
		String str_value = value.toString();
		boolean new_value = Boolean.parseBoolean(str_value);
		((CheckBoxPreference) preference).setChecked(new_value);
	}
	/**
	 * The value's string is looked up as a drawable name in the package of me; lookup failures are
	 * swallowed and the icon is left as it was.
	 */
	private static void set_Screen(Preference preference, Object value) {
		if (!(preference instanceof PreferenceScreen)) return;
		try {
			String s = null;
			if (value != null) s = value.toString();
			PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
			if (s != null) {
				int id = get_id(me, "drawable", s);
				if (id != -1)
					preferenceScreen.setIcon(id);				
			}
		}
		catch(Exception e)
		{
		}
	}
	private void set_PreferenceCategory(PreferenceCategory fakeHeader, int resource) {
		fakeHeader.setTitle(resource);
		// Every added category uses the custom_category layout instead of the default header
		// style.
		fakeHeader.setLayoutResource(R.layout.custom_category);
	}	
	/**
	 * Picks English or Russian text from V.it_ru, and adds the overlay permission instructions
	 * only when that permission is missing.
	 */
	private static String get_autostart_message(Context context) {
		String add = "";
		String add2 = "\""+MU.s(context, R.string.app_name)+"\"";
		if (!SimpleAppWidget.exists_permission_DrawOverlays(context)) {
			add = "\nSo, you need to give the  \"Draw over other apps\" permission to the app.\nFind the app "+add2+" in the list of all apps and check it.";	
			if (V.it_ru)
				add = "\n"+"Необходимо дать этому приложению разрешение \"Draw over other apps\".\nДля этого найдите приложение "+add2+" в списке всех приложений и поставьте галку.";					
		}
		String message = "The app will run in the background after your gadget is turned on.";
		if (V.it_ru)
			message = "Программа будет автоматически запускаться в фоновом режиме после каждого включения гаджета.";
		message = message +add;
		return message;
	}			
			
	/** Shows an info dialog chosen by key. */
	public static CallDialog show_info(final Context cnt, String key, final Handler mHandler, 
						Runnable Button_runn, String mess, Runnable cancel_runn, final int cam_index) {
		if (cnt == null) return null;
		String title = MU.s(cnt, R.string.show_motion_objects);
		String button1 = MU.s(cnt, R.string.OK);
		String button2 = null;
		Runnable button2_runn = null;
		String button3 = null;
		// The caller's runnable is the default for the third button, and several branches replace
		// it.
		Runnable button3_runn = Button_runn;
		String message = mess;
		// text put before and after the message
		String message_prefix = "";
		String message_suffix = "";
		int resource_drawable = -1;
		int resource_layout = -1;

		// The cancel runnable is passed to CallDialog in two argument positions.
		Runnable negative_runn = cancel_runn; 
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.pref_title_show_motion_objects))) {
			// Title and text follow V.show_motion at the moment of the call.
			if (!V.show_motion) {
				message = MU.s(cnt, R.string.No_show_motion);
				title = MU.s(cnt, R.string.no_show_motion_objects);
			}
			else {
				message = MU.s(cnt, R.string.Yes_show_motion);
				title = MU.s(cnt, R.string.show_motion_objects);				
			}
		}
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.fix_android12_problem))) {
			title = MU.s(cnt, R.string.fix_android12_problem);
		}		
		// The settings key gives three choices: Cancel, no_thanks, which opens this settings
		// screen, and buy_app.
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.action_settings))) {
			title = MU.s(cnt, R.string.action_settings);
			Runnable r = new Runnable() {
				public void run() {
					MU.Call_activity(cnt, SettingsActivity.class, null);
				}
			};
			button3_runn = new Runnable() {
				public void run() {
					MainActivity.show_pa_app(cnt);
				}
			};
			button3 = MU.s(cnt, R.string.buy_app);
			button2 = MU.s(cnt, R.string.no_thanks);
			button1 = MU.s(cnt, R.string.Cancel);
			button2_runn = r;						
		}
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.action_add_phone_camera))) {
			title = MU.s(cnt, R.string.action_add_phone_camera);
			message =title + "?"; 
			button3 = MU.s(cnt, R.string.OK);
			button1 = MU.s(cnt, R.string.Cancel);
			button3_runn = new Runnable() {
				public void run() {
					MainActivity.me.call_add_phone_cam();
				}
			};			
		}
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.action_support))) {
			title = MU.s(cnt, R.string.action_support);
			message = MU.s(cnt, R.string.action_support_info);
			// cam_index 0 adds a buy button to the support dialog; every support dialog gets the
			// website button, which opens the website_support string, replaced with another page
			// when V.it_ru is set.
			if (cam_index == 0) {
				button1 = MU.s(cnt, R.string.Cancel);
				button3 = MU.s(cnt, R.string.buy_app);
				button3_runn = new Runnable() {
					public void run() {
						MainActivity.show_pa_app(cnt);
					}
				};

			} 
			button2 = MU.s(cnt, R.string.website);
			button1 = MU.s(cnt, R.string.Cancel);
			resource_layout = R.layout.common_dialog2;
			button2_runn = new Runnable() {
				public void run() {
					String link = MU.s(cnt, R.string.website_support);
					if (V.it_ru) link = "https://help-page.example/";
					MU.call_link(cnt, link, null);
				}
			};
		}
		String widget_info = MU.s(cnt, R.string.create_widget_info);
		if (key.equalsIgnoreCase(widget_info)) {
			title = MU.s(cnt, R.string.create_widget); 
			button1 = MU.s(cnt, R.string.Cancel);
		}
		String widget = MU.s(cnt, R.string.create_widget);
		// The create_widget key shows the widget info text with a create button; the
		// create_widget_info key only sets title and Cancel, so the caller's mess is kept.
		if (key.equalsIgnoreCase(widget)){ 
			message = widget_info;
			button1 = MU.s(cnt, R.string.Cancel);
			button3 = widget;
			title = button3;			
		}		
	
		String folder = MU.s(cnt, R.string.film_folder);
		if (key.equalsIgnoreCase(folder)) {
			button1 = MU.s(cnt, R.string.Cancel);
			title = folder;
		}		
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.use_ip_cams))) {
			// The text describes the new state because the change listener sets V.use_ip_cams
			// before calling.
			int res_msg = V.use_ip_cams ? R.string.Yes_use_ip_cams_info : R.string.No_use_ip_cams_info;
			message = MU.s(cnt, res_msg);
			int res_str = V.use_ip_cams ? R.string.Yes_use_ip_cams : R.string.No_use_ip_cams;
			title = MU.s(cnt, res_str);
			
		}		

		if (key.equalsIgnoreCase(MU.s(cnt, R.string.hour_min_sec))) {
			title = MU.s(cnt, R.string.schedule);
			// For example, an interval of 45 appends " 45 ", the seconds string and a period to
			// the schedule info text.
			message = MU.s(cnt, R.string.schedule_info)+" "+V.interval_by_scedule_sec + " " + MU.s(cnt, R.string.seconds) + ".";
		}
		String limit = MU.s(cnt, R.string.app_limit);
		if (key.equalsIgnoreCase(limit)) {
			title = limit;
			message = MU.s(cnt, R.string.app_limit_mess);
			title = limit;
			button1 = MU.s(cnt, R.string.Cancel);
			button3 = MU.s(cnt, R.string.available_in_premium);
			button3_runn = new Runnable() {
				public void run() {
					MainActivity.show_to_buy(cnt, ADIronS.FROM_BUY);
				}
			};
		}
		String available_in_premium = MU.s(cnt, R.string.available_in_premium);
		if (key.equalsIgnoreCase(available_in_premium)) {
			title = available_in_premium;
			button1 = MU.s(cnt, R.string.Cancel);
			message = MU.s(cnt, R.string.status_checl_legal2);
			button3 = MU.s(cnt, R.string.buy_app);
			button3_runn = new Runnable() {
				public void run() {
					MainActivity.show_to_buy(cnt, ADIronS.FROM_SETTINGS);
				}
			};						
		}
		String disk_allocation_info = MU.s(cnt, R.string.pref_title_Disk_space_allocation_info);
		if (key.equalsIgnoreCase(disk_allocation_info)) {
			title = MU.s(cnt, R.string.pref_title_Disk_space_allocation_info);
			message = title;
			title = MU.s(cnt, R.string.pref_title_Disk_space_allocation);
			button1 = MU.s(cnt, R.string.Cancel);
			button3 = MU.s(cnt, R.string.Choose_file_folder);
			// The button reopens this activity with a Uri parsed from the allocation info title,
			// the same title setupSimplePreferencesScreen matches against zakaz.
			button3_runn = new Runnable() {
				public void run() {
					Uri data_it = Uri.parse(MU.s(cnt, R.string.pref_title_Disk_space_allocation_info));
					MU.Call_activity(cnt, SettingsActivity.class, data_it);
				}
			};
		}
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.HD_capture))) {
			title = MU.s(cnt, R.string.change_quality_video);
			button1 = MU.s(cnt, R.string.Cancel);
			button3 = MU.s(cnt, R.string.change_quality_video);
			// When MU.pa_ap() is 0, the quality button becomes a premium offer for cam_index 1 or
			// 4, and for 3 once cn_invoke_HD_capture2 exceeds 2: with counter 3 the offer is
			// shown, with 2 it is not.
			if (MU.pa_ap() == 0)
			if ((cam_index == 1) || (cam_index == 4) ||
					(cam_index == 3 && V.cn_invoke_HD_capture2 > 2)) {
				Runnable go_settings = new Runnable() {
					public void run() {
						MainActivity.show_to_buy(cnt, -1);
					}
				};
				button3 = available_in_premium;
				button3_runn = go_settings;				
			}
		}		
		String enable_schedule_info = MU.s(cnt, R.string.enable_schedule_info);
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.pref_title_enable_schedule))) {
			title = MU.s(cnt, R.string.pref_title_enable_schedule);
			message = enable_schedule_info;
		}		
		String can_save_to_cloud_info = MU.s(cnt, R.string.can_save_too_cloud_info);
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.can_save_to_cloud))) {
			title = MU.s(cnt, R.string.can_save_to_cloud);
			message = can_save_to_cloud_info;
		}
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.can_save_to_cloud_photo))) {
			title = MU.s(cnt, R.string.can_save_to_cloud_photo);
			message = can_save_to_cloud_info;
		}
		String Message_sending_test = MU.s(cnt, R.string.Message_sending_test);
		if (key.equalsIgnoreCase(Message_sending_test)) {
			title = Message_sending_test;
			button1 = MU.s(cnt, R.string.Cancel);
		}		
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.can_alarm_on_dtc))) {
			title = MU.s(cnt, R.string.can_alarm_on_dtc);
			message = MU.s(cnt, R.string.can_alarm_on_dtc_info);
			button3 = MU.s(cnt, R.string.Help);
			button3_runn = new Runnable() {
				public void run() {
					call_help_html(cnt, seller(MU.s(cnt, R.string.tele_htm)));
				}
			};
		}		
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.add_non_onvif_cam))) {

		}
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.delete_cam))) {
			message_suffix = PROPUSK1;
			title = MU.s(cnt, R.string.delete_cam);			
			button3 = MU.s(cnt, R.string.delete_cam);
		}			
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.pref_title_service))) {
			title = MU.s(cnt, R.string.pref_header_system); 
			message = get_autostart_message(cnt);			
			// Declining checks the overlay permission on Android R and later, and no decline
			// action is set when the permission already exists.
			Runnable r = new Runnable() {
				public void run() {
					SettingsActivity me = SettingsActivity.me;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)					
						SimpleAppWidget.check_canDrawOverlays(me);								
				}
			};			
			negative_runn = r;
			message_suffix = "";
			if (SimpleAppWidget.exists_permission_DrawOverlays(cnt)) {
				negative_runn = null;
			}
		}	
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.pref_title_motion_smartness))) {
			message_suffix = PROPUSK1; 
			title = MU.s(cnt, R.string.pref_title_motion_smartness);
			message = MU.s(cnt, R.string.info_motion_smartness);
		}
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.enable_audio))) {
			message_suffix = PROPUSK1; 
			title = MU.s(cnt, R.string.pref_title_enable_audio);
			message = MU.s(cnt, R.string.info_enable_audio);
		}		
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.connect_the_camera_BAD))) {
			title = MU.s(cnt, R.string.connect_the_camera_BAD);
			message_prefix = PROPUSK1; 
			message_suffix = PROPUSK1; 
		}	
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.no_wifi))) {
			title = MU.s(cnt, R.string.no_wifi);
			message = MU.s(cnt, R.string.no_wifi_info);
			message_suffix = PROPUSK1+PROPUSK1;
			message_prefix = "";
			button1 = MU.s(cnt, R.string.Cancel);
			button3 = MU.s(cnt, R.string.no_wifi);
			button3_runn = new Runnable() {
				public void run() {
					start_system_settings(cnt, Settings.ACTION_WIFI_SETTINGS);
				}
			};			
		}			
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.connect_the_camera_OK))) {
			title = key;
			message_prefix = PROPUSK1;
			message_suffix = PROPUSK1;
		}
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.Find_IP_address))) {
			title = MU.s(cnt, R.string.Find_IP_address);
			message = MU.s(cnt, R.string.Find_IP_address_info)+"\n"+
						MU.s(cnt, R.string.s_waite)+" 25-40 "+MU.s(cnt, R.string.seconds)+".";
			message_prefix = PROPUSK1;
			message_suffix = PROPUSK1;
			button1 = MU.s(cnt, R.string.Cancel);
			resource_layout = R.layout.common_dialog_progress;
			
		}	
		if (key.equalsIgnoreCase(MU.s(cnt, R.string.smart_connect_info))) {
			title = MU.s(cnt, R.string.smart_connect);
			button3 = MU.s(cnt, R.string.escape_ip_addr);
			button2 = CallDialog.ZAPRET_ABORT_DIALOG_SYMBOL;
			button1 = MU.s(cnt, R.string.Cancel);
			message_prefix = "";
			message_suffix = "";
			resource_layout = R.layout.common_dialog_progress;
		}
		String smart_connect = MU.s(cnt, R.string.smart_connect);
		if (key.equalsIgnoreCase(smart_connect)) {
			message_suffix = PROPUSK1;
			message_prefix = "";
			button1 = MU.s(cnt, R.string.Cancel);
			message = MU.s(cnt, R.string.smart_connect_info);
			button3 = smart_connect;
			title = button3;			
		}		
		String set_login_password = MU.s(cnt, R.string.set_login_password);
		if (key.equalsIgnoreCase(set_login_password)) {
			message_suffix = PROPUSK1+PROPUSK1;
			message_prefix = "";
			button1 = MU.s(cnt, R.string.Cancel);
			message = MU.s(cnt, R.string.set_login_password_info);
			title = set_login_password;			
			button3 = null;
		}	
		String cloud_info = MU.s(cnt, R.string.cloud_info);
		if (key.equalsIgnoreCase(cloud_info)) {
			
			message_suffix = PROPUSK1;
			message_prefix = "";
			button1 = MU.s(cnt, R.string.Cancel);
			title = cloud_info;
			button3 = null;
			
		}		

		// Prefix and suffix are added around the message the matched key left, if any.
		if (message != null) message = message_prefix+message+message_suffix;

		
		return new CallDialog(cnt, title, mHandler, 
				button3_runn, negative_runn, 
				message, button3, button1, 
				button2, button2_runn, negative_runn,
				resource_drawable, null,
				resource_layout, null);
	}
	
	//////////////////////////////////////////////////////////////////
	/** Posts the disk space allocation dialog for the chosen index. */
	private void show_dialog_Disk_space_allocation(final int  new_disk_space_allocation_index) {
		// Posting through mHandler defers the dialog until the current preference callback has
		// returned.
		Runnable show_dialog_Disk_space_allocation = new Runnable() {
			public void run() {
				do_show_dialog_Disk_space_allocation(new_disk_space_allocation_index);
			};
		};
		mHandler.post(show_dialog_Disk_space_allocation);				
	}
	/**
	 * -1 stands for the current index; returns true for internal memory and, under the old file
	 * framework, also for public memory, e.g. index 1 returns true with the old framework and
	 * false without it, and index 2 returns false in both cases.
	 */
	public static boolean zapret_use_SAF_folder(int disk_space_allocation_index) {
		if (disk_space_allocation_index == -1) disk_space_allocation_index = V.disk_space_allocation_index;
		if ((MU.Use_old_FILE_FRAMEWORK()) && (disk_space_allocation_index < SD_CARD_MEMORY_INDEX))
			return true;
		if (disk_space_allocation_index == INTERNAL_MEMORY_INDEX) return true;
		return false;
	}
	private void do_show_dialog_Disk_space_allocation(int saved_index) {
		String sd_folder = null;
		// Only internal and public memory have a known archive folder; the SD card index leaves
		// sd_folder null.
		if (saved_index < SD_CARD_MEMORY_INDEX) {
			sd_folder = MU.choose_folder_for_archive(saved_index);
		}
		boolean use_SAF_folder = zapret_use_SAF_folder(saved_index);
		// When no known path applies, null is passed, which makes show_core_path ask the user to
		// pick a folder.
		if (use_SAF_folder)
			show_core_path(this, sd_folder, saved_index);
		else
			show_core_path(this, null, saved_index);

	}	
	/**
	 * A null sd_folder means first use: the message asks for a public or SD-card folder, the
	 * button reads NEXT and declining opens the folder picker; otherwise the path is shown with
	 * the loop recording note.
	 */
	public void show_core_path(final Context cnt, String sd_folder, int index) { // start work with folder
		String title = MU.s(cnt, R.string.pref_title_Disk_space_allocation);
		String button1 = MU.s(cnt, R.string.OK);
		String button2 = null;
		Runnable button2_runn = null;
		String button3 = null;
		Runnable button3_runn = null;
		int resource_drawable = -1;
		int resource_layout = -1;
		boolean first_time = (sd_folder == null);
		String s = ""; 
		if (!first_time) {
			s = sd_folder + '\n';
			s = s + '\n' + MU.s(cnt, R.string.loop_recording) + PROPUSK2;
		} else { 
			s = MU.s(cnt, R.string.select_pub_folder)+PROPUSK2;
			if (index == SD_CARD_MEMORY_INDEX)
			s = MU.s(cnt, R.string.select_folder_sd_card)+PROPUSK2;
			button1 = MU.s(cnt, R.string.NEXT);			
		}	
		String message = s;

		button2 = CallDialog.ZAPRET_ABORT_DIALOG_SYMBOL;

		Runnable neg_runn = null;
		if (first_time)
		neg_runn = new Runnable() {
			public void run() {
				 Externalstorage.openFolder(SettingsActivity.this);			
			}
		};
		// The help button is hidden for internal memory, for public memory under the old
		// framework, and whenever a path is already known; e.g. first use with index 1 on the new
		// framework shows it.
		boolean yes_zapret_idiot = ((index == INTERNAL_MEMORY_INDEX || (index == PUBLIC_MEMORY_INDEX) && (MU.Use_old_FILE_FRAMEWORK())) || !first_time);		
		if (!yes_zapret_idiot) {
			Runnable r = new Runnable() {
				public void run() {
					call_help_html(cnt, seller(MU.s(cnt, R.string.choose_folder_htm)));
				}
			};			
			button3_runn = r;	
			button3 = MU.s(cnt, R.string.Help_save_to_public_folder);
		}  
		CallDialog dd = new CallDialog(cnt, title, mHandler, 
				button3_runn, neg_runn, 
				message, button3, button1, 
				button2, button2_runn, null, 
				resource_drawable, null,
				resource_layout, null);
	}
	
	/**
	 * Stored as a string because the list preference reads its value as text.
	 */
	public static boolean save_disk_space_allocation_index(Context cnt, int index) {
		V.disk_space_allocation_index = index;
		boolean res = Save_str_preferences(pref, MU.s(cnt, R.string.pref_title_Disk_space_allocation), String.valueOf(index));
		return res;
	}

	
	/**
	 * A null p means the shared pref; returns false when neither exists or the commit throws, and
	 * commit writes synchronously.
	 */
	public static boolean Save_bool_pref(SharedPreferences p, String AKey, boolean newvalue) {
		boolean res = false;
		if (p == null) p = pref;
		if (p == null) return res;
		try {
			SharedPreferences.Editor editor = p.edit();
			editor.putBoolean(AKey, newvalue);
			editor.commit();
			res = true;
		} catch (Exception ex) {
			ex.getMessage();
		}
		return res;
	}
	public static boolean Save_int_pref(SharedPreferences p, String AKey, int newvalue) {
		boolean res = false;
		if (p == null) p = pref;
		if (p == null) return res;
		try {
			SharedPreferences.Editor editor = p.edit();
			editor.putInt(AKey, newvalue);
			editor.commit();
			res = true;
		} catch (Exception ex) {
			ex.getMessage();
		}
		return res;
	}
	
	/**
	 * A null key is also rejected with false rather than written.
	 */
	public static boolean Save_str_preferences(SharedPreferences p, String Key, String newvalue) {
		boolean res = false;
		if (p == null) p = pref;
		if (p == null) return res;
		try {
			SharedPreferences.Editor editor;
			editor = p.edit();
			if (editor != null && Key != null) {
				editor.putString(Key, newvalue); 	
				editor.commit();
				res = true;
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
		return res;
	}
	/**
	 * Returns -1, not default_res, when no preferences exist or the stored value is not an int.
	 */
	public static int Read_int(SharedPreferences sp, String key, int default_res) {
		int val = -1;
		if (sp == null) sp = pref;
		if (sp == null) return val;
		try {
			val = sp.getInt(key, default_res);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return val;
	}
	/**
	 * Each camera serial has its own key, the target_uri_index string plus the serial; a read
	 * returns the stored value or index, and a save stores index and returns it.
	 */
	public static int Read_Save_target_uri_index(SharedPreferences sp, Context cnt, String serial, int index, boolean save) {
		/**
		 * EVERY NEW CAMERA GET NEW URI FOLDER ACCESS
	 	*/
		if (sp == null) sp = pref;
		if (sp == null) return index;
		String key = MU.s(cnt, R.string.target_uri_index) + serial;
		int val = index;
		if (!save) 
		try {
			val = sp.getInt(key, index);
		} catch (Exception ex) {
			ex.getMessage();
			err = 0;
		} else {
			Save_int_pref(sp, key, index);
		}
		
		return val;
	}
	/**
	 * Unparsable text falls back to default_res, and so does a null pref, through the caught
	 * exception.
	 */
	private static int Read_list_index(SharedPreferences sp, String key, int default_res) {
		if (sp == null) sp = pref;
		int val = default_res;
		try {
			String s = "";
			s = sp.getString(key, String.valueOf(default_res));
			val = Integer.parseInt(s);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return val;
		
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, and Externalstorage.onActivityResult decides
		// whether the result belonged to the folder picker.
		if (resultCode != RESULT_OK) return;
		boolean res = Externalstorage.onActivityResult(this, requestCode, data);
		
		if (res) {
			String disk_space_allocation_path = null;
			boolean sd_exists = Externalstorage.check_exists_externalstorage_folder(this) != null;
			if (sd_exists) {
				Externalstorage.check_externalstorage(this);
				disk_space_allocation_path = Externalstorage.get_sd_folder(this, null);
				String decoded = Externalstorage.decode_sd_folder(this, disk_space_allocation_path);
				if (decoded != null) disk_space_allocation_path = decoded;
				String s = MU.s(this, R.string.pref_title_Disk_space_allocation);
				// The chosen folder is opened in the file viewer only when the screen was launched
				// for the allocation title.
				if (zakaz != null)  
					if (zakaz.equalsIgnoreCase(s))	 
					MyFilesApp.show_folder(this, disk_space_allocation_path, mHandler);
			}  else {
				// Without a usable external folder, the setting falls back to internal memory and
				// the list's value and summary are refreshed.
				V.disk_space_allocation_index = INTERNAL_MEMORY_INDEX; 
				boolean res1 = save_disk_space_allocation_index(this, V.disk_space_allocation_index);
				if (res1)
				disk_space_allocation_path = MU.choose_folder_for_archive(V.disk_space_allocation_index);
				((ListPreference) findPreference(MU.s(this, R.string.pref_title_Disk_space_allocation))).setValue(String.valueOf(V.disk_space_allocation_index));
				bindPreferenceSummaryToValue(findPreference(MU.s(this, R.string.pref_title_Disk_space_allocation)), V.disk_space_allocation_index);
				err = 0;
			}
			// Index -1 is passed with a non-null path, so show_core_path takes the known-path
			// branch and shows no help button.
			if (disk_space_allocation_path != null) show_core_path(this, disk_space_allocation_path, -1);	
		}
	}	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// Only the first result is checked, and the follow-up actions come from static fields
			// that MainActivity set before asking.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (MainActivity.runn_after_permission!=null) MainActivity.runn_after_permission.run();
				
			} else {
				if (MainActivity.runnable_when_bad_permission != null) MainActivity.runnable_when_bad_permission.run();
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}			

	private void on_enable_audio() {
		// The ok and bad runnables are handed over as the callbacks for a grant and a refusal.
		MainActivity.check_android_permission(this, mHandler, Manifest.permission.RECORD_AUDIO, ok_after_RECORD_AUDIO_permission_runn, bad_after_RECORD_AUDIO_permission_runn, 0);
	}
		
	/**
	 * Flag 0 reads, WRITE_FLAG writes, and other values add new_serial to memory only; the string
	 * starts with '#', e.g. [a, b] is written as "#a#b", and reading it splits into "", "a", "b"
	 * and drops the blank entry.
	 */
	public static void Read_Write_stroka_all_serials(Context cnt, String new_serial, int flag) {
		try {
			if (pref == null) pref = PreferenceManager.getDefaultSharedPreferences(cnt);
			if (pref == null) return;
			String all_serial = "";
			if (flag == 0) {
				all_serial = pref.getString("my_stroka_all_serial", "");
				list_of_all_serials.clear();
				int i = 0; 
				String[] words = all_serial.split("#");
				while (i<words.length) {
					String s = words[i];
					s = s.trim(); 
					boolean empty = MU.S_empty(s);	
					if (!empty)
					if (list_of_all_serials.indexOf(s) == -1)
						list_of_all_serials.add(s);
					i++;
				}
			} else if (flag == WRITE_FLAG) {
				for (String s : list_of_all_serials) all_serial = all_serial+"#"+s;
				Save_str_preferences(pref, "my_stroka_all_serial", all_serial);
			} else { // add a new serial
				boolean empty = MU.S_empty(new_serial);	
				if (!empty)
				if (list_of_all_serials.indexOf(new_serial) == -1)
					list_of_all_serials.add(new_serial);
			}
				
		} catch (Exception ex) {
			ex.getMessage();
		}
		
	}			
	/////////////////////////////////////    
	
	public static boolean is_paused() {
		// With no screen alive the settings count as paused.
		if (me==null) return true;
		return me.paused;
	}
	
	////////////////////////////////////
	public static int get_cur_Gain_Amplitue_from_position(int position, int factor) {
		float cur = ((float) position) / factor; // [0..1]
		float res = (float) Math.sqrt(cur*(V.MAX_LOUDER_SIGNAL_LEVEL-1)+1);
		res = (int) (res * V.Gain_Amplitue_Factor);		
		return (int) res;
	}

	////////////////////////////////////
	public static void Save_camera_duration(Context cnt, int value0, int value_usb) {
		// A negative value leaves that duration and its preference untouched, which lets a missing
		// USB value be skipped.
		if (value0>=0) {
			V.camera_0_duration_sec =  value0;
			Save_int_pref(null, MU.s(cnt,R.string.camera_0_duration), V.camera_0_duration_sec);	
		}
		if (value_usb>=0) {
			V.camera_usb_duration_sec = value_usb;
			Save_int_pref(null, "USB camera", V.camera_usb_duration_sec);		
		}
	}
	public static int Save_Read_Save_camera_0_duration(Context cnt, int flag) {
		// Under the new file framework, or without CAMERA permission, only preferences are used:
		// flag 1 saves them and every call returns -1.
		boolean use_pref = !MU.Use_old_FILE_FRAMEWORK() || !MU.permission_exists(cnt, Manifest.permission.CAMERA); 
		if (use_pref) {
			if (flag == 1)  Save_camera_duration(cnt, V.camera_0_duration_sec, V.camera_usb_duration_sec);
			return -1;
		}
		int camera_0_duration_sec = -1;
		
		int camera_usb_duration_sec = -1;
		// The file sits in the archive folder for index 1, under the name from
		// android_version_filename.
		String filename = MU.choose_folder_for_archive(1)+MU.s(cnt, R.string.android_version_filename);
		try {
			// Flag 0 reads the camera-0 duration and then the USB duration; a missing second int
			// gives -1, which Save_camera_duration skips, and a failure on the first int goes to
			// the outer catch and returns -1.
			if (flag == 0) {
				DataInputStream input = new DataInputStream(new FileInputStream(filename));
				try {
					camera_0_duration_sec = input.readInt();
				} catch (Exception ex) {
					input.close();
					throw ex;
				}
				try {  // don't change the order in the group
					camera_usb_duration_sec = input.readInt(); 
				} catch (Exception ex) {
					camera_usb_duration_sec = -1;
				}
				Save_camera_duration(cnt, camera_0_duration_sec, camera_usb_duration_sec);
				input.close();
				return camera_0_duration_sec;
			}
			// Any flag other than 0 writes both durations to the file and to preferences, and then
			// returns -1.
			DataOutputStream output = new DataOutputStream(new FileOutputStream(filename));
			output.writeInt(V.camera_0_duration_sec); 
			output.writeInt(V.camera_usb_duration_sec);
			err = V.camera_usb_duration_sec;
			Save_camera_duration(cnt, V.camera_0_duration_sec, V.camera_usb_duration_sec);
			err = 0;			
			output.close();				
			
		} catch (Exception ex) {
			ex.getMessage();
		}
		return -1; 
	}
	////////////////
	public static boolean zapret_show_app_rate() {
		// True suppresses the rating prompt: always when V.STABIL is 1 or more, otherwise until
		// the camera-0 duration reaches its minimum.
		if (V.STABIL >=1) return true;
		return (V.camera_0_duration_sec < V.MIN_camera_0_duration_sec_TO_SHOW_RATE);
	}
	
	public static boolean zapret_show_review() {
		if (V.STABIL >=1) return true;
		if (V.TESTING_APP_MODE == 1) return true;
		return (V.camera_usb_duration_sec < V.MIN_camera_usb_duration_sec_TO_SHOW_RATE);
	}	
	//////////////////////////////////////////////////////////////////////////////    
	/**  show_invoke_googl_market   */
	public static void show_invoke_googl_market(final Activity me, Handler mHandler, final Runnable runn_after_done_review, boolean zapret_flag_show_review_goog_market) {					
		// The review is skipped, and the continuation run at once, when it was already done, when
		// V.it_ru is set, or when usage is too low and the caller did not pass true to override
		// that.
		if ((V.flag_show_review_goog_market) || (V.it_ru) || (zapret_show_review() && !zapret_flag_show_review_goog_market)) {
			if (runn_after_done_review != null) runn_after_done_review.run(); 
			return;						
		}			
		SettingsActivity.request_review_api(me, mHandler, runn_after_done_review);			
	}

	private static void was_done_review_goog_market(Context cnt, int TAG) {
		try {
			// The stored flag makes later calls to show_invoke_googl_market skip the review.
			V.flag_show_review_goog_market = true;
			Save_bool_pref(null, MU.s(cnt, R.string.flag_show_review_goog_market), V.flag_show_review_goog_market);
			SHOW3(cnt, null, TAG+" flag_show_review_goog_market");
		} catch (Exception ex) {
			ex.getMessage();
		}
	}
	//////////////////////////////////////////////////////////

	static int res_review = 0;
	/**
	 * Request in-app review call
	 */
	public static int request_review_api(final Activity me, final Handler mHandler, final Runnable runn_after_done_review) {		
		// The codes -2, -3 and -5 are set inside callbacks that may run after this returns, so the
		// result is usually 0; -1 and -6 mark the synchronous fallbacks.
		res_review = 0;
		try{
			final ReviewManager mgr = ReviewManagerFactory.create(me);
			if (mgr == null) {
				request_review_url(me, mHandler, runn_after_done_review);
				return -1;
			}
			// On a successful request the review flow is launched, and its completion, whether or
			// not a review was left, marks the review done and runs the continuation; a failed
			// request falls back to the rating dialog.
			mgr.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				public void onComplete(Task<ReviewInfo> task) {
					if (task.isSuccessful()) {
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = mgr.launchReviewFlow(me, reviewInfo); 
						flow.addOnFailureListener(new OnFailureListener() {
									public void onFailure(Exception ex) {
										SHOW3(me, mHandler, ex.toString());
										res_review = -2;
									}
								});
						flow.addOnCompleteListener(new OnCompleteListener<Void>() {
							public void onComplete(Task<Void> task) {
								was_done_review_goog_market(me, 3);
								if (runn_after_done_review != null) runn_after_done_review.run();
								res_review = -3;
							}
						});		
					}
				}
			}).addOnFailureListener(new OnFailureListener() {
						public void onFailure(Exception ex) {
							res_review = -5;
							request_review_url(me, mHandler, runn_after_done_review);

						}
					});
		} catch (Exception ex) {			
			request_review_url(me, mHandler, runn_after_done_review);
			res_review = -6;
		}
		return res_review;				
	}			
	
	
	/**
	 * Shows a Rate Us dialog with the stars image; its positive action opens the store page, and
	 * the caller's continuation is passed in two argument positions.
	 */
	public static void request_review_url(final Context cnt, Handler mHandler, final Runnable runn_after_done_review) {
		String title = MU.s(cnt, R.string.Rate_Us);
		Runnable r00 = new Runnable() {
			public void run() {				
				// The dismiss below runs the continuation.
				call_review_goog_market(cnt, null);
			}
		};
		new CallDialog
		(cnt, title, mHandler, r00, runn_after_done_review, null, title,
			null, null, null, runn_after_done_review, 
				R.drawable.stars, null, -1, null);	
	}
	///////////////////////////////////////////////////
	private static void call_review_goog_market(Context cnt, final Runnable runn_after_done_review) {
		// The review is marked done only when the store link could be opened.
		if (MU.call_link_bro(cnt, MU.get_link_to_packet_goog_market(cnt))) {
			was_done_review_goog_market(cnt, 1);
		}
		if (runn_after_done_review != null) runn_after_done_review.run(); 		
	}	
	/////////////////////////////////////////	
	private void Show_ip_addr_and_stream(int info_msg) {
		// Nothing is shown when no camera is selected; the message is the IP address line followed
		// by two newlines.
		NewCamera cc = get_cur_NewCamera(AClass.cur_position);		
		if (cc == null) return;
		String uri_rtsp = cc.rtsp_uri;
		final String serial = cc.serial;
		boolean it_non_onvif_cam = cc.it_non_onvif_cam;
		final String old_ip_addr = MU.extract_ip_addr_only(this, uri_rtsp, serial, true);
		MU.extract_video_addr_only(uri_rtsp);		
		String button3 = MU.s(this, R.string.add_non_onvif_cam);
		String button1 = MU.s(this, R.string.OK);
		String button2 = null;
		Runnable button2_runn = null;				
		String message = PROPUSK1+PROPUSK1;
		String title = MU.s(this, R.string.pref_header_camera);

		String message2 =  MU.s(this, R.string.ip_addr)+":     "+old_ip_addr;
		message = message2+message; 
		button2_runn = null;
		// Only non-ONVIF cameras get a delete button, which removes the camera by serial and old
		// address.
		if (it_non_onvif_cam)   {
			button2 = MU.s(this, R.string.delete_cam);
			button2_runn = new Runnable() {
				public void run() {
					AClass.me.delete_cam(SettingsActivity.this, mHandler, serial, old_ip_addr);
				}
			};
		}

		Runnable button3_runn = new Runnable() {
			public void run() {
				MainActivity.me.call_add_non_onvif_cam(SettingsActivity.this, mHandler);
			}
		};						
		Runnable neg_runn = null; 
		new CallDialog(this, title, mHandler, button3_runn, neg_runn, message, 
				button3, button1, button2, button2_runn, null,
				-1, null,
				-1, null);	
		
	}
		

	public static boolean finish_IfCan() {
		// Returns whether a screen was alive to close, even when finish throws.
		boolean res = (me!=null);
		if (res)
		try {
			me.finish();
		} catch (Exception ex) {
			ex.getMessage();
		}
		return res;
	}
	///////////////////////////////////////////////////////////  
	private static void start_system_settings(Context cnt, String settings_action) {
		if (settings_action == null) return;
		try {
			Intent intent = new Intent(settings_action);
			// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (cnt!=null) cnt.startActivity(intent);
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}
	}
	private static NewCamera get_cur_NewCamera(int position) {
		NewCamera cc = null;
		if (AClass.me!=null) cc = AClass.me.get_NewCamera(position);
		return cc;
	}
	/////////////////////////////////////////////////
	public static void on_setup_no_camera(Context cnt, Handler mHandler) {
		// With no IP cameras outside testing mode the help page opens instead of settings.
		boolean ff = (AClass.amount_ip_cams() == 0) && (V.TESTING_APP_MODE == 0);
		if (!ff) {
			MU.Call_activity(cnt, SettingsActivity.class, null);
			return;
		}
		String channels_file_html = seller(MU.s(cnt, R.string.about_app_htm)); // help file selection 
		call_help_html(cnt, channels_file_html);
		
	}
	//////////////////////////////////////////
	public static String Get_cur_serial() {
		// Returns null when the camera list is not alive or has no camera at the current position.
		String serial = null;
		try {
			NewCamera cc = get_cur_NewCamera(AClass.cur_position);
			if (cc != null) serial = cc.serial;
		} catch(Exception ex) {
			ex.getMessage();
		}
		String title = "serial=";
		title = title+serial;	
		Show2(title);		
		return serial;
	}
	////////////////////////////////////////////// 
	private void Show_schedule() {
		String button1 = MU.s(this, R.string.OK);
		String button2 = MU.s(this, R.string.Cancel);
		String title = MU.s(this, R.string.schedule);
		String message = MU.s(this, R.string.enable_schedule_info);
		Runnable r1 = new Runnable() { // Click ok
			public void run() {
				after_Show_schedule();

			}
		};
		Runnable r2 = new Runnable() { // Click cancel
			public void run() {
				// close dialog_window, do nothing
			}
		};
		// The edit field starts with the last accepted schedule text.
		String default_result = V.old_Schedule_EditText;
		CallDialog dialog1 = new CallDialog(this, title,  mHandler,  
											    r1,  r2,  message,	button1, button2, 
												null, null, null, 
												-1, null,
												R.layout.common_dialog_edit_schedule, default_result);
	}	
	
	/**
	 * The dialog text is read from the static CallDialog.Result_EditText. Unparsable text, or an
	 * interval of 0 seconds or less, opens the help page and keeps the old schedule.
	 */
	private void after_Show_schedule() {
		String result = CallDialog.Result_EditText;
		CallDialog.String2Class ss = CallDialog.String2Class.decode(result);
		if (ss.bad_result || MU.get_sec_from_Str(ss.s1, ss.s2, ss.s3) <= 0) {
			String channels_file_html = seller(MU.s(this, R.string.about_app_htm)); // help file selection 
			call_help_html(this, channels_file_html);							
			return;
		}
		// Both the raw text and the computed seconds are stored, so the field shows the same text
		// next time.
		V.old_Schedule_EditText = result;
		Save_str_preferences(null, MU.s(this, R.string.old_Schedule_EditText_KEY), V.old_Schedule_EditText);
		V.interval_by_scedule_sec = MU.get_sec_from_Str(ss.s1, ss.s2, ss.s3);
		Save_int_pref(null, MU.s(this, R.string.schedule), V.interval_by_scedule_sec);
		// show dialog
		if (V.interval_by_scedule_sec > 0)
		show_info(this, MU.s(this, R.string.hour_min_sec), mHandler, 
				null, null, null, 0);
		
	}			
	/**
	 * The edit field is prefilled with username and password joined by SEPAR_SYMBOL, and the icon
	 * comes from the current cloud index; Done copies the edited fields back through
	 * update_my_cloud_account.
	 */
	private void Show_mycloud_account() {
		String button3 = MU.s(this, R.string.create_free_cloud_account);
		String button1 = MU.s(this, R.string.Done);
		String title = MU.s(this, R.string.set_login_password);
		String message = MU.s(this, R.string.set_login_password_comment);
		int index_resource = 0;
		int resource_id = -1;
		if (myCloud != null) {
			index_resource = myCloud.cloud_index;
			String link = MyCloud.get_link(index_resource, MyCloud.GET_ICON);	
			resource_id = get_id(this, "drawable", link);
		}	
		final int index = index_resource;
		final Context cnt = this;
		Runnable button2_runn = new Runnable() { // opens the cloud files
			public void run() {
				String link = MyCloud.get_link(index, MyCloud.GET_CLOUD_FILES);
				MU.call_link(cnt, link, null);
			}
		};			
		Runnable info_runn = new Runnable() {
			public void run() {
				String title = MU.s(SettingsActivity.this, R.string.set_login_password);
				show_info(SettingsActivity.this, title, mHandler, null, null, null, 0);
			}
		};
		
		Runnable button3_runn = new Runnable() {
			public void run() {
				create_free_cloud_account();
			}
		};
		
		
		Runnable r2 = new Runnable() { // Click Done
			public void run() {
				update_my_cloud_account();
			}
		};
		String default_result = null;
		if (myCloud!=null) default_result = myCloud.username+CallDialog.SEPAR_SYMBOL+myCloud.password;
		
		new CallDialog(this, title,  mHandler,  
							button3_runn,  r2,  message, 	button3, button1, 
							null, button2_runn, null, 
							resource_id, info_runn, 
							R.layout.common_dialog_edit_cloud, default_result);
	}		
	
	private void create_free_cloud_account() {
		// With no cloud entry nothing opens.
		if (myCloud == null) return;
		int index = myCloud.cloud_index;
		String link = MyCloud.get_link(index, MyCloud.GET_CREATE_ACCOUT);
		MU.call_link(this, link, null);
	}
	private void update_my_cloud_account() {
		// Only the in-memory cloud entry changes here; the current camera's bigSardine object is
		// then recreated with NEED_SHOW_DIALOG.
		String result = CallDialog.Result_EditText;
		CallDialog.String2Class ss = CallDialog.String2Class.decode(result);
		if (ss.bad_result) {
			return;
		}
		if (myCloud == null) return;
		myCloud.username = ss.s1;
		myCloud.password = ss.s2;
		NewCamera ncam = get_cur_NewCamera(AClass.cur_position);	
		if (ncam!=null)
		if (ncam.bigSardine != null) 
			ncam.bigSardine.create_obj(BigSardine.NEED_SHOW_DIALOG);
		err = 0;				
	}
	/**
	 * Returns -1 for a null context or an exception, otherwise whatever getIdentifier returns for
	 * that name and type in the app package.
	 */
	public static int get_id(Context cnt,String defType, String key) {
		if (cnt == null) return -1;
		int id = -1;
		try {
			id = cnt.getResources().getIdentifier(key, defType, cnt.getPackageName());
		}
		catch(Exception ex) {
			ex.getMessage();
		}
		return id;
	}	
	private void Show_alarm_setup() {
		String button3 = MU.s(this, R.string.Help);
		String button1 = MU.s(this, R.string.Done);
		String title = MU.s(this, R.string.alarm_setup);
		String message = MU.s(this, R.string.alarm_setup_comment);
		Runnable info_runn = new Runnable() {
			public void run() {
				String title = MU.s(SettingsActivity.this, R.string.can_alarm_on_dtc);
				show_info(SettingsActivity.this, title, mHandler, null, null, null, 0);
			}
		};
		int resource_id = R.drawable.alarm49;
		Runnable button3_runn = new Runnable() {
			public void run() {
				call_help_html(SettingsActivity.this, seller(MU.s(SettingsActivity.this, R.string.tele_htm)));
			}
		};
		Runnable r2 = new Runnable() { // Click Done
			public void run() {
				update_alarm_setup();
			}
		};		
		Runnable button2_runn = new Runnable() { // test
			public void run() {
				// The test button saves the edited ID before sending, so the test uses the new
				// value.
				update_alarm_setup();
				test_alarm(SettingsActivity.this);
			}
		};		
		// The field is prefilled with the stored ID followed by one separator.
		String default_result = V.telegram_ID+CallDialog.SEPAR_SYMBOL;
		CallDialog dialog1 = new CallDialog(this, title,  mHandler,  
											    button3_runn, r2, message,
											    button3, button1,
												null, button2_runn, null,
												resource_id, info_runn,
												R.layout.common_dialog_edit_alarm, default_result);
	}	
	
	public static void call_help_html(Context cnt, String channels_file_html) {
		// The page name is resolved inside the app assets, with V.FILE_SEPAR between the asset
		// root and the name and ".html" appended.
		String link = "file:///android_asset"+V.FILE_SEPAR+channels_file_html+".html";
		MU.call_link(cnt, link, null);
	}

	private void update_alarm_setup() {
		// Only the first decoded field is kept, and bad input leaves the stored ID unchanged.
		String result = CallDialog.Result_EditText;
		CallDialog.String2Class ss = CallDialog.String2Class.decode(result);
		if (ss.bad_result) return;
		V.telegram_ID = ss.s1;
		Save_str_preferences(null, MU.s(this, R.string.Telegram_ID), V.telegram_ID);
	}	
	private void test_alarm(final Context cnt) {
		String telergam_id = V.telegram_ID;
		// A non-zero result from check_legal_telegram_ID stops the test with an error dialog
		// before any request is made.
		int check = TelegramUtils.check_legal_telegram_ID(telergam_id);
		if (check!=0) {
			String title = MU.s(cnt, R.string.Message_sending_test);
			String mess = MU.s(cnt, R.string.unlegal_telegram_id);
			show_info(cnt, title, mHandler, null, mess, null, 0);
			return;
		}
	
		Runnable answer_runn = new Runnable() {
			public void run() {
				String answer = MyRequest.s_result;
				analyze_test_request(cnt, answer);
				s_err = answer;
			}
		};			

		String mess = TelegramUtils.Generate_alarm_message(cnt, -1, null, null, null, 0);	
		// The request is kept in a static field; when it finishes, answer_runn reads
		// MyRequest.s_result and analyses it.
		MyRequest.my_test_request = new MyRequest(telergam_id, mess, 1, mHandler, answer_runn);
	}
	/**
	 * Success requires the text after the first ':' to begin with "true" before any ','; e.g.
	 * {"ok":true,"x":1} passes, while a null answer, the no-internet marker or "Forbidden" fails
	 * with its own message.
	 */
	private void analyze_test_request(Context cnt,  String answer) {	
		String mess = MU.s(cnt, R.string.ok_telegram_id);
		boolean res = false;
		if (answer != null) {
			if (answer.equalsIgnoreCase(MyRequest.S_NO_INTERNET)) 
				mess = MU.s(cnt, R.string.no_internet);
			else
			if (answer.equalsIgnoreCase("Forbidden")) 
				mess = MU.s(cnt, R.string.Forbidden_bot);
			else {
				String s[] = answer.split(":");
				if (s.length > 1) {
					String ss[] = s[1].split(",");
					if (ss.length > 0)
					res = ss[0].equalsIgnoreCase("true");			
				}
			}
		}
		if (!res) mess = MU.s(cnt, R.string.unlegal_telegram_id);	
		String title = MU.s(cnt, R.string.Message_sending_test);
		show_info(cnt, title, mHandler, null, mess, null, 0);
	}	


	// SimpleAppWidget.create_widget_IfCan returns 1 if the widget exists, 2 if it can't be created
	public static void create_widget_IfCan(Context cnt, Handler mHandler, boolean message) {
		try {
			// The local err hides the static field; a dialog appears only when asked for, when a
			// handler exists, and when the result is 1 or 2, and other results show nothing.
			int err = SimpleAppWidget.create_widget_IfCan(cnt, mHandler);
			if (message) {
				if (mHandler != null) {
					String mes = null;
					String title = MU.s(cnt, R.string.create_widget_info);
					if (err == 1) { // widget exists
						mes = MU.s(cnt, R.string.widget_exists);
					} else
					if (err == 2){ //  wrong API
						mes = MU.s(cnt, R.string.widget_not_supported);
					}
					if (mes!=null)
					show_info(cnt, title, mHandler, null, mes, null, 0);
				}
			}
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}
	}
	/**
	 * A name containing '-' is returned unchanged; otherwise "_sam" is appended when
	 * MU.seller_samsung() is true, e.g. "about" becomes "about_sam" and "a-b" stays "a-b".
	 */
	public static String seller(String show_msg_htm) {
		boolean zapret = false;
		try {
			String[] words = show_msg_htm.split("-");
			if (words != null)
				if (words.length > 1) zapret = true;
		} catch (Exception ex) {
			ex.getMessage();
		}
		try {
			if (MU.seller_samsung()) {
				if (!zapret) show_msg_htm = show_msg_htm + "_sam";
			}					
		} catch (Exception ex) {
			ex.getMessage();
		}
		
		return show_msg_htm;
	}	
	/////////////////////////////////////////////
	private static void Show2(String s) {
	}
	//----------------------------------------
	private static void SHOW3(Context cnt, Handler mHandler, String s) {
	}	
	/////////////////////////////////////////////

	public static int get_Max_long_video_file_from_index(int Max_long_video_file_Index) {
			int Max_long_video_file_sec = 2*60; // 2 min
			// Index 0 gives 120 s, 1 gives 180, 2 gives 240 and 3 gives 600; any other index keeps
			// the 120-second default.
			switch (Max_long_video_file_Index) {
				case 0 : { Max_long_video_file_sec = 1*120; break;}// 2 min
				case 1 : { Max_long_video_file_sec = 3*60; break;}
				case 2 : { Max_long_video_file_sec = 4*60; break;}// 4 min
				case 3 : { Max_long_video_file_sec = 10*60; break;}// 10 min
				default : {	}
			}
			return Max_long_video_file_sec;	
	}



	
		
}
