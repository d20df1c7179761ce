/*
 * Keeps one camera's photos and videos in a per-camera folder on a WebDAV server through the
 * Sardine client. The constructor finds the camera's account in MyCloud. When a username and
 * password are set, it builds the client and checks the folder on a worker thread, then lists the
 * folder and posts the file count and total size to the camera. upload_file goes through the same
 * folder check and puts the file; if the file did not land, it deletes enough listed cloud files
 * to make room and uploads once more. The do_ methods are synchronized on this object and share
 * s_err, code_err and show_message.
 */
package am.am.cloud;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import za.za.core.MU;
import za.za.core.NewCamera;
import za.za.core.Utils;
import za.za.core.V;

public class BigSardine {

    /**
     * Result codes: get_error_code derives the first two from exception text, and the third goes
     * out as code_oper with a successful listing.
     */
    public static int  ERROR_NOLEGAL_ACCOUNT = 1;
    public static int  ERROR_NO_INTERNET = 2;
    public static int  NO_ERROR_GET_LIST = 3;

    /**
     * Values for show_message, forwarded to camera.postmes as need_show_kind.
     */
    public static int  NEED_SHOW_TOAST = 1;
    public static int  NEED_SHOW_DIALOG = 2;

    /**
     * In cleanup, files are marked for deletion until their summed size reaches this factor times
     * the new file's size, but never less than MIN_NEED_DELETE_OLD_FILES_MB.
     */
    public  static long  COEF_NEED_DELETE_OLD_FILES = 8;
    /**
     * Despite the name this is in bytes: 40 * 1024 * 1024 = 41,943,040.
     */
    static  long  MIN_NEED_DELETE_OLD_FILES_MB = 40*1024*1024;
    public static long  MULTI_COEFF = 100;//size is scaled by this factor before the division by MB
    static long  MB = 1024*1024;

    String Subdir_prefix="Android-";
    /**
     * Substrings that get_error_code searches for in an exception's toString.
     */
    static String  NOLEGAL_ACCOUNT = "401 Unauthorized";
    static String  NO_INTERNET = "Unable to resolve host";

    String  CLOUD_username = "";
    String  CLOUD_password = "";

    String webdav_server ;
    static String SLASH="/";
    String sub_folder_for_camera  = "";
    String cloud_subdir = "";
    MyCloud myCloud  = null;

    Sardine sardine = null;
    boolean  yes_cloud_subdir_exists = false;

    boolean  yes_defined_account = false;
    Context  mcontext;
    String s_err = null;
    /**
     * Remote path of the last upload whose existence the server confirmed, or null after a failed
     * or skipped upload.
     */
    public String  NEWEST_UPLOAD_PATH ;
    static int err = 0;
    int  code_err = 0;
    int  show_message = 0;
    NewCamera  camera = null;
    int cam_index =0 ;
    final Handler mHandler = new Handler();

    long cur_file_size = 0;

    /**
     * create_obj passes this to createDirectory_Ifneed, so listing starts only after the folder
     * check succeeds.
     */
    final Runnable runn_get_files_list = new Runnable() {
        public void run() {
            get_files_list();
        }
    };

    /**
     * With a null camera the constructor returns before any settings are resolved, so no client is
     * built and no network work starts.
     */
    public BigSardine (Context context, NewCamera camera) {
        mcontext = context;
        this.camera = camera;

        if (camera==null){
            return;
        }
        this.cam_index = camera.camindex;

        sub_folder_for_camera = NewCamera.get_sub_folder_for_camera(mcontext, camera.serial);
        // Example: camera sub folder 11 gives the remote folder Android-11.
        cloud_subdir = Subdir_prefix + sub_folder_for_camera;
        create_obj(NEED_SHOW_TOAST);
    }


    /**
     * Clears both flags before resolving the settings again, so a call after the account changes
     * checks the folder again before any listing.
     */
    public void create_obj (int need_show_message){
        show_message = need_show_message;

        yes_cloud_subdir_exists = false;
        yes_defined_account = false;

        // Passing true makes the lookup append a new entry for an unseen serial.
        myCloud = MyCloud.get_cloud_from_list(camera.serial, true);
        if (myCloud==null){
            return;
        }

        webdav_server = MyCloud.get_link(myCloud.cloud_index, MyCloud.GET_DAV);

        CLOUD_username  = myCloud.username;
        CLOUD_password = myCloud.password;

        // Without both a username and a password no client is created, and later
        // createDirectory_Ifneed calls return false.
        yes_defined_account = check_defined_account();
        if (!yes_defined_account){ //not yet end register cloud
            return;
        }

        sardine = new OkHttpSardine();
        sardine.setCredentials(CLOUD_username,CLOUD_password);

        createDirectory_Ifneed(runn_get_files_list);
    }

    private boolean check_defined_account() {
        boolean yes_defined_account = true;
        if (MU.S_empty(CLOUD_username) || MU.S_empty(CLOUD_password)){
            yes_defined_account = false;
        }
        return yes_defined_account;
    }

    /**
     * Runs the size-only listing, with no local file given, on a new thread so the caller doesn't
     * block on the network.
     */
    public void get_files_list(){
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                do_get_files_list(null);
            }
        });
        thread.start();
    }

    /**
     * Returns false only when no account is defined; otherwise it returns true, even though the
     * check and the follow-up finish later on a worker thread. When the folder is already known to
     * exist, the follow-up runs at once on the caller's thread.
     */
    public boolean createDirectory_Ifneed(Runnable runn_get_files_list) {
        if (!yes_defined_account){ //not yet end register cloud
            return false;
        }

        if (yes_cloud_subdir_exists) {
            if (runn_get_files_list!=null) {
                runn_get_files_list.run();
            }
            return true;
        }
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                do_createDirectory_Ifneed(runn_get_files_list);
            }
        });
        thread.start();
        return true;
    }

    /**
     * s_err is reset first because it carries only this step's failure into get_error_code.
     */
    private synchronized void do_createDirectory_Ifneed(Runnable runn_get_files_list) {
        s_err = null;
        String tpath = get_my_cloud_folder();

        try {
            if (!sardine.exists(tpath)) {
                sardine.createDirectory(tpath);
            }
            yes_cloud_subdir_exists = true;
        }
        catch (Exception e){
            String estr = e.toString();
            s_err = estr;
        }

        // Reported with is_for_dialog true, so an unauthorized account or an unresolved host is
        // posted to the camera.
        if (s_err != null) {
            get_error_code(s_err, true);
        }

        // The follow-up, such as an upload, runs only after a successful check, on this same
        // worker thread.
        boolean  need_get_files_list =  (s_err == null) &&  (runn_get_files_list != null) ;
        if (need_get_files_list) {
            runn_get_files_list.run();
        }
    }

    /**
     * The trailing slash lets do_upload append a file name directly.
     */
    private String get_my_cloud_folder(){
        String tpath = webdav_server + SLASH + cloud_subdir + SLASH;
        return tpath;
    }

    /**
     * With a null argument it totals the folder's files and posts the count and size. With a local
     * file path it deletes listed files to make room, then uploads that file again.
     */
    private synchronized void do_get_files_list(String file_name_for_put) {
        s_err = null;
        //file_name_for_put  /dev/.../11/1651016863756.mp4
        // with a local file given, old cloud files are deleted to free space and the file is uploaded again

        List<String>  list = new ArrayList<>();

        boolean  need_delete_files_flag = file_name_for_put != null;
        List<DavResource> res;
        String filename;
        int i_conflict = 0;
        long  cur_sizz = 0;
        String cur_path = "";

        long file_size = 0;
        long  delta_sizz = 0;
        if (need_delete_files_flag){
            file_size = new File(file_name_for_put).length(); // in bytes
            // Example: a 10 MB file gives 80 MB, above the floor; a 2 MB file gives 16 MB, so the
            // 40 MB floor is used instead.
            delta_sizz = COEF_NEED_DELETE_OLD_FILES * file_size;
            delta_sizz =  (delta_sizz < MIN_NEED_DELETE_OLD_FILES_MB) ? MIN_NEED_DELETE_OLD_FILES_MB : delta_sizz;
            need_delete_files_flag = (delta_sizz > 0);
        }


        int  num_of_files_minus_2 = 0;
        try {
            res = sardine.list(get_my_cloud_folder());
            // Upper bound on the deletion walk: with 5 listed entries, the walk stops at the
            // latest after adding the file reached when the counter is 3.
            num_of_files_minus_2 = res.size() - 2 ;
            for (DavResource resource : res) {
                if (resource.isDirectory()) {
                    continue;
                }
                filename = resource.getName();
                String sub_path = resource.getPath();
                cur_path = sub_path;
                // Sizes add up in the server's listing order, so cleanup removes the first files
                // listed.
                cur_sizz += resource.getContentLength();  //bytes
                if (need_delete_files_flag) {
                    list.add(cur_path);
                    if ( (cur_sizz >=  delta_sizz) || (i_conflict >= num_of_files_minus_2) ){
                        break;
                    }
                }
                // Counts each non-directory entry reached; in list mode it ends as the file count
                // posted as num_of_pics.
                i_conflict++;
           }
        }
        catch (Exception e) {
            String estr = e.toString();
            s_err = "" ;
        }


        if (need_delete_files_flag) {
            // The listed paths start at the server's root, so they follow its scheme, host and port alone.
            Uri server = Uri.parse(webdav_server);
            for (String del_path : list) {
                try {
                    // The scheme and authority of webdav_server go in front of each listed path,
                    // and webdav_server's own path part is dropped.
                    String full_del_path = server.getScheme() + "://" + server.getEncodedAuthority() + del_path;
                    sardine.delete(full_del_path);
                } catch (Exception e) {
                    String estr = e.toString();
                    s_err = "" ;
                }
            }
            // The retry passes began_delete_files true, so do_upload won't start a second cleanup
            // round even if this try also fails.
            do_upload(file_name_for_put, true);
        }
        else{
            // not need delete , just show size of files
            if (s_err == null) {
                code_err = NO_ERROR_GET_LIST;
                // Size in hundredths of a MB: 1,572,864 bytes gives 100 * 1572864 / 1048576 = 150.
                int cur_sizz_MB =  (int)(MULTI_COEFF * cur_sizz /  MB);
                postmes(V.mes_cloud,  code_err,  show_message, i_conflict, cur_sizz_MB, "",  sub_folder_for_camera, 0 );
            }
            // Called with null only to reset show_message to 0.
            get_error_code(null, false);
        }
    }


    /**
     * The upload, and then runn_after_upload_file, run only after a successful folder check.
     */
    public void upload_file(final String file_name_for_put,  Runnable runn_after_upload_file){
        boolean yes_runn = this.createDirectory_Ifneed(
                new Runnable() {
                    @Override
                    public void run() {
                        upload( file_name_for_put, runn_after_upload_file);
                    }
                }
        );
        // Without an account the callback runs at once on the caller's thread, with
        // NEWEST_UPLOAD_PATH cleared.
        if (!yes_runn) { // not defined cloud settings
            NEWEST_UPLOAD_PATH = null;
            Run_runnable(runn_after_upload_file);
        }
    }

    /**
     * Exceptions from the callback are swallowed so they don't end the worker thread.
     */
    private void Run_runnable (Runnable runn){
        if (runn!=null){
            try{
                runn.run();
            }
            catch (Exception e){}
        }
    }

    /**
     * The callback runs right after do_upload on the same worker thread, so it sees the
     * NEWEST_UPLOAD_PATH that do_upload set.
     */
    private void upload(final String file_name_for_put, final Runnable runn_after_upload_file) {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                do_upload(file_name_for_put, false);
                Run_runnable(runn_after_upload_file);
            }
        });
        thread.start();
    }

    /**
     * Any extension other than JPEG is stored under the MP4 extension as video/mp4. For example,
     * .../11/1651016863756.mp4 becomes the camera folder plus 1651016863756 plus that extension.
     */
    private synchronized void do_upload(String file_name_for_put, boolean  began_delete_files) {
        s_err = null;

        String ext = V.MP4_EXT; // by default
        File itm_file = new File(file_name_for_put);

        String name_only = Utils.Get_file_name_only(file_name_for_put);
        String ext_status = Utils.Get_ext_file_name_only(file_name_for_put);
        boolean  is_jpeg = ext_status!=null && ext_status.equalsIgnoreCase(V.JPEG_EXT);
        String cur_type;

        if (is_jpeg){
            ext = V.JPEG_EXT;
            cur_type = "image/jpeg";
        }
        else{
            cur_type = "video/mp4";
        }

        String put_path = get_my_cloud_folder() + name_only + ext;
        try {
            sardine.put(put_path, itm_file, cur_type);
        }
        catch (Exception e){
            String estr = e.toString();
            s_err = estr;//Unable to resolve host "webdav.box.com":..
        }

        // Success is judged by asking the server whether the path now exists; an error from this
        // request overwrites any put error in s_err.
        boolean  was_upload_to_cloud = false;
        try {
            was_upload_to_cloud = sardine.exists(put_path);
        }
        catch (Exception e){
            String estr = e.toString();
            s_err = estr;//Unable to resolve host "webdav.box.com":..
        }

        if (was_upload_to_cloud){
            NEWEST_UPLOAD_PATH = put_path;
        }
        else{
            NEWEST_UPLOAD_PATH = null;
        }
        code_err = get_error_code(s_err, false);
        boolean  error_internet = (code_err==ERROR_NO_INTERNET);
        // Cleanup and retry happen only on a first attempt, and not when the host could not be
        // resolved, since a listing would fail the same way.
        boolean  NEED_GET_FILES_LIST_DATA = began_delete_files || error_internet;
        if (!NEED_GET_FILES_LIST_DATA && !was_upload_to_cloud) {
            do_get_files_list(file_name_for_put);
        }
    }


    /**
     * Only the unauthorized and unresolved-host texts map to codes; other errors and null give 0.
     * It posts only for dialogs with a known code, and it resets show_message each time, so a
     * requested toast or dialog kind applies to a single report.
     */
    private int  get_error_code(String s_err, boolean is_for_dialog){
        int result = 0;
        if (s_err != null){
            if ( s_err.contains(NOLEGAL_ACCOUNT)){
                result = ERROR_NOLEGAL_ACCOUNT;
            }
            else if (s_err.contains(NO_INTERNET)){
                result = ERROR_NO_INTERNET;
            }
            if (is_for_dialog && (result != 0) ){
                postmes(V.mes_cloud,  result, show_message, 0, cam_index, "", sub_folder_for_camera, 0 );
            }
        }
        show_message = 0;
        return result;
    }

    /**
     * Forwards to the camera with a trailing null; with no camera nothing is posted, and
     * exceptions from the camera are swallowed.
     */
    private void postmes(int code_msg , int code_oper, int need_show_kind, int num_of_pics, int need_locate, String file_path, String subdir, int isvideo){
        try {
            if (camera != null) {
                camera.postmes(code_msg, code_oper, need_show_kind, num_of_pics, need_locate, file_path, subdir, isvideo, null);
            }
        }
        catch (Exception e){err = 0;}
    }

}
