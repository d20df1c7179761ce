/*
 * Builds and shows a themed popup menu anchored to a given view as soon as the object is
 * constructed. popMenu first registers one click listener that dispatches on the item id to
 * MainActivity actions. It then adds items in a fixed order, each behind its own condition, and
 * increments the order index only for items actually added. Either the screen-mirroring item or
 * the buy item is added, depending on MU2.IsPA. Any exception while building is swallowed, and in
 * that case the menu is not shown.
 */
package za.za.maincore;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import net.peltanex.usby4.R;

public class PopMenuMainMenu  {
    public PopupMenu menu;
    Context cnt;
    MainActivity a;
    View v;
    /**
     * Item ids the listener compares against; each must be distinct so that one click runs one
     * action.
     */
    int ID_MY_FILES =110;
    int ID_SETTINGS =120;
    int ID_ADD_IPCAM =130;
    int ID_PHONE =140;
    int ID_SUPPORT =150;
    int ID_EXIT =160;

    final int ID_Miracast =170;
    final int ID_set_image_filter =171;

    final int ID_buy_app =172;

    final Handler mHandler = new Handler();

    /**
     * Construction itself shows the menu; no separate call is needed.
     */
    public PopMenuMainMenu (  MainActivity aa, View  v2 ) {
        a=aa; cnt=a; v=v2;
        popMenu();
    }

    private void popMenu() {

        ContextThemeWrapper ctw = new ContextThemeWrapper(cnt, R.style.MyNormalPopupMenu);
        menu = new PopupMenu(ctw, v);

        try {

            menu.setOnMenuItemClickListener(new  PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    int id_ = item.getItemId();
                    MainActivity.cams_exist();

                    // The checks are separate rather than else-if, but since the ids differ, at
                    // most one branch runs. The listener always returns true, marking the click as
                    // handled.
                    if (id_==ID_MY_FILES) {
                        a.call_my_archive();
                    }
                    if (id_==ID_SETTINGS) {
                        a.call_SettingsActivity();
                    }
                    if (id_==ID_ADD_IPCAM) {
                        a.call_add_non_onvif_cam(  a, mHandler);
                    }

                    if (id_==ID_PHONE) {
                        a.call_add_phone_cam();
                    }

                    if (id_==ID_Miracast)  a.call_Miracast();

                    if (id_==ID_SUPPORT)  {
                        a.show_support();
                    }

                    if (id_==ID_buy_app) {
                        MainActivity.Show_to_buy_app(a, 1);

                    }

                    if (id_== ID_EXIT)  { a.check_fin(); }

                    return true;
                }

            });

            boolean cam_exist = AlClass.How_many_all_cameras() > 0;
            // Order value for the next added item. For example, with cameras, no IP cameras and
            // IsPA false: files 0, settings 1, phone 2, buy app 3 and exit 4.
            int i_item_index = 0;


            if (a.cams_exist() ==  true) {
                String my_files = MU2.s(a, R.string.my_files_title);
                menu.getMenu().add(0,  ID_MY_FILES, i_item_index,    my_files).setIcon(android.R.drawable.ic_media_play);
                i_item_index++;
            }

            {
                String st = MU2.s(a, R.string.Settings);
                menu.getMenu().add(0, ID_SETTINGS, i_item_index, st) .setIcon(android.R.drawable.ic_menu_manage);
                i_item_index++;
            }

            if (V2.use_ip_cams == true) {

                String st = MU2.s(a, R.string.add_non_onvif_cam);
                menu.getMenu().add(0, ID_ADD_IPCAM, i_item_index, st) .setIcon(android.R.drawable.ic_menu_camera);
                i_item_index++;
            }

            {
                String st = a.get_title_menu_of_android_camera(a);
                menu.getMenu().add(0, ID_PHONE, i_item_index, st) .setIcon(android.R.drawable.ic_menu_always_landscape_portrait);
                i_item_index++;
            }

            if (MU2.IsPA() ) {
                String st = MU2.s(a, R.string.Screen_mirroring);
                menu.getMenu().add(0,  ID_Miracast, i_item_index   , st ).setIcon(android.R.drawable.ic_menu_upload_you_tube);
                i_item_index++;
            }

            if (MU2.IsPA() ==false) {
                String st = MU2.s(a, R.string.buy_app);
                menu.getMenu().add(0, ID_buy_app, i_item_index, st).setIcon(android.R.drawable.presence_video_away);
                i_item_index++;
            }

            if (true) {
                boolean check_use_fullscreen = a.check_use_fullscreen();
                String st = MU2.s(a, R.string.exit2);
                // With the background service enabled and at least one camera, the label gains the
                // background-run text and the exit item is always added; otherwise it appears only
                // when check_use_fullscreen returns true.
                if (V2.Use_Service && cam_exist ) {
                    String survice_st =  MU2.s(a, R.string.Run_background2);
                    st = st +" / "+survice_st;
                    check_use_fullscreen=true;
                }

                if (check_use_fullscreen) menu.getMenu().add(0, ID_EXIT, i_item_index, st) .setIcon(android.R.drawable.ic_menu_revert);
            }

            // setForceShowIcon exists only from API 29, so on older versions the call is skipped;
            // any exception it throws is ignored.
            if (Build.VERSION.SDK_INT >= 29) { try { menu.setForceShowIcon(true); } catch (Exception e){} }
            menu.show();
        }

        catch (Exception e) {
        }

    };
}
