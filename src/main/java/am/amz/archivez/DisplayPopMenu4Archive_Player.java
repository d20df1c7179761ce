/*
 * Builds and shows a popup menu anchored on a button, with items that depend on which screen
 * opened it (file list, image viewer or player), and sends each click back to that screen's
 * activity. The constructor stores the context, activity, anchor view and sender code, then shows
 * the menu at once, so creating the object is the whole call. The sender code chooses which items
 * are added and which activity class the click handler casts to, so it must match the activity
 * actually passed in.
 */
package am.amz.archivez;

import android.app.Activity;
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

import za.za.maincore.MU2;

public class  DisplayPopMenu4Archive_Player {

    View v;
    Context cnt;
    Activity activity;

    /**
     * Item ids passed to Menu.add and compared in the click listener; each must differ from the
     * others.
     */
    final int ID_Delete_all_files=10;
    final int ID_Settings=20;
    final int ID_ShowFolder=30;
    final int ID_Share=40;
    final int ID_delete_photo=41;

    /**
     * Group id used for every item added below.
     */
    final int Menu_NONE=111;
    /**
     * Sender codes tested by it_archive, it_imageViewer and it_Play; any other value gives a menu
     * holding only the show-folder item.
     */
    public final static int Sender_App_MyFiles=0;
    public final static int Sender_ImageViewer=1;
    public final static int Sender_Play=2;


    int what_sender;
    /**
     * Created on the constructing thread and handed to the delete-all and show-folder calls.
     */
    final Handler mHandler = new Handler();


    /**
     * The menu is shown from inside the constructor, so callers only need to build the object.
     */
    public DisplayPopMenu4Archive_Player(Context context, Activity activity, View v_button, int what_sender){
        v=v_button;
        cnt=context;
        this.activity=activity;
        this.what_sender=what_sender;
        show_popMenu() ;
    }


    private void show_popMenu(){
        // Wrapping the context applies the MyNormalPopupMenu style to the popup.
        ContextThemeWrapper ctw = new ContextThemeWrapper(cnt, R.style.MyNormalPopupMenu);

        PopupMenu menu = new PopupMenu(ctw, v, Gravity.CENTER);

        try{
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {

                        int cmd=item.getItemId();


                        if (cmd==ID_Share) {
                            String mime_file_Str=  it_imageViewer()? "image/*" : "video/*";
                            App_Play.Share_file(activity, null, null, mime_file_Str);

                        }else if (cmd==ID_delete_photo) {

                            // The activity is cast by sender code; a mismatched activity throws
                            // ClassCastException, which the surrounding catch swallows.
                            if (it_imageViewer())
                                ((App_ImageViewer) activity).show_delete_file();
                            else if (it_Play())
                                ((App_Play) activity).show_delete_file();

                        }else
                        if (cmd==ID_Settings) {

                            // Settings opens with a Uri built from the disk preference header
                            // string.
                            Uri sdUri1 = Uri.parse(  MU2.s(cnt, R.string.pref_header_disk) );
                            MU2.Call_activity(cnt, MySettingsActivity.class, sdUri1);


                        }else if (cmd==ID_Delete_all_files) {

                            // Passes -1, the same value used for get_delete_title when the item's
                            // title was built.
                            if (it_archive()) {
                                App_MyFiles my_activity = ((App_MyFiles)activity);
                                my_activity.show_delete_files( cnt, mHandler, -1, my_activity.after_delete_file_runn) ;
                            }


                        }else if (cmd==ID_ShowFolder) {

                            App_MyFiles.show_folder(activity,  App_MyFiles.sub_folder_for_camera , mHandler );


                        }

                    }catch (Exception e){

                    }
                    // Returns true for every id, so the click counts as handled even if the branch
                    // threw.
                    return true;
                }
            });



            // Order value incremented per add, so items appear in insertion order; for the file
            // list with files: delete-all 0, show folder 1, settings 2.
            int cn=0;
            // Delete-all is offered only when the file list is non-empty.
            if (it_archive() && App_MyFiles.get_cn_file_list()>0) {
                String S = ((App_MyFiles)activity).get_delete_title( cnt, -1);
                menu.getMenu().add(Menu_NONE, ID_Delete_all_files, cn++, S).setIcon(android.R.drawable.ic_menu_delete);
            }

            if (it_imageViewer() || it_Play()) {
                String  S = cnt.getString(R.string.Share);
                menu.getMenu().add(Menu_NONE, ID_Share, cn++, S).setIcon( android.R.drawable.ic_menu_share );

                S = cnt.getString( R.string.delete_photo);
                // The player relabels the same delete item as deleting a video.
                if ( it_Play()) S = cnt.getString(R.string.delete_video);
                menu.getMenu().add(Menu_NONE, ID_delete_photo,  cn++, S) .setIcon( android.R.drawable.ic_menu_delete );
            }

            // Show-folder is added for every sender.
            String S = cnt.getString(R.string.show_files_folder);
            menu.getMenu().add(Menu_NONE, ID_ShowFolder,  cn++, S).setIcon(android.R.drawable.ic_menu_gallery);


            if (it_archive()) {
                S = cnt.getString(R.string.files_Settings);
                menu.getMenu().add(Menu_NONE, ID_Settings, cn++, S).setIcon(android.R.drawable.ic_menu_manage);
            }


            try {
                // setForceShowIcon exists only from API 29, so older systems skip it.
                if (Build.VERSION.SDK_INT >= 29) {
                    menu.setForceShowIcon(true);
                }
            } catch (Exception e) {

            }


            // Shown only after all items are added.
            menu.show();
        }catch (Exception e){

        }


    }

    private boolean it_archive() {
        return what_sender==Sender_App_MyFiles;
    }


    private boolean it_imageViewer() {
        return what_sender==Sender_ImageViewer;
    }


    private boolean it_Play() {
        return what_sender==Sender_Play;
    }

}
