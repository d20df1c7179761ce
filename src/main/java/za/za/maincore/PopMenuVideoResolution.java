package za.za.maincore;

import am.amz.archivez.App_Play;
import am.amz.archivez.MySettingsActivity;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import net.zenlalix.encoder.OptimalFormatClass;
import net.peltanex.usby4.R;

/**
 * Builds and immediately shows a popup of capture resolutions, plus picture tools for USB cameras,
 * anchored to the given view.
 */
public class PopMenuVideoResolution {
    MainActivity activity;
    Context cnt;
    View view;
    public PopupMenu menu;
    int cam_index;

    public PopMenuVideoResolution(MainActivity c, View btn, int _cam_index) {
        activity = c;
        cnt = (Context) c;
        view = btn;
        // A camera index of -1 means the camera at AlClass.cur_position.
        cam_index = (_cam_index == -1) ? AlClass.cur_position : _cam_index;
        popMenu();
    }

    final int Menu_NONE = 1011;

    final int ID_menu_640=40;
    final int ID_menu_HD=41;
    final int ID_menu_FullHD=42;
    final int ID_menu_3Mp=43;
    final int ID_menu_sharpness = 44;
    final int ID_menu_IMAGE_FILTER = 45;

    private void popMenu() {
        int add_order=0;
        ContextThemeWrapper wrapper = new ContextThemeWrapper(cnt, R.style.RedPopupMenu);
        menu = new PopupMenu(wrapper, view);

        try {
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    // Negative ids are consumed without any action.
                    if (id < 0) return true;

                    // Maps the menu item to a capture resolution index; -1 means no resolution change
                    int result=-1;
                    switch (id) {
                        case ID_menu_640: {
                            result = 0;
                        } break;
                        case ID_menu_HD: {
                            if (activity.it_android_cam(cam_index)) {
                                result = 0;
                            } else {
                                result = 1;
                            }
                        } break;
                        case ID_menu_FullHD: {
                            if (activity.it_android_cam(cam_index)) {
                                result = 1;
                            } else {
                                result = 2;
                            }
                        } break;
                        case ID_menu_3Mp: {
                            if (activity.it_android_cam(cam_index)) {
                                result = 2;
                            } else {
                                result = 3;
                            }
                        } break;

                        case ID_menu_sharpness: {
                            if (activity.it_usbcam(cam_index)) {
                                // Only USB cameras open the saturation panel; the item is only
                                // added for them anyway.
                                activity.show_saturation();
                            }
                        } break;

                        case ID_menu_IMAGE_FILTER: {
                            activity.show_RecyclerViewCenter();
                        } break;
                    }
                    // Only resolution items produce an index of 0 or more; the tool items return
                    // here without changing resolution.
                    if (result >=0) on_click_hd_video(result);
                    return true;
                }
            });

            // The tool items get lower add_order values than the resolutions, so they always
            // appear at the top.
            if (activity.it_usbcam(cam_index)) {
                String s = St(R.string.saturation_brit_hue);
                menu.getMenu().add(Menu_NONE, ID_menu_sharpness, add_order++, s).setIcon(R.drawable.sharpness100_icon);
            }

            if (activity.it_usbcam(cam_index)) {
                String s = St(R.string.RecyclerView_title);
                menu.getMenu().add(Menu_NONE, ID_menu_IMAGE_FILTER, add_order++, s).setIcon(R.drawable.sharpness101_filter);
            }


            {
                int id;
                String s;
                id = ID_menu_640;
                if (can_insert_resolution(id)) {
                    s = get_title_menu(id);
                    if (s != null) set_item_checked(menu.getMenu().add(Menu_NONE, id, add_order++, s), 0);
                }

                id = ID_menu_HD;
                if (can_insert_resolution(id)) {
                    s = get_title_menu(id);
                    if (s != null) set_item_checked(menu.getMenu().add(Menu_NONE, id,
                            add_order++, s), 1);
                }

                id = ID_menu_FullHD;
                if (can_insert_resolution(id)) {
                    s = get_title_menu(id);
                    if (s != null) set_item_checked(menu.getMenu().add(Menu_NONE, id,
                            add_order++, s), 2);
                }

                // The 3Mp entry needs a global maximum width above 1920 as well as passing the
                // per-camera check.
                if (OptimalFormatClass.maxWidth > 1920) {
                    id = ID_menu_3Mp;
                    if (can_insert_resolution(id)) {
                        s = get_title_menu(id);
                        if (s != null) set_item_checked(menu.getMenu().add(Menu_NONE, id,
                                add_order++, s), 3);
                    }
                }
            }


            try {
                // setForceShowIcon exists only from API 29; without it the check-mark icons would
                // not be shown.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (menu!= null) menu.setForceShowIcon(true);
                }
            } catch (Exception e) {
            }

            // Any failure while building the menu means it is simply not shown.
            if (menu!= null) menu.show();
        } catch (Exception e) {
        }

    }


    /**
     * Marks the entry whose index equals the active capture setting, read from V2.HD_capture_phone
     * for Android cameras and V2.HD_capture otherwise. On API 29+ it gets an icon; below that it
     * gets a "● " title prefix. Other entries only have their titles trimmed.
     */
    private void set_item_checked(MenuItem item, int index) {
        if (item== null) return;
        if (index < 0) return;
        try {
            final boolean f = activity.it_android_cam(cam_index) ?
                    index - 1 == V2.HD_capture_phone :
                    V2.HD_capture == index;

            if (f) {
                if (android_sdk_ge29(-1)) {
                    item.setIcon(R.drawable.yes_checked58);
                } else {
                    String s = item.getTitle().toString();
                    if (!MU2.S_empty(s)) {
                        s = ("\u25CF " + s).trim();
                        item.setTitle(s);
                    }
                }
            } else {
                String s = item.getTitle().toString();
                if (!MU2.S_empty(s)) {
                    s = s.trim();
                    item.setTitle(s);
                }
            }
        } catch (Exception e) {
        }
    }


    private String St(int resourceId) {
        return cnt.getString(resourceId);
    }

    private String get_title_menu(int id) {
        String d = null;
        if (id == ID_menu_640) {
            if (activity.it_usbcam(cam_index)) {
                d = St(R.string.video_resolution_640x480);
            }
        } else if (id == ID_menu_HD) {
            d = St(R.string.video_resolution_HD);
        } else if (id == ID_menu_FullHD) {
            d = St(R.string.video_resolution_FHD);
        } else if (id == ID_menu_3Mp) {
            d = St(R.string.video_resolution_3Mp);
        }
        return d;
    }

    /**
     * A negative argument means level 29.
     */
    private boolean android_sdk_ge29(int sdk_index_level_after_change) {
        final int magic_level = 29;
        int level = sdk_index_level_after_change;
        if (sdk_index_level_after_change < 0) {
            level = magic_level;
        }
        return (Build.VERSION.SDK_INT >= level);
    }
    /**
     * With a USB camera, an entry is offered only if Usb_Max_Frame_width is above the next lower
     * size. For example, width 1280 keeps HD but drops FullHD and 3Mp. When there is no USB
     * camera, every entry passes.
     */
    private boolean can_insert_resolution(int index) {
        boolean result = true;
        NCamera cam = activity.it_usbcam2(cam_index);

        if (index == ID_menu_640) {
            result = true;
        } else if (index == ID_menu_HD) {
            if (cam != null) {
                if (cam.Usb_Max_Frame_width <= 640) {
                    result = false;
                }
            }
        } else if (index == ID_menu_FullHD) {
            if (cam != null) {
                if (cam.Usb_Max_Frame_width <= 1280) {
                    result = false;
                }
            }
        } else if (index == ID_menu_3Mp) {
            if (cam != null) {
                if (cam.Usb_Max_Frame_width <= 1920) {
                    result = false;
                }
            }
        }

        return result;
    }


    private void on_click_hd_video(int index) {
        // Picking the resolution already in use only vibrates for 200 ms.
        if ((activity.it_android_cam(cam_index) ?
                (index==V2.HD_capture_phone) :
                (index==V2.HD_capture) ) ) {
            App_Play.Vibrate((Context) cnt, 200L);
            return; 
        }

        boolean f = MU2.IsPA();

        // When MU2.IsPA() is false, USB indices above 0 and Android indices above 1 open the
        // settings info instead of applying the change. When it is true, every index is applied.
        if (!f) {
            f = (activity.it_usbcam(cam_index)) && (index > 0);
            if (!f) {
                f = (activity.it_android_cam(cam_index)) && (index > 1);
            }
        } else {
            f = false;
        }

        if (!f) {
            activity.after_click_hd_video_all_camera(index, cam_index);
        } else {
            String specail_message = "";
            String s = St(R.string.Settings_Info);
            MySettingsActivity.display_info(cnt, s, mHandler, null, specail_message, null, cam_index);
        }
    }

    final Handler mHandler = new Handler();

    private void show(String s) {
        MU2.Show_toast(cnt.getApplicationContext(), s, 0, "L");
    }
}
