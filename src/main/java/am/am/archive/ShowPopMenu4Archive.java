/*
 * Builds and shows a themed popup menu of archive actions anchored to a view, as soon as it is
 * constructed. The delete-all item is added only when the file list is non-empty, and the
 * show-folder and settings items always follow it, with order numbers counting up from 0. Clicks
 * are routed by item id to MyFilesApp or to SettingsActivity.
 */
package am.am.archive;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import net.peltanex.usby4.R;

import za.za.core.MU;

public class ShowPopMenu4Archive {
	Context cnt=null;
	View v=null;
	final int ID_Delete_all_files=10;
	final int ID_Settings=20;
	final int ID_ShowFolder=30;
	
	final int Menu_NONE=111;
	MyFilesApp filesApp;
	final Handler mHandler=new Handler();
  
  public ShowPopMenu4Archive(final Context cnt0, MyFilesApp archiveApp0, View v0) {
	  v=v0;
	  cnt=cnt0;
	  filesApp=archiveApp0;
	 
	  
	  show_popMenu();
	  
  }
  
  private void show_popMenu() {
	  Context wrapper5 = new ContextThemeWrapper(cnt, R.style.MePopupMenu); 
	    PopupMenu popMenu_2_down=new PopupMenu(wrapper5, v, Gravity.RIGHT);
	    
	    try {
	    popMenu_2_down.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

  
    @Override
    public boolean onMenuItemClick(MenuItem item) {
		    int id=item.getItemId();
		    boolean just_ret=true;
		    if ( id == ID_Settings ) {
		    	String lang_str=MU.s(cnt, R.string.pref_header_disk);
	        // The settings screen is opened with the disk header string parsed as a URI and passed
	        // as its data.
	        final Uri auth_uri = Uri.parse(lang_str);
	        MU.Call_activity(cnt, SettingsActivity.class, auth_uri);
	      } else if ( id == ID_Delete_all_files ){
	      	// Index -1 is passed here, where the image viewer passes the selected index, together
	      	// with the app's own after-delete callback.
	      	filesApp.show_delete_files(cnt, mHandler, -1, filesApp.after_delete_file_runn);
		    } else if ( id == ID_ShowFolder ) {
		    	MyFilesApp.show_folder(MyFilesApp.me, MyFilesApp.sub_folder_for_camera, mHandler);  
		    }	  
		   
		      
		    return just_ret;
		  }	
		  });
  	  
  	  int m=0;
	       // The title for the delete item comes from get_delete_title with the same -1 index used
	       // when the item is clicked.
	       if ( MyFilesApp.get_cn_file_list() > 0 ) {
	    	   String tst_file=filesApp.get_delete_title(cnt, -1);
	    	   popMenu_2_down.getMenu().add(Menu_NONE, ID_Delete_all_files, m, tst_file).setIcon(R.drawable.basket63);
	    	   m=m+1;
	    	 }


	    	  String tst_folder=cnt.getString(R.string.show_film_folder);
		      popMenu_2_down.getMenu().add(Menu_NONE, ID_ShowFolder, m, tst_folder).setIcon(R.drawable.im_folder);
		      m=m+1;
	    	 
		      String tst_settings=cnt.getString(R.string.files_settings);
	          popMenu_2_down.getMenu().add(Menu_NONE, ID_Settings, m, tst_settings).setIcon(R.drawable.settings80);

	    
	    try {
	    // setForceShowIcon exists only from API 29, so older devices show the menu as text only.
	    if (Build.VERSION.SDK_INT >= 29) {
	    	popMenu_2_down.setForceShowIcon(true);
	    	}
	    } catch (Exception e) {
	    }
	    
	    popMenu_2_down.show();
	    } catch (Exception e) {}
  }

	
}
