/*
 * Lists recorded video or photo files, lets the user open, delete or browse them, and shows the
 * free space left. onCreate wires the views; every onResume posts runn_after_STORAGE_permission,
 * which starts a background scan through upate_file_list. The scan calls get_file_list_, which
 * reads either a local folder or a document tree picked through Externalstorage. It then replaces
 * the static file_list and posts refresh_listview to mHandler so MyAdapter redraws on the UI
 * thread. Static state (file_list, selected_list_index, V.photo_or_video) is shared with the
 * static accessors, the adapter and the delete path, which also rescans when it finishes.
 */
package am.am.archive;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import za.za.core.MU;
import za.za.core.MainActivity;
import za.za.core.SpaceCleanerClass;
import za.za.core.Utils;
import za.za.core.V;

import zov.zov.adv.ADIronS;

public class MyFilesApp extends Activity {
static int err;
static String s_err;
 /**
  * Static handle to the live instance: set at the start of onCreate and cleared in onDestroy.
  */
 static public MyFilesApp me;
ListView id_ListView;
/**
 * Row index of the highlighted file. It is reset to 0 only on a fresh launch, set by a list click,
 * and compared against each row position in MyAdapter.getView.
 */
public static int selected_list_index;
/**
 * When true, the comparator in get_file_list_ negates the string comparison, so entries come out
 * in descending name order.
 */
static boolean SORT_BY_DATE = true;
RadioGroup toggle;
/**
 * Created while the activity is constructed, so runnables posted here run on the main thread where
 * the views may be touched.
 */
final android.os.Handler mHandler = new android.os.Handler();
 Button id_photo;
 Button id_video;
RadioGrupClass radioGrupClass;
boolean yes_first_started = false;
RelativeLayout id_layout_menu_title;
RelativeLayout id_layout_no_files;
TextView id_my_files_menu_title;
 ImageView im_menu;
 ImageView im_basket;
/**
 * Replaced as a whole by each scan and may become null when the local folder is missing. The
 * adapter, the delete path and the static index accessors all read it.
 */
public static List<File_Info_Class> file_list = new ArrayList<File_Info_Class>();
/**
 * Taken from the launching intent's data string, with null or empty stored as "". It names a
 * subfolder under the archive folder, or a child looked up by name in the document tree.
 */
public static String sub_folder_for_camera = null;
ImageView im_folder;
/**
 * Value 1 makes get_file_list_ read the document tree; value 0 makes the scan pick a local archive
 * folder. It is assigned only once, in onCreate.
 */
int externalstorage_folder_exists = 0;
/**
 * Folder used by the last scan, passed to the free-space query; it stays null when the document
 * tree is in use.
 */
String what_sd_folder = "";
/**
 * Number of times the video player was launched; reset only on a fresh launch.
 */
static int cn_video_played = 0;



 @Override protected void onSaveInstanceState(Bundle outState) {
	 super.onSaveInstanceState(outState); Bundle savedState;
	 savedState = new Bundle();
 };
 
 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); me = this;
		// A null bundle means a new launch rather than a recreation such as a rotation, so only
		// then are the static selection and counter reset.
		yes_first_started = (savedInstanceState == null ? true : false);
		if (yes_first_started) {
			selected_list_index = 0;
			cn_video_played = 0;
		}
		
		
		try {
		// requestWindowFeature has to come before setContentView below or Android throws; the try
		// leaves the default window if it fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE); Window wnd; wnd =  this.getWindow();
		if (wnd != null) {
			wnd.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		} catch (Exception ex) {}
		
		setContentView(R.layout.my_files);

		
		// The two buttons are passed with video first and photo second, then set to the current
		// V.photo_or_video mode.
		radioGrupClass = new RadioGrupClass(new RadioButton[] { (RadioButton) findViewById(R.id.rb_video), (RadioButton) findViewById(R.id.rb_photo) } );
		radioGrupClass.setup_RadioButton_arr(V.photo_or_video);
		toggle =  (RadioGroup) findViewById(R.id.toggle);
		if (toggle != null) {
			toggle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) { 
	            	// Reads the newly checked button, re-applies it to the group, stores it as the
	            	// global mode, then saves the mode and starts a rescan.
	            	int tek_checked; tek_checked = radioGrupClass.get_checked_RadioButton(); radioGrupClass.setup_RadioButton_arr(tek_checked);
	            	V.photo_or_video = tek_checked;
	            	on_click_photo_or_video(V.photo_or_video);
	    		}
	        });
		}
		im_menu = (ImageView) findViewById(R.id.im_menu);
		if (im_menu != null) {
			im_menu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new ShowPopMenu4Archive(MyFilesApp.this, MyFilesApp.this, v);
				}
			});
		}
		
		// Reset first because the field is static and would otherwise keep the value from an
		// earlier instance.
		sub_folder_for_camera = null;
		Intent intent; intent =  getIntent();
		if (intent != null) {
			sub_folder_for_camera = intent.getDataString();
		}
		if (MU.S_empty(sub_folder_for_camera)) {
			sub_folder_for_camera = "";
		}
		
		// Checked once here; the cached result decides both the scan source and the free-space
		// query for this instance.
		externalstorage_folder_exists = Externalstorage.check_externalstorage(MyFilesApp.this);
		
		id_layout_menu_title = (RelativeLayout) findViewById(R.id.id_layout_menu_title);
		TextView id_my_files_title; id_my_files_title = (TextView) findViewById(R.id.id_my_files_title);
		if (id_my_files_title != null) {
			id_my_files_title.setTextColor(Color.WHITE);
		}
		
		
		id_my_files_menu_title = (TextView) findViewById(R.id.id_my_files_menu_title);
		if (id_my_files_menu_title != null) {
			id_my_files_menu_title.setTextColor(Color.WHITE);
			id_my_files_menu_title.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MyFilesApp.this.on_click_files_menu_title();
				}
			});
		}
		
		
		// Kept hidden until the first refresh_listview decides whether the list is empty.
		id_layout_no_files = (RelativeLayout) findViewById(R.id.id_layout_no_files);
		if (id_layout_no_files != null) {
			id_layout_no_files.setVisibility(View.INVISIBLE);
		}
		
		
		im_basket = (ImageView) findViewById(R.id.im_basket);
		if (im_basket != null) {
			im_basket.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Position -1 asks for every file in file_list to be deleted;
					// after_delete_file_runn then refreshes the free-space title.
					MyFilesApp.this.show_delete_files(MyFilesApp.this, mHandler, -1, after_delete_file_runn);
				}
			});
		}
		
		
		ImageView im_setup; im_setup = (ImageView) findViewById(R.id.im_setup);
		if (im_setup != null) {
			im_setup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The parsed pref_header_disk string is sent as the intent data of the
					// settings screen.
					Uri uri; uri = Uri.parse(MU.s(MyFilesApp.this, R.string.pref_header_disk));
					MU.Call_activity(MyFilesApp.this, SettingsActivity.class, uri);
				}
			});
		}

		
		im_folder = (ImageView) findViewById(R.id.im_folder);
		if (im_folder != null) {
			im_folder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					show_folder(MyFilesApp.this, sub_folder_for_camera, mHandler);
				}
			});
		}
		
		id_ListView = (ListView) findViewById(R.id.id_ListView);
		AdapterView.OnItemClickListener presser = new AdapterView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> parent,
					View view,
					int position,
					long id) {
					// The index is stored before the redraw so invalidateViews highlights the
					// clicked row before the viewer starts.
					set_hit_pos(position);
					id_ListView.invalidateViews();
					
					play_file();
			} };
		if (id_ListView != null) {
			id_ListView.setOnItemClickListener(presser);
		}
		
		// Only the button backgrounds are applied here, with no animation; the first scan comes
		// from onResume.
		set_controls_photo_or_video(false);
	}
	
	
	
	 
	
	
	/**
	 * MainActivity.runn_after_permission runs whether the first permission was granted, denied or
	 * the result array was empty. Exceptions are swallowed.
	 */
	public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
		try {
	        if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	           if (MainActivity.runn_after_permission != null) {
	        	   MainActivity.runn_after_permission.run();
	           }
	        } else { 
	        	if (MainActivity.runn_after_permission != null) {
	        		MainActivity.runn_after_permission.run();
	        	}
	        	
	        }
		} catch (Exception ex) {}	 
	}
	
	
	
	
	private void set_hit_pos(int position) {
		selected_list_index = position;
	}

	
	/**
	 * The scan runs on a new thread because it lists files or queries a document provider.
	 * delayMillis delays only the list refresh posted after the scan.
	 */
	public void upate_file_list(final long delayMillis) {
		Thread thr; thr = new Thread(){ public void run(){ do_upate_file_list(delayMillis); } }; thr.start();
	}
	
	
	
	private void do_upate_file_list(long delayMillis) {
		String folder = null;
		// folder stays null in document-tree mode, where get_file_list_ ignores it and reads
		// Externalstorage.sd_card_uri instead.
		if (externalstorage_folder_exists == 0) {
			folder = MU.choose_folder_for_archive(V.disk_space_allocation_index);
		}
		what_sd_folder = folder;
		int mode = V.photo_or_video;
		String ext_to_use;
		ext_to_use = V.MP4_EXT;
		// Mode 1 selects JPEG files; any other value selects MP4.
		if (mode == 1) {
			ext_to_use =V.JPEG_EXT;
		}
		// file_list is replaced as a whole, never edited in place. This runs on a worker thread,
		// and the list view is refreshed later on the handler's thread. A scan overtaken by a
		// photo/video switch leaves the list to the newer scan.
		List<File_Info_Class> new_list = get_file_list_(this, folder, sub_folder_for_camera, ext_to_use, true, externalstorage_folder_exists);
		if (mode == V.photo_or_video) file_list = new_list;
		
		// The refresh is posted to the main-thread handler because views must not be touched from
		// this worker thread.
		mHandler.postDelayed(refresh_listview_runn, delayMillis);
	}
	
	
	
	
	final Runnable refresh_listview_runn = new Runnable() { public void run() {
		refresh_listview();
	} };
	

	
	
	private void refresh_listview() {
	int visi; visi = View.INVISIBLE;
	// An empty or null list shows the no-files panel, and the list, basket and folder icons get
	// the opposite visibility. With 3 files, the panel is INVISIBLE and the others are flipped to
	// visible.
	if (get_cn_file_list() == 0) {
		visi = View.VISIBLE;
	}
	
	if (id_layout_no_files != null) {
		id_layout_no_files.setVisibility(visi);
	}
	
	visi =  MU.get_opposit_visibility(visi);
	if (id_ListView != null) {
		id_ListView.setVisibility(visi);
	}
	if (im_basket != null) {
		im_basket.setVisibility(visi);
	}
	if (im_folder != null) {
		im_folder.setVisibility(visi);
	}
	
			
		List<File_Info_Class> values;
		values = null;
		if (file_list != null) {
			values = file_list;
		}
		MyAdapter adapter;
		adapter = null;
		if (values != null) {
			adapter = new MyAdapter(values);
		}
		// A null adapter empties the list view when the last scan found no local folder.
		id_ListView.setAdapter(adapter);
		err = 0;
	}	
    /**
     * Binds each File_Info_Class to a row_my_files row. It keeps the list it was built with, so a
     * later scan that replaces file_list shows only after the next refresh_listview creates a new
     * adapter.
     */
    class MyAdapter extends ArrayAdapter<File_Info_Class> {
    	public class ViewHolder {
			TextView the_title;
		}
    	 List<File_Info_Class> list;
        MyAdapter(List<File_Info_Class> objects) {
        	super(MyFilesApp.this, R.layout.row_my_files, objects);
        	list = objects;
        }
        
        /**
         * A recycled row is reused as is, and a new one is inflated only when none is given. A
         * failure while getting the row returns null.
         */
        public View getView(int position, View convertView, ViewGroup parent) { 	
        	if (parent == null) { return null; }
        	try {
        		if (convertView == null) { convertView = newView(parent); }
        		bindView(position, convertView);
        	} catch (Exception ex) { return null; }
        	
        	
        	try {
	        	RelativeLayout id_row = (RelativeLayout)convertView.findViewById(R.id.id_row);
	        	TextView the_title =  (TextView) convertView.findViewById(R.id.label_title);
	        	ImageView im_icon;
	        	im_icon = (ImageView) convertView.findViewById(R.id.im_icon);
	        	File_Info_Class fic;
	        	fic = list.get(position);
	 			if (the_title != null) {
	 				the_title.setText(fic.title_in_list);
	 				the_title.setTextColor(Color.BLACK);
	 			}
	 			int im_res;
	 			im_res = R.drawable.mp4_26;
	 			// The icon follows the global mode at draw time, not the file, so every row shows
	 			// the same icon.
	 			if (V.photo_or_video == 1) {
	 				im_res = R.drawable.jpeg25;
	 			}
	 			im_icon.setImageDrawable(getResources().getDrawable(im_res));
	 			
	 			if (id_row != null) {
	 				// highlight the selected row
	 				int cl; cl = -13091;
	 				if (selected_list_index != position) {
	 					cl = 9;
	 				}
	 				id_row.setBackgroundColor(cl);
	 			}
	 			// Sizing is posted to run after getView has returned, once the row is placed in
	 			// the list and its child widths can be read.
	 			mHandler.post(new PropClass(position, convertView));
	 			
        	} catch (Exception ex) {}
 			return convertView;
        }
        
        
        private String get_item_title(int position) {
        	File_Info_Class fic;
        	fic = list.get(position);
        	return fic.title_in_list;
        }
        
        
        /**
         * Deferred per-row work: it draws a red separator where the date part of the title changes
         * from the row above, and in video mode it sizes the duration bar.
         */
        private class PropClass implements Runnable {
        	int position;
        	View row;
        	/**
        	 * Scales the width left over after the icon and title when sizing the duration bar.
        	 */
        	float coeff = (float) 1.5;
        	PropClass(int the_position, View the_row) { position = the_position; row = the_row; }
        	public void run() {
        		try {
        		File_Info_Class fic; fic = list.get(position);
        		if (fic == null) {
        			return;
        		}
        		RelativeLayout id_row = (RelativeLayout) row.findViewById(R.id.id_row);
        		TextView layout_duration = (TextView) row.findViewById(R.id.id_layout_duration);
        		ImageView im_icon = (ImageView) row.findViewById(R.id.im_icon);
        		TextView  the_title = (TextView) row.findViewById(R.id.label_title);
        		RelativeLayout id_redline = (RelativeLayout)row.findViewById(R.id.id_redline);
        		
        		boolean its_break_by_date; its_break_by_date = is_break_by_date(position);
        		if (id_redline != null) {
        			int red_res = R.drawable.rect_empty;
        			if (its_break_by_date) {
        				red_res = R.drawable.rect_red;
        			}
        			id_redline.setBackgroundDrawable(getResources().getDrawable(red_res));
        		}
        		
        		
        		boolean shown;
        		shown = false;
        		if (V.photo_or_video == 0) {
        			shown = true;
        		}
        				
        		
        		MU.set_visi(layout_duration, shown);
        		// Without both views nothing can be sized; in photo mode the bar was just hidden,
        		// so there is nothing more to do.
        		if (layout_duration == null || id_row == null) {
        			return;
        		}
        		if (!shown) {
        			return;
        		}
        		// Leftover width is 1.5 × (row width − (10 + icon width + title width)). A 1000 px
        		// row with a 50 px icon and a 400 px title gives 1.5 × 540 = 810.
        		int want_one_hour_width; want_one_hour_width = 10;
        		if (im_icon != null) {
        			want_one_hour_width += im_icon.getWidth();
        		}
        		if (the_title != null) {
        			want_one_hour_width += the_title.getWidth();
        		}
        		
        		int file_long_sec = fic.file_long_sec;
        		want_one_hour_width = (int) (coeff *  (id_row.getWidth() - want_one_hour_width));
        		id_row.getHeight();
        		// A positive maximum is required because it is the divisor below.
        		if (V.Max_long_video_file_sec > 0) {
	        		// duration bar width proportional to the video length
	        		int new_width; new_width = file_long_sec * want_one_hour_width / (int)  V.Max_long_video_file_sec;
	        		err = 0;
	        		RelativeLayout.LayoutParams lp; lp = (RelativeLayout.LayoutParams) layout_duration.getLayoutParams();
	        		lp.width = new_width;
	        		layout_duration.setLayoutParams(lp);
	        		layout_duration.requestLayout();
        		}
        		} catch (Exception ex) {
        			s_err = ex.toString();
        			err = 0;
        		}
        		
        	}
        	
        	/**
        	 * Returns the title up to its first double space, trimmed; "abc  def" gives "abc". A
        	 * title without a double space is returned whole and trimmed, and null gives null.
        	 */
        	private String get_date_only(String title_in_list) {
        		if (title_in_list == null) { return null; }
        		String res; res = null;
        		try {
        		String[] parts = title_in_list.split("  ");
        		if (parts.length > 0) {
        			res = parts[0];
        			res = res.trim();
        		}
        		
        		} catch (Exception ex) {}
        		return res;
        	}
        	
        	/**
        	 * The first row never starts a group. Later rows compare their date parts
        	 * case-insensitively with the row above, and a missing part counts as no break.
        	 */
        	private boolean is_break_by_date(int position) {
        		int prev_pos; prev_pos = position - 1;
        		if (prev_pos < 0) {
        			return false;
        		}
        		
        		try {
        		File_Info_Class fic1 = list.get(position);
        		File_Info_Class fic0 = list.get(prev_pos);
        		String title1 = fic1.title_in_list;
        		String title0 = fic0.title_in_list;
        		
        		String date1 = get_date_only(title1);
        		String date0 = get_date_only(title0);
        		err = 0;
        		if (date1 == null || date0 == null) { return false; }
        		return !date1.equalsIgnoreCase(date0);
        		} catch (Exception ex) {}
        		return false;
        	}
        }
        
        
        
        /**
         * Inflating with the parent supplies layout params, but attachToRoot is false because the
         * ListView attaches the row itself.
         */
        private View newView(ViewGroup parent) { 
        	LayoutInflater li; View row;
        	if (parent == null) { return null; }
        	try {
		    li = getLayoutInflater();
          	 row = li.inflate(R.layout.row_my_files, parent, false);
			return row;
        	} catch (Exception ex) { return null; }
        }
        private void bindView(int position, View row) {
  		}
       
      }
    
    /**
     * Video mode starts AppPlay with no data and counts the launch; photo mode opens
     * App_Image_Viewer on a file URI built from AppPlay.get_full_path.
     */
    private void play_file() {
    	if (V.photo_or_video == 0) {
    		MU.Call_activity(MyFilesApp.this, AppPlay.class, null);
    		cn_video_played++;
    	} else {
    		String path;
    		path = AppPlay.get_full_path();
    		MU.Call_activity(MyFilesApp.this, App_Image_Viewer.class,  Uri.parse("file:///" + path));
    	}
    }
	
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) { super.onRestoreInstanceState(savedInstanceState);
    	
    }
    
    
	/**
	 * One list entry. title_in_list is the display text with the extension or suffix cut off,
	 * full_path is a file path or a content URI string, and file_long_sec is -1 when no duration
	 * was parsed.
	 */
	public static class File_Info_Class {
		public String title_in_list;
		public String full_path;
		int file_long_sec;
		public File_Info_Class(String the_title_in_list, String the_full_path,  int the_file_long_sec) {
			title_in_list = the_title_in_list; full_path = the_full_path;  file_long_sec = the_file_long_sec;
		}
	}
	
	
	 /**
	  * Collects matching files from one of two sources. In document-tree mode these are the
	  * non-directory children of the tree root, or of the child named subDir. Otherwise they are
	  * the names in coreDir/subDir. After sorting, each entry becomes a File_Info_Class if its
	  * title contains ext_file and its path passes check_legal_path.
	  */
	 public static List<File_Info_Class> get_file_list_(Context context,  String coreDir, String subDir, String ext_file,
			 boolean it_records, int the_externalstorage_folder_exists) { 
		 List<File_Info_Class> file_Info_List = new ArrayList<File_Info_Class>();
		 File_Info_Class file_info_class = null;
		 err = 0;
		 try {
			 String[] fileNames; 
			 if (the_externalstorage_folder_exists == 1) {
				 DocumentFile sd_dir = DocumentFile.fromTreeUri(context, Externalstorage.sd_card_uri);
				 DocumentFile found_file = MU.S_empty(subDir) ? sd_dir : sd_dir.findFile(subDir);
				 // A missing subfolder in the tree gives an empty list, while a missing local
				 // folder gives null below.
				 if (found_file == null) { return file_Info_List; }
                 DocumentFile[] files = found_file.listFiles();
                 List<String> theNamesOfFiles = new ArrayList<String>();
                 for (DocumentFile file : files) {
                     if (!file.isDirectory()) {
                         file.getName();
                         theNamesOfFiles.add(file.getUri().toString());
                     }
                 }

                 fileNames = new String[theNamesOfFiles.size()];
                 for(int i = 0; i < theNamesOfFiles.size(); i++) {
                     fileNames[i] = theNamesOfFiles.get(i);
                 }
                 
              } else {
			 File dir = new File(coreDir, subDir);
			 // Returns null rather than an empty list, which refresh_listview and get_cn_file_list
			 // both accept.
			 if (!dir.isDirectory()) { return null; }
			  fileNames = dir.list();
              }
			 
			 	// In tree mode the whole URI strings are compared, so their common prefix does not
			 	// affect the order.
			 	Arrays.sort(fileNames, new Comparator<String>() {
		          public int compare(String entry1, String entry2) {
		        	  int cmp_res = entry1.compareTo(entry2);
		        	  if (SORT_BY_DATE) return -cmp_res;
		        	  return cmp_res;
		          	
	          } });
	          
	          for (String entry : fileNames) { 
	        	  String full_path; 
	        	  full_path = entry;
	        	  if (the_externalstorage_folder_exists == 1) {
	        		  full_path = Externalstorage.convert_from_uri_2_stroka(entry);
	        	  }
	        	  
	        	  String title_in_list = Utils.scan_to_first_symbol_from_end(full_path, '/', ':');
	        	  // indexOf matches the extension anywhere in the title, not only at its end;
	        	  // titles without it are skipped.
	        	  int i = title_in_list.indexOf(ext_file); 
	        	  String str = "";
	  			 if (i != -1) {
	  				 int file_long_sec; file_long_sec = -1;
	  				if (it_records) {
	  					 // record name: title, then "___", the duration and the seconds marker
	  					 int j = title_in_list.indexOf("___");
	  					 if (j != -1) {
	  						 StringBuilder sb = new StringBuilder(title_in_list);
	  						 // StringBuilder.delete clamps its end to the length, so 2000 simply
	  						 // means everything from "___" onward.
	  						 str = sb.delete(j, 2000).toString();
	  						 int k = title_in_list.indexOf(MU.get_substr_seconds_in_file(context));
	  						 if (k != -1) {
	  							// For a title "name___125" followed by the seconds marker and the
	  							// extension, str is "name", substring(j, k) is "___125", and
	  							// dropping the three underscores leaves 125 seconds.
	  							String hour_min_sec = title_in_list.substring(j, k);
	  							StringBuilder sb2 = new StringBuilder(hour_min_sec);
	  							hour_min_sec = sb2.delete(0, 3).toString();
	  							file_long_sec = MU.Int_from_Str(hour_min_sec);
	  							err = 0;
	  						 }
	  					 }
	  					} else {
	  						 // Without record parsing, the title is cut at the start of the
	  						 // extension.
	  						 StringBuilder sb = new StringBuilder(title_in_list);
	  						 str = sb.delete(i, 400).toString();
	  					 }
	  				
	  					full_path = coreDir + subDir + V.FILE_SEPAR + title_in_list;
	  					if (the_externalstorage_folder_exists == 1) {
	  						// Tree entries keep their content URI string as the path, so
	  						// delete_file can route them through DocumentFile via is_uri.
	  						full_path = entry;
	  					}
	  					if (Externalstorage.check_legal_path(full_path)) {
	  						file_info_class = new File_Info_Class(str, full_path, file_long_sec);
	  						file_Info_List.add(file_info_class);
	  					}
	  			 }
	      }
		 } catch (Exception ex) {
			 s_err = ex.toString();
			 err = 0;
		 }
		
		return file_Info_List;
	 }
	/**
	 * Position -1 means all files and uses the general title; a single position uses the video or
	 * photo title for the current mode.
	 */
	public String get_delete_title(Context context, int position_in_list_to_delete) {
		String delete_all_title;
    	delete_all_title = MU.s(context, R.string.delete_files);
    	if (position_in_list_to_delete !=  -1) {
    		if (V.photo_or_video == 0) {
    			delete_all_title = MU.s(context, R.string.delete_video);
    		} else {
    			delete_all_title = MU.s(context, R.string.delete_photo);
    		}
    	}
    	return delete_all_title;
	}
    /**
     * Shows a confirm dialog; its yes action deletes on a worker thread. The mHandler parameter
     * hides the field of the same name.
     */
    public void show_delete_files(final Context context, android.os.Handler mHandler,
    		final int position_in_list_to_delete, 
    		final Runnable after_deleted_runn) {
    
    	String delete_all_title, title_toast;
    	delete_all_title = get_delete_title(context, position_in_list_to_delete);
    	title_toast = delete_all_title;
    	if (position_in_list_to_delete !=  -1) {
    		if (V.photo_or_video == 0) {
    			title_toast = MU.s(context, R.string.delete_video);
    		} else {
    			title_toast = MU.s(context, R.string.delete_photo);
    		}
    	}
    	
    
    	
    Runnable yes_runn;
    yes_runn = new Runnable() { public void run() {
    	MyFilesApp.this.delete_files(position_in_list_to_delete, after_deleted_runn);
    } };
   
    
    
    new CallDialog(context,  title_toast,
			mHandler,
			yes_runn,
			null, null, title_toast,   null, null, null, null, -1,  null, -1, null);	
    
    }
    
    
    

	 /**
	  * Runs on the delete worker thread, so it goes through show_my_files_menu_title, which posts
	  * to the main thread.
	  */
	 final Runnable after_delete_file_runn = new Runnable() { public void run() {
	 	MyFilesApp.this.show_my_files_menu_title();
	 } };
    private void delete_files(final  int position_in_list_to_delete, 
    		final Runnable after_deleted_runn) {
    	Thread thr; thr = new Thread(){ public void run(){ do_delete_files(position_in_list_to_delete, after_deleted_runn); } }; thr.start();
    }
    
    
    
    
  /**
   * Returns null for a negative or too-large index instead of throwing.
   */
  public static  String get_full_path(int position_in_list_to_delete) {
  	String full_path;
  	full_path = null;
  	if (position_in_list_to_delete < MyFilesApp.file_list.size()) {
  		if (position_in_list_to_delete >= 0) {
  	File_Info_Class fi;
  	fi = MyFilesApp.file_list.get(position_in_list_to_delete);
  	full_path = fi.full_path;
  		}
  	}
  	return full_path;
  }
  
  
  
  
  public static  String get_title_of_file_in_list(int position_in_list_to_delete) {
	  	String title;
	  	title = null;
	  	if (position_in_list_to_delete < MyFilesApp.file_list.size()) {
	  		if (position_in_list_to_delete >= 0) {
	  	File_Info_Class fi;
	  	fi = MyFilesApp.file_list.get(position_in_list_to_delete);
	  	title = fi.title_in_list;
	  		}
	  	}
	  	return title;
	  }
    
    /**
     * Deletes one indexed file, or every entry of the current file_list. It then starts a rescan
     * with no delay; the callback runs right after on this thread and may finish before the new
     * scan does.
     */
    private void do_delete_files( int position_in_list_to_delete,
    		final Runnable after_deleted_runn) {
   		try {
   			if (position_in_list_to_delete !=  -1) {
   				delete_file(this, get_full_path(position_in_list_to_delete));
   			err = 0; } else {
   				for (File_Info_Class fi: MyFilesApp.file_list) {
   					delete_file(this, fi.full_path);
   				}
   				
   			}
   			upate_file_list(0);
   			if (after_deleted_runn != null) {
   				after_deleted_runn.run();
   			}
   			
   		} catch(Exception e) {}
   		
    }
    
    /**
     * Content URIs are deleted through DocumentFile and report its result. Plain paths go to
     * MU.file_delete and return false whatever happens. Exceptions also give false.
     */
    public  static  boolean delete_file(Context context, String path) {
    	  boolean res; res = false;
    	try {
    	if (!is_uri(path)) {
    		MU.file_delete(path);
    	} else {
    		Uri uri; uri = Uri.parse(path);
    		DocumentFile df; df =  DocumentFile.fromTreeUri(context, uri);
    		res = df.delete();
    	} } catch (Exception ex) { s_err = ex.toString(); s_err = ""; }
    	return res;
    }
    
    
    /**
     * Treats a null list as empty.
     */
    public static int get_cn_file_list() {
    	try {
    		if (file_list != null) {
    			return file_list.size();
    		}
    	} catch (Exception ex) {}
    	return 0;
    }


	
	 public void onActivityResult(
		      int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    // Cancelled or failed results are dropped; only RESULT_OK reaches Externalstorage with
		    // its request code.
		    if (resultCode != RESULT_OK) {
		      return;
		    }
		    Externalstorage.onActivityResult(this, requestCode, data);
		  }

	
	
	/**
	 * The path is first passed through Externalstorage.convert_from_uri_2_stroka, then tested for
	 * "content:"; null counts as not a URI.
	 */
	public static boolean is_uri(String path) {
		if (path == null) { return false; }
		String res;
		res = Externalstorage.convert_from_uri_2_stroka(path);
		return res.contains("content:");
	}


private void on_click_files_menu_title() {
	// Flips between 1 and 0. Because the field starts at 1, the first tap hides the title bar;
	// showing it again refreshes the free space.
	my_files_menu_title_visibility = 1 - my_files_menu_title_visibility;
	int visi;
	visi = View.INVISIBLE;
	if (my_files_menu_title_visibility == 1) {
		visi = View.VISIBLE;
	}
	if (id_layout_menu_title != null) {
		id_layout_menu_title.setVisibility(visi);
		if (visi == View.VISIBLE) {
			show_my_files_menu_title();
		}
	}
}
int my_files_menu_title_visibility = 1; //visible
/**
 * Order matters: apply the SD-card permission state, rescan, refresh the free-space title, then
 * show any pending allocation warning.
 */
final Runnable runn_after_STORAGE_permission = new Runnable() { public void run() {
	SettingsActivity.on_sd_card_permission(MyFilesApp.this);
	
	upate_file_list(0);
	
	show_my_files_menu_title();
	  check_non_legal_disk_space_allocation_index();
} };




/**
 * Posted so it can be called from worker threads.
 */
private void show_my_files_menu_title() {
	Runnable runn; runn = new Runnable() { public void run() {
		MyFilesApp.this.do_show_my_files_menu_title();
	} };
	mHandler.post(runn);
}


private void do_show_my_files_menu_title() {
	long free_mem;
	free_mem = SpaceCleanerClass.get_free_mem(MyFilesApp.this, what_sd_folder, externalstorage_folder_exists);
	// A negative value hides the title bar. 512 gives the text " 512 MB " followed by the
	// free_space string.
	if (free_mem >= 0) {
		String txt;
		txt = " " + free_mem + " MB " +  MU.s(this, R.string.free_space) + " ";
		if (id_my_files_menu_title != null) {
			id_my_files_menu_title.setText(txt);
			
		}
		if (id_layout_menu_title != null) {
			id_layout_menu_title.setVisibility(View.VISIBLE);
		}
	} else {
		id_layout_menu_title.setVisibility(View.INVISIBLE);
	}
	
}




/**
 * Inflates the resource without a parent and adds it full screen over the current content; it
 * returns false only when an exception occurs.
 */
static public boolean add_overlay(Activity activity, int rs) {
	try {
	      boolean yes; yes = true;
	    LayoutInflater li;
	    View v;
	    li = LayoutInflater.from(activity);
	    v = null;
	    if (li != null) {
	    	v = li.inflate(rs,  null);
	    }
	    if (v != null) {
	    	activity.addContentView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	    }
	    
	    yes = true;
	    return yes;
		
	} catch (Exception ex) {
		err = 0;
		return false;
	}
	
}

@Override
public void onPause() {
	paused = true;
	super.onPause();
}
@Override
public void onResume() {
	paused = false;
	  // Every resume rescans, so files recorded or removed elsewhere appear. Posting lets onResume
	  // finish first.
	  mHandler.post(runn_after_STORAGE_permission);
	MainActivity.create_banner_adv(MyFilesApp.this, mHandler);
	super.onResume();
}


public void onDestroy() {
	me = null;
	try { 	MainActivity tst; tst = MainActivity.me;
		}  catch (Exception ex) {
		}
	super.onDestroy();
}
boolean paused = false;


/**
 * Posted so the dialog opens on the main thread after the current work.
 */
private void check_non_legal_disk_space_allocation_index() {
	Runnable runn; runn = new Runnable() { public void run() {
		MyFilesApp.this.do_check_non_legal_disk_space_allocation_index();
	} };
	mHandler.post(runn);
}
private void do_check_non_legal_disk_space_allocation_index() {
	if (!SettingsActivity.Need_show_warning_non_legal_disk_space_allocation_index) { return; }
	// The flag is cleared before the dialog, so the warning shows at most once per time it is set.
	SettingsActivity.Need_show_warning_non_legal_disk_space_allocation_index = false;
	SettingsActivity.show_info(this,  MU.s(this,  R.string.pref_title_Disk_space_allocation_info), mHandler, null, null, null, 0);
}


private void on_click_photo_or_video(int the_photo_or_video) {
	V.photo_or_video = the_photo_or_video;
	// Saves the mode under the Photo string as key before the rescan triggered below.
	SettingsActivity.Save_int_pref(null,  MU.s(this, R.string.Photo), the_photo_or_video);
	set_controls_photo_or_video(true);
	
}
private void set_controls_photo_or_video(boolean animate) {
	try {
	Button te_select, te_not_select;
	te_select = id_video;
	te_not_select = id_photo;
	if (V.photo_or_video == 1) {
		te_select = id_photo;
		te_not_select = id_video;
	}
	if (te_select != null) {
		if (te_not_select != null) {
			te_select.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_blue_rosy));
			te_not_select.setBackgroundDrawable(getResources().getDrawable(R.drawable.rect_blue));
		}
	}
	if (animate) {
		// Animate is true only on a user switch, which also triggers a full rescan and title
		// refresh on the calling thread.
		this.runn_after_STORAGE_permission.run();
		AnimateClass animateClass;
		animateClass = new AnimateClass(this, R.anim.animate_web_fast_rotate, null, 300L);
		animateClass.make_anim_ifNeed(te_select);
	}
	} catch (Exception ex) {}
	
}


@Override
public void onBackPressed() {
	Runnable runnable; runnable = new Runnable() { public void run() {
		MyFilesApp.this.finish();
	} };
	// With files listed, finishing waits on the interstitial routine; an empty list finishes at
	// once.
	if (get_cn_file_list() > 0) {
		MainActivity.show_inter_adv_IfCan(ADIronS.FROM_ARCHIVE, runnable);
	}  else {
		runnable.run();
	}
}




/**
 * Without public storage, the dialog offers the disk-allocation settings. Otherwise it shows the
 * folder path, decoded when Externalstorage can do so and raw when that returns null, and opens
 * the folder on confirm.
 */
public  static void  show_folder(final Activity d_activity, final String sub_folder_for_camera, android.os.Handler mHandler) {
	int no_public_memory; 
	no_public_memory = 0;
	if (Externalstorage.check_externalstorage(d_activity) == 0) {
		no_public_memory = 1;
	}
	
	
	String text, title;
	text = "";
	title = MU.s(d_activity, R.string.film_folder);
	String text_button; text_button = MU.s(d_activity, R.string.show_film_folder);
	Runnable yes_runn;
	yes_runn = null;
	if (no_public_memory == 1) {
		text_button = MU.s(d_activity, R.string.select_public_memory);
		text = MU.s(d_activity, R.string.select_public_memory_comment) + "\n\n";
		yes_runn = new Runnable() { public void run() {
			Uri uri; uri = Uri.parse(MU.s(d_activity, R.string.pref_title_Disk_space_allocation));
			MU.Call_activity(d_activity, SettingsActivity.class, uri);
		} };
		
	} else {
	String folder;
	folder = Externalstorage.get_sd_folder(d_activity, sub_folder_for_camera);
	String folder_from_uri;
	folder_from_uri = Externalstorage.decode_sd_folder(d_activity, folder);
	if (folder_from_uri != null) {
		folder = folder_from_uri;
	}
	 text = "\n" + folder + "\n";
	 yes_runn = new Runnable() { public void run() {
		 Externalstorage.openFolder2(d_activity, sub_folder_for_camera);
	 } };
	}
	
	
	new CallDialog(d_activity,  title,
			mHandler,
			yes_runn,
			null, text, text_button,   null, null, null, null, -1,  null, -1, null);	
	
}




private void show(String msg) {
	int dur; dur = 0;
	MU.Show_toast(getApplicationContext(), msg, dur, "L");
}






}
