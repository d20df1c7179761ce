/*
 * Finds and keeps a writable folder that the user granted through the Storage Access Framework,
 * and turns its content URIs into readable names or loadable paths. The persisted permissions that
 * check_exists_externalstorage_folder reads are created in onActivityResult, after openFolder
 * launches the system tree picker. check_externalstorage caches the found tree in the static
 * sd_card_uri, and openFolder2 then reads that field. Errors are caught throughout; they only set
 * err to 0, and the caller gets null or the default value.
 */
package am.am.archive;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.peltanex.usby4.R;

import za.za.core.MU;

public class Externalstorage {
  public static Uri sd_card_uri=null; // SD CARD  --> content://com.android.externalstorage.documents/tree/3150-3931%3A
  
  static int err;
  static String s_err;
  
  static final Object mSync = new Object();
  Activity activity;
  Context mcontext;
  
  /**
   * The same code must reach both openFolder and onActivityResult, so the host activity can route
   * the picker result back here.
   */
  static int OPEN_FOLDER_REQUEST_CODE=11;
  
  /**
   * When no tree is granted and an activity is given, the picker is launched, but the method does
   * not wait for it: it still returns null. The grant only shows up on a later call, once
   * onActivityResult has persisted it.
   */
  public static Uri check_externalstorage_folder(Context context, Activity a) {
    Uri res=null;
     try {
      res=check_exists_externalstorage_folder(context);
       if ( res == null && a != null )
        openFolder(a);
      
     } catch (Exception e) {
    	 err=0;
     }
     
     
     return res;
  }
  //-
  
  // Check if one or more folders are persistent right of entry.
public static Uri check_exists_externalstorage_folder(Context context) {
  // res=content://com.android.externalstorage.documents/tree/3150-3931%3A
  Uri res=null;
  try {
      // Permissions are sorted newest first, so the most recently granted tree wins. Entries whose
      // decoded URI contains "providers.downloads" are skipped. The first remaining entry with
      // write access is returned. The method returns null when none qualifies or anything throws.
      List<UriPermission> permissionList = context.getContentResolver().getPersistedUriPermissions();
      
      // newest first
      Collections.sort(permissionList, new Comparator<UriPermission>() {
          @Override
          public int compare(UriPermission lhs, UriPermission rhs) {
              long lhsMTime = lhs.getPersistedTime();
              long rhsMTime = rhs.getPersistedTime();
              return lhsMTime > rhsMTime ? -1 : (lhsMTime < rhsMTime) ? 1 : 0;
          }
      });
      
      // check:
      for (int i = 0; i < permissionList.size(); i++) {
          UriPermission item = permissionList.get(i);
          Uri uri = item.getUri();
          String url_str=convert_from_uri_2_stroka(uri.toString());
          boolean w=item.isWritePermission();
          
           if (url_str != null && (url_str.contains("providers.downloads.333445") || url_str.contains("providers.downloads")) ){
           } else {
             if ( w ) {
               return uri;
             }
           }
        }

      s_err="";

      } catch (Exception e) {
    	  err=0;
      }
    
    
   return res;
}

//-
public static void openFolder222(Activity a) {
}

//-
public static void openFolder(Activity a) {
  // called in check_externalstorage_folder
  try {
     Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE); // Смотри onActivityResult
    if ( a != null ) a.startActivityForResult(intent, OPEN_FOLDER_REQUEST_CODE);
    
  }
  catch (Exception ex) {
	  err=0;
  }
}

//-
public static boolean onActivityResult(Context context, int requestCode, Intent data) {
  int code = requestCode;
  boolean yes_onActivityResult=false;
  if ( code == OPEN_FOLDER_REQUEST_CODE ) {
    yes_onActivityResult=true;
    Uri treeUri=null;
    try {
      if (data != null) treeUri = data.getData();
      ContentResolver cResolver = context.getContentResolver();
      List<UriPermission> permissionList = cResolver.getPersistedUriPermissions();
      if ( treeUri != null )  {
        //treeUri is not null when choose at least one folder
        context.grantUriPermission(context.getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
        Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cResolver.takePersistableUriPermission(treeUri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      
    } catch (Exception e) {
    	err=0;
    } 
  }
  return yes_onActivityResult;
  
}
//-
public static String convert_from_uri_2_stroka(String stroka) {
  
  String res=stroka;
  if ( stroka == null ) return res;
  
  // content://com.android.externalstorage.documents/document/primary%3AVideos%2FAnd
  // externalstorage.documents/tree/3150-3931%3A%2FDCIM
  res = res.replaceAll("%20", " ");
  res = res.replaceAll("%3A", ":");
  res = res.replaceAll("%3a", ":");
  res = res.replaceAll("%2F", "/");
  res = res.replaceAll("%2f", "/");
  
  return res;
}

//-
public static int check_externalstorage(Context context) {
  int res=0;
  sd_card_uri=null;
 
if ( SettingsActivity.zapret_use_SAF_folder(-1) ) {
	  
  } else {
    sd_card_uri=Externalstorage.check_externalstorage_folder(context, null);
    if ( sd_card_uri != null ) res=1;
  }
  
  
   return res;
}
//-
  public static  String get_sd_folder(Context context, String sub_folder_for_camera) {
    // content://com.android.externalstorage.documents/tree/3150-3931%3A%2FCamera
    String folder=null;
    Uri found_uri=Externalstorage.check_exists_externalstorage_folder(context);
    boolean is_exists_external_storage=found_uri != null;
    try {
    if ( is_exists_external_storage ) {
      DocumentFile docFile = DocumentFile.fromTreeUri(context, found_uri);
      if ( sub_folder_for_camera != null ) {
        DocumentFile docFile3=docFile.findFile(sub_folder_for_camera);
        if ( docFile3 == null ) {
        	return null;
        } 
        docFile=docFile3;      
      }
      
      folder=docFile.getUri().toString();
      folder=Externalstorage.convert_from_uri_2_stroka(folder);
     
    } else {
    	  folder=MU.choose_folder_for_archive(0);
    }
    } catch (Exception e) {
    } 
    return folder;
}
  
  //-
public static String openFolder2(Activity a, String sub_folder_for_camera) {
    
    //content://com.android.externalstorage.documents/tree/3150-3931%3A/document/3150-3931%3A%2FCamera
    String folder=null;
    try {
      check_externalstorage(a);
      
      DocumentFile docFile = DocumentFile.fromTreeUri(a, sd_card_uri);
      DocumentFile docFile3=docFile.findFile(sub_folder_for_camera);
      if ( docFile3 == null ) {
      	return null;
      }
      docFile=docFile3;
      Uri uri2=docFile.getUri();
      folder=uri2.toString();
      Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
      if (a != null) a.startActivity(intent);
      
      } catch (Exception e) {
    	  err=0;
      }    
  return folder;
}

//-
public static String decode_sd_folder(Context context, String folder_name) {
  // content://com.android.externalstorage.documents/tree/3150-3931:\\/Camera
  String res=folder_name;
  
  if ( folder_name == null ) return res;
  
  String[] separated = folder_name.split("\\:");
  if ( separated.length >= 2 ) { 
    String catalog=MU.extract_str(separated[1], '/', true);  // 3150-3931 or primary
    if ( catalog == null ) return null;
    boolean is_internal=catalog.equalsIgnoreCase("primary");
    if ( is_internal ) {
      res=MU.s(context, R.string.memory_phone);
    } else {
      // external sd:
      res=MU.s(context, R.string.memory_sdcard);
    }
    if ( separated.length >= 3 ) {
      String catalog2=MU.extract_str(separated[2], '/', false);
      if ( catalog2 != null ) res=res + " -> " + catalog2;
      if ( separated.length >= 4 ) {
        String catalog3=MU.extract_str(separated[3], '/', true);
        if ( catalog3 != null ) res=res + " -> " + catalog3;
      }
    }
    
  }
 return res;
}

//-
public static String get_real_path(String path, boolean yes_convert_from_uri_2_stroka) {
    String res=path;
    res=convert_from_uri_2_stroka(res);
    String start_str = "";
    boolean is_external=!is_URI(res); // not content://...
    if ( is_external ) { start_str = "file:///"; }
    if ( yes_convert_from_uri_2_stroka ) {
      res=res; //res -- stroka
    } else {
    	res=path;
    }
    res=start_str + res;  // file:// . . .
    
    return res;
  }

//-
  public static boolean is_URI(String source) {
    
    if ( source == null ) return false;
    
    if ( source.contains("content:/") ) {
        return true;
      } else {
        return false;
      }
  }
  
  // true if the path is not a trashed file
public static boolean check_legal_path(String path) {
  boolean res=false;
	{
	    if ( path == null ) {
			      return res;
		      }
	    
	    res=!(path.contains("trashed-"));
	  }
 return res;
}
  
}
