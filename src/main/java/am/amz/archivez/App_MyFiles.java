/*
 * Lists, plays and deletes the recorded videos or photos in a camera sub folder, and shows the
 * free space left on the storage being used. File scans run on a worker thread through
 * upate_file_list and fill the shared static file_list, then post refresh_listview to mHandler,
 * which rebuilds the list adapter on the main thread. The photo-or-video mode lives in
 * V2.photo_or_video, so it picks the extension to scan for and the viewer to open. When
 * externalstorage_folder_exists is 1, files are reached through the DocumentFile tree URI in
 * ExternalstorageClass.my_sd_card_uri instead of plain paths. Every onResume posts a fresh scan, a
 * free-space title update and a one-shot settings warning.
 */
package am.amz.archivez;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.peltanex.usby4.R;

import za.za.maincore.MU2;
import za.za.maincore.MainActivity;
import za.za.maincore.NCamera;
import za.za.maincore.Utils;
import za.za.maincore.V2;

public class App_MyFiles extends Activity {

  ImageView im_basket,im_folder;
  
  RadioGroup toggle;
  ImageView im_menu;
  Button id_photo, id_video;
  
  /**
   * Set by try_finish_activity; the next onResume clears it and posts finish().
   */
  public boolean zapros_need_finish=false;
  
  /**
   * Live instance, set in onCreate and cleared in onDestroy, so static callers can reach the
   * screen only while it exists.
   */
  public static App_MyFiles me = null;
  boolean yes_first_started = false;
  /**
   * 1 means files are listed and deleted through the DocumentFile tree URI; any other value means
   * plain file paths under a chosen archive folder.
   */
  int externalstorage_folder_exists = 0;
  /**
   * Folder used by the last scan; stays null in the tree-URI mode and is also passed to the
   * free-space lookup.
   */
  String what_sd_folder="";
  /**
   * Toggles between 1 and 0 on each click of the title, deciding whether the free-space bar is
   * shown.
   */
  int my_files_menu_title_visibility = 1;
  boolean paused = false;
  /**
   * Row last tapped in the list, kept static so it survives a rotation.
   */
  public static int selected_list_index;  
  static int err;
  static String s_err;
  static boolean SORT_BY_DATE = true;
  
  
  My_RadioGrupClass radioGrupClass;
  
  /**
   * Replaced as a whole by each finished scan and never edited in place; can become null when the
   * scanned folder is missing.
   */
  public static List<Adapter_File_Info_Class> file_list = new ArrayList<>();
  /**
   * Sub folder taken from the launching intent's data string, or empty when none was given.
   */
  public static String sub_folder_for_camera=null; 
  static String sub_folder_for_camera_temp=null;
  static int cn_video_played = 0;
  final Handler mHandler = new Handler();
  ListView id_ListView;
  RelativeLayout id_layout_menu_title, id_layout_no_files;
  TextView id_my_files_menu_title;
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      Bundle bundle = new Bundle();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      me=this;
      // A null bundle means a fresh start, so the selection and play counter reset only then and
      // survive rotation.
      yes_first_started = (savedInstanceState==null);
      if (yes_first_started) { 
		selected_list_index=0; 
		cn_video_played=0;
	  }
      setContentView(R.layout.my_files);
	  radioGrupClass = new My_RadioGrupClass (new RadioButton[]{(RadioButton)findViewById(R.id.rb_video),(RadioButton)findViewById(R.id.rb_photo)});
	  // Checks the radio button that matches the stored mode before the listener is attached.
	  radioGrupClass.setup_RadioButton_arr(V2.photo_or_video);
	  toggle = (RadioGroup) findViewById(R.id.toggle); 
	  if (toggle!=null) toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int pos = radioGrupClass.get_checked_RadioButton();
				radioGrupClass.setup_RadioButton_arr(pos);
				V2.photo_or_video=pos;
				on_click_photo_or_video(V2.photo_or_video);	
			}
		});
	  im_menu = (ImageView) findViewById(R.id.im_menu);
	  if (im_menu!=null) {
		  im_menu.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View view) {
			      new DisplayPopMenu4Archive_Player(App_MyFiles.this, App_MyFiles.this, view, 0);
			  }
		  });
	  }
      sub_folder_for_camera=null;
      Intent myLocalIntent = getIntent();
	  // The intent data string names the sub folder to list.
	  if (myLocalIntent != null) sub_folder_for_camera = myLocalIntent.getDataString();
	  if (MU2.S_empty(sub_folder_for_camera)) sub_folder_for_camera="";
	  externalstorage_folder_exists = ExternalstorageClass.check_externalstorage(this);
	  
	  id_layout_menu_title = (RelativeLayout)findViewById(R.id.id_layout_menu_title);
	  id_my_files_menu_title = (TextView)findViewById(R.id.id_my_files_menu_title);
	  if (id_my_files_menu_title!=null) {
		  id_my_files_menu_title.setTextColor(Color.WHITE);
		  id_my_files_menu_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				on_click_files_menu_title();
			}
		  });
	  }
	  
	  id_layout_no_files =  (RelativeLayout)findViewById(R.id.id_layout_no_files);
	  if (id_layout_no_files!=null) id_layout_no_files.setVisibility(View.INVISIBLE);
	  
      id_ListView = (ListView) findViewById(R.id.id_ListView);
      // A tap stores the row, redraws the list and opens the file.
      AdapterView.OnItemClickListener my_OnItemClickListener = new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, View itemClicked, int position,
                                  long id) {
              set_hit_pos(position);
		      refresh_listview();
		      play_file();
          }
      };
	  if (id_ListView!=null) id_ListView.setOnItemClickListener(my_OnItemClickListener);
	  set_controls_photo_or_video(false);
  }
  
  public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	  try {
		// Runs the stored MainActivity.runn_after_permission, if set, whether or not the
		// permission was granted.
		if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
			if (MainActivity.runn_after_permission!=null) MainActivity.runn_after_permission.run();
		} else {
			if (MainActivity.runn_after_permission!=null) MainActivity.runn_after_permission.run();
		}  
	  } catch (Exception  e) {}
  }

  
  private void set_hit_pos(int pos) {
	  selected_list_index = pos;
  }
  
  /**
   * Scans on a new thread so folder listing stays off the main thread; the result is drawn after
   * the given delay in milliseconds.
   */
  public void upate_file_list(long delay) {
	  Thread t = new Thread() {
		  public void run() {
			  do_upate_file_list(delay);
		  }
	  };
	  t.start();
  }
  
  private void do_upate_file_list(long delay) {
	  String sd_folder = null;
	  if (externalstorage_folder_exists==0) {
		  // Only the plain-path mode needs a folder; in tree-URI mode sd_folder stays null.
		  sd_folder = MU2.choose_folder_for_archive(V2.disk_space_allocation_index);
	  }
	  what_sd_folder = sd_folder;
	  // The mode is read once before the scan and compared afterwards, so a result made for photos
	  // is dropped if the user switched to videos meanwhile.
	  int mode = V2.photo_or_video;
	  String ext = (mode == 1) ?  V2.JPEG_EXT : V2.MP4_EXT;
	  List<Adapter_File_Info_Class> new_list = get_file_list_(this, sd_folder, sub_folder_for_camera, ext, true, externalstorage_folder_exists);
	  if (mode == V2.photo_or_video) file_list = new_list;
	  // Posting through mHandler moves the adapter rebuild back to the main thread.
	  mHandler.postDelayed(refresh_listview_runn, delay);
  }
  
  final Runnable refresh_listview_runn = new Runnable() {
		public void run() {
			refresh_listview();
		}
  };
  
  /**
   * Shows the empty-folder layout when the list count is 0; the list and icons get the visibility
   * MU2.get_opposit_visibility returns for that value, and the adapter is rebuilt from file_list
   * on every call.
   */
  private void refresh_listview() {
	  
	      int cn = get_cn_file_list();
	  
	      int visibility_1 = View.INVISIBLE;
	      if (cn==0) visibility_1 = View.VISIBLE;
	  
		  if (id_layout_no_files!=null) id_layout_no_files.setVisibility(visibility_1);
		
		  visibility_1 = MU2.get_opposit_visibility(visibility_1);
		  if (id_ListView!=null) id_ListView.setVisibility(visibility_1);
		
		  if (im_basket!=null) im_basket.setVisibility(visibility_1);
		  if (im_folder!=null) im_folder.setVisibility(visibility_1);
		
		  try {
			  AdapterArchive aa = new AdapterArchive(this, file_list);
			  if (id_ListView!=null) id_ListView.setAdapter (aa);
		  }  catch (Exception  e) {}

  }
  
  // фактически вызывается при повороте
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
	  super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onDestroy() {
    me=null;
    super.onDestroy();
  }
    
  @Override
  public void  onPause (){
	  paused = true;  
	  super.onPause ();
  }
    
  @Override
  public void  onResume (){
	  paused = false;
  	  // Each resume rescans the folder, updates the free-space title and may show the settings
  	  // warning.
  	  mHandler.post(runn_after_STORAGE_permission);
      if (zapros_need_finish) {
          zapros_need_finish=false;
          // The finish is posted so it runs after onResume completes.
          post_finish();
      }
	  super.onResume ();
  }

  private void post_finish() {
      Runnable runn = new Runnable() {
          @Override
          public void run() {
              finish();
          }
      };
      mHandler.post(runn);
  }

  final Runnable after_delete_file_runn = new Runnable() {
		public void run() {
			show_my_files_menu_title();
		}
  };
  
  /**
   * Shared refresh step, posted on resume and run directly when the photo/video mode changes.
   */
  final Runnable runn_after_STORAGE_permission = new Runnable() {
	public void run() {
			MySettingsActivity.on_sd_card_permission(App_MyFiles.this);
    		upate_file_list(0);
    		show_my_files_menu_title();
			check_non_legal_disk_space_allocation_index();
  	}
  };  
  
  /**
   * Builds list entries from a folder, in tree-URI mode when externalstorage_folder_exists is 1
   * and from a plain folder otherwise. A name is kept only if it contains end_of_filename anywhere
   * and its path passes Checking_legal_path. Returns null when the plain folder is missing, an
   * empty list when the tree sub folder is missing, and a partial list if an exception stops the
   * loop.
   */
  public static List<Adapter_File_Info_Class> get_file_list_(Context context, String what_sd_folder, String sub_folder, String end_of_filename, boolean need_trans_num_to_title, int externalstorage_folder_exists) {       
      String[] files_str_array;
  	  List<Adapter_File_Info_Class> file_list1 = new ArrayList<>();
  	  err=0;
      try {  
		  if (externalstorage_folder_exists==1) { 
			 DocumentFile pickedDir = DocumentFile.fromTreeUri(context, ExternalstorageClass.my_sd_card_uri);
			 // An empty sub folder lists the tree root itself.
			 DocumentFile mydir = MU2.S_empty(sub_folder) ? pickedDir : pickedDir.findFile(sub_folder);
			 if (mydir == null) return file_list1;
			 List<String> items = new ArrayList<>();
			 for (DocumentFile file : mydir.listFiles()) {
			   if (!file.isDirectory()) {
				   String filename = file.getName(); 
				   // The full URI string is stored and reduced to a name further down.
				   items.add (file.getUri().toString());
			   }
			 }
			 files_str_array = new String[items.size()];
			 for (int ii=0; ii<items.size(); ii++) files_str_array[ii] = items.get(ii); 
		  } else {	  	  
			  File f = new File(what_sd_folder, sub_folder);
			  if (!f.isDirectory()) return null; // if we can't get folder or there is no folder - return null
			  files_str_array = f.list();// all files in the folder
		  }
		  // отсортируем по убыванию - время учитываем так, что, там, где 0, получатся наверху самые поздние видео !!!!!!!!!!!!!!!!!!!!
		  Arrays.sort(files_str_array, new Comparator<String>()  {
	          @Override
	          public int compare (final String object1, final String object2) {
	        	  int res = object1.compareTo(object2);
	        	  return SORT_BY_DATE ? -res : res;
	          }
		  } );
	  	  for(String tmp_str_:files_str_array) { 
	  		  
	  		  // URI strings are converted first so the name can be cut after the last '/' or ':'.
	  		  String tmp_str = (externalstorage_folder_exists==1) ? ExternalstorageClass.convert_from_uri_2_stroka(tmp_str_) : tmp_str_;
			  String fil_name_S = Utils.scan_to_first_symbol_from_end(tmp_str, '/',':');
			  String rebuilded_title_of_file = "";
			  
	          int position1_end_of_filename = fil_name_S.indexOf(end_of_filename);
	          int position2 = -1;
	          if (position1_end_of_filename !=-1) {
	        	  if (need_trans_num_to_title) {
	        		  // Names of the form title___seconds followed by the seconds marker yield a
	        		  // title and a length.
	        		  int position1_trans_num_to_title = fil_name_S.indexOf("___");
	        		  if (position1_trans_num_to_title!=-1) {
	        			  // the title is the part of the name before "___"
	        			  rebuilded_title_of_file = new StringBuilder (fil_name_S).delete(position1_trans_num_to_title, 2010).toString();
	        			  int pos_p = fil_name_S.indexOf(MU2.get_substr_seconds_in_file(context));
	        			  if (pos_p != -1) {
	        				  // Takes the text from "___" up to where the seconds marker starts;
	        				  // for "cam1___37" before the marker, removing the first three
	        				  // characters leaves "37", parsed as 37.
	        				  String sec = fil_name_S.substring(position1_trans_num_to_title, pos_p);
	        				  sec = new StringBuilder (sec).delete(0, 3).toString(); // deleting "___"
	        				  // Stays -1 when the name has no "___" or no seconds marker.
	        				  position2 = MU2.Int_from_Str(sec);// seconds
	        				  err = 0;
	        			  }
	        		  }
	        	  } else {
	        		  StringBuilder rebuilded_title_of_file_StrB = new StringBuilder (fil_name_S);
		        	  // Cuts from the extension to the end (410 is clamped as above), so
		        	  // "clip.mp4" becomes "clip".
		        	  rebuilded_title_of_file_StrB.delete(position1_end_of_filename, 410);
		        	  rebuilded_title_of_file = rebuilded_title_of_file_StrB.toString();
	        	  }
	        	  
	        	  // Plain-mode path joins folder, sub folder, separator and name; tree mode keeps
	        	  // the document URI instead.
	        	  String full_path = what_sd_folder+sub_folder+V2.FILE_SEPAR+fil_name_S;
	              if (externalstorage_folder_exists==1) full_path = tmp_str_;
	              if (ExternalstorageClass.Checking_legal_path(full_path)) {
	        	      file_list1.add (file_list1.size(), new Adapter_File_Info_Class(rebuilded_title_of_file, full_path, position2));
	              }
	          }
	  	  }

      } catch (Exception  e) {s_err=e.toString(); err=0;}
      return file_list1;
  }

  public String get_delete_title(Context context, int list_index) {
	  String msg = MU2.s(context,R.string.Delete_all_files);
	  // Index -1 means every file is deleted; any other index picks the single-file title for the
	  // current mode.
	  if (list_index!=-1) msg = (V2.photo_or_video==0) ? MU2.s(context,R.string.delete_video) : MU2.s(context,R.string.delete_photo);// just for titles
	  return msg;
  }

  public void show_delete_files(Context context, Handler mToastHandler, int list_index, Runnable after_deleted_runn) {
	  String msg = get_delete_title(context, list_index);
	  final int list_index2 = list_index; 
	  Runnable runn_after = new Runnable() {
		public void run() {
			delete_files(list_index2, after_deleted_runn);
		}
	  };
	  // The dialog is shown by creating CallDialogClass; its confirm action runs the deletion.
	  CallDialogClass callDialogClass = new CallDialogClass(context, msg, mToastHandler, runn_after, null, null, msg, null, null, null, null, R.drawable.basket633, null, R.layout.my_common_dialog_base_no_comment, null);
  }
  
  private void delete_files(int list_index, Runnable after_deleted_runn) {
	  Thread t = new Thread() {
		  public void run() {
			  do_delete_files(list_index, after_deleted_runn);
		  }
	  };
	  t.start();
  }
  
  /**
   * Gives null for an index outside the current list instead of throwing.
   */
  public static String get_full_path(int index) {
	  String path = null;
      if (index < file_list.size() && index>=0) {
    	  path = file_list.get(index).full_path;
      }
	  return path;
  }
  
  public static String get_title_of_file_in_list(int index) {
	  String tit = null;
      if (index < file_list.size() && index>=0) {
    	  tit = file_list.get(index).rebuilded_title_of_file;
      }
	  return tit;
  }
  
  /**
   * Deletes one file or, for index -1, every file in the list as it was when the loop began, then
   * rescans at once. after_deleted_runn runs on this worker thread, so it must hand any UI work to
   * a Handler.
   */
  private void do_delete_files(int list_index, Runnable after_deleted_runn) {
	  try  {
		  if (list_index!=-1) {
		  	String full_path = get_full_path(list_index);
		  	delete_file(this, full_path);
		  	err = 0;
		  } else for (Adapter_File_Info_Class fil : file_list){  
			  String full_path = fil.full_path;
		      delete_file(this, full_path);
		  }
		  upate_file_list(0);
		  if (after_deleted_runn!=null) after_deleted_runn.run();
	  } catch (Exception  e) {}
  }

  /**
   * Plain paths go to MU2.file_delete and the result stays false; URIs are opened as a
   * DocumentFile and its delete() result is returned.
   */
  public static boolean delete_file(Context context, String _path) {
	  boolean res = false;
	  try  {
		  if (!is_uri(_path)) {
			  MU2.file_delete(_path);
		  } else {	
			  Uri my_sd_card_uri = Uri.parse(_path);
			  DocumentFile mydir = DocumentFile.fromTreeUri(context, my_sd_card_uri);
			  res = mydir.delete();
		  }
	  } catch (Exception  e) {s_err=e.toString(); s_err="";}
	  return res;
  }

  /**
   * Returns 0 when the list is null, as after a scan of a missing folder.
   */
  public static int get_cn_file_list() {
	  int cn = 0;
	  try {
		  if (file_list!=null) cn = file_list.size();
	  } catch (Exception  e) {}
	  return cn;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent resultData) { 
      super.onActivityResult(requestCode, resultCode, resultData); 
      if (resultCode!=RESULT_OK) return;
      // Only successful results are handed to ExternalstorageClass, which matches them by request
      // code.
      ExternalstorageClass.onActivityResult(this, requestCode, resultData);
  }  
  
  /**
   * A path counts as a URI when its converted form contains "content:"; null gives false.
   */
  public static  boolean is_uri(String S) {
	  if (S==null) return false;
	  String S1 = ExternalstorageClass.convert_from_uri_2_stroka(S);
	  return S1.contains("content:");
  }

  private void on_click_files_menu_title() {
	  // Flips 1 to 0 and 0 to 1.
	  my_files_menu_title_visibility = 1 - my_files_menu_title_visibility;
	  int visibility_1 = (my_files_menu_title_visibility==0) ? View.INVISIBLE : View.VISIBLE;
	  if (id_layout_menu_title!=null) {
		  id_layout_menu_title.setVisibility(visibility_1);
		  if (visibility_1==View.VISIBLE) show_my_files_menu_title();
	  }
  }

  
  private void show_my_files_menu_title() {
	  // Posted to mHandler so this can be called from the delete worker thread and still touch
	  // views on the main thread.
	  Runnable runn_after_STORAGE_permission = new Runnable() {
			public void run() {
				do_show_my_files_menu_title();
			}
	  };  
	  mHandler.post(runn_after_STORAGE_permission);
  }

  
  private void do_show_my_files_menu_title() {
	  long free_mem = MU2.Get_free_mem(this, what_sd_folder, externalstorage_folder_exists);
	  // A negative free-space value hides the title bar instead of showing a number.
	  if (free_mem >=0) {
		  String tit = " "+free_mem+" MB "+MU2.s(this,R.string.Free_space)+" ";
		  if (id_my_files_menu_title!=null) id_my_files_menu_title.setText(tit);
		  if (id_layout_menu_title!=null) id_layout_menu_title.setVisibility(View.VISIBLE);
	  } else {
		  id_layout_menu_title.setVisibility(View.INVISIBLE);
	  }
  }
  
  
  /**
   * Inflates the layout and adds it over the current content at full size; gives false only when
   * an exception is thrown, and true even when nothing was inflated.
   */
  public static boolean add_overlay(Activity act, int overlay_id) {
  	  boolean yes_created = true;
	  try {
		  LayoutInflater li = LayoutInflater.from(act);
		  View view= null;
		  if (li!=null) view = (View) li.inflate (overlay_id, null);
		  if (view != null) act.addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		  yes_created = true;
	  } catch (Exception e) {
		  err=0;
		  yes_created = false;
	  }
	  return yes_created;
  }

  private void check_non_legal_disk_space_allocation_index() {
      Runnable runn = new Runnable() {
          @Override
          public void run() {
        	  do_check_non_legal_disk_space_allocation_index();
          }
      };
      mHandler.post(runn);
  }
  
  private void do_check_non_legal_disk_space_allocation_index() {
	  // One-shot warning: the ReadIni flag is cleared before the dialog is shown, so it appears
	  // once until set again.
	  if (!ReadIni.Need_show_warning_non_legal_disk_space_allocation_index) return;
	  ReadIni.Need_show_warning_non_legal_disk_space_allocation_index=false;
	  MySettingsActivity.display_info(this, MU2.s(this,R.string.pref_title_Disk_space_allocation_info), mHandler, null, null, null, 0);
  }
  
  private void on_click_photo_or_video(int option) {
	  V2.photo_or_video=option;
	  // Stores the mode in preferences under the localized "Photo" string as the key.
	  ReadIni.Save_int_pref(null, MU2.s(this, R.string.Photo), V2.photo_or_video);
	  set_controls_photo_or_video(true);
  }
  
  /**
   * Gives the button for the current mode the highlighted background and the other one the plain
   * one; when animated, it also rescans the folder and spins the selected button.
   */
  private void set_controls_photo_or_video(boolean animated) {
	  try {
		  Button first=null, second=null;
		  if (V2.photo_or_video==1) {
			  first=id_photo;
			  second=id_video;
		  } else {
			  first=id_video;
			  second=id_photo;
		  }
		  if (first!=null && second!=null) {
			  first.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_bluerosy));
			  second.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_blue_x));
		  } 
		  if (animated) {
			  runn_after_STORAGE_permission.run();
			  new AnimateMainClass(this, R.anim.anim_web_fast_rotate, null, 300L).make_anim_ifNeed(first);
		  }
		  
	  } catch (Exception e) {} 
  }
  
  @Override
  public void onBackPressed (){//кнопка назад
	    Runnable runn = new Runnable() {
			public void run() {
				finish();
			}
	  };
	  int cn = get_cn_file_list();
	  // With files present, closing passes through MainActivity.show_adv with finish as the
	  // follow-up; an empty list finishes at once.
	  if (cn>0) {
		  MainActivity.show_adv(0, runn);
	  } else  runn.run();
  }
  
  public static void show_folder(Activity activity, String sub_folder_for_camera, Handler mHandler) {
	   // A return of 0 from check_externalstorage selects the public-memory choice dialog; any
	   // other value shows the folder path and opens it.
	   boolean is_sdcard = ExternalstorageClass.check_externalstorage(activity)==0;
	   final Activity activity2 = activity;
	   final String sub_folder_for_camera2 = sub_folder_for_camera;
	   final Handler mHandler2 = mHandler; 
	   String header = MU2.s(activity, R.string.film_folder);
	   String 	btn_1 = MU2.s(activity, R.string.show_files_folder);
	   String msg = "";
	   if (is_sdcard) { 
	       btn_1 = MU2.s(activity, R.string.select_Public_memory);
	       msg = MU2.s(activity, R.string.select_Public_memory_comment)+"\n";
	   } else { 
		   msg = ExternalstorageClass.get_sd_folder(activity, sub_folder_for_camera);
		   // Falls back to the raw folder string when decoding returns null.
		   String sd_folder = ExternalstorageClass.Decode_sd_folder(activity, msg, sub_folder_for_camera);
		   msg = (sd_folder!=null) ? sd_folder : msg;
		   msg = "\n"+msg+"\n";
	   }
	   Runnable runn = new Runnable() {
			public void run() {
				if (is_sdcard) { 
					MySettingsActivity.Invoke_public_folder_dialog(activity2, mHandler2);
				} else { 
		    	   ExternalstorageClass.openFolder2(activity2, sub_folder_for_camera2);
				}
			}
	   };
	   CallDialogClass callDialogClass = new CallDialogClass(activity, header, mHandler, runn, null, msg, btn_1, null, null, null, null, R.drawable.papka82_icon, null, -1, null);
  }

 private void play_file(){
	 if (V2.photo_or_video==0)  {
		 MU2.Call_activity(this, App_Play.class, null);
		 cn_video_played++;
	 } else {
		 	String full_path = App_Play.get_full_path();
		 	String path = "file:///"+full_path;
		 	MU2.Call_activity(this, App_ImageViewer.class, Uri.parse(path));
	 }
 }

 private void show(String S) {
 	MU2.Show_toast(getApplicationContext(), S, 0, "L");
 }

 /**
  * Uses the currently listed sub folder or, when it is null, the folder of the first known camera
  * serial; the posted step shows nothing if neither is found.
  */
 public  static void show_folder_main(Activity activity, Handler mHandler) {
     final Activity activity2 = activity;
     final Handler mHandler2 = mHandler;
     sub_folder_for_camera_temp=null;
     Runnable runn_folder = new Runnable() {
 		public void run() {
 		    // Reads the static value when the posted step runs, not when it was created.
 		    if (sub_folder_for_camera_temp!=null) show_folder(activity2, sub_folder_for_camera_temp, mHandler2);
 		}
 	 };
 	 sub_folder_for_camera_temp = sub_folder_for_camera;
 	 if (sub_folder_for_camera_temp==null) {
 		 if (ReadIni.list_of_all_serials.size()>0) 
 			sub_folder_for_camera_temp = NCamera.get_sub_folder_for_camera(activity, ReadIni.list_of_all_serials.get(0)); 
 	 }
 	 mHandler.post(runn_folder);
 }

 /**
  * Only raises the flag; the screen closes on its next onResume.
  */
 public static void try_finish_activity() {
	 App_MyFiles act = me;
	 if (act != null) {
		 try {
			 act.zapros_need_finish = true;
		 } catch (Exception e) {}
	 }
 }
	  
}
