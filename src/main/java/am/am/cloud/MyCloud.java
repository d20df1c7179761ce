/*
 * Holds per-camera cloud account settings in a static in-memory list keyed by camera serial, and
 * stores that list in SharedPreferences as one delimited string. BigSardine looks up or creates a
 * camera's entry with get_cloud_from_list and gets the WebDAV address from get_link.
 * Read_Write_all_cloud_list replaces the list on read and saves it on write, so changes to entries
 * persist only after a write call. The list is a plain ArrayList with no locking.
 */
package am.am.cloud;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import za.za.core.MU;

public class MyCloud {

    /**
     * Lookups return these same objects, so changing a returned entry changes the list.
     */
    public static List<MyCloud> all_cloud_list = new ArrayList<>();
    /**
     * Stored-string layout: records end with SEPAR_for_clouds, and fields within a record are
     * joined with SEPAR_inside_clouds.
     */
    public static  String  KEY_all_cloud_list = "KEY_all_cloud_list";
    public static  String  SEPAR_for_clouds = "#";
    public static  String  SEPAR_inside_clouds = " ___ ___ ";

    /**
     * link_index values for get_link.
     */
    public static  int   GET_DAV = 0;
    public static  int   GET_CREATE_ACCOUT = 1;
    public static  int   GET_ICON = 2;
    public static  int   GET_CLOUD_FILES = 3;



    public  int cloud_index = 0;
    public  String serial = "";
    public  String username = "";
    public  String password = "";

    public  boolean  can_alarm_on_dtc = false;

    /**
     * Set when an entry is created: 2 if MU.Check_usb_cam accepts the serial, 0 otherwise.
     */
    public  int videorecord_mode = 0;

    public  int dummy = 0;

    static int err = 0;
    static String s_err = "";

    /**
     * Matches serials ignoring case, with null treated as empty. If none match, it appends and
     * returns a new entry when need_create is true, and returns null otherwise.
     */
    public static MyCloud get_cloud_from_list(String serial, boolean need_create ) {
        boolean was_find = false;
        MyCloud  cc = null;
        if (serial==null){
            serial = "";
        }
        for (MyCloud it1 : all_cloud_list) {
            cc = it1;
            if ( (cc.serial != null) && (cc.serial.equalsIgnoreCase(serial)) ){
                was_find = true;
                break;
            }
            if ( (cc.serial == null) && (serial == null) ){ //empty
                was_find = true;
                break;
            }
        }
        if (!was_find && need_create){//not found
            MyCloud  ccl = new MyCloud();
            ccl.serial = serial;
            // cc still points at the last entry scanned, so a new camera takes the provider,
            // username and password of the list's last entry; with an empty list the defaults
            // stay.
            if (cc!=null){//copy from last cloud info!
                ccl.cloud_index = cc.cloud_index;
                ccl.username = cc.username;
                ccl.password = cc.password;
            }
            if (MU.Check_usb_cam(serial)){
                ccl.videorecord_mode = 2;
            }
            else{
                ccl.videorecord_mode = 0;
            }
           ccl.can_alarm_on_dtc = false;
            all_cloud_list.add(ccl);
            cc = ccl;
        }
        else if (!was_find){
            cc = null;
        }
        return cc;
    }


    /**
     * Removes the first entry with that serial, compared by identity since MyCloud doesn't
     * override equals; an unknown serial is ignored.
     */
    public static void delete_cloud_from_list(String serial) {
        try {
            MyCloud cc = get_cloud_from_list(serial,false);
            if (cc != null) {
                all_cloud_list.remove(cc);
            }
        }
        catch (Exception e){}
    }


    /**
     * Replaces the list instead of clearing it, so a reference still held to the old list keeps
     * its entries.
     */
    public static void  zero_all_cloud_list(){
        all_cloud_list = new ArrayList<>();
    }


    /**
     * Despite its name the local flag means success: true once the value is committed, which
     * commit does synchronously. A null preference or key gives false, and exceptions are
     * swallowed.
     */
    public static boolean Save_str_preferences(SharedPreferences pref, String KEY, String value) {
        boolean err = false;
        if (pref==null){
            return false;
        }
        try{
            SharedPreferences.Editor ed = pref.edit();
            if ( (ed!=null) &&  (KEY!=null) ){
                ed.putString(KEY, value );
                ed.commit();
                err = true;
            }
        }
        catch (Exception e){  }
        return err;
    }


    /**
     * DIRECTION 0 reads; any other value writes. The field order is serial, username, password,
     * cloud_index, can_alarm_on_dtc, videorecord_mode, dummy. A value that contains either
     * separator splits into shifted fields on read.
     */
    public static void Read_Write_all_cloud_list(SharedPreferences cur_pref, int DIRECTION) {
        try {
            String KEY = KEY_all_cloud_list;
            if (cur_pref==null){
                return;
            }
            if (DIRECTION==0){ // read from pref
                // The list is emptied first, so an empty or missing preference leaves no entries.
                zero_all_cloud_list();
                String all_v = cur_pref.getString(KEY, "");
                if (all_v.equalsIgnoreCase("")) {
                    err = 0;
                    return;
                }
                // split takes a regular expression; neither separator contains metacharacters, so
                // both match literally.
                String [] ss = all_v.split(SEPAR_for_clouds);
                for (String item: ss){
                    if (item.equalsIgnoreCase("")){
                        continue;
                    }
                    String [] line = item.split(SEPAR_inside_clouds);
                    MyCloud cc = new MyCloud();
                    int  num=0;
                    for (String item2 : line){
                        if (num==0){
                            cc.serial = item2;
                       }
                        else if (num==1){
                            cc.username = item2;
                        }
                        else if (num==2){
                            cc.password = item2;
                        }
                        else if (num==3){
                            cc.cloud_index = parse_int(item2);
                        }
                        else if (num==4){
                            cc.can_alarm_on_dtc = parse_bool(item2);
                        }
                        else if (num==5){
                            cc.videorecord_mode = parse_int(item2);
                        }
                        else if (num==6){
                            cc.dummy = parse_int(item2);
                        }
                        num++;
                    }
                    // Records with fewer than six fields are dropped, and a missing dummy stays 0.
                    // Example: serial, username, password, 1, true, 2 gives cloud_index 1, alarms
                    // on and mode 2.
                    if (line.length >= 6){
                        all_cloud_list.add(cc);
                    }
                }
            }
            else{ // write to pref
                String separ_inside  = SEPAR_inside_clouds;
                String big_str = "";
                for (MyCloud cc: all_cloud_list){
                    // Each record ends with SEPAR_for_clouds, so the trailing empty piece on read
                    // is either removed by split or skipped.
                    big_str +=  cc.serial + separ_inside +
                                cc.username + separ_inside +
                                cc.password + separ_inside +
                                "" + cc.cloud_index + separ_inside +
                                "" + cc.can_alarm_on_dtc + separ_inside +
                                "" + cc.videorecord_mode + separ_inside +
                                "" + cc.dummy + SEPAR_for_clouds;
                }
                boolean err = Save_str_preferences(cur_pref, KEY, big_str );
                s_err = "" ;
            }
        }
        catch (Exception e){
        }
    }

    /**
     * Falls back to 0 for null or non-numeric text, so a damaged field reads as provider 0 or mode
     * 0.
     */
    private static int  parse_int(String str){
        int val = 0;
        try{
            val = Integer.parseInt(str);
        }
        catch (Exception e) {}
        return val;
    }

    /**
     * parseBoolean throws nothing and returns true only for true in any letter case.
     */
    private static boolean  parse_bool (String str){
        boolean val = false;
        try{
            val = Boolean.parseBoolean(str);
        }
        catch (Exception e) {}
        return val;
    }

    /**
     * Maps provider index 0 to 3 and a link_index to a DAV address, signup page, files page or
     * icon resource name; an unknown provider keeps the empty default. For GET_DAV only, a system
     * property replaces the address when it is set.
     */
    public static String get_link(int cloud_index, int link_index){
        String  link = "";
        try {
            if (cloud_index == 0) { // BOX
                link = "https://dav.box.com/dav"; //MyCloud.GET_DAV
                if (link_index == GET_CREATE_ACCOUT) {
                    link = "https://account.box.com/signup/n/personal";
                }
                if (link_index == GET_CLOUD_FILES) {
                    link = "https://app.box.com/folder/0";
                }
                else if (link_index == GET_ICON) {
                    link = "box50";
                }
            }
            else if (cloud_index == 2) { // 4SHARED
                link = "https://webdav.4shared.com"; //MyCloud.GET_DAV
                if (link_index == GET_CREATE_ACCOUT) {
                    link = "https://www.4shared.com";
                }
                else if (link_index == GET_CLOUD_FILES) {
                    link = "https://www.4shared.com/account/home.jsp";
                }
                else if (link_index == GET_ICON) {
                    link = "shared50";
                }
            }
            else if (cloud_index == 1) { // FILES.FM
                link = "https://webdav.files.fm"; //MyCloud.GET_DAV
                if (link_index == GET_CREATE_ACCOUT) {
                    link = "https://files.fm/#sign_up";
                }
                else if (link_index == GET_CLOUD_FILES) {
                    link = "https://files.fm/filebrowser";
                }
                else if (link_index == GET_ICON) {
                    link = "cloud58";
                }
            }
            else if (cloud_index == 3) { // opendrive
                link = "https://webdav.opendrive.com"; //MyCloud.GET_DAV
                if (link_index == GET_CREATE_ACCOUT) {
                    link = "https://www.opendrive.com/signup";
                }
                else if (link_index == GET_CLOUD_FILES) {
                    link = "https://www.opendrive.com/files";
                }
                else if (link_index == GET_ICON) {
                    link = "opendrive50";
                }
            }
            if (link_index == GET_DAV) link = System.getProperty("usby4.dav_url", link);
        }
        catch (Exception e) {  }
        return link;
    }
}
