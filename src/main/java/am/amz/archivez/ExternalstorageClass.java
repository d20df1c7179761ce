/*
 * Manages a storage folder the user picks through the system document-tree picker (Storage Access
 * Framework) and turns its content URIs into paths and readable labels. openFolder launches the
 * picker with MY_OPEN_FOLDER_REQUEST_CODE; the activity must pass the result to onActivityResult,
 * which takes a persistable read/write grant so the choice survives restarts.
 * check_exists_externalstorage_folder then chooses the newest persisted writable grant that is not
 * a downloads provider, and check_externalstorage caches it in the static my_sd_card_uri, which
 * openFolder2 reads. Exceptions are caught throughout and surface as null or 0 results.
 */
package am.amz.archivez;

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

import za.za.maincore.MU2;

public class ExternalstorageClass {
    Activity activity;
    Context mcontext;
    /**
     * Must equal the code checked in onActivityResult, or the picked folder is never granted.
     */
    static int MY_OPEN_FOLDER_REQUEST_CODE=1110;
    /**
     * Set only by check_externalstorage; null when no usable grant exists or the settings check
     * forbids the picked folder.
     */
    public static Uri my_sd_card_uri;
    static int err;
    static String s_err;
    static final Object mSync = new Object();



    /**
     * When no folder is granted and an activity is given, this launches the picker but still
     * returns null; the new folder is found only on a later call, after onActivityResult has run.
     */
    public static Uri check_externalstorage_folder(Context context, Activity activity) {
        Uri uri=null;
        try {
            uri = check_exists_externalstorage_folder( context);
            if (uri==null && activity!=null) {
                try {
                    openFolder( activity);
                }catch (Exception e){err=0;}
            }
        }catch (Exception e) {
            uri=null;
            err=0;
        }

        return uri;
    }


    public static Uri check_exists_externalstorage_folder(Context context) {

        Uri tree_Uri=null;
        boolean is_find = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            List<UriPermission> persistedUriPermissions = contentResolver.getPersistedUriPermissions();
            // newest permission first
            Collections.sort(persistedUriPermissions, new Comparator<UriPermission>() {
                // Sorts descending by persisted time, so the loop tries the newest grant first;
                // times 100 and 200 put 200 first, and equal times keep no set order.
                public int compare(UriPermission uriPermission, UriPermission uriPermission2) {
                    long persistedTime = uriPermission.getPersistedTime();
                    long persistedTime2 = uriPermission2.getPersistedTime();
                    return persistedTime > persistedTime2 ? -1 : persistedTime < persistedTime2 ? 1 : 0;
                }
            });

            for (int i = 0; i < persistedUriPermissions.size(); i++) {
                UriPermission uriPermission = persistedUriPermissions.get(i);
                tree_Uri = uriPermission.getUri();

                String tree_Uri_String = tree_Uri.toString();
                // The decoded copy is used only for the downloads test; the URI returned is the
                // undecoded one.
                tree_Uri_String = convert_from_uri_2_stroka( tree_Uri_String);
                boolean can_write = uriPermission.isWritePermission(); // true=can write

                boolean is_downloads = false;
                if (tree_Uri_String!=null && ( tree_Uri_String.contains("providers.downloads.333445") || tree_Uri_String.contains("providers.downloads") ))
                    is_downloads=true;

                // Downloads-provider grants and read-only grants are skipped; the first remaining
                // grant wins.
                if (is_downloads ||can_write==false  ) {
                    //not_my_folder
                }
                else {
                    is_find = true;
                    break;
                }
            }
            if (!is_find)
                s_err="";

        }catch (Exception e) {
            err =0;
        }
        // When nothing matched, tree_Uri still holds the last grant examined, so it is cleared
        // here to return null.
        try {
            if (!is_find)
                tree_Uri=null;
        }catch (Exception e) {
            err =0;
        }

        return tree_Uri;
    }



    public static void openFolder222(Activity activity) {
    }

    // Call when (in MainActivity)
    // When having no Special Folder
    public static void openFolder( Activity activity) {
        // The picker's result arrives later through the activity's onActivityResult; with a null
        // activity nothing is launched.
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            if (activity!=null)
                activity.startActivityForResult(intent, MY_OPEN_FOLDER_REQUEST_CODE);
        }catch (Exception e) {
            err =0;
        }
    }


    // To be called from MainActivity.onActivityResult()
    public static boolean onActivityResult(Context context, int requestCode, Intent intent) {
        // Returns true whenever the request code matches, even if the user cancelled or granting
        // failed, so the caller knows the result was handled.
        final boolean ret;
        if (requestCode == MY_OPEN_FOLDER_REQUEST_CODE) {
                // Selected Folder
                try {
                    Uri treeUri = null;
                    // A cancelled picker yields a null intent or null data, and then no grant is
                    // taken.
                    if (intent != null) treeUri = intent.getData();
                    ContentResolver contentResolver = context.getContentResolver();
                    contentResolver.getPersistedUriPermissions();

                    if (treeUri != null) {
                        context.grantUriPermission(MU2.Get_packet(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // The persistable grant is what getPersistedUriPermissions lists on later
                        // runs.
                        contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }

                } catch (Exception e) {
                    err = 0;
                }
                ret = true;
        } else {
                ret = false;
        }
        return ret;
    }


    // Convert from uri format to normal String format.
    public static String convert_from_uri_2_stroka(String sdcard_uri_stroka) {
        // Null comes back unchanged; only encoded spaces, colons and slashes (either letter case)
        // are decoded, e.g. "tree/primary%3ADCIM%2FCam" becomes "tree/primary:DCIM/Cam", and other
        // escapes remain.
        if(sdcard_uri_stroka==null) return sdcard_uri_stroka;
        String S =sdcard_uri_stroka.replaceAll("%20", " ");
        S=S.replaceAll("%3A", ":");
        S=S.replaceAll("%2f", "/");
        S=S.replaceAll("%3a", ":");
        S=S.replaceAll("%2F", "/");
        return S;
    }

    // Check if user has passed the Special Folder
    // (SD card folder)
    public static int check_externalstorage(Context context) {
        // Cleared first so an earlier value does not survive; the null activity means this check
        // never opens the picker.
        my_sd_card_uri=null;
        if ( ! MySettingsActivity.zapret_use_SAF_folder(-1) )
             my_sd_card_uri =  check_externalstorage_folder(context, null);
        return (my_sd_card_uri==null)?0:1;
    }


    // Get Special Folder Name
    public static String get_sd_folder(Context context, String new_folder) {
        // Returns the decoded URI string of the granted folder, or of its subfolder new_folder
        // (created if missing); with no grant it falls back to MU2.choose_folder_for_archive(0).
        String full_path=null;
        Uri tree_uri = check_exists_externalstorage_folder(context);
        int ret= tree_uri!=null?1:0;
        try {
            if (ret == 1) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(context, tree_uri);
                DocumentFile tgt_folder= documentFile;

                if (new_folder!=null) {
                    tgt_folder = documentFile.findFile(new_folder);
                    if (tgt_folder == null) tgt_folder =  documentFile.createDirectory(new_folder);
                    if (tgt_folder == null ) {
                        full_path=null;
                    }

                }
                // When the subfolder can be neither found nor created, tgt_folder is null and null
                // is returned.
                if (full_path!=null || tgt_folder!= null) {
                    String uri = tgt_folder.getUri().toString();
                    full_path = uri;
                    full_path = convert_from_uri_2_stroka(full_path);
                }
            }
            else
                full_path = MU2.choose_folder_for_archive(0);

        }catch (Exception e){}

        return full_path;
    }





    // Opens Selected Folder
    public static String openFolder2(Activity activity, String new_folder) {

        // Refreshes my_sd_card_uri, resolves or creates the subfolder, opens it for viewing and
        // returns the undecoded URI string; an empty new_folder opens the root.
        String full_path=null;
        try {
            check_externalstorage(activity);

            DocumentFile documentFile = DocumentFile.fromTreeUri(activity, my_sd_card_uri);

            DocumentFile tgt_folder=  documentFile;
            if (!MU2.S_empty(new_folder) ) {
                tgt_folder = documentFile.findFile(new_folder);
                if (tgt_folder == null) tgt_folder =  documentFile.createDirectory(new_folder);
                if (tgt_folder == null ) {
                    return null;
                }
            }
            if (tgt_folder== null ) return null;

            Uri uri1 = tgt_folder.getUri();
            full_path=uri1.toString();

            Intent intent = null;

            // If no app can view the folder the exception is caught, but full_path is already set
            // and is still returned.
            intent = new Intent(Intent.ACTION_VIEW, uri1);
            if (activity!=null)
                activity.startActivity(intent);

        }catch (Exception e) {
            err =0;
        }

        return full_path;
    }


    // Convert Special Folder Name to readble format
    public static String Decode_sd_folder(Context cnt, String folder, String default_) {

        if (folder==null) return folder;

        try {
            String[] arr = folder.split("\\:");
            int arr_l = arr.length;
            if (arr_l>= 2) {
                // primary
                folder = arr[1];
                String s1 = MU2.Extract_Str(folder, '/', true);
                if (s1 == null) {
                    return null;
                }

                // The volume label is the phone-memory string when the extracted text equals
                // "primary" in any letter case, otherwise the SD-card string; the later parts are
                // appended after " -> ".
                s1 = s1.equalsIgnoreCase("primary")  ? MU2.s(cnt, R.string.memory_Phone):  MU2.s(cnt, R.string.memory_Sdcard) ;
                if (arr_l>= 3) {
                    folder=arr[2];
                    String v2 = MU2.Extract_Str(folder, '/', false);
                    if (v2!=null)
                        s1= s1+" -> "+ v2;

                    if (arr_l>= 4) {
                        folder=arr[3];
                        String inner_folder = MU2.Extract_Str(folder, '/', true);
                        if (inner_folder != null)
                            s1 = s1+" -> "+ inner_folder;
                    }
                }
                folder = s1;
            }
        }catch (Exception e) {

        }

        return folder;
    }

    // compute the real file path using its URI
    public static String read_real_path(String uriPath, boolean use_converted) {
        String path = convert_from_uri_2_stroka(uriPath);
        String prefix = it_URI(path) ? "" : "file:///";
        return prefix + (use_converted ? path : uriPath);
    }

    public static boolean it_URI(String path) {
        if (path==null) return false;
        // Matches the text anywhere in the string, not only at the start.
        return path.contains("content:/");
    }

    public static boolean Checking_legal_path(String path) {
        if (path==null) return false;
        // Null and any path containing "trashed-" count as not legal.
        return !path.contains("trashed-");
    }

}
